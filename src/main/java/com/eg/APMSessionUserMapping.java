package com.eg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which server-side user stands behind a real-user-monitoring user of a site, so rows
 * that arrive without the server user still get the one seen before for that user.
 */
public class APMSessionUserMapping {
	private static final APMSessionUserMapping instance = new APMSessionUserMapping();

	private final ConcurrentHashMap users = new ConcurrentHashMap();

	public static APMSessionUserMapping getInstance() {
		return instance;
	}

	public String getUserName(String user, String site, String serverUser) {
		// The key is site + "||" + user, so the same user on two sites is remembered separately.
		String key = site + "||" + user;
		if (serverUser != null && serverUser.trim().length() > 0) {
			users.put(key, serverUser);
			return serverUser;
		}
		// A blank or null serverUser never overwrites the stored name; it is returned as is when
		// nothing is stored.
		String known = (String) users.get(key);
		return known != null ? known : serverUser;
	}
}
