package com.syvavo.ads.exception;

public class InvalidConfigurationException extends Exception{

	private static final long serialVersionUID = 1L;
	private String message = "Invalid configuration, please check your configuration settings";

	public InvalidConfigurationException(){
		super();
	}
	
	public InvalidConfigurationException(String message){
		super(message);
		// The message is stored in this instance, so getMessage and toString on this instance
		// return the text passed here.
		this.message = message;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
	
	@Override
    public String toString(){
            return InvalidConfigurationException.class.getSimpleName()+" : "+message;
    }
	
}
