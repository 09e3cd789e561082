package com.eg;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Hands the SMTP user and password set by the mail senders to the mail session.
 */
public class SimpleAuthenticator extends Authenticator {
	private String username = null;
	private String password = null;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Either value is null until its setter is called; a new PasswordAuthentication is built on
	 * each request.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
