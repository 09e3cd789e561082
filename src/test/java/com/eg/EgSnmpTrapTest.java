/*
 * Drives EgSnmpTrap, configured through eg_services.ini with four SNMP receivers of different
 * versions and accepted severities, and checks each trap by searching the receiver's log for lines
 * holding the target address, trap OID and variable values. Alarm traps are checked for severity
 * mapping, value and threshold lookups in an in-memory H2 database, suppression of repeated
 * problems, NORMAL traps closing open ones and per-receiver severity filtering. Agent status and
 * trouble ticket traps follow, then the component-type filter, the dashboard hide list and event
 * id sharing between cluster managers. Each host, agent and ticket name carries the run suffix
 * because the trap log keeps lines from earlier runs.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alarm, agent status and trouble-ticket traps from EgSnmpTrap to the snmptrapd stand-in
 * (stubs/snmptrapd: 127.0.0.1 v2c, 127.0.0.2 v1, 127.0.0.3 v3 auth+priv, 127.0.0.4 v3 auth
 * taking NORMAL alarms only), which logs each trap as one line to /tmp/eg-snmptrapd.log.
 */
public class EgSnmpTrapTest {
	private static final String TRAPLOG = "/tmp/eg-snmptrapd.log";
	/**
	 * Base-36 start time, appended to names so log searches match only this run's traps.
	 */
	private static final String run = Long.toString(System.currentTimeMillis(), 36);
	private static final String cfg = EgInstallInfo.getInstallDir() + "/manager/config/";
	/**
	 * Prefix of every trap and variable OID the checks look for.
	 */
	private static final String P = ".1.3.6.1.4.1.9156.";

	/**
	 * Opens the ini under manager/config, deletes the key when value is null, otherwise sets it,
	 * and saves.
	 */
	private static void set(String file, String section, String key, String value) {
		IniFile f = new IniFile(cfg + file, true);
		if (value == null) f.deleteValue(section, key);
		else f.setValue(section, key, value);
		f.saveFile();
	}

	/**
	 * Joins the receiver fields with #eghash#: port 10162, version, community public, engine id,
	 * user, auth password in EgCrypt form (egAuthPass1 for egv3user, else egAuthPass2), sha, yes
	 * or no for privacy, aes, the privacy password, and the colon-separated severities the
	 * receiver accepts.
	 */
	private static String receiver(String version, String user, String engine, boolean priv, String types) {
		return "10162#eghash#" + version + "#eghash#public#eghash#" + engine + "#eghash#" + user + "#eghash#"
				+ EgCrypt.encrypt(user.equals("egv3user") ? "egAuthPass1" : "egAuthPass2") + "#eghash#sha#eghash#" + (priv ? "yes" : "no")
				+ "#eghash#aes#eghash#" + EgCrypt.encrypt("egPrivPass1") + "#eghash#" + types;
	}

	@BeforeClass
	public static void install() throws Exception {
		// The model install is written first so the receivers and mappings below are added to its
		// files; the Web server display name and the percent_used column mapping are what the
		// first test's trap carries.
		ModelInstall.write();
		set("eg_services.ini", "SNMP_TRAP", "SnmpTrapEnabled", "yes");
		set("eg_services.ini", "SNMP_MANAGERS", "127.0.0.1", receiver("v2", "none", "none", false, "HIGH:MEDIUM:NORMAL"));
		set("eg_services.ini", "SNMP_MANAGERS", "127.0.0.2", receiver("v1", "none", "none", false, "HIGH:NORMAL"));
		set("eg_services.ini", "SNMP_MANAGERS", "127.0.0.3", receiver("v3", "egv3user", "800007e580aabbccdd01", true, "HIGH:NORMAL"));
		set("eg_services.ini", "SNMP_MANAGERS", "127.0.0.4", receiver("v3", "egv3auth", "0x800007e580aabbccdd02", false, "NORMAL"));
		set("eg_dbase.ini", "DiskTest", "Percent_used", "percent_used");
		set("eg_mapping.ini", "COMPONENT_TYPES:en", "Web_server", "Web server");
	}

	@AfterClass
	public static void uninstall() {
		set("eg_services.ini", "SNMP_TRAP", "SnmpTrapEnabled", null);
		// Removes exactly the keys install added.
		for (String host : new String[] { "127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4" })
			set("eg_services.ini", "SNMP_MANAGERS", host, null);
		set("eg_dbase.ini", "DiskTest", "Percent_used", null);
		set("eg_mapping.ini", "COMPONENT_TYPES:en", "Web_server", null);
	}

	/** The trap log lines holding every part, after waiting up to 5 s for at least one. */
	private static List<String> traps(String... parts) throws Exception {
		List<String> found = new ArrayList<String>();
		// Up to 50 passes 100 ms apart, stopping after the first pass with a match, so confirming
		// absence takes the full 5 seconds.
		for (int i = 0; i < 50 && found.isEmpty(); i++) {
			if (i > 0) Thread.sleep(100);
			// ISO-8859-1 maps every byte to a character, so no byte in the log can make the read
			// fail.
			for (String line : Files.readAllLines(Paths.get(TRAPLOG), StandardCharsets.ISO_8859_1)) {
				boolean all = true;
				// A line counts only if it contains every part.
				for (String part : parts) all &= line.contains(part);
				if (all) found.add(line);
			}
		}
		return found;
	}

	private static String to(String receiver) {
		return "->[" + receiver + "]:10162";
	}

	/**
	 * The log's text for a string variable: str("1.1.1", host) gives the prefix, 1.1.1 = STRING:
	 * and the quoted host.
	 */
	private static String str(String oidSuffix, String value) {
		return P + oidSuffix + " = STRING: \"" + value + "\"";
	}

	private static Connection managerDb() throws Exception {
		// In-memory H2 in MS SQL Server mode, named per run; DB_CLOSE_DELAY=-1 keeps it alive
		// while no connection is open.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:trap" + run + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		Statement st = con.createStatement();
		// measure_last.sql is read from the test classpath and creates the measure_last table
		// filled below.
		st.execute(new String(EgSnmpTrapTest.class.getResourceAsStream("/sql/measure_last.sql").readAllBytes(), StandardCharsets.UTF_8));
		// Key columns shared by the measurement and threshold tables.
		String key = "trgt_host VARCHAR(64), port_no VARCHAR(8), site_name VARCHAR(64), info VARCHAR(64), msmt_host VARCHAR(64)";
		st.execute("CREATE TABLE DiskTest (" + key + ", msmt_time TIMESTAMP, percent_used FLOAT)");
		st.execute("CREATE TABLE DiskTest_thresholds (" + key + ", msmt_time_start TIMESTAMP, msmt_time_end TIMESTAMP, "
				+ "percent_used_MIN VARCHAR(32), percent_used_MAX VARCHAR(32))");
		for (String host : new String[] { "dba" + run, "dbb" + run, "old" + run }) {
			// Each host gets port 80, site NULL, info C and agent1, the same fields the tests pass
			// in their items string.
			String k = "'" + host + "', '80', 'NULL', 'C', 'agent1'";
			st.execute("INSERT INTO measure_last VALUES ('DiskTest', " + k + ", TIMESTAMP '2024-05-01 10:00:00')");
			// Minimum '-/-/70' and maximum '90/-/-' reach the trap as Min:70,Max:90.
			st.execute("INSERT INTO DiskTest_thresholds VALUES (" + k + ", TIMESTAMP '2024-05-01 00:00:00', TIMESTAMP '2024-05-02 00:00:00', '-/-/70', '90/-/-')");
			// "old" has no row at the latest time, so its value is the maximum of the 15 minutes before it
			st.execute("INSERT INTO DiskTest VALUES (" + k + ", TIMESTAMP '2024-05-01 " + (host.startsWith("old") ? "09:50" : "10:00") + ":00', "
					+ (host.startsWith("dbb") ? "95.25" : "91.5") + ")");
		}
		return con;
	}

	@Test
	public void criticalThenNormalOnTwoComponentsCarriesValueAndThresholdsFromTheDatabase() throws Exception {
		Connection con = managerDb();
		EgDbInfo dbInfo = new EgDbInfo("manager");
		// the MS SQL form of the queries, whatever adapter other tests left in eg_db.ini
		boolean oracle = EgDbInfo.isOraAdapter;
		EgDbInfo.isOraAdapter = false;
		try {
		// Built from the services settings, including the four receivers set up in install.
		EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
		for (String host : new String[] { "dba" + run, "dbb" + run }) {
			String items = "NULL|C|DiskTest|Percent_used|agent1";
			// HIGH reaches the v2c receiver as trap 1.0.1 with severity CRITICAL, the host in
			// 1.1.1 and the measurement time in 1.1.8.
			assertEquals("success", trap.send(host + ":80", "Web_server", "Disk", items, "HIGH", con, dbInfo, "01/05/2024 10:00:00"));
			String value = host.startsWith("dbb") ? "95.25" : "91.5";
			List<String> v2c = traps(to("127.0.0.1"), P + "1.0.1", str("1.1.1", host), str("1.1.2", "Web server"),
					str("1.1.6", value), str("1.1.7", "Min:70,Max:90"), str("1.1.5", "CRITICAL"), str("1.1.8", "01/05/2024 10:00:00"));
			assertEquals(1, v2c.size());
			// The v1 receiver gets the same alarm as enterprise-specific trap 1.
			assertEquals(1, traps(to("127.0.0.2"), "enterprise " + P + "1 generic 6 specific .1:", str("1.1.1", host), str("1.1.6", value)).size());
			// The v3 receiver with privacy gets it as a v3 TRAP2 sent as egv3user.
			assertEquals(1, traps(to("127.0.0.3"), "TRAP2, SNMP v3, user egv3user", P + "1.0.1", str("1.1.1", host)).size());
			// a repeated CRITICAL is not sent again
			assertEquals("", trap.send(host + ":80", "Web_server", "Disk", items, "HIGH", con, dbInfo, "01/05/2024 10:01:00"));
			// The overload without priority and time sends NORMAL, trap 1.0.4.
			assertEquals("success", trap.send(host + ":80", "Web_server", "Disk", items, con, dbInfo));
			assertEquals(1, traps(to("127.0.0.1"), P + "1.0.4", str("1.1.1", host), str("1.1.5", "NORMAL")).size());
		}
		// the NORMAL-only receiver got neither the CRITICAL nor the NORMAL closing it
		assertTrue(traps(to("127.0.0.4"), str("1.1.1", "dba" + run)).isEmpty());
		// no value at the latest measurement time: the maximum of the 15 minutes before it is sent
		trap.send("old" + run + ":80", "Web_server", "Disk", "NULL|C|DiskTest|Percent_used|agent1", "HIGH", con, dbInfo, "x");
		assertEquals(1, traps(to("127.0.0.1"), str("1.1.1", "old" + run), str("1.1.6", "91.5")).size());
		} finally {
			EgDbInfo.isOraAdapter = oracle;
			con.close();
		}
	}

	@Test
	public void alarmWithoutDatabaseLookupsAndItsSendRules() throws Exception {
		EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
		String comp = "nodb" + run + ":80", items = "NULL|+|PingTest|Packet_loss|agent1";
		// NORMAL before any problem sends nothing; an unknown severity is refused
		assertEquals("", trap.send(comp, "Web_server", "Network", items, null, null, true));
		assertEquals("INVALID PRIORITY", trap.send(comp, "Web_server", "Network", items, "SEVERE", null, null, true));
		// MEDIUM goes only to the v2c receiver, the only one taking it
		assertEquals("success", trap.send(comp, "Web_server", "Network", items, "MEDIUM", null, null, true));
		// Matched by host only, so a copy to any other receiver would raise the count above one.
		List<String> sent = traps(str("1.1.1", "nodb" + run));
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).contains(to("127.0.0.1")) && sent.get(0).contains(P + "1.0.2"));
		// Variable 1.1.4 names the measure, the host without its port and the test, as
		// Packet_loss_on_<host>.Test_is_PingTest.
		assertTrue(sent.get(0).contains(str("1.1.4", "Packet_loss_on_nodb" + run + ".Test_is_PingTest")));
		// With no database lookup the value variable 1.1.6 is left out.
		assertFalse(sent.get(0).contains(P + "1.1.6"));
	}

	@Test
	public void normalClosesEachItemsEventIdWhateverItsPlaceInTheCall() throws Exception {
		set("eg_services.ini", "MISC_ARGS", "IncludeUniqueIDinSNMPTrap", "yes");
		try {
			// Constructed after the ini change so the unique-id setting is in effect.
			EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
			String comp = "hs" + run + ":80";
			// a host ("-" type) problem on two measures, then a NORMAL for an item that had none and the second measure
			assertEquals("success", trap.send(comp, "-", "Network", "NULL|+|PingTest|Packet_loss|agent1,NULL|+|PingTest|Avg_time|agent1", "HIGH", null, null, true));
			trap.send(comp, "-", "Network", "NULL|+|PingTest|Jitter|agent1,NULL|+|PingTest|Avg_time|agent1", null, null, true);
			// Exactly one NORMAL trap for this host, although the call listed an item with no open
			// problem first.
			assertEquals(1, traps(to("127.0.0.1"), P + "1.0.4", "STRING: \"hs" + run).size());
		} finally {
			set("eg_services.ini", "MISC_ARGS", "IncludeUniqueIDinSNMPTrap", null);
		}
	}

	@Test
	public void agentStatusTrapsGoToEveryReceiver() throws Exception {
		EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
		String agent = "agent" + run;
		// Both agent reports return success and go to all four receivers, the NORMAL-only one
		// included.
		assertEquals("success", trap.sendAgentNotRunningReport(agent));
		assertEquals("success", trap.sendAgentNormalReport(agent));
		// Trap 1.0.6 means not reporting and 1.0.7 reporting normally, with the agent in 1.1.10
		// and the text in 1.1.11.
		assertEquals(1, traps(to("127.0.0.1"), P + "1.0.6", str("1.1.10", agent), str("1.1.11", "Agent is not reporting")).size());
		// The v1 receiver gets the normal report as specific trap 7.
		assertEquals(1, traps(to("127.0.0.2"), "generic 6 specific .7:", str("1.1.10", agent), str("1.1.11", "Agent is reporting normally")).size());
		assertEquals(1, traps(to("127.0.0.3"), "user egv3user", P + "1.0.7", str("1.1.10", agent)).size());
		assertEquals(1, traps(to("127.0.0.4"), "user egv3auth", P + "1.0.6", str("1.1.10", agent)).size());
	}

	@Test
	public void troubleTicketTraps() throws Exception {
		EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
		String comp = "tt" + run + ":80", items = "NULL|+|PingTest|Avg_time|agent1,NULL|+|PingTest|Packet_loss|agent1";
		// Ticket traps use the 2 subtree: trap 2.0.1 with ticket id, host, user and time in 2.1.x
		// variables.
		assertEquals("success", trap.sendTroubleTicketTrap("T1" + run, comp, "Web_server", "Network", items, "HIGH", "ops", "01/05/2024 11:00:00"));
		assertEquals(1, traps(to("127.0.0.1"), P + "2.0.1", str("2.1.1", "T1" + run), str("2.1.2", "tt" + run),
				str("2.1.8", "ops"), str("2.1.7", "01/05/2024 11:00:00")).size());
		// The v1 form names the prefix followed by 2 as its enterprise.
		assertEquals(1, traps(to("127.0.0.2"), "enterprise " + P + "2 ", str("2.1.1", "T1" + run)).size());
		Hashtable fields = new Hashtable();
		// An extra field is given as OID^!^value and arrives as that OID's string variable.
		fields.put("Queue", P + "2.1.20^!^Network team");
		// LOW is accepted here, and the call sends trap 2.0.3.
		assertEquals("success", trap.sendTroubleTicketAlarmTrap("T2" + run, comp, "Web_server", "Network", items, "LOW", "ops", "t", 500, fields));
		List<String> sent = traps(to("127.0.0.1"), P + "2.0.3", str("2.1.1", "T2" + run), str("2.1.20", "Network team"));
		assertEquals(1, sent.size());
		// The item text here is Packet_loss_on_<host>:PingTest, with a colon where the alarm form
		// uses .Test_is_.
		assertTrue(sent.get(0).contains("Packet_loss_on_tt" + run + ":PingTest"));
		// Without the fields table, an unknown priority still returns INVALID PRIORITY.
		assertEquals("INVALID PRIORITY", trap.sendTroubleTicketAlarmTrap("T3", comp, "Web_server", "Network", items, "BAD", "ops", "t", 500));
	}

	@Test
	public void userFilterAndDashboardHideListStopTraps() throws Exception {
		set("eg_TroubleTicketFilter.ini", "ExcludedComponentTypes", "admin", "Mail_server");
		set("eg_dashboardConfig.ini", "HIDE_MEASURES_EMAIL_SMS_SNMP_TT", "HttpTest", "All");
		try {
			EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
			// Mail_server is excluded under the admin key of the ticket filter, so both the alarm
			// and the ticket return an empty string.
			assertEquals("", trap.send("mx" + run + ":25", "Mail_server", "Network", "NULL|+|PingTest|Packet_loss|agent1", "HIGH", null, null, true));
			assertEquals("", trap.sendTroubleTicketTrap("T4", "mx" + run + ":25", "Mail_server", "Network", "NULL|+|PingTest|Packet_loss|agent1", "HIGH", "ops", "t"));
			String items = "NULL|+|HttpTest|Response_time|agent1,NULL|+|PingTest|Packet_loss|agent1";
			// HttpTest is hidden for All, yet the alarm still goes out carrying only the PingTest
			// item.
			assertEquals("success", trap.send("hid" + run + ":80", "Web_server", "Network", items, "HIGH", null, null, true));
			// The pause lets any trap for the excluded component reach the log before checking
			// that none did.
			Thread.sleep(500);
			assertTrue(traps("mx" + run).isEmpty());
			List<String> sent = traps(to("127.0.0.1"), str("1.1.1", "hid" + run));
			assertEquals(1, sent.size());
			assertTrue(sent.get(0).contains("PingTest") && !sent.get(0).contains("HttpTest"));
		} finally {
			set("eg_TroubleTicketFilter.ini", "ExcludedComponentTypes", "admin", null);
			set("eg_dashboardConfig.ini", "HIDE_MEASURES_EMAIL_SMS_SNMP_TT", "HttpTest", null);
		}
	}

	@Test
	public void receiverSettingsAndClusterEventIdSync() throws Exception {
		EgSnmpTrap trap = new EgSnmpTrap(new EgServicesInfo("manager"));
		// MulSnmp maps each receiver address to its settings, with the privacy password held
		// decrypted.
		Hashtable v3 = (Hashtable) trap.MulSnmp.get("127.0.0.3");
		assertEquals("egPrivPass1", v3.get("encryptPass"));
		assertEquals(Boolean.TRUE, v3.get("encryptFlag"));
		assertEquals("v1", ((Hashtable) trap.MulSnmp.get("127.0.0.2")).get("snmpVersion"));
		assertTrue(trap.updateTrapInfo());

		set("eg_services.ini", "MISC_ARGS", "IncludeUniqueIDinSNMPTrap", "yes");
		set("eg_managers.ini", "OTHER_MANAGERS", "mgr2",
				"127.0.0.1,false,false,false,false,false,http://127.0.0.1:18162/final/servlet/,none,none,none,none,none,none");
		// Cluster mode, another manager mgr2 with its servlet on port 18162, and agent1 accepted
		// by this manager make the trap carry an event id that is also pushed to mgr2.
		EgInstallInfo.isClusterSupported = true;
		EgManagerServlet.acceptedAgents.add("agent1:127.0.0.1");
		try {
			EgSnmpTrap cluster = new EgSnmpTrap(new EgServicesInfo("manager"));
			assertTrue(cluster.isOtherManagersRunning());
			String comp = "cl" + run + ":80", items = "NULL|+|PingTest|Packet_loss|agent1";
			assertEquals("success", cluster.send(comp, "Web_server", "Network", items, "HIGH", null, null, true));
			// Variable 1.1.9 carries the event id, which starts with this manager's address and an
			// underscore.
			List<String> sent = traps(to("127.0.0.1"), str("1.1.1", "cl" + run), P + "1.1.9 = STRING: \"127.0.0.1_");
			assertEquals(1, sent.size());
			// 17 is the length of 1.1.9 = STRING: plus the opening quote, so the substring starts
			// at the id; the regex then cuts the closing quote and everything after it.
			String id = sent.get(0).substring(sent.get(0).indexOf(P + "1.1.9 = STRING: \"") + P.length() + 17).replaceAll("\".*", "");
			Hashtable pushed;
			// The pushed event ids are read back from this file as a serialized Hashtable.
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("/tmp/eg-othermanager/SnmpIDdata.ser"))) {
				pushed = (Hashtable) in.readObject();
			}
			// contains checks the Hashtable's values, so the id must be one of them.
			assertTrue(pushed.contains(id));
			// the NORMAL carries the same event id and closes it
			assertEquals("success", cluster.send(comp, "Web_server", "Network", items, null, null, true));
			assertEquals(1, traps(to("127.0.0.1"), P + "1.0.4", str("1.1.1", "cl" + run), str("1.1.9", id)).size());
			// eventidMap, also checked by value, no longer holds the id once the NORMAL has been
			// sent.
			assertFalse(EgSnmpTrap.eventidMap.contains(id));
			// an agent reporting to the other manager gets no trap here
			assertNull(cluster.send(comp, "Web_server", "Network", "NULL|+|PingTest|Packet_loss|agentX", "HIGH", null, null, true));
		} finally {
			// The static flag and accepted-agent list are JVM-wide, so they are reset here along
			// with the ini keys.
			EgInstallInfo.isClusterSupported = false;
			EgManagerServlet.acceptedAgents.remove("agent1:127.0.0.1");
			set("eg_services.ini", "MISC_ARGS", "IncludeUniqueIDinSNMPTrap", null);
			set("eg_managers.ini", "OTHER_MANAGERS", "mgr2", null);
		}
	}
}
