/*
 * Made by BusinessAsyncLoader for ConnectFailed and by IliadHandler for ServerError; the screens
 * shown toast its message.
 */
package com.ralmelio.iliad.newstandard.entity;

/** A request that failed: the server's error message, or a connection that could not be made. */
public class ExceptionDetail {
	public enum CodeError {
		ConnectFailed, ServerError
	}

	public String message;
	public CodeError codeError;

	public ExceptionDetail(CodeError codeError, String message) {
		this.codeError = codeError;
		this.message = message;
	}
}
