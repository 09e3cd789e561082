package com.zenrero.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs operating-system commands for the discovery classes and hands back their output lines.
 * The "exec" forms return a two-element list, [0] the stdout lines and [1] the stderr lines, or
 * null when the command cannot be started; the "command" form runs through the shell (so pipes
 * work) and returns the stdout lines alone, never null.
 */
public class EgUtilities {

	public static EgUtilities createInstance() {
		return new EgUtilities();
	}

	public String getOSName() {
		return System.getProperty("os.name");
	}

	/**
	 * os.name starts with "Windows" on Windows; lower-casing makes the prefix test
	 * case-insensitive.
	 */
	private boolean isWindows() {
		return getOSName().toLowerCase().startsWith("win");
	}

	public boolean isIPAddress(String host) {
		if (host == null) return false;
		// The limit -1 keeps trailing empty parts, so "1.2.3.4." gives five parts and fails,
		// instead of passing as four.
		String[] parts = host.trim().split("\\.", -1);
		if (parts.length != 4) return false;
		for (int i = 0; i < parts.length; i++) {
			// At most three digits keeps parseInt in range; together with the check below each
			// part is 0 to 255, and leading zeros such as "010" pass.
			if (parts[i].length() == 0 || parts[i].length() > 3) return false;
			for (int c = 0; c < parts[i].length(); c++)
				if (!Character.isDigit(parts[i].charAt(c))) return false;
			if (Integer.parseInt(parts[i]) > 255) return false;
		}
		return true;
	}

	public ArrayList getExecOutputLines(String cmd) {
		return getExecOutputLines(cmd, null);
	}

	/** Splits the command on white space as Runtime.exec does; a pipe needs "cmd /C" or a shell in the command itself. */
	public ArrayList getExecOutputLines(String cmd, String charset) {
		try {
			return run(Runtime.getRuntime().exec(cmd), charset, 0);
		} catch (Exception e) {
			System.out.println("[EgUtilities] cannot run " + cmd + ": " + e);
			return null;
		}
	}

	public ArrayList getCommandOutputLines(String cmd) {
		// Running through the shell lets pipes and redirection in cmd work; exec(String) alone
		// would split the text on spaces.
		String[] shell = isWindows() ? new String[] { "cmd", "/c", cmd } : new String[] { "/bin/sh", "-c", cmd };
		try {
			ArrayList out = run(Runtime.getRuntime().exec(shell), null, 0);
			// Only the stdout lines are returned; the stderr lines are read and dropped.
			return (ArrayList) out.get(0);
		} catch (Exception e) {
			System.out.println("[EgUtilities] cannot run " + cmd + ": " + e);
			return new ArrayList();
		}
	}

	/** Runs a PowerShell cmdlet pipeline, or the script when the argument names a .ps1 file. */
	public ArrayList getExecOutputLinesForPSCommand(String cmd) {
		return getExecOutputLinesForPSCommand(cmd, cmd, 0L);
	}

	/** As above; a timeout above zero seconds ends the PowerShell process when it runs longer. */
	public ArrayList getExecOutputLinesForPSCommand(String cmd, String label, long timeoutSec) {
		// A command ending in .ps1, in any case, runs as a script file with the execution policy
		// bypassed; anything else runs inline through -Command.
		String[] ps = cmd.trim().toLowerCase().endsWith(".ps1")
				? new String[] { "powershell", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass", "-File", cmd.trim() }
				: new String[] { "powershell", "-NoProfile", "-NonInteractive", "-Command", cmd };
		try {
			return run(Runtime.getRuntime().exec(ps), null, timeoutSec);
		} catch (Exception e) {
			System.out.println("[EgUtilities] cannot run PowerShell " + label + ": " + e);
			return null;
		}
	}

	private ArrayList run(Process p, String charset, long timeoutSec) throws Exception {
		// With stdin closed first, a command that reads input sees end-of-file instead of waiting
		// forever.
		p.getOutputStream().close();
		final ArrayList errLines = new ArrayList();
		final InputStream err = p.getErrorStream();
		final Charset cs = charset == null ? Charset.defaultCharset() : Charset.forName(charset);
		// stderr is drained on its own thread, so a full error pipe cannot stall the process while
		// stdout is read.
		Thread errReader = new Thread() {
			public void run() {
				readLines(err, cs, errLines);
			}
		};
		errReader.setDaemon(true);
		errReader.start();
		final ArrayList outLines = new ArrayList();
		// With a timeout, stdout is also read on a thread so that waitFor can return on time;
		// without one, stdout is read to its end here and only then is waitFor called.
		if (timeoutSec > 0) {
			final InputStream out = p.getInputStream();
			Thread outReader = new Thread() {
				public void run() {
					readLines(out, cs, outLines);
				}
			};
			outReader.setDaemon(true);
			outReader.start();
			if (!p.waitFor(timeoutSec, TimeUnit.SECONDS)) {
				System.out.println("[EgUtilities] command timed out after " + timeoutSec + " s");
				// Lines read before the forced stop are still returned.
				p.destroyForcibly();
			}
			// Each join waits at most one second; lines that arrive later are not in the result.
			outReader.join(1000);
		} else {
			readLines(p.getInputStream(), cs, outLines);
			p.waitFor();
		}
		errReader.join(1000);
		ArrayList result = new ArrayList();
		// Copies are taken under the lists' locks because the reader threads may still be adding
		// lines.
		synchronized (outLines) {
			result.add(new ArrayList(outLines));
		}
		synchronized (errLines) {
			result.add(new ArrayList(errLines));
		}
		return result;
	}

	private static void readLines(InputStream in, Charset cs, ArrayList lines) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, cs))) {
			String line;
			// A read error ends reading without a message; the lines gathered so far are kept.
			while ((line = br.readLine()) != null) {
				synchronized (lines) {
					lines.add(line);
				}
			}
		} catch (Exception e) {
		}
	}
}
