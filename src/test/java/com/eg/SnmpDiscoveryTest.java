/*
 * Runs SNMP device discoveries against an agent on the loopback address. Protocol version,
 * transport, retries and encryption are set in the MISC_ARGS section of eg_services.ini. Device
 * classes are loaded by name through reflection and driven through startTest with a community
 * string. discover checks the header and returns the second element, where null means nothing was
 * found. Settings stay in the file between tests, so the @Before method puts back v1 over UDP
 * before each one.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;

import org.junit.*;

/** SNMP device discovery against the stand-in agent of stubs/snmpd (127.0.0.1:161). */
public class SnmpDiscoveryTest {
	/**
	 * Simple class names in package com.eg; each must be an EgSnmpDiscovery, because discover
	 * casts to that type.
	 */
	static final String[] DEVICES = { "AlcLucentDiscovery", "AlcatelSwitchDiscovery", "ApcUpsDiscovery",
			"AsynMailDiscovery", "BBerryDiscovery", "CisNexusDiscovery", "CisSGDiscovery", "CiscoAsaDiscovery",
			"CiscoCatSwitchDiscovery", "CiscoCssServerDiscovery", "CiscoPixDiscovery", "CiscoRouterDiscovery",
			"CoyoteEqlDiscovery", "CoyoteLBDiscovery", "CtxBRDiscovery", "CtxCloudBridgeDiscovery",
			"DoubleTakeDiscovery", "EDirNetServerDiscovery", "EDirServerDiscovery", "EqlLogicDiscovery",
			"EverRunPvmDiscovery", "F10Discovery", "F5APMDiscovery", "F5BigIpDicovery", "F5TrafficMgrDiscovery",
			"FPRSDiscovery", "IBMBladeSvrDiscovery", "InfobloxDiscovery", "IsilonDiscovery", "JRMXDiscovery",
			"JetNexusDiscovery", "JuniperDxDiscovery", "JuniperExDiscovery", "JuniperSRXDiscovery",
			"JuniperSaDiscovery", "McfeeDiscovery", "NKDiscovery", "NSLBDiscovery", "NetAppClusterDisc",
			"PKTSSDiscovery", "PROCURDiscovery", "RuckusDiscovery", "SM1ViewDiscovery", "SteelheadDiscovery",
			"SynologyNasDiscovery", "XupsServerDiscovery" };

	/**
	 * Resolved once when the class loads; every test reads and writes this same file.
	 */
	static String ini = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";

	@BeforeClass
	public static void installDir() {
		// Creates the config directory so that IniFile can save into it.
		new File(ini).getParentFile().mkdirs();
	}

	@Before
	public void v1OverUdp() {
		// Resets the shared file to v1, UDP, zero retries and EncType no, undoing whatever the
		// previous test changed.
		settings("DiscoverySNMPVersion", "v1", "DataOverTcp", "no", "DiscRetries", "0", "EncType", "no");
	}

	/** Writes [MISC_ARGS] of eg_services.ini the way the manager does, through IniFile. */
	static void settings(String... keyValues) {
		IniFile f = new IniFile(ini, true);
		// Arguments are read in key-value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) f.setValue("MISC_ARGS", keyValues[i], keyValues[i + 1]);
		f.saveFile();
	}

	static String discover(String device, String host, String community, String tail) throws Exception {
		// The class needs a public no-argument constructor; a failure inside startTest reaches the
		// caller wrapped in InvocationTargetException.
		EgSnmpDiscovery d = (EgSnmpDiscovery) Class.forName("com.eg." + device).getDeclaredConstructor().newInstance();
		// The server type T and port NULL are fixed, so any device that is found reports as
		// T:host:NULL.
		String[] r = (String[]) d.getClass().getMethod("startTest", String.class).invoke(d, "-timeout 500 -server T"
				+ " -hostIp " + host + " -hostName " + host + " -port NULL -snmpCommunity " + community + tail);
		assertEquals("Format:name=serverType,hostIp,hostName,portNo,isPassive", r[0]);
		// Only the first entry is returned, and it is null when nothing was found.
		return r[1];
	}

	@Test
	public void launcherReportsTheDevice() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Captured because DiscoveryLauncher.main prints its result instead of returning it.
		System.setOut(new PrintStream(out, true));
		try {
			// The class name leads the argument array, followed by the same kind of flags that
			// discover builds.
			DiscoveryLauncher.main(("CiscoRouterDiscovery -timeout 500 -server Cisco_router -hostIp 127.0.0.1"
					+ " -hostName 127.0.0.1 -port NULL -snmpCommunity wrong:public").split(" "));
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().contains("Cisco_router:127.0.0.1:NULL=Cisco_router,127.0.0.1,127.0.0.1,NULL,no"));
	}

	@Test
	public void everyDeviceClassFindsTheAgentWithTheSecondCommunity() throws Exception {
		// One thread per device lets all probes run at once, and the 30-second get bounds each
		// one.
		ExecutorService pool = Executors.newFixedThreadPool(DEVICES.length);
		List<Future<String>> results = new ArrayList<Future<String>>();
		// Each device gets the list wrong:public, so a match shows the second community was
		// reached.
		for (String device : DEVICES) results.add(pool.submit(() -> discover(device, "127.0.0.1", "wrong:public", "")));
		// Futures are read in submission order, so the assertion message names the matching
		// device.
		for (int i = 0; i < DEVICES.length; i++)
			assertEquals(DEVICES[i], "T:127.0.0.1:NULL=T,127.0.0.1,127.0.0.1,NULL,no", results.get(i).get(30, TimeUnit.SECONDS));
		pool.shutdown();
	}

	@Test
	public void refusedOrNoCommunityFindsNothing() throws Exception {
		// Both the community wrong alone and the community none give null.
		assertNull(discover("ApcUpsDiscovery", "127.0.0.1", "wrong", ""));
		assertNull(discover("ApcUpsDiscovery", "127.0.0.1", "none", ""));
	}

	@Test
	public void versionAndTransportFromSettings() throws Exception {
		// Switches to v2 over TCP.
		settings("DiscoverySNMPVersion", "v2", "DataOverTcp", "yes");
		assertNotNull(discover("SteelheadDiscovery", "127.0.0.1", "public", ""));
		// Switches to v3 with sha authentication and aes privacy; the community passed next is not
		// what makes the call succeed.
		settings("DiscoverySNMPVersion", "v3", "DataOverTcp", "no", "SnmpUserName", "egv3user", "SnmpUserPass", "egAuthPass1",
				"SnmpAuthType", "sha", "SnmpMgrContext", "none", "EncType", "yes", "SnmpEncAuth", "aes", "SnmpEncPass", "egPrivPass1");
		assertNotNull(discover("InfobloxDiscovery", "127.0.0.1", "ignored", ""));
		// Only the privacy password changes and the other v3 keys stay in the file, so the null
		// result pins the failure on that one field.
		settings("SnmpEncPass", "wrongPrivPass");
		assertNull(discover("InfobloxDiscovery", "127.0.0.1", "ignored", ""));
	}

	@Test
	public void agentDiscoveryCredentials() throws Exception {
		// %s receives the version, and retries come from this flag instead of from the file.
		String ad = " -fromAgentDiscovery true -snmpVersion %s -snmpRetries 0";
		// Fields are joined by #eghash#; here a community followed by yes or no.
		assertNotNull(discover("CisNexusDiscovery", "127.0.0.1", "public#eghash#yes", String.format(ad, "v2")));
		assertNull(discover("CisNexusDiscovery", "127.0.0.1", "wrong#eghash#no", String.format(ad, "v1")));
		// The v3 credentials travel in the community field as #eghash#-joined parts, with both
		// passwords passed through EgCrypt.encrypt, and they match the values set in the settings
		// test.
		String v3 = "x#eghash#egv3user#eghash#" + EgCrypt.encrypt("egAuthPass1") + "#eghash#sha#eghash#none#eghash#no"
				+ "#eghash#yes#eghash#aes#eghash#" + EgCrypt.encrypt("egPrivPass1") + "#eghash#x";
		assertNotNull(discover("F5BigIpDicovery", "127.0.0.1", v3, String.format(ad, "v3")));
		// A second user with empty privacy fields between the separators is accepted, and renaming
		// that user makes the call fail.
		String v3auth = "x#eghash#egv3auth#eghash#" + EgCrypt.encrypt("egAuthPass2") + "#eghash#sha#eghash##eghash#yes"
				+ "#eghash#no#eghash##eghash##eghash#x";
		assertNotNull(discover("JuniperSRXDiscovery", "127.0.0.1", v3auth, String.format(ad, "v3")));
		assertNull(discover("JuniperSRXDiscovery", "127.0.0.1", v3auth.replace("egv3auth", "nouser"), String.format(ad, "v3")));
	}

	@Test
	public void netAppNeedsClusterModeAndItsOwnAddressInTheAdminUrl() throws Exception {
		// Found both through the file settings and through agent-discovery credentials.
		assertNotNull(discover("NetAppClusterDisc", "127.0.0.1", "public", ""));
		assertNotNull(discover("NetAppClusterDisc", "127.0.0.1", "public#eghash#no", " -fromAgentDiscovery true -snmpVersion v1 -snmpRetries 0"));
		// 127.1 reaches the same agent, but the admin URL does not name it.
		assertNotNull(discover("ApcUpsDiscovery", "127.1", "public", ""));
		// 127.1 resolves to the loopback address and the agent answers there, as ApcUpsDiscovery
		// shows, yet NetAppClusterDisc returns null.
		assertNull(discover("NetAppClusterDisc", "127.1", "public", ""));
	}
}
