/*
 * Checked exception whose getMessage returns the text kept in its own field rather than the
 * superclass's message.
 */
package com.gartalix.data;

public class InvalidUserException extends Exception {

	private static final long serialVersionUID = 7585210662200572840L;
	private String message = "";
	public InvalidUserException(String message){
		this.message = message;
	}
	public String getMessage(){
		return this.message;
	}
}
