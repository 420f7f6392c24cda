package com.syvavo.ads.exception;

public class InvalidConfigurationException extends Exception{

	private static final long serialVersionUID = 1L;
	private static String message = "Invalid configuration, please check your configuration settings";

	public InvalidConfigurationException(){
		super();
	}
	
	public InvalidConfigurationException(String message){
		super(message);
		// The message is stored in a static field, so getMessage and toString on any instance
		// return the text most recently passed here.
		InvalidConfigurationException.message = message;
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
