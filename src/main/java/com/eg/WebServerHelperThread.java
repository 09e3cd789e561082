package com.eg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probe thread that starts itself: connects to ip:port, sends "GET / HTTP/1.0", keeps the Server:
 * header in serverHeader as soon as it arrives and reads up to contentSize lines of the body. The
 * server products are told from the Server: header, the Citrix web products from page markers.
 * status (connected) is set before done.
 */
public class WebServerHelperThread extends Thread {
	public volatile boolean done = false;
	public volatile boolean status = false;
	public volatile String serverHeader = null;

	public volatile boolean isIIS, isApache, isNfuse, isWebLogic, isJRun, isXen, isSunOne, isXD, isGF, isWebSphere, isNginx, isWebServer;

	private String ip;
	private int port;
	private int timeOut;
	private int contentSize;

	public WebServerHelperThread(String ip, int port, int timeOut, int contentSize) {
		this.ip = ip;
		this.port = port;
		// Same clamp as in the WebLogic probe: 0 would mean no connect or read limit.
		this.timeOut = Math.max(timeOut, 1);
		this.contentSize = contentSize;
		setName("WebServerHelperThread");
		setDaemon(true);
		start();
	}

	/** Sends "GET / HTTP/1.0" on a connected socket and returns a reader of the reply. */
	static BufferedReader get(Socket sd, String host) throws IOException {
		OutputStream out = sd.getOutputStream();
		// ISO-8859-1 maps each byte to one char, so no reply byte fails to decode. HTTP/1.0 lets
		// the server close after the reply, which ends readLine with null.
		out.write(("GET / HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
		return new BufferedReader(new InputStreamReader(sd.getInputStream(), "ISO-8859-1"));
	}

	public void run() {
		Socket sd = new Socket();
		try {
			if (EgConfigInfo.todie)
				return;
			sd.connect(new InetSocketAddress(ip, port), timeOut);
			status = true;
			sd.setSoTimeout(timeOut);
			BufferedReader br = get(sd, ip);
			String line = br.readLine();
			// Only a status line starting with "HTTP/" counts; a silent or non-HTTP service leaves
			// this false.
			isWebServer = line != null && line.startsWith("HTTP/");
			// header lines up to the empty line
			while ((line = br.readLine()) != null && line.length() > 0) {
				// Matched without case. A second Server: line replaces all header flags.
				if (line.regionMatches(true, 0, "Server:", 0, 7)) {
					String server = line.substring(7).trim();
					isIIS = server.indexOf("Microsoft-IIS") >= 0;
					isApache = server.indexOf("Apache") >= 0;
					isNginx = server.indexOf("nginx") >= 0;
					isWebLogic = server.indexOf("WebLogic") >= 0;
					isJRun = server.indexOf("JRun") >= 0;
					isSunOne = server.indexOf("Sun-ONE") >= 0 || server.indexOf("Sun-Java-System") >= 0;
					isGF = server.indexOf("GlassFish") >= 0;
					isWebSphere = server.indexOf("WebSphere") >= 0;
					// Written after the flags; both are volatile, so a reader that sees this
					// header sees the flags set from it.
					serverHeader = server;
				}
			}
			// the body, up to contentSize lines
			for (int i = 0; i < contentSize && !EgConfigInfo.todie && (line = br.readLine()) != null; i++) {
				if (line.indexOf("NFuse") >= 0)
					isNfuse = true;
				if (line.indexOf("XenServer") >= 0 || line.indexOf("Citrix Hypervisor") >= 0)
					isXen = true;
				if (line.indexOf("XenDesktop") >= 0)
					isXD = true;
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
