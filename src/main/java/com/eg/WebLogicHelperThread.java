package com.eg;

import java.io.BufferedReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probe thread that starts itself: connects to ip:port (status), sends "GET / HTTP/1.0" and sets
 * isWebLogic when the reply, the Server: header or the page, names WebLogic. done comes last.
 */
public class WebLogicHelperThread extends Thread {
	public volatile boolean done = false;
	public volatile boolean status = false;
	public volatile boolean isWebLogic = false;

	private String ip;
	private int port;
	private int timeOut;

	public WebLogicHelperThread(String ip, int port, int timeOut) {
		this.ip = ip;
		this.port = port;
		// Socket.connect and setSoTimeout treat 0 as no limit, so a timeout of 0 or less becomes 1
		// ms.
		this.timeOut = Math.max(timeOut, 1);
		setName("WebLogicHelperThread");
		setDaemon(true);
		start();
	}

	public void run() {
		Socket sd = new Socket();
		try {
			if (EgConfigInfo.todie)
				return;
			sd.connect(new InetSocketAddress(ip, port), timeOut);
			status = true;
			sd.setSoTimeout(timeOut);
			BufferedReader br = WebServerHelperThread.get(sd, ip);
			String line;
			// A read timeout throws into the catch below, so a slow server ends the loop as a
			// miss.
			while (!isWebLogic && !EgConfigInfo.todie && (line = br.readLine()) != null) {
				isWebLogic = line.indexOf("WebLogic") >= 0;
			}
		} catch (Exception e) {
		} finally {
			try {
				sd.close();
			} catch (Exception e) {
			}
			done = true;
		}
	}
}
