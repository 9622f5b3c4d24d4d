/*
 * Parsed server error. AppLogin treats a response carrying one as failed and shows errorMessage in
 * an alert. Both fields are null when absent, and both have setters, so an Error can also be built
 * in code.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Error implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "errorMessage", required = false)
	protected String errorMessage;
	@Element(name = "statusCode", required = false)
	protected String statusCode;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
