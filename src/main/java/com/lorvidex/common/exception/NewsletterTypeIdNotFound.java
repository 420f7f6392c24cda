/*
 * An exception whose message tells how to declare the newsletter type id as meta-data in the
 * manifest's application tag.
 */
package com.lorvidex.common.exception;

public class NewsletterTypeIdNotFound extends Exception {

	private static final long serialVersionUID = -2106482745193614587L;

	public NewsletterTypeIdNotFound() {
		super("Did you define the newsletter type id in your manifest? You should define it inside the application tag as <meta-data android:name=\"newsletterTypeId\" android:value=\"12\" />");
	}

}
