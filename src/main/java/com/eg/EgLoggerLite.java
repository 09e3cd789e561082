package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A small rotating log file: each line is appended with its time and level. When the file has
 * grown to maxSizeMB megabytes it becomes file.1 (file.1 becomes file.2 and so on, keeping at most
 * maxFiles old files) and a new file is begun. Nothing is written until the first line.
 */
public class EgLoggerLite {
	private String fileName;
	private long maxSize;
	private int maxFiles;

	public EgLoggerLite(String fileName, int maxSizeMB, int maxFiles) {
		this.fileName = fileName;
		// Widened to long before multiplying, so 4096 MB gives 4294967296 bytes instead of
		// overflowing int.
		this.maxSize = maxSizeMB * 1024L * 1024L;
		this.maxFiles = maxFiles;
	}

	public void log(String message) {
		write("INFO", message);
	}

	public void error(String message) {
		write("ERROR", message);
	}

	private synchronized void write(String level, String message) {
		File file = new File(fileName);
		// A missing file reports length 0, so rotation starts only once the current file has
		// reached maxSize.
		if (file.length() >= maxSize) {
			new File(fileName + "." + maxFiles).delete();
			// Renamed from the highest number down, so each rename goes to a name that was just
			// freed.
			for (int i = maxFiles - 1; i >= 1; i--) {
				new File(fileName + "." + i).renameTo(new File(fileName + "." + (i + 1)));
			}
			file.renameTo(new File(fileName + ".1"));
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
			out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + level + " " + message);
		} catch (Exception e) {
			System.err.println("EgLoggerLite: cannot write " + fileName + ": " + e);
		}
	}
}
