package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The manager watchdog (EgCheckManager main, in a child JVM) against a stand-in of the manager's
 * alert servlet and SMS gateway (an HttpServer here), PostgreSQL, the mail stand-in and a start
 * script in the test install that records that it ran.
 */
public class EgCheckManagerTest {
	static HttpServer web;
	static volatile String answer;
	static volatile int status;
	static final Vector sms = new Vector();
	static String[][] saved;
	static final File started = new File(ToolsInstall.inst + "/manager/started");
	static final String SUBJECT = "eG Critical Alert!!!";

	@BeforeClass
	public static void setUp() throws Exception {
		ModelInstall.write(); // eg_discover.ini, which the hourly backup checks
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/final/servlet/com.eg.EgManagerAlertServlet", x -> {
			byte[] b = answer.getBytes();
			x.sendResponseHeaders(status, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		web.createContext("/sms", x -> {
			sms.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		web.start();
		String port = "" + web.getAddress().getPort();
		new File(ToolsInstall.inst + "/bin").mkdirs();
		new File(ToolsInstall.inst + "/manager/logs").mkdirs();
		try (FileWriter w = new FileWriter(ToolsInstall.inst + "/bin/start_manager")) {
			w.write("# stand-in manager start script for the tests: records that it ran\ndate > " + started + "\necho manager started\n");
		}
		saved = new String[][] {
			ToolsInstall.set("eg_setup.ini", "ZENRERO MANAGER", "ManagerIP", "127.0.0.1", "ManagerPort", port, "isSSL", "0"),
			ToolsInstall.set("eg_services.ini", "MISC_ARGS", "ManagerOs", "LINUX"),
			ToolsInstall.set("eg_services.ini", "MAIL_SERVER", "MailHost", "127.0.0.1", "MailPort", "2525", "MailProtocol", "SMTP",
				"MailUser", "alerts@eg.test", "MailPasswd", EgCrypt.encrypt("alertPass1"), "MonitorMailId", "ops@eg.test, 5550100"),
			ToolsInstall.set("eg_services.ini", "SMS_SETTINGS", "SmsGatewayUrl", "http://127.0.0.1:" + port + "/sms") };
	}

	@AfterClass
	public static void tearDown() {
		web.stop(0);
		String[] files = { "eg_setup.ini", "eg_services.ini", "eg_services.ini", "eg_services.ini" };
		String[] sections = { "ZENRERO MANAGER", "MISC_ARGS", "MAIL_SERVER", "SMS_SETTINGS" };
		for (int i = 0; i < saved.length; i++) ToolsInstall.set(files[i], sections[i], saved[i]);
	}

	@Before
	public void fresh() throws Exception {
		started.delete();
		sms.clear();
		new File(ToolsInstall.inst + "/manager/.work").createNewFile();
		new File(ToolsInstall.inst + "/manager/.work").setLastModified(System.currentTimeMillis());
		ToolsInstall.set("eg_recover.ini", "RECOVER", "ManagerRestartCtr", "0", "DbAlertCtr", "0", "ManagerToDbCtr", "0");
		while (EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 1) != null) ; // earlier alerts
	}

	static String[] pg(int port) {
		return ToolsInstall.db("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:" + port + "/egtest", "eguser", "egpass");
	}

	@Test
	public void allWellDoesNothingButTheHourlyBackup() throws Exception {
		status = 200;
		answer = "OK\ninit\nmgrinit\nneedMgrRestart=false\n";
		String[] db = pg(5432);
		try {
			ToolsInstall.set("eg_recover.ini", "RECOVER", "LastBkpTime", "");
			new File(EgConfigInfo.egMgrConfigBackDir + "eg_discover.ini").delete();
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		assertFalse(started.exists());
		assertEquals("0", ToolsInstall.get("eg_recover.ini", "RECOVER", "ManagerRestartCtr"));
		assertNull(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 4));
		assertTrue(new File(EgConfigInfo.egMgrConfigBackDir + "eg_discover.ini").exists());
		assertTrue(ToolsInstall.get("eg_recover.ini", "RECOVER", "LastBkpTime").length() > 0);
	}

	@Test
	public void databaseDownIsMailedAndTextedWithoutRestart() throws Exception {
		status = 200;
		answer = "CONNECTIONFAILED\ninit\nmgrinit\nneedMgrRestart=false\n";
		String[] db = pg(5439); // nothing listens there
		try {
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		assertTrue(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 120).contains("eG Database: Not OK."));
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).toString().startsWith("to=5550100&text=eG+Status"));
		assertEquals("1", ToolsInstall.get("eg_recover.ini", "RECOVER", "DbAlertCtr"));
		assertFalse(started.exists());
	}

	@Test
	public void managerDownIsRestartedThroughItsStartScript() throws Exception {
		status = 500; // three tries, 30 s apart
		answer = "error";
		String[] db = pg(5439);
		try {
			ToolsInstall.child("com.eg.EgCheckManager", "false");
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", db);
		}
		assertTrue(started.exists());
		assertEquals("1", ToolsInstall.get("eg_recover.ini", "RECOVER", "ManagerRestartCtr"));
		assertTrue(EgMailAlertTest.read("ops@eg.test", "opsPass1", SUBJECT, 120).contains("eG Database: Not OK."));
		String[] logs = new File(ToolsInstall.inst + "/manager/logs").list((d, n) -> n.startsWith("checkmgr_log."));
		assertTrue(logs.length > 0);
	}
}
