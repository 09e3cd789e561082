package com.eg;

import java.io.File;
import java.io.FileWriter;

/**
 * Writes the test install's ini files used by the component/test/table model tests, once per JVM,
 * before any of them is read.
 */
class ModelInstall {
	static final String mgr = EgInstallInfo.getInstallDir() + "/manager/config/";
	private static boolean written = false;

	static synchronized void write() throws Exception {
		if (written) return;
		new File(EgInstallInfo.getInstallDir() + "/agent/logs").mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/tmp").mkdirs();
		file("eg_specs.ini", "[SETTINGS]", "EG_SERVER=127.0.0.1",
			"[TEST_SPECIFICATION]",
			"PingTest::=$EG_SERVER -host $hostName -port NULL -info + -site NULL",
			"HttpTest:Web_server:=$hostName -host $hostName -port $port -agentless yes",
			"DiskSpaceTest_cf::=$hostName -host $hostName -port NULL",
			"AppEvtLogTest::=$hostName -host $hostName -port NULL",
			"[TEST_MAPPING]", "Web_server=PingTest,HttpTest,DiskSpaceTest_cf,AppEvtLogTest,HttpTest_ag",
			"Mail_server=PingTest,DiskSpaceTest_cf",
			"[DEFAULT_TEST_MAPPING]", "Web_server=PingTest,HttpTest,AppEvtLogTest", "Mail_server=PingTest",
			"[AGGREGATE_TESTS]", "HttpTest_ag=yes");
		file("eg_tests.ini", "[AGENTS_FOR_AGGREGATE_COMPONENTS]", "ExternalAgentRunsAllAggTests=no");
		file("eg_tables.ini", "[COMPONENT_LAYER_TABLE]",
			"Host_system:Operating System=2", "Host_system:Network=1",
			"Web_server:Operating System=2", "Web_server:Network=1", "Web_server:Web Server=4",
			"[MEASUREMENT_LAYER_TABLE]", "PingTest:Packet_loss=Network", "PingTest:Avg_time=Network",
			"HttpTest:Response_time=Web Server", "HttpTest_ag:Response_time=Web Server",
			"DiskSpaceTest:Free_space=Operating System, Network",
			"[MEASUREMENT_UNITS_TABLE]", "PingTest:Packet_loss=Percent", "PingTest:Avg_time=Secs",
			"[MEASUREMENT_ALERTS_TABLE]", "PingTest:Packet_loss=Packet loss is high");
		file("eg_dashboardConfig.ini");
		file("eg_ui.ini", "[DEFAULT_LANGUAGE]", "defaultLanguage=en");
		file("eg_mapping.ini", "[MEASUREMENT_ALERTS:en]", "PingTest:Packet_loss=Packet loss on $componentName",
			"HttpTest:Response_time=Slow responses",
			"[CUSTOM_MEASUREMENT_ALERTS:en]", "PingTest:Packet_loss=Custom loss alert");
		file("eg_discover.ini", "[Web_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive",
			"Web_server:web1:80=Web_server,127.0.0.1,web1,80,no",
			"[Mail_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive", "[Site_servers]");
		file("eg_management.ini", "[Web_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive",
			"Web_server:web1:80=Web_server,127.0.0.1,web1,80,no", "Web_server:web2:80=Web_server,127.0.0.1,web2,80,no",
			"[Mail_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive",
			"Mail_server:mail1:25=Mail_server,127.0.0.2,mail1,25,no");
		file("eg_thresholds.ini", "[PingTest]", "Packet_loss=10", "[HttpTest]", "Response_time=5", "[DiskSpaceTest_cf]", "Free_space=5");
		file("eg_testinfo.ini", "[Disable_DD]", "windows119:NULL=true",
			"[Disable_Specific_DD]", "windows119:NULL=WinProcessTest, DiskSpaceTest", "web2:80=HttpTest",
			"[EXCLUDE_TEST_DESCRIPTORS]", "agent1:DiskSpaceTest=C:",
			"[agent1]", "WinProcessTest:windows119:windows119:NULL#java=disabled",
			"DiskSpaceTest:windows119:windows119:NULL#D=disabled");
		file("eg_agents.ini", "[agent1]", "WinProcessTest:windows119:windows119:NULL=yes");
		file("eg_format.ini", "[DDD_TESTS]", "PingTest=Time,Host,Loss", "HttpTest=Url,Status",
			"[DD_FAULTS]", "DD_FAULT=no", "[DDD_INFOS]", "PingTest=info1,info2",
			"[DDD_CLEANUP]", "PingTest=30", "[DD_SETTINGS]", "DDMaxLength=2000");
		file("eg_apm.ini", "[APM_TESTS]", "JavaTransactionTest=yes", "DotNetTransactionTest=yes",
			"[APM_TEST_TYPE]", "JavaTransactionTest=Java", "DotNetTransactionTest=DotNet",
			"[USERNAME_TRACKING_CONFIG]", "CleanupInterval=30", "WriteInterval=0");
		file("eg_services.ini", "[MULTITHREAD_DD_INSERT_SETTINGS]", "UseMultiThreadedDDInsertion=yes",
			"MultiThreadForAllTest=no", "MultiThreadSupportedTestNames=JavaTransactionTest,PingTest",
			"CorePoolSize=2", "MaxPoolSize=4", "QueueCapacity=100", "KeepAliveTime=5000",
			"ClearSucessFailureStatistics=300", "FailureQueryRatePercentage=30",
			"[MISC_ARGS]", "AutoIpNameCheck=yes");
		file("eg_external.ini", "[EXTERNAL_AGENTS]", "mail1=extagent1,extagent2");
		file("eg_udtests.ini", "[NEW_TESTS]", "MyUDTest=1700000000000", "[Linux]", "myscript.sh=1700000000001");
		written = true;
	}

	static void file(String name, String... lines) throws Exception {
		String path = mgr + name;
		new File(mgr).mkdirs();
		try (FileWriter out = new FileWriter(path)) {
			for (String line : lines) out.write(line + "\n");
		}
		IniFile.updateLastModifiedDetails(path);
	}
}
