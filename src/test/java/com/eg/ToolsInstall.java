package com.eg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Settings and runs for the watchdog, database and config tool tests. */
class ToolsInstall {
	static final String inst = EgInstallInfo.getInstallDir();
	static final String mgr = inst + "/manager/config/";
	static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/egtest";

	/** Sets key=value pairs in section of a manager/config file; returns the old values ("" when unset) to put back. */
	static String[] set(String file, String section, String... kv) {
		new File(mgr).mkdirs();
		IniFile.updateLastModifiedDetails(mgr + file);
		IniFile ini = new IniFile(mgr + file, true);
		// The clone keeps the keys in the even slots. Each odd slot is replaced by the old value,
		// so the result can be passed back to set to restore.
		String[] old = kv.clone();
		for (int i = 0; i < kv.length; i += 2) {
			old[i + 1] = ini.getValue(section, kv[i]);
			// An empty value deletes the key, so restoring a key that was unset removes it instead
			// of writing "".
			if (kv[i + 1].length() == 0) ini.deleteValue(section, kv[i]);
			else ini.setValue(section, kv[i], kv[i + 1]);
		}
		ini.saveFile();
		return old;
	}

	static String get(String file, String section, String key) {
		IniFile.updateLastModifiedDetails(mgr + file);
		return new IniFile(mgr + file).getValue(section, key);
	}

	/** The manager database settings: sql.driver, url, user, password (given plain). */
	static String[] db(String driver, String url, String user, String pass) {
		// The password is stored encrypted with EgCrypt; callers pass it plain.
		return set("eg_db.ini", "DB_PROPERTIES", "sql.driver", driver, "sql.url", url, "sql.user", user,
				"sql.password", EgCrypt.encrypt(pass));
	}

	/** Runs a main in a child JVM with the test class path and install dir; returns its output. */
	static String child(String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// The child gets this JVM's install dir, so it reads the files set here.
		cmd.add("-Dzenrero.install.dir=" + inst);
		cmd.add(mainClass);
		for (String a : args) cmd.add(a);
		// stderr is merged into stdout. All output is read before waitFor, so a child that fills
		// its pipe cannot block.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		p.waitFor();
		return out.toString();
	}

	interface Main {
		void run() throws Exception;
	}

	/** Runs a main in this JVM; returns what it printed. */
	static String stdout(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so nothing printed by main is left in the buffer when output is restored.
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
