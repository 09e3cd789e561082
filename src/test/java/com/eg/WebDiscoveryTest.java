package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Web and application server discoveries against stubs/webservers on 127.0.0.1: product stand-ins
 * on 19601-19611 (19605 Xen and 19611 Jetty over TLS), nginx 19680, apache2 19681, cups 631. Port 1
 * is taken as closed.
 */
public class WebDiscoveryTest {
	static final String HEADER = "Format:name=serverType,hostIp,hostName,portNo,isPassive";

	static String flags(String type, String ports) {
		return "-timeout 1000 -server " + type + " -hostIp 127.0.0.1 -hostName lh -port " + ports;
	}

	/**
	 * The port may be a number or "NULL"; Xen lines always carry NULL.
	 */
	static String line(String type, Object port) {
		return type + ":lh:" + port + "=" + type + ",127.0.0.1,lh," + port + ",no";
	}

	@Before
	public void forgetEarlierRuns() {
		// ht_lastUpdated is static and remembers ports found in the last five minutes. Clearing it
		// keeps the tests independent of their order.
		WebServerDiscovery.ht_lastUpdated.clear();
	}

	@Test
	public void webServerDiscoveryTellsEachProduct() {
		// 19604 yields both Xen lines with port NULL. The closed port 1 adds nothing, and there
		// are no null slots here, unlike CheckPtDiscovery.
		List<String> out = Arrays.asList(new WebServerDiscovery().startTest(flags("Web_server",
				"19601:19602:19603:19604:19606:19607:19608:19609:19680:19681:19610:631:1")));
		assertEquals(Arrays.asList(HEADER, line("WebLogic_server", 19601), line("JRun_server", 19602),
				line("Citrix_Nfuse_server", 19603), line("Xen_virtual_server", "NULL"), line("Xen_desktop_server", "NULL"),
				line("Sun1_App_server", 19606), line("Citrix_XenDesktop_server", 19607), line("GlassFish_server", 19608),
				line("IBM_WAS_server", 19609), line("NginxServer", 19680), line("Apache_web_server", 19681),
				// no known product, and 631 answers: a printer
				line("Printer", 19610), line("Printer", 631)), out);
		// a port found less than 5 minutes ago is not probed again
		assertEquals(1, new WebServerDiscovery().startTest(flags("Web_server", "19601:19680")).length);
		// A NULL port list gives only the header.
		assertEquals(1, new WebServerDiscovery().startTest(flags("Web_server", "NULL")).length);
	}

	@Test
	public void bodyMarkersOnlyWithinTheContentSize() throws Exception {
		File ini = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		ini.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(ini)) {
			// A content size of 1 cuts the body read short, so the XenServer marker on the second
			// line is missed.
			w.write("[DISCOVERY_SETTINGS]\nWebServerDiscoveryContentSize=1\n");
		}
		try {
			// the stand-in's Xen page names XenServer on its second line
			String[] out = new WebServerDiscovery().startTest(flags("Web_server", "19604")
					+ " -fromAgentDiscovery true -isPortBased true -isNonPortBased false -isDependencyBased false");
			assertEquals(Arrays.asList(HEADER, line("Printer", 19604)), Arrays.asList(out));
		} finally {
			// Deleted in finally so later tests read whole bodies.
			ini.delete();
		}
	}

	@Test
	public void timedOutProbesUseTheirOwnFindings() throws Exception {
		// headers, then a body that never ends: the probe times out after the Server: header
		try (ServerSocket slow = serve("HTTP/1.0 200 OK\r\nServer: GlassFish Server 5\r\n\r\n", true);
				ServerSocket silent = serve("", false)) {
			// The slow server's Server: header is kept as the finding even though the probe times
			// out.
			String[] out = new WebServerDiscovery().startTest(flags("Web_server", "19680:" + slow.getLocalPort()));
			assertEquals(Arrays.asList(HEADER, line("NginxServer", 19680), line("GlassFish_server", slow.getLocalPort())),
					Arrays.asList(out));
			long t0 = System.currentTimeMillis();
			// The silent server yields only the header, and within 3 s under -timeout 1000.
			assertEquals(1, new JettyDiscovery().startTest(flags("Web_server", "" + silent.getLocalPort())).length);
			assertTrue(System.currentTimeMillis() - t0 < 3000);
		}
	}

	@Test
	public void jettyOverHttpAndHttps() {
		// Of these ports only 19610 is reported, though 19611 on its own is found below.
		assertEquals(Arrays.asList(HEADER, line("Jetty_server", 19610)),
				Arrays.asList(new JettyDiscovery().startTest(flags("Web_server", "1:19680:19610:19611"))));
		// no Jetty header over plain HTTP: the probe retries over HTTPS
		assertEquals(line("Jetty_server", 19611), new JettyDiscovery().startTest(flags("Web_server", "19611"))[1]);
		assertEquals(1, new JettyDiscovery().startTest(flags("Web_server", "19680:1")).length);
	}

	@Test
	public void xenOverHttpAndHttps() {
		List<String> xen = Arrays.asList(HEADER, line("Xen_virtual_server", "NULL"), line("Xen_desktop_server", "NULL"));
		// A Xen page over plain HTTP or TLS gives the same two NULL-port lines.
		assertEquals(xen, Arrays.asList(new CitrixXenServerDiscovery().startTest(flags("Xen_virtual_server", "1:19680:19604:19605"))));
		assertEquals(xen, Arrays.asList(new CitrixXenServerDiscovery().startTest(flags("Xen_virtual_server", "19605"))));
		// apache2, XenDesktop and a closed port give only the header.
		assertEquals(1, new CitrixXenServerDiscovery().startTest(flags("Xen_virtual_server", "19681:19607:1")).length);
	}

	@Test
	public void webLogicOnlyWhereItAnswers() {
		// no WebLogic credential is set, so no JDBC back ends are looked up
		assertEquals(Arrays.asList(HEADER, line("WebLogic_server", 19601)),
				Arrays.asList(new WebLogicDiscovery().startTest(flags("WebLogic_server", "19601:19608:19680:1"))));
	}

	/** A server on a free port that writes the text to each client, then a line every 100 ms or nothing. */
	static ServerSocket serve(String text, boolean trickle) throws Exception {
		// Bound to loopback on a free port, with a backlog of 5.
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					new Thread(() -> {
						// Each client is closed after 50 × 100 ms = 5 s, whether or not it
						// trickles.
						try (Socket c = s; OutputStream out = c.getOutputStream()) {
							out.write(text.getBytes("ISO-8859-1"));
							for (int i = 0; i < 50; i++) {
								Thread.sleep(100);
								if (trickle) out.write("<p>more</p>\r\n".getBytes("ISO-8859-1"));
							}
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		});
		// A daemon thread, so the accept loop does not keep the JVM alive. Closing the
		// ServerSocket makes accept throw, which ends the loop.
		t.setDaemon(true);
		t.start();
		return ss;
	}
}
