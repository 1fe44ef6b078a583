package mz.co.bci.controller;

import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;

/**
 * Result of an ErrorHandler call: the error code parsed from the response type (-1 when none was
 * parsed) and the response it came from, which may be null.
 */
public class ErrorStatus {

	private int errorCode;
	private ResponseObjects errorResponse;

	public ErrorStatus(int errorCode, ResponseObjects errorResponse) {
		super();
		this.errorCode = errorCode;
		this.errorResponse = errorResponse;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public ResponseObjects getErrorResponse() {
		return errorResponse;
	}

}
