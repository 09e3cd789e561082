package com.eg;

import java.sql.Connection;

/** Closes one database connection in its own thread, so a hanging close cannot hold up the caller (CleanupThread). */
public class CloseDBConnsThread extends Thread {
	public boolean isDone = false;
	private Connection conn;

	public CloseDBConnsThread(Connection conn) {
		this.conn = conn;
		// Must come before start(); a daemon thread stuck in close() does not keep the JVM
		// running.
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			conn.close();
		} catch (Exception e) {
		}
		isDone = true;
	}
}
