/*
 * Exercises the port-probing discovery classes, each given a flag string with a 1000 ms timeout, a
 * server type, a host and a colon-separated port list. Each result is a string array whose first
 * element is the HEADER format line, followed by entries for the probed ports; some classes leave
 * a null slot for a port that yields nothing. Where a class is given the port list NULL, only the
 * header comes back. Malformed flags either return null or throw, depending on the class.
 */
package com.eg;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * Manager-mode (port-based) discoveries against the stand-ins on 127.0.0.1: stubs/tcplisteners
 * (8840, 443, 427, 4172; banners on 2323 AIX and 2424 Linux) and stubs/mariadb (3306). Port 1 is
 * taken as closed.
 */
public class PortDiscoveryJobsTest {
	/**
	 * Field order of each reported entry: key, then type, IP, host name, port and passive flag.
	 */
	static final String HEADER = "Format:name=serverType,hostIp,hostName,portNo,isPassive";

	static String flags(String type, String ports) {
		// Ports are joined by colons; for example flags("X", "8840:1") probes one open port and
		// one closed port.
		return "-timeout 1000 -server " + type + " -hostIp 127.0.0.1 -hostName lh -port " + ports;
	}

	@Test
	public void checkPointReportsOpenPortAndNullSlotForClosed() {
		String[] out = new CheckPtDiscovery().startTest(flags("Atg_server", "8840:1"));
		// The open port is reported with NULL as its port. The closed port 1 keeps its slot as
		// null, so the array has one element more than the number of ports.
		assertArrayEquals(new String[] { HEADER, "Atg_server:lh:NULL=Atg_server,127.0.0.1,lh,NULL,no", null }, out);
		assertEquals(1, new CheckPtDiscovery().startTest(flags("Atg_server", "NULL")).length);
	}

	@Test
	public void vmHostNeedsManagementPortToo() {
		String[] out = new VmDiscovery().startTest(flags("VmEsx_server", "8840:1"));
		// Only the open 8840 gives an entry, and its port again reads NULL.
		assertEquals("VmEsx_server:lh:NULL=VmEsx_server,127.0.0.1,lh,NULL,no", out[1]);
		assertNull(out[2]);
	}

	@Test
	public void aixFoundOnlyFromAnAixBanner() throws Exception {
		String[] out = new AixDiscovery().startTest(flags("AIX_server", "2323:2424:1"));
		assertEquals("AIX_server:lh:NULL=AIX_server,127.0.0.1,lh,NULL,no", out[1]);
		assertNull("a Linux banner is not AIX", out[2]);
		assertNull("closed port", out[3]);
		assertEquals(1, new AixDiscovery().startTest(flags("AIX_server", "NULL")).length);
		// a service that accepts but never sends: the probe times out after 1000 ms
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			long t0 = System.currentTimeMillis();
			out = new AixDiscovery().startTest(flags("AIX_server", "" + silent.getLocalPort()));
			assertNull(out[1]);
			// Five seconds leaves room over the 1000 ms timeout but still fails if the probe
			// blocks on the silent socket.
			assertTrue(System.currentTimeMillis() - t0 < 5000);
		}
	}

	@Test
	public void mysqlFindsMariaDbOn3306() {
		String[] out = new MYSQLDiscovery().startTest(flags("MySql_server", "3306:1"));
		// Exactly the header and one entry come back; here the closed port 1 leaves no null slot.
		assertEquals(Arrays.asList(HEADER, "MySql_server:lh:3306=MySql_server,127.0.0.1,lh,3306,no"), Arrays.asList(out));
	}

	@Test
	public void appVolumeManagerNeeds443AndReports3443() {
		String[] out = new AppVolumeManagerDiscovery().startTest(flags("App_Volume_Manager", "8840:1"));
		// The entry uses the IP instead of lh as host name and reports port 3443, though neither
		// 3443 nor 443 was passed; with only port 1, the header alone comes back.
		assertEquals(Arrays.asList(HEADER, "App_Volume_Manager:127.0.0.1:3443=App_Volume_Manager,127.0.0.1,127.0.0.1,3443,no"), Arrays.asList(out));
		assertEquals(1, new AppVolumeManagerDiscovery().startTest(flags("App_Volume_Manager", "1")).length);
	}

	@Test
	public void terminalServicesRules() throws Exception {
		assertEquals("VMWareView_RDS:lh:8840=VMWareView_RDS,127.0.0.1,lh,8840,no",
				new TerminalLicDiscovery().startTest(flags("VMWareView_RDS", "8840:1"))[1]);
		// For the Terminal_server type, 8840 open gives the header plus one entry.
		assertEquals(2, new TerminalLicDiscovery().startTest(flags("Terminal_server", "8840:1")).length);
		// an open ICA port (1494) means a Citrix host: the Terminal_server scan stops
		try (ServerSocket ica = new ServerSocket(1494, 5, InetAddress.getByName("127.0.0.1"))) {
			// While a listener holds 1494, the same scan returns only the header.
			assertEquals(1, new TerminalLicDiscovery().startTest(flags("Terminal_server", "8840")).length);
		}
	}

	@Test
	public void viewHorizonProbesEachPort() {
		String[] out = new ViewHorizonDiscovery().startTest(flags("VMware_View_server", "8840:1"));
		assertEquals(Arrays.asList(HEADER, "VMware_View_server:lh:8840=VMware_View_server,127.0.0.1,lh,8840,no"), Arrays.asList(out));
	}

	@Test
	public void msSqlProbesOnlyForItsOwnType() {
		// The same open port yields an entry for MS_sql_server but only the header for another
		// type.
		assertEquals(2, new MSSQLDiscovery().startTest(flags("MS_sql_server", "8840:1")).length);
		assertEquals(1, new MSSQLDiscovery().startTest(flags("Oracle_server", "8840")).length);
	}

	@Test
	public void portDiscoveryListsAnsweringPorts() {
		// PortDiscovery is given the agent-discovery flags; with them it lists only the ports that
		// answer.
		String[] out = new PortDiscovery().startTest(flags("Any_server", "8840:1") + " -fromAgentDiscovery true -isPortBased true -isNonPortBased false -isDependencyBased false");
		assertEquals(Arrays.asList(HEADER, "Any_server:lh:8840=Any_server,127.0.0.1,lh,8840,no"), Arrays.asList(out));
		// doesSocketExist is the direct probe, and closed port 1 gives false.
		assertFalse(new PortDiscovery().doesSocketExist("127.0.0.1", 1));
	}

	@Test
	public void nsDiscoveryProbesEachPort() {
		String[] out = new NSDiscovery().startTest(flags("NS_server", "8840:1"));
		assertEquals(Arrays.asList(HEADER, "NS_server:lh:8840=NS_server,127.0.0.1,lh,8840,no"), Arrays.asList(out));
	}

	@Test
	public void badFlags() {
		// A misspelled -server key makes startTest return null rather than throw.
		assertNull(new CheckPtDiscovery().startTest("-timeout 100 -servr X -hostIp 127.0.0.1 -hostName lh -port 1"));
		// The agent key is spelled -fromAgent here and every mode flag is true; the result is
		// null.
		assertNull(new PortDiscovery().startTest(flags("X", "1") + " -fromAgent true -isPortBased true -isNonPortBased true -isDependencyBased true"));
		try {
			// Leaving out -hostName and -port surfaces as NoSuchElementException from VmDiscovery.
			new VmDiscovery().startTest("-timeout 100 -server X -hostIp 127.0.0.1");
			fail();
		} catch (NoSuchElementException expected) {
		}
		try {
			// A non-numeric port surfaces as NumberFormatException.
			new MYSQLDiscovery().startTest(flags("X", "33x6"));
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
