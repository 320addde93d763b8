/*
 * Checked exception with a message, and through the two-argument constructor also the throwable
 * that caused it.
 */
package com.ralrolin.biz;

/**
 * A command that could not be started or run; Command.execute wraps every failure in one.
 */
public class CmdException extends Exception {

	public CmdException(String message) {
		super(message);
	}

	public CmdException(String message, Throwable cause) {
		super(message, cause);
	}
}
