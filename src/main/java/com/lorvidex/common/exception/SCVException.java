/*
 * Checked exception for errors from the SCV services, carrying a message, an optional error code
 * and optional error data. SCVHttpPost throws it when the server answers with an error, filling
 * the code from the response body.
 */
package com.lorvidex.common.exception;

public class SCVException extends Exception {

	private static final long serialVersionUID = 1051189210061966557L;

	/**
	 * Stays the empty string unless a constructor taking a code is used, so getErrorCode never
	 * returns null for the one-argument constructor.
	 */
	private String errorCode = "";
    private Object errorData = null;
	
	public SCVException(String errorMessage){
		super(errorMessage);
	}
	
	public SCVException(String errorMessage,String errorCode){
		super(errorMessage);
		this.errorCode = errorCode;
	}
	
	public SCVException(String errorMessage,String errorCode, Object errorData){
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorData = errorData;
    }
	
	public String getErrorCode(){
		return errorCode;
	}

    public Object getErrorData(){
        return errorData;
    }
	
}
