package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.zenrero.util.EgUtilities;

/**
 * SAP landscape discovery on the SAP host stand-in (stubs/sap: ABAP system EGA with central
 * instance DVEBMGS00 and dialog instance D10 on Oracle, Java system EGJ with SCS01 and J02 on
 * Sybase, TREX EGT/TRX05 serving EGA, web dispatcher EGW/W03 in front of both), its profile
 * parsing and its five-minute throttle.
 */
public class SapDiscoveryTest {
	static final String HEADER = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
	/**
	 * In the runs below only 8840 of these ports answers, so plain port discovery gives two
	 * elements.
	 */
	static final String FLAGS = "-timeout 1000 -server SAP_R3_server -hostIp 127.0.0.1 -hostName lh -port 8840:3300";
	/**
	 * These flags mark a call from agent discovery. The test below shows that -fromAgentDiscovery
	 * true alone is enough.
	 */
	static final String AGENT = " -fromAgentDiscovery true -isPortBased false -isNonPortBased true -isDependencyBased true";

	static String line(String type, String port) {
		// SAP lines use the IP as host name, unlike port-based lines, which use -hostName.
		return type + ":127.0.0.1:" + port + "=" + type + ",127.0.0.1,127.0.0.1," + port + ",no";
	}

	@Test
	public void agentDiscoveryReportsTheStandInLandscapeAndItsRelations() throws Exception {
		// agent/config must exist before the run.
		new File(EgInstallInfo.getInstallDir() + "/agent/config").mkdirs();
		// lastRuntime is static and throttles every instance. It is reset so an earlier test
		// cannot suppress this run.
		SapDiscovery.lastRuntime = 0;
		List<String> out = Arrays.asList(new SapDiscovery().startTest(FLAGS + AGENT));
		assertEquals(HEADER, out.get(0));
		assertTrue(out.toString(), out.containsAll(Arrays.asList(line("SAP_system", "3600"), line("SAP_R3_server", "3300"),
				line("SAP_R3_server", "3310"), line("Oracle_server", "1521"), line("SAP_JAVA_SYSTEM", "3301"),
				line("SAPWAS_server", "3602"), line("Java_virtual_machine", "40200"), line("Java_virtual_machine", "40201"),
				line("SybaseDb_Server", "4901"), line("SAP_TREX", "30501"), line("SAP_WEB_DISP", "8003"))));
		// TREX names the R3 server by its 3300 port, so no R3 line with port 3600 may appear.
		assertFalse("TREX names the R3 server on its 33NN key", out.contains(line("SAP_R3_server", "3600")));
		// relations as AgentDiscoveryHelper keeps them: used component = its user
		String deps = new String(Files.readAllBytes(new File(AgentDiscoveryHelper.discoverIni()).toPath()));
		// Each relation is written as used=user.
		for (String rel : new String[] { "SAP_R3_server:127.0.0.1:3310=SAP_system:127.0.0.1:3600",
				"Oracle_server:127.0.0.1:1521=SAP_system:127.0.0.1:3600", "SybaseDb_Server:127.0.0.1:4901=SAP_JAVA_SYSTEM:127.0.0.1:3301",
				"Java_virtual_machine:127.0.0.1:40201=SAPWAS_server:127.0.0.1:3602", "SAP_TREX:127.0.0.1:30501=SAP_R3_server:127.0.0.1:3300",
				"SAP_JAVA_SYSTEM:127.0.0.1:3301=SAP_WEB_DISP:127.0.0.1:8003" })
			assertTrue(rel, deps.contains(rel));
	}

	@Test
	public void withoutSapProcessesOnlyTheHeaderComes() {
		SapDiscovery.lastRuntime = 0;
		SapDiscovery sap = new SapDiscovery();
		// Only the ps -ef listing comes back empty; every other command still goes to the real
		// EgUtilities.
		sap.egutil = new EgUtilities() {
			public ArrayList getCommandOutputLines(String cmd) {
				return cmd.startsWith("ps -ef") ? new ArrayList() : super.getCommandOutputLines(cmd);
			}
		};
		// "yes" in place of "true" still counts as an agent-discovery call.
		assertArrayEquals(new String[] { HEADER }, sap.startTest(FLAGS + AGENT.replace("true", "yes")));
		// Reset again, because the call above counts as a run.
		SapDiscovery.lastRuntime = 0;
		// the agent-discovery pair alone marks the call too
		assertArrayEquals(new String[] { HEADER }, sap.startTest(FLAGS + " -fromAgentDiscovery true"));
	}

	@Test
	public void runsAtMostOnceInFiveMinutesAndOtherwiseGivesPortDiscovery() {
		SapDiscovery.lastRuntime = 0;
		SapDiscovery sap = new SapDiscovery();
		// not from agent discovery: the ports alone, as PortDiscovery finds them (8840 open)
		String[] ports = sap.startTest(FLAGS);
		// Outside agent discovery, the result equals PortDiscovery's for the same flags.
		assertEquals(Arrays.asList(new PortDiscovery().startTest(FLAGS)), Arrays.asList(ports));
		assertEquals(2, ports.length);
		// A second call within five minutes returns null. Because lastRuntime is static, this
		// holds for this object and for a new one alike.
		assertNull(sap.startTest(FLAGS));
		assertNull(new SapDiscovery().startTest(FLAGS + AGENT));
		// the same object runs again once five minutes have passed since the last run
		SapDiscovery.lastRuntime -= 5 * 60 * 1000;
		assertEquals(2, sap.startTest(FLAGS).length);
		SapDiscovery.lastRuntime = 0;
		// Without -server, startTest returns null.
		assertNull("bad argument", sap.startTest("-timeout 1000 -hostIp 127.0.0.1 -hostName lh -port 3300"));
	}

	@Test
	public void databaseOfTheDefaultProfile() throws Exception {
		SapDiscovery sap = new SapDiscovery();
		File pfl = new File(EgInstallInfo.getInstallDir() + "/sap/DEFAULT.PFL");
		pfl.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(pfl)) {
			// db6 maps to Db2_server on port 50000. The host comes from the second argument, not
			// from SAPDBHOST.
			w.write("SAPDBHOST = lh\nj2ee/dbtype = db6\nj2ee/dbname = EGX\n");
		}
		Hashtable db = sap.DBFileReader(pfl.getPath(), "agenthost");
		assertEquals("Db2_server 50000 agenthost", db.get("ServerType") + " " + db.get("DBPort") + " " + db.get("IpAddress"));
		try (FileWriter w = new FileWriter(pfl)) {
			// Of the two dbtype keys the later one (HDB) wins, and dbs/hdb/port supplies the port.
			w.write("j2ee/dbtype = ora\nj2ee/dbtype = HDB\ndbs/hdb/port = 30041\n");
		}
		db = sap.DBFileReader(pfl.getPath(), "agenthost");
		assertEquals("SAP_HANA 30041", db.get("ServerType") + " " + db.get("DBPort"));
		assertNull("no profile, no database", sap.DBFileReader(pfl.getPath() + ".missing", "agenthost"));
	}
}
