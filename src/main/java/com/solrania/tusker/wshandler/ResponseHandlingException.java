/*
 * Checked exception carrying only a message string.
 */
package com.solrania.tusker.wshandler;

public class ResponseHandlingException extends Exception {

	public ResponseHandlingException(String message) {
		super(message);
	}

}
