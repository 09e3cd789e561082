package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fills the test install for the component/test/table model tests, once per JVM, before any file
 * is read: the example install shipped in src/main/resources/install/manager/config, then the
 * test's own hosts and agents and the values for the rules' edge cases.
 */
class ModelInstall {
	static final String mgr = EgInstallInfo.getInstallDir() + "/manager/config/";
	/**
	 * Guarded by the synchronized write, so classes that share a JVM fill the install once.
	 */
	private static boolean written = false;

	static synchronized void write() throws Exception {
		if (written) return;
		new File(EgInstallInfo.getInstallDir() + "/agent/logs").mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/tmp").mkdirs();
		new File(mgr).mkdirs();
		// After each copy, IniFile.updateLastModifiedDetails is called on the file, as file()
		// does; any file written here should get the same call.
		for (File f : new File(ModelInstall.class.getResource("/install/manager/config").toURI()).listFiles()) {
			Files.copy(f.toPath(), new File(mgr + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			IniFile.updateLastModifiedDetails(mgr + f.getName());
		}
		file("eg_management.ini", "[Web_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive",
			"Web_server:web1:80=Web_server,127.0.0.1,web1,80,no", "Web_server:web2:80=Web_server,127.0.0.1,web2,80,no",
			"[Mail_server]", "Format:name=serverType,hostIp,hostName,portNo,isPassive",
			"Mail_server:mail1:25=Mail_server,127.0.0.2,mail1,25,no");
		file("eg_external.ini", "[EXTERNAL_AGENTS]", "mail1=extagent1,extagent2");
		// These values go in after the copy, so the example files do not overwrite them.
		ToolsInstall.set("eg_testinfo.ini", "Disable_Specific_DD", "web2:80", "HttpTest");
		ToolsInstall.set("eg_testinfo.ini", "agent1", "DiskSpaceTest:windows119:windows119:NULL#D", "disabled");
		ToolsInstall.set("eg_apm.ini", "USERNAME_TRACKING_CONFIG", "WriteInterval", "0");
		// Set only after every file is written; an exception leaves it false, so the next call
		// starts over.
		written = true;
	}

	static void file(String name, String... lines) throws Exception {
		String path = mgr + name;
		new File(mgr).mkdirs();
		try (FileWriter out = new FileWriter(path)) {
			// Lines end in "\n" on every platform.
			for (String line : lines) out.write(line + "\n");
		}
		IniFile.updateLastModifiedDetails(path);
	}
}
