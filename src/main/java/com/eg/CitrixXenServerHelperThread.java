package com.eg;

import java.io.BufferedReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Probe thread that starts itself: sends "GET / HTTP/1.0" to host:port, over TLS (any certificate
 * accepted) when ssl is set, and sets isXen as soon as a line of the reply names XenServer or
 * Citrix Hypervisor. done is set when the reply ends or the probe fails.
 */
public class CitrixXenServerHelperThread extends Thread {
	public volatile boolean done = false;
	public volatile boolean isXen = false;

	private String host;
	private int port;
	private int timeOut;
	private boolean ssl;

	public CitrixXenServerHelperThread(String host, int port, int timeOut, boolean ssl) {
		this.host = host;
		this.port = port;
		// A timeout of 0 would mean no limit for connect and read, and a negative one makes
		// connect throw, so at least 1 ms is used.
		this.timeOut = Math.max(timeOut, 1);
		this.ssl = ssl;
		setName("CitrixXenServerHelperThread");
		setDaemon(true);
		// It starts in the constructor, so callers can poll done right away. As a daemon, it never
		// holds up JVM exit.
		start();
	}

	public void run() {
		Socket sd = new Socket();
		try {
			if (EgConfigInfo.todie)
				return;
			sd.connect(new InetSocketAddress(host, port), timeOut);
			sd.setSoTimeout(timeOut);
			if (ssl) {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { new MyX509TrustManager() }, new SecureRandom());
				// autoClose is true, so closing the TLS socket in finally also closes the plain
				// one under it.
				SSLSocket tls = (SSLSocket) ctx.getSocketFactory().createSocket(sd, host, port, true);
				tls.startHandshake();
				sd = tls;
			}
			BufferedReader br = WebServerHelperThread.get(sd, host);
			String line;
			// Reading stops at the first matching line, so isXen, once true, never reverts to
			// false.
			while (!isXen && !EgConfigInfo.todie && (line = br.readLine()) != null) {
				isXen = line.indexOf("XenServer") >= 0 || line.indexOf("Citrix Hypervisor") >= 0;
			}
		} catch (Exception e) {
		} finally {
			try {
				sd.close();
			} catch (Exception e) {
			}
			// done is set last, so a true isXen is already visible to a poller that sees done.
			done = true;
		}
	}
}
