/*
 * An exception whose message tells how to declare the client id as meta-data in the manifest's
 * application tag.
 */
package com.lorvidex.common.exception;

public class ClientIdNotFound extends Exception {

	private static final long serialVersionUID = 3470613932187764185L;

	public ClientIdNotFound() {
		super("Did you define the client id in your manifest? You should define it inside the application tag as <meta-data android:name=\"clientId\" android:value=\"your_client_id\" />");
	}

}
