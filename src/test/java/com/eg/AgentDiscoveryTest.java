/*
 * Runs agent-mode discoveries against this Linux machine and against ini files that write() places
 * under the install directory first. Each job gets flags() arguments, mostly with AGENT, and the
 * tests check what comes back: a full list, a single element where nothing is found, or null where
 * a job does not run or is throttled within its interval.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Agent-mode discoveries as they run on this Linux machine (local commands, the agent's ini
 * files), the Windows-only jobs' answers here, and the parsing the jobs rest on.
 */
public class AgentDiscoveryTest {
	/**
	 * The format line that opens a discovery result, as the first test's expected array shows.
	 */
	static final String HEADER = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
	static final String AGENT = " -fromAgentDiscovery true -isPortBased false -isNonPortBased true -isDependencyBased true";

	static String flags(String type, String ports) {
		return "-timeout 1000 -server " + type + " -hostIp 127.0.0.1 -hostName lh -port " + ports;
	}

	static File write(String relPath, String text) throws Exception {
		File f = new File(EgInstallInfo.getInstallDir() + "/" + relPath);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	@Test
	public void viewHorizonAddsDependenciesRecordedForItsType() throws Exception {
		// Dependencies are recorded per host IP; only the first entry's right side names the type
		// and port being discovered, so only its left side is expected back.
		write("agent/config/eg_discover.ini", "[127.0.0.1_DEPENDENCY_COMPONENTS]\n"
				+ "Oracle_server:127.0.0.1:1521=VMware_View_server:127.0.0.1:8840\n"
				+ "MS_sql_server:127.0.0.1:1433=WebLogic_server:127.0.0.1:7001\n");
		String[] out = new ViewHorizonDiscovery().startTest(flags("VMware_View_server", "8840").replace("-timeout 1000", "-timeout 500")
				+ " -fromAgentDiscovery true -isPortBased true -isNonPortBased false -isDependencyBased true");
		assertEquals(Arrays.asList(HEADER, "VMware_View_server:lh:8840=VMware_View_server,127.0.0.1,lh,8840,no",
				"Oracle_server:127.0.0.1:1521=Oracle_server,127.0.0.1,127.0.0.1,1521,no"), Arrays.asList(out));
	}

	@Test
	public void linuxPackageChecksFindNoServerPackages() {
		// MariaDB from Debian is not the mysql-server package the agent looks for
		assertEquals(1, new MYSQLDiscovery().startTest(flags("MySql_server", "3306") + AGENT).length);
		// Clears the time of the last scan so the first call below is not skipped.
		MSSQLDiscovery.lastRuntime = 0;
		assertEquals(1, new MSSQLDiscovery().startTest(flags("MS_sql_server", "1433") + AGENT).length);
		assertNull("agent scan runs at most once in 5 minutes", new MSSQLDiscovery().startTest(flags("MS_sql_server", "1433") + AGENT));
	}

	@Test
	public void appVolumeAgentChecksSystemdUnitsInsteadOfPorts() {
		// no av-manager unit here, and the listening port is not probed in agent mode
		assertEquals(1, new AppVolumeManagerDiscovery().startTest(flags("App_Volume_Manager", "8840") + AGENT).length);
	}

	@Test
	public void serviceMappedDiscoveriesNeedWindowsServices() throws Exception {
		// Maps the type to two services; without them on this machine both service-based jobs
		// return a single element.
		write("agent/config/eg_agentTests.ini", "[COMPONENTS_WINDOWS_SERVICE_MAPPING]\nCitrix_server=IMAService,cpsvc -port 2512\n");
		assertEquals(1, new ServiceBaseDiscovery().startTest(flags("Citrix_server", "2512") + AGENT).length);
		assertEquals(1, new NSDiscovery().startTest(flags("Citrix_server", "2512") + AGENT).length);
		assertNull(new ActiveDirectoryDiscovery().startTest(flags("ActiveDirectory_server", "389")));
		EgServiceStatesDiscovery states = new EgServiceStatesDiscovery();
		states.execute(0L);
		assertTrue(states.getServiceStates().isEmpty());
	}

	@Test
	public void portIsReadFromServicesAndConfLines() {
		// isTcp runs the shell command and takes the port from its output, either a services line
		// or a key = value conf line; no output gives an empty string.
		assertEquals("1433", MSSQLDiscovery.isTcp("printf 'ms-sql-s\\t1433/tcp\\n# ms-sql-m 1434/udp\\n' | grep tcp"));
		assertEquals("1433", MSSQLDiscovery.isTcp("echo 'tcpport = 1433'"));
		assertEquals("", MSSQLDiscovery.isTcp("true"));
		assertFalse(new MSSQLDiscovery().isSql("dpkg -s mssql-server"));
	}

	@Test
	public void citrixFarmListFromWebInterfaceConf() throws Exception {
		// the Windows path <drive>\inetpub\wwwroot\Citrix\<site>\conf\Webinterface.conf, as plain file names here
		String drive = EgInstallInfo.getInstallDir() + "/cwi";
		// On Linux the backslashed part is one directory name with XenApp a real directory under
		// it, while the conf file below is one flat file whose name holds backslashes.
		new File(drive + "\\inetpub\\wwwroot\\Citrix", "XenApp").mkdirs();
		write("cwi\\inetpub\\wwwroot\\Citrix\\XenApp\\conf\\Webinterface.conf", "# sites\n"
				+ "Farm1=192.0.2.7,192.0.2.8,127.0.0.1,Name:Farm1,XMLPort:8080,Transport:HTTP,SSLRelayPort:443,LoadBalance:On\n");
		CitrixWebInterface cwi = new CitrixWebInterface();
		cwi.systemDriveName = drive;
		assertEquals(Arrays.asList("192.0.2.7", "192.0.2.8"), cwi.getXPFarmDetails());
		assertEquals(443, cwi.nfuse_port);
		assertTrue(cwi.isZdc);
		assertTrue("throttled for 5 minutes", cwi.getXPFarmDetails().isEmpty());

		File webConfig = write("cwi/web.config", "<servers>\n  <add server=\"192.0.2.9\" port=\"80\" />\n"
				+ "  <add server=\"127.0.0.1\" />\n  <add server=\"192.0.2.9\" />\n</servers>\n");
		ArrayList zdc = new CitrixWebInterface().getzdclist(webConfig.getPath());
		assertEquals(Arrays.asList("192.0.2.9"), zdc);
	}
}
