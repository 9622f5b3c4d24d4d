/*
 * Parsed e-mail draft: recipients, subject, body, sender name and phone, a reply-to address and
 * tracking parameters. Each is null when its element is absent.
 */
package com.lorranix.android.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Email implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(name = "to", required = false)
	protected String to;
	@Element(name = "cc", required = false)
	protected String cc;
	@Element(name = "subject", required = false)
	protected String subject;
	@Element(name = "body", required = false)
	protected String body;
	@Element(name = "name", required = false)
	protected String name;
	@Element(name = "phone", required = false)
	protected String phone;
	@Element(name = "replyTo", required = false)
	protected String replyTo;
	@Element(name = "trackingParams", required = false)
	protected String trackingParams;

	public String getTo() {
		return to;
	}

	public String getCc() {
		return cc;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The body is the only field with a setter, so it alone can be replaced after parsing.
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getTrackingParams() {
		return trackingParams;
	}
}
