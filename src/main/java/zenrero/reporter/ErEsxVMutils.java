package zenrero.reporter;

import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.EgUtils;
import com.eg.IniFile;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/** Settings and the debug log of the ESX/VM reports (eg_report.ini, manager/logs/vmdb_log). */
public class ErEsxVMutils {
	/** Tests whose INFO is the VM name followed by a suffix, so their rows are found with LIKE. */
	private static final String[] LIKE_TESTS = { "VmgDiskSpaceTest", "VmgSystemTest", "VmgDiskActivityTest", "VmgWinNetTrafficTest" };

	private IniFile reportIni = new IniFile(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egReportConfigFile);

	/**
	 * Synchronized so lines from concurrent reports do not interleave. The file is reopened in
	 * append mode on every call, and a failure only prints to stderr.
	 */
	public static synchronized void logToTempFile(String s) {
		try (PrintWriter out = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/manager/logs/vmdb_log", true))) {
			out.println(s);
		} catch (Exception e) {
			System.err.println("Cannot log into file vmdb_log");
		}
	}

	/** The measures stored in MB and shown in GB: [VIRTUAL_CLUSTER] GBconvertMeasures, a comma list. */
	public ArrayList getGBconvertmeasure() {
		return EgUtils.egTokenizer(reportIni.getValue("VIRTUAL_CLUSTER", "GBconvertMeasures"), ",", false, true, true);
	}

	/**
	 * The match ignores case, and a null test gives false.
	 */
	public boolean isLikeTest(String test) {
		for (int i = 0; i < LIKE_TESTS.length; i++)
			if (LIKE_TESTS[i].equalsIgnoreCase(test)) return true;
		return false;
	}

	/** Whether the measure is in the comma list of the section's key (a count, shown rounded up). */
	public boolean isConvertMeasure(String section, String key, String measure) {
		return EgUtils.egTokenizer(reportIni.getValue(section, key), ",", false, true, true).contains(measure);
	}
}
