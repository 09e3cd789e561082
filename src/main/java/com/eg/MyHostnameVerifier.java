/*
 * Answers SSL hostname checks by delegating to the platform default verifier, read once at class
 * load, and separately compares two plain strings case-insensitively, giving false if either is
 * null.
 */
package com.eg;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

	public boolean verify(String hostname, String s1) {
		return hostname != null && s1 != null && hostname.equalsIgnoreCase(s1);
	}

}
