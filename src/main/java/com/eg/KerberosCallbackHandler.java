package com.eg;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/** Answers the JAAS (Kerberos login module) prompts with the configured user name and plain password. */
public class KerberosCallbackHandler implements CallbackHandler {
	private String user;
	private String password;

	public KerberosCallbackHandler(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Fills name and password callbacks in order. Any other type throws
	 * UnsupportedCallbackException, and callbacks earlier in the array stay filled. A null
	 * password is sent as an empty char array.
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(user);
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(password == null ? new char[0] : password.toCharArray());
			} else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
