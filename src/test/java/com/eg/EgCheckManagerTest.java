/*
 * Runs the manager watchdog once per test in a child JVM and judges it by its side effects: the
 * marker file the start script leaves, the counters and backup time in eg_recover.ini, alert mails
 * read back over IMAP, lines added to the SMS log and files under manager/logs. A local HTTP
 * control endpoint sets whether the manager and database are reported up or down, and eg_db.ini is
 * pointed at a live or a dead PostgreSQL port. Class setup points the ini files at these local
 * services and teardown restores them, while each test starts with no marker, zeroed counters, a
 * drained alert mailbox and a new SMS log offset.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The manager watchdog (EgCheckManager main, in a child JVM) against the stand-ins of the manager's
 * alert servlet (stubs/managerweb, 127.0.0.1:19640) and SMS gateway (stubs/smsgateway, 127.0.0.1:19650,
 * messages in SMS_LOG), PostgreSQL, the mail stand-in and a start script in the test install that
 * records that it ran.
 */
public class EgCheckManagerTest {
	/**
	 * Append-only log of sent SMS; sms() reads only what was added after smsMark.
	 */
	static final String SMS_LOG = "/tmp/eg-smsgateway/sms.log";
	/**
	 * Length of SMS_LOG when the current test began.
	 */
	static long smsMark;
	/**
	 * Previous values of the four sections setUp changes, in the order tearDown's files and
	 * sections arrays expect.
	 */
	static String[][] saved;
	/**
	 * Written by the start script, so its existence shows the watchdog ran that script.
	 */
	static final File started = new File(ToolsInstall.inst + "/manager/started");
	/**
	 * Subject that alert mails are matched on, both when checked and when drained.
	 */
	static final String SUBJECT = "eG Critical Alert!!!";

	@BeforeClass
	public static void setUp() throws Exception {
		ModelInstall.write(); // eg_discover.ini, which the hourly backup checks
		new File(ToolsInstall.inst + "/bin").mkdirs();
		new File(ToolsInstall.inst + "/manager/logs").mkdirs();
		// The script writes the current date into the marker and echoes a line, so the tests only
		// check that the marker exists.
		try (FileWriter w = new FileWriter(ToolsInstall.inst + "/bin/start_manager")) {
			w.write("# stand-in manager start script for the tests: records that it ran\ndate > " + started + "\necho manager started\n");
		}
		// Each set returns the section's previous values; the order here must match the files and
		// sections arrays in tearDown.
		saved = new String[][] {
			ToolsInstall.set("eg_setup.ini", "ZENRERO MANAGER", "ManagerIP", "127.0.0.1", "ManagerPort", "19640", "isSSL", "0"),
			ToolsInstall.set("eg_services.ini", "MISC_ARGS", "ManagerOs", "LINUX"),
			ToolsInstall.set("eg_services.ini", "MAIL_SERVER", "MailHost", "127.0.0.1", "MailPort", "2525", "MailProtocol", "SMTP",
				"MailUser", "alerts@eg.test", "MailPasswd", EgCrypt.encrypt("alertPass1"), "MonitorMailId", "ops@eg.test, 5550100"),
			ToolsInstall.set("eg_services.ini", "SMS_SETTINGS", "SmsGatewayUrl", "http://127.0.0.1:19650/sms") };
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Sets the control endpoint back to all-up before the ini sections are restored.
		manager("manager=up&db=up");
		String[] files = { "eg_setup.ini", "eg_services.ini", "eg_services.ini", "eg_services.ini" };
		String[] sections = { "ZENRERO MANAGER", "MISC_ARGS", "MAIL_SERVER", "SMS_SETTINGS" };
		for (int i = 0; i < saved.length; i++) ToolsInstall.set(files[i], sections[i], saved[i]);
	}

	@Before
	public void fresh() throws Exception {
		// Removes the marker so only this test's run can recreate it.
		started.delete();
		smsMark = new File(SMS_LOG).length();
		// createNewFile does nothing when .work already exists, so setLastModified gives it a
		// current time either way.
		new File(ToolsInstall.inst + "/manager/.work").createNewFile();
		new File(ToolsInstall.inst + "/manager/.work").setLastModified(System.currentTimeMillis());
		// Zeroes the three counters the watchdog raises, so the tests can expect exactly 1.
		ToolsInstall.set("eg_recover.ini", "RECOVER", "ManagerRestartCtr", "0", "DbAlertCtr", "0", "ManagerToDbCtr", "0");
		while (EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 1) != null) ; // earlier alerts
	}

	/** Sets the state the alert servlet stand-in reports. */
	static void manager(String state) throws Exception {
		// POSTs the state string, such as manager=up&db=down, to /control and requires a 200
		// reply.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:19640/control").openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(state.getBytes());
		}
		assertEquals(200, con.getResponseCode());
		con.disconnect();
	}

	/** The messages the SMS gateway stand-in took since the test began, one "to<TAB>text" line each. */
	static List<String> sms() throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(SMS_LOG, "r")) {
			// The array size is the number of bytes appended since smsMark, read from that offset
			// to the end.
			byte[] b = new byte[(int) (f.length() - smsMark)];
			f.seek(smsMark);
			f.readFully(b);
			return new String(b, "UTF-8").lines().toList();
		}
	}

	/**
	 * Points eg_db.ini at PostgreSQL on the given port and returns the previous values for
	 * restoring.
	 */
	static String[] pg(int port) {
		return ToolsInstall.db("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:" + port + "/egtest", "eguser", "egpass");
	}

	@Test
	public void allWellDoesNothingButTheHourlyBackup() throws Exception {
		manager("manager=up&db=up");
		String[] db = pg(5432);
		try {
			// An empty LastBkpTime and a deleted backup copy make the hourly backup due, so its
			// effect can be seen below.
			ToolsInstall.set("eg_recover.ini", "RECOVER", "LastBkpTime", "");
			new File(EgConfigInfo.egMgrConfigBackDir + "eg_discover.ini").delete();
			// Runs EgCheckManager's main with the single argument false in a separate JVM.
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		assertFalse(started.exists());
		assertEquals("0", ToolsInstall.get("eg_recover.ini", "RECOVER", "ManagerRestartCtr"));
		// Four tries 250 ms apart give about a second for a mail that must not arrive.
		assertNull(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 4));
		assertTrue(new File(EgConfigInfo.egMgrConfigBackDir + "eg_discover.ini").exists());
		assertTrue(ToolsInstall.get("eg_recover.ini", "RECOVER", "LastBkpTime").length() > 0);
	}

	@Test
	public void databaseDownIsMailedAndTextedWithoutRestart() throws Exception {
		manager("manager=up&db=down");
		String[] db = pg(5439); // nothing listens there
		try {
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		// Up to 120 tries, about 30 seconds, for the alert mail.
		assertTrue(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 120).contains("eG Database: Not OK."));
		List<String> sms = sms();
		// Exactly one SMS, to the entry of MonitorMailId that is not a mail address, with text
		// starting eG Status.
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).startsWith("5550100\teG Status"));
		assertEquals("1", ToolsInstall.get("eg_recover.ini", "RECOVER", "DbAlertCtr"));
		// A down database alone must not run the start script.
		assertFalse(started.exists());
	}

	@Test
	public void managerDownIsRestartedThroughItsStartScript() throws Exception {
		manager("manager=down"); // three tries, 30 s apart
		// The database is unreachable too, which is why the alert mail below reports it as not OK.
		String[] db = pg(5439);
		try {
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		assertTrue(started.exists());
		assertEquals("1", ToolsInstall.get("eg_recover.ini", "RECOVER", "ManagerRestartCtr"));
		assertTrue(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 120).contains("eG Database: Not OK."));
		// The run writes at least one log whose name starts with checkmgr_log.
		String[] logs = new File(ToolsInstall.inst + "/manager/logs").list((d, n) -> n.startsWith("checkmgr_log."));
		assertTrue(logs.length > 0);
	}
}
