/*
 * Runs a background probe that the discovery class polls through public fields. It starts itself
 * in the constructor as a daemon thread, opens a TCP connection, sends a bare HTTP/1.0 GET and
 * looks for a Server line or a title line. If no line is found, or the line lacks the marker
 * substring, it tries the same host and port again over HTTPS and reads the Server header. status
 * records whether the TCP connect worked, and isJetty whether the marker was seen. Wherever done
 * is set, status and isJetty have already been given their final values.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

class JettyDiscoveryThread extends Thread {
	private String hostIp;
	private int portNo;
	public Socket sd;
	private int timeOut;
	private PrintWriter pw;
	private BufferedReader br;
	public boolean status;
	public boolean done;
	public boolean isJetty = false;
	public String serverHeader = null;

	/**
	 * The fields are assigned before start() because run reads them at once; the daemon flag keeps
	 * a probe that hangs from holding the JVM open.
	 */
	public JettyDiscoveryThread(String hostIp, int portNo, int timeOut) {
		this.hostIp = hostIp;
		this.portNo = portNo;
		this.timeOut = timeOut;
		setName("JettyDiscoveryThread");
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		boolean isSSL = false;
		// Returning here leaves done false, so the poller waits until its own timeout runs out.
		if (EgConfigInfo.todie)
			return;
		try {
			this.sd = new Socket();
			// The connect timeout is a quarter of timeOut but at least 400 ms: 2000 gives 500, and
			// 1000 gives 250, which is raised to 400. Reads use the full timeOut.
			int timeoutRatio = this.timeOut / 4;
			if (timeoutRatio < 400)
				timeoutRatio = 400;
			this.sd.connect(new InetSocketAddress(this.hostIp,
					this.portNo), timeoutRatio);
			this.sd.setSoTimeout(this.timeOut);
		} catch (Exception e) {
			this.status = false;
			this.done = true;
			cleanup();

			return;
		}
		this.status = true;
		if (!isSSL ) {
			try {
				long currTime = System.currentTimeMillis();

				this.pw = new PrintWriter(this.sd.getOutputStream(), false);
				// The response is read line by line until the first line that starts with
				// "Server:" or contains "<title>".
				this.pw.print("GET / HTTP/1.0\r\n\r\n");
				this.pw.flush();

				this.br = new BufferedReader(new InputStreamReader(this.sd
						.getInputStream()));
				if (this.br != null) {
					try {
						String serverStr = this.br.readLine();
						while (serverStr != null) {
							if (serverStr.startsWith("Server:")
									|| serverStr.contains("<title>")) {
								this.serverHeader = serverStr;
								break;
							}
							serverStr = this.br.readLine();
							// The shutdown flag is checked after each further line, so a long
							// response can still be cut off.
							if (EgConfigInfo.todie) {
								System.out.println(" JettyDiscovery socket EgConfigInfo.todie ");
								this.status = false;
								this.done = true;
								cleanup();

								return;
							}
						}
					} catch (Exception e1) {
						System.out.println(" JettyDiscovery socket connection ==> "
										+ e1);
					}
				}
				// no Jetty header over plain HTTP: retry over HTTPS
				if (this.serverHeader != null) {
					if (this.serverHeader.indexOf("Jetty") >= 0) {
						this.isJetty = true;
					} else {
						isSSL = true;
					}
				} else {
					isSSL = true;
				}
				// done is left false when the HTTPS attempt follows, so the poller keeps waiting
				// for that result.
				if (!isSSL)
					this.done = true;
				cleanup();
			} catch (Exception e) {
				System.out
						.println(" JettyDiscovery socket end connection ==> " + e);
				this.status = false;
				this.done = true;
				cleanup();
			}
		}
		if (isSSL) {
			try {
				EgSSL egssl1 = EgSSL.getInstance();
				EgSSL.enableSSL();

				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				MyX509TrustManager xtm = new MyX509TrustManager();

				KeyManager[] km = null;

				// The context uses MyX509TrustManager and no key managers; it is applied only when
				// the connection really is an HttpsURLConnection.
				TrustManager[] tm = { xtm };
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(km, tm, new SecureRandom());

				URL url = new URL("https://" + this.hostIp + ":" + this.portNo);

				URLConnection urlc = url.openConnection();
				if (urlc instanceof HttpsURLConnection) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) urlc;
					httpsConn.setSSLSocketFactory(ctx.getSocketFactory());
					httpsConn.setHostnameVerifier(new MyHostnameVerifier());
				}
				// Reading a header field opens the connection implicitly; a missing Server header
				// leaves isJetty false while status stays true from the TCP connect.
				String serverVal = urlc.getHeaderField("Server");

				if (serverVal != null
						&& serverVal.indexOf("Jetty") >= 0) {
					this.isJetty = true;
				}
				cleanup();
				this.done = true;
			} catch (Exception ex) {
				System.out.println("[JettyDiscovery] exception " + ex);
				this.status = false;
				this.done = true;
				cleanup();
			}
		}
	}

	/**
	 * Each resource is closed in its own try so that a failing close does not skip the rest; the
	 * method may run more than once because closed streams and sockets are skipped or closed
	 * again.
	 */
	public void cleanup() {
		try {
			if (this.pw != null)
				this.pw.close();
		} catch (Exception e) {
		}
		try {
			if (this.br != null)
				this.br.close();
		} catch (Exception e) {
		}
		try {
			if (this.sd != null)
				this.sd.close();
		} catch (Exception e) {
		}
	}
}
