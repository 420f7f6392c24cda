/*
 * Exception with a fixed message telling the developer to declare the source id as a meta-data
 * entry inside the application tag of the manifest.
 */
package com.lorvidex.common.exception;

public class SourceIdNotFound extends Exception {

	private static final long serialVersionUID = -4872240903170244950L;
	
	public SourceIdNotFound() {
		super("Did you define the source id in your manifest? You should define it inside the application tag as <meta-data android:name=\"sourceId\" android:value=\test_mobile_app\" />");
	}

}
