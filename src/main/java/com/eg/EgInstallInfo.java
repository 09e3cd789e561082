package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Where this install lives and what it is. The root comes from the system property
 * zenrero.install.dir, else the environment variable ZENRERO_INSTALL_DIR, else /opt/zenrero.
 * The role flags come from [INSTALL] in <root>/manager/config/eg_install.ini and are off when
 * unset. The file is read without IniFile, whose own start-up reads these flags.
 */
public class EgInstallInfo {
	private static final String installDir = findInstallDir();
	/**
	 * Must stay after installDir, since static fields initialise in text order and readSettings
	 * builds its path from installDir. The flags below must likewise stay after settings.
	 */
	private static final Properties settings = readSettings();

	/**
	 * Read once when the class loads, so a later edit of eg_install.ini takes effect only in a new
	 * JVM.
	 */
	public static boolean stackTraceLogEnabled = flag("StackTraceLog");
	public static boolean isSuperManager = flag("SuperManager");
	public static boolean isClusterSupported = flag("ClusterSupported");
	public static boolean isSMSupported = flag("SMSupported");
	public static boolean isSMConfigured = flag("SMConfigured");

	/** IPv6 targets are written <ipV6Identifier><address><ipV6Sep><port>, since ':' is taken by the address. */
	public static String ipV6Sep = "|";
	public static String ipV6Identifier = "ipv6|";

	private static String findInstallDir() {
		String dir = System.getProperty("zenrero.install.dir");
		if (dir == null || dir.trim().length() == 0) dir = System.getenv("ZENRERO_INSTALL_DIR");
		if (dir == null || dir.trim().length() == 0) dir = "/opt/zenrero";
		dir = dir.trim();
		while (dir.length() > 1 && (dir.endsWith("/") || dir.endsWith("\\"))) dir = dir.substring(0, dir.length() - 1);
		return dir;
	}

	private static Properties readSettings() {
		Properties p = new Properties();
		File f = new File(installDir + "/manager/config/eg_install.ini");
		if (!f.exists()) return p;
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String line, section = "";
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				// Lines before the first section header belong to no section and are skipped. A
				// repeated key keeps its last value.
				if (line.startsWith("[") && line.endsWith("]")) section = line.substring(1, line.length() - 1).trim();
				else if (section.equalsIgnoreCase("INSTALL") && eq > 0) p.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (Exception e) {
			// The error is reported and whatever was read so far is kept, so unset flags stay off.
			System.err.println("EgInstallInfo: cannot read " + f + ": " + e);
		}
		return p;
	}

	private static boolean flag(String key) {
		String v = settings.getProperty(key, "");
		// Only true or yes, in any case, switch a flag on; values such as 1 or on leave it off.
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}

	public static String getInstallDir() {
		return installDir;
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/** Replaces target with a copy of tmp: the copy goes beside the target, then is moved over it in one step. */
	public static boolean atomicFileCopy(String tmp, String target) {
		Path to = new File(target).toPath();
		// The side file sits in the target's own directory, so the final move is a rename within
		// one file system.
		Path side = new File(target + ".tmpcopy").toPath();
		try {
			Files.copy(new File(tmp).toPath(), side, StandardCopyOption.REPLACE_EXISTING);
			try {
				Files.move(side, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (java.nio.file.AtomicMoveNotSupportedException e) {
				// Where the file system cannot move atomically, the target is still replaced, but
				// not in one step.
				Files.move(side, to, StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (Exception e) {
			// On any failure the side file is removed. The target is only ever changed by the
			// move.
			new File(target + ".tmpcopy").delete();
			return false;
		}
	}

	public static boolean fileRename(String sFile, String dFile) {
		return EgManagerObject.fileRename(sFile, dFile);
	}

	/** Configuration tests are named with the suffix _cf (eg_specs.ini maps them like other tests). */
	public static boolean isConfigTest(String test) {
		return test != null && test.endsWith("_cf");
	}

	/**
	 * Aggregation is a licence feature. No licence reader is part of this code, so the feature is
	 * never granted here.
	 */
	public static boolean isAggregationSupported() {
		return false;
	}

	public static boolean fileCopy(String sFile, String dFile) {
		return EgManagerObject.fileCopy(sFile, dFile);
	}
}
