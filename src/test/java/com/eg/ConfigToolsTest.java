/*
 * Exercises the manager's configuration tools on the ToolsInstall tree: the daily backup with its
 * retention, template filling, rewriting of server.xml, per-file locking, the super manager's
 * licence check and the passing of ini edits to the super manager's copy in a cluster. read and
 * write give UTF-8 text access. Tests that change shared ini values or static flags through
 * ToolsInstall.set keep the old values and put them back in finally blocks, since later tests read
 * the same files.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** SaveEgConfig, Manipulate, TomcatConfig, EgConfigFilesSync, EgSmInfo and IniFile's passing of edits in a cluster. */
public class ConfigToolsTest {
	/**
	 * The install root of the ToolsInstall tree that every path here builds on.
	 */
	static final String inst = ToolsInstall.inst;

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/**
	 * Joins the lines with \n and ends with one, creating parent directories first.
	 */
	static void write(String path, String... lines) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
	}

	@Test
	public void saveEgConfigBacksUpTodayAndKeepsFourteenDays() throws Exception {
		ModelInstall.write();
		String backup = inst + "/manager/backup/";
		SimpleDateFormat day = new SimpleDateFormat("ddMMyyyy");
		// Backups 13 days old stay and 14 days old go; a folder not named by a date, such as
		// database, is left alone.
		String kept = day.format(new Date(System.currentTimeMillis() - 13 * 86400000L));
		String dropped = day.format(new Date(System.currentTimeMillis() - 14 * 86400000L));
		for (String d : new String[] { kept, dropped, "database" }) new File(backup + d).mkdirs();
		// Copyerror_log exists too, so its absence from today's folder shows it is skipped, not
		// missing.
		write(inst + "/manager/logs/Copyerror_log", "an operator's copy");
		new File(inst + "/manager/logs/error_log").createNewFile();
		SaveEgConfig.main(new String[0]);
		String today = backup + day.format(new Date()) + "/";
		assertTrue(new File(today + "eg_discover.ini").exists());
		assertTrue(new File(today + "error_log").exists());
		assertFalse(new File(today + "Copyerror_log").exists());
		assertTrue(new File(backup + kept).isDirectory());
		assertTrue(new File(backup + "database").isDirectory());
		assertFalse(new File(backup + dropped).exists());
	}

	@Test
	public void manipulateFillsATemplate() throws Exception {
		String in = inst + "/templates/server.ini", out = inst + "/templates/server.out";
		write(in, "[SETTINGS]", "port=8090", "host=127.0.0.1", "#note=skipped", "[SERVER]", "url=http://$host:$port/final", "remark=$note");
		Manipulate.main(new String[] { "-INFILE", in, "-outFile", out });
		String text = read(out);
		assertTrue(text, text.contains("url=http://127.0.0.1:8090/final\n"));
		assertTrue(text.contains("remark=$note\n"));
	}

	/**
	 * A server.xml with a plain HTTP connector on 8081, an SSL connector on 8443 inside a comment,
	 * and an AJP connector on 8009.
	 */
	static final String[] SERVER_XML = { "<Server port=\"8005\" shutdown=\"SHUTDOWN\" debug=\"0\">",
		"  <!-- Define a non-SSL Coyote HTTP/1.1 Connector on port 8081 -->", "",
		"    <Connector className=\"org.apache.coyote.tomcat4.CoyoteConnector\"", "               port=\"8081\"",
		"               minProcessors=\"5\" maxProcessors=\"75\"", "               enableLookups=\"true\" redirectPort=\"8443\"",
		"               acceptCount=\"100\" debug=\"0\" connectionTimeout=\"20000\" />", "",
		"  <!-- Define a SSL Coyote HTTP/1.1 Connector on port 8443 -->", "  <!--",
		"    <Connector className=\"org.apache.coyote.tomcat4.CoyoteConnector\"", "               port=\"8443\"",
		"               minProcessors=\"5\" maxProcessors=\"75\"",
		"               acceptCount=\"100\" debug=\"0\" scheme=\"https\" secure=\"true\">",
		"      <Factory className=\"org.apache.coyote.tomcat4.CoyoteServerSocketFactory\" clientAuth=\"false\" protocol=\"TLS\" />",
		"    </Connector>", "  -->",
		"    <Connector className=\"org.apache.ajp.tomcat4.Ajp13Connector\"", "               port=\"8009\" minProcessors=\"5\" />",
		"</Server>" };

	@Test
	public void tomcatConfigRewritesServerXml() throws Exception {
		String xml = inst + "/manager/tomcat/conf/server.xml";
		write(xml, SERVER_XML);
		// The constructor rewrites the file at once: shutdown port 9005 on <Server>, the plain
		// connector put in a comment, and the SSL connector uncommented on 9443.
		TomcatConfig tc = new TomcatConfig(9443, 9005, "/usr/lib/jvm/default-java/", "y");
		String[] l = read(xml).split("\n");
		assertEquals("<Server port=\"9005\" shutdown=\"SHUTDOWN\" debug=\"0\">", l[0]);
		assertEquals("\t<!--", l[2]); // the plain HTTP connector is commented out
		assertEquals("\t-->", l[8]);
		assertEquals("\t", l[10]); // the SSL connector is switched on, on the Tomcat port
		assertEquals("\t\t\t   port=\"9443\"", l[12]);
		assertEquals("\t", l[17]);
		tc.execute("no"); // the plain rewrite: shutdown port on <Server>, Tomcat port on the connector
		l = read(xml).split("\n");
		assertEquals("<Server port=\"9005\" shutdown=\"SHUTDOWN\" debug=\"0\">", l[0]);
		assertTrue(l[19], l[19].contains(" port=\"9443\""));
		// Neither pass leaves eg_*.conf files in the install directory.
		assertEquals(0, new File(inst).list((d, n) -> n.startsWith("eg_") && n.endsWith(".conf")).length);
	}

	@Test
	public void filesSyncHandsAFileToOneThreadAtATime() throws Exception {
		String f = ToolsInstall.mgr + "eg_lock_test.ini";
		// The holder's getInstance returns the same IniFile and counts a second hold, so the other
		// thread waits until both releases.
		IniFile mine = EgConfigFilesSync.getInstance(f);
		assertSame(mine, EgConfigFilesSync.getInstance(f)); // the holder may take it again
		AtomicReference<IniFile> other = new AtomicReference<>();
		Thread t = new Thread(() -> {
			other.set(EgConfigFilesSync.getInstance(f));
			EgConfigFilesSync.releaseInstance(f);
		});
		t.start();
		EgConfigFilesSync.releaseInstance(f);
		// Gives the other thread time to block on the file before checking it got nothing.
		Thread.sleep(500);
		assertNull("still held once", other.get());
		EgConfigFilesSync.releaseInstance(f);
		// Bounded wait, so the test cannot hang if the thread never gets the file.
		t.join(10000);
		assertNotNull(other.get());
	}

	@Test
	public void superManagerWithoutALicenceServesNoManager() throws Exception {
		// set returns the key's old values, given back in finally; with no licence the listed
		// manager serves nothing.
		String[] old = ToolsInstall.set("eg_supermanager.ini", "mgr1", "IP", "127.0.0.1", "PORT", "7077", "SSL", "false");
		try {
			EgSmInfo sm = new EgSmInfo();
			assertTrue(sm.getAllManagerUrl().isEmpty());
			assertNull(sm.getManagerID("http://127.0.0.1:7077"));
		} finally {
			ToolsInstall.set("eg_supermanager.ini", "mgr1", old);
		}
	}

	@Test
	public void clusterEditsPassToTheSuperManagersCopy() throws Exception {
		// These static flags steer IniFile's passing of edits; they are saved here and restored in
		// finally.
		boolean cluster = EgInstallInfo.isClusterSupported, starting = EgConfigInfo.isManagerStarting, sm = EgInstallInfo.isSuperManager;
		String[] primary = ToolsInstall.set("eg_managers.ini", "MANAGER_SETTINGS", "PrimaryManager", "no");
		String copy = SmIniFile.getSmConfigDir();
		// Removing the copies first makes the existence and value checks below depend only on
		// these edits.
		new File(copy + "eg_ui.ini").delete();
		new File(copy + "eg_tests.ini").delete();
		EgInstallInfo.isClusterSupported = true;
		EgConfigInfo.isManagerStarting = false;
		try {
			// a secondary manager passes on only the shared files
			ToolsInstall.set("eg_ui.ini", "CLUSTER_TEST", "colour", "blue");
			ToolsInstall.set("eg_tests.ini", "CLUSTER_TEST", "plain", "1");
			assertEquals("blue", new IniFile(copy + "eg_ui.ini").getValue("CLUSTER_TEST", "colour"));
			assertFalse(new File(copy + "eg_tests.ini").exists());
			// the primary passes on every manager file, deletions too
			ToolsInstall.set("eg_managers.ini", "MANAGER_SETTINGS", "PrimaryManager", "yes");
			ToolsInstall.set("eg_tests.ini", "CLUSTER_TEST", "plain", "2");
			ToolsInstall.set("eg_ui.ini", "CLUSTER_TEST", "colour", "");
			assertEquals("2", new IniFile(copy + "eg_tests.ini").getValue("CLUSTER_TEST", "plain"));
			assertEquals("", new IniFile(copy + "eg_ui.ini").getValue("CLUSTER_TEST", "colour"));
			// a super manager reads the copy first
			EgInstallInfo.isClusterSupported = false;
			// The local file now says local, yet the super manager reads 2 from the copy.
			ToolsInstall.set("eg_tests.ini", "CLUSTER_TEST", "plain", "local");
			EgInstallInfo.isSuperManager = true;
			assertEquals("2", new IniFile(ToolsInstall.mgr + "eg_tests.ini").getValue("CLUSTER_TEST", "plain"));
		} finally {
			EgInstallInfo.isClusterSupported = cluster;
			EgConfigInfo.isManagerStarting = starting;
			EgInstallInfo.isSuperManager = sm;
			ToolsInstall.set("eg_tests.ini", "CLUSTER_TEST", "plain", "");
			ToolsInstall.set("eg_managers.ini", "MANAGER_SETTINGS", primary);
			new File(copy + "eg_ui.ini").delete();
			new File(copy + "eg_tests.ini").delete();
			SmIniFile.specificIniList.remove("eg_ui.ini");
			SmIniFile.specificIniList.remove("eg_tests.ini");
		}
	}
}
