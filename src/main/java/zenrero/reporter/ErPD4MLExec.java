/*
 * Appends each message, prefixed with the current date, to manager/logs/Pd4mlExec_log; calls are
 * serialized on the class, and a failed write only prints a notice to stderr.
 */
package zenrero.reporter;

import com.eg.EgInstallInfo;

import java.io.FileWriter;
import java.io.PrintWriter;

/** The debug log of the report rendering and mailing: manager/logs/Pd4mlExec_log. */
public class ErPD4MLExec {

	public static synchronized void logToTempFile(String s) {
		try (PrintWriter out = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/manager/logs/Pd4mlExec_log", true))) {
			out.println(new java.util.Date() + " " + s);
		} catch (Exception e) {
			System.err.println("Cannot log into file Pd4mlExec_log");
		}
	}
}
