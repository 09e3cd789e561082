package com.eg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Tries one connection to the manager database in its own thread (EgCheckDb waits for done, at
 * most two minutes). A user written DOMAIN/user (or with a backslash) logs in to that domain, with
 * NTLMv2 when ntlmV2 is "true".
 */
public class EgCheckDbHelper extends Thread {
	public boolean done = false;
	public boolean success = false;
	private String driver, url, user, pass, ntlmV2;

	public EgCheckDbHelper(String driver, String url, String user, String pass, String ntlmV2) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.pass = pass;
		this.ntlmV2 = ntlmV2;
		// Daemon thread, so an attempt that never returns does not keep the JVM alive after the
		// caller stops waiting. It starts from the constructor, so every field is assigned first.
		setDaemon(true);
		start();
	}

	public void run() {
		Connection conn = null;
		try {
			Class.forName(driver);
			// The first backslash wins, and a forward slash is used only if there is none. For
			// example, CORP\bob gives domain CORP and user bob.
			int slash = user.indexOf("\\");
			if (slash < 0) slash = user.indexOf("/");
			if (slash < 0) {
				conn = DriverManager.getConnection(url, user, pass);
			} else {
				Properties props = new Properties();
				props.put("user", user.substring(slash + 1));
				props.put("password", pass);
				props.put("domain", user.substring(0, slash));
				if (ntlmV2 != null && ntlmV2.equals("true")) props.put("useNTLMv2", ntlmV2);
				conn = DriverManager.getConnection(url, props);
			}
			success = true;
		} catch (Throwable e) {
			new EgConfigInfo("manager").logToErrorFile("EgCheckDb", "Database connection failed: " + e);
		} finally {
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
			}
			done = true;
		}
	}
}
