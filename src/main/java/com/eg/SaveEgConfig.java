package com.eg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class SaveEgConfig {

	/**
	 * eG backup for latest x Days
	 */
	long maxDays = 14;

	/**
	 * Number of milliseconds per Day
	 */
	long msecPerDay = 1000 * 60 * 60 * 24;

	/**
	 * to retrieve system date and time
	 */
	EgDateInfo dateInfo = new EgDateInfo();

	/**
	 * eG configurations will be backed-up at the following directory
	 * 
	 */
	String backupDir = EgInstallInfo.getInstallDir() + "/manager/backup/";

	/**
	 * is database backup enabled or disabled
	 * 
	 */
	boolean isDbBackupEnabled = false;

	/**
	 * main function
	 * 
	 */
	public static void main(String args[]) {
		(new SaveEgConfig(14)).takeBackup();
	}

	/**
	 * constructor
	 * 
	 */
	public SaveEgConfig(long maxDays) {
		this.maxDays = maxDays;
	}

	/**
	 * to take backup of eG configuration files and delete the old ones
	 * 
	 */
	public void takeBackup() {
		/** make eG config directory */
		File bfile = new File(backupDir);
		// mkdir creates only the last level, so this fails without notice if manager/ is missing.
		// saveConfig's copies then fail and are only printed.
		if (!bfile.isDirectory()) {
			bfile.mkdir();
		}

		/** get eG UTC date */
		long egmilliseconds = dateInfo.egetUTCDate();

		/** last retention config directory name list */
		ArrayList refList = new ArrayList();

		for (int i = 0; i < maxDays; i++) {
			// Each step goes back a whole day from the current UTC time, so refList holds the
			// names for today and the previous maxDays-1 days. With maxDays 0 or less the loop
			// never runs, no backup is taken and every dated folder is removed.
			long sms = egmilliseconds - (i * msecPerDay);
			String dateStr = dateInfo.egetDate(sms);

			StringTokenizer st = new StringTokenizer(dateStr);
			if (st.countTokens() >= 1) {
				String dtStr = st.nextToken();

				// eG_Date format : mm/dd/yyyy
				StringTokenizer dst = new StringTokenizer(dtStr, "/");
				if (dst.countTokens() >= 3) {
					String month = dst.nextToken();
					String date = dst.nextToken();
					String year = dst.nextToken();
					// Folder names are built day-month-year, so a date of 03/07/2024 gives
					// "07032024". Folders from other runs only match refList if they use the same
					// order.
					String fileName = date + month + year;

					// eG backup configs of current date
					if (i == 0) {
						// Only the current day (i == 0) is backed up; earlier days only add names
						// to the keep list.
						saveConfig(fileName);
					}

					// Adding the same day twice would not change anything, since the list is only
					// used for contains checks.
					if (!refList.contains(fileName)) {
						refList.add(fileName);
					}
				}
			}
		}

		/** get backup config directories */
		String[] str = getDirs(backupDir);
		if (str == null || str.length == 0) {
			return;
		}

		/** remove config directory which is older than last <maxDays> */
		for (int i = 0; i < str.length; i++) {
			String bdname = str[i];
			String bDateStr = new String(bdname);
			// The folder name after the last '/' or '\', whichever comes later, is compared with
			// refList; a path with neither is compared whole.
			int sri = bDateStr.lastIndexOf("/");
			int ssi = bDateStr.lastIndexOf("\\");
			if (sri < 0) {
				if (ssi >= 0) {
					bDateStr = bDateStr.substring(ssi + 1);
				}
			} else if (ssi < 0) {
				if (sri >= 0) {
					bDateStr = bDateStr.substring(sri + 1);
				}
			} else {

				// forward slash is encountered first
				if (ssi > sri) {
					bDateStr = bDateStr.substring(ssi + 1);
				} else {
					bDateStr = bDateStr.substring(sri + 1);
				}
			}

			// Any subfolder whose name is not in the keep list is deleted, including folders not
			// made by this class. Only a folder named "database" (in any case) is always kept.
			if (!refList.contains(bDateStr) && !bDateStr.equalsIgnoreCase("database")) { // not from configbackup
				removeDir(str[i]);
			}
		}
	}

	/**
	 * get list of sub directories as string array
	 * 
	 */
	public String[] getDirs(String dname) {
		File f = new File(dname);
		File[] fs = f.listFiles();
		// Returns null rather than an empty array when the directory is missing, unreadable or
		// empty, so callers must check for null.
		if (fs == null || fs.length == 0) {
			return null;
		}

		ArrayList dargs = new ArrayList();

		/** get only directories */
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) {
				String path = fs[i].toString();
				if (!dargs.contains(path)) {
					dargs.add(path);
				}
			}
		}

		String[] dir = new String[dargs.size()];
		for (int i = 0; i < dir.length; i++) {
			dir[i] = (String) dargs.get(i);
		}

		return dir;
	}

	/**
	 * get list of files in the given directory
	 * 
	 */
	public String[] getFiles(String dname) {
		File f = new File(dname);
		File[] f_list = f.listFiles();
		if (f_list == null || f_list.length == 0) {
			return null;
		}

		ArrayList fargs = new ArrayList();

		/** get only files */
		for (int i = 0; i < f_list.length; i++) {
			if (!f_list[i].isDirectory()) {
				String path = f_list[i].toString();
				if (!fargs.contains(path)) {
					fargs.add(path);
				}
			}
		}

		String[] f_args = new String[fargs.size()];
		for (int i = 0; i < f_args.length; i++) {
			f_args[i] = (String) fargs.get(i);
		}

		return f_args;
	}

	/**
	 * to remove recursively the directory
	 * 
	 */
	public void removeDir(String dname) {
		File f = new File(dname);
		File[] f_list = f.listFiles();

		// Files are deleted before their folder because File.delete removes a folder only when it
		// is empty. If a delete fails, the rest of the tree is left behind without any report.
		if (f_list != null) {
			for (int i = 0; i < f_list.length; i++) {
				if (f_list[i].isDirectory()) {
					removeDir(f_list[i].toString());
				} else {
					try {
						f_list[i].delete();
					} catch (Exception e1) {
					}
				}
			}
		}

		try {
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * eG backup configuration files and logs
	 * 
	 */
	public void saveConfig(String backupDate) {
		// create eG backup date directory
		File f = new File(backupDir + backupDate);
		// The day's folder is reused when it exists, so running again on the same day overwrites
		// earlier copies.
		if (!f.isDirectory()) {
			f.mkdir();
		}

		// get list of eg config files
		String[] f_args = getFiles(EgInstallInfo.getInstallDir() + "/manager/config/");
		// With no config files the method returns early, and the log files are not backed up
		// either.
		if (f_args == null || f_args.length == 0) {
			return;
		}

		// authenticate the integrity of eg_configbackup.ini
		IniFile backupIniFile = new IniFile(EgInstallInfo.getInstallDir()
				+ "/manager/config/eg_configbackup.ini");

		// each section names a config file to be checked
		String[] sections = backupIniFile.getSubjects();

		// verify for each section
		if (sections != null) {

			// Each section of eg_configbackup.ini names a config file, and its variables are the
			// sections that file must contain. Missing ones are only logged; the backup still goes
			// ahead.
			for (int j = 0; j < sections.length; j++) {

				// check eg_xxxxxxx.ini - ini for each section
				IniFile tmpIniFile = new IniFile(EgInstallInfo.getInstallDir()
						+ "/manager/config/" + sections[j]);
				String[] ssect = tmpIniFile.getSubjects();
				String notFoundSectionStr = new String();

				if (ssect == null || ssect.length == 0) {
					EgDbServlet.logToErrorFile(
							"ERROR",
							"ConfigBackup",
							sections[j]
									+ " is empty!");
				} else {
					String[] cfglist = backupIniFile.getVariables(sections[j]);
					List ssectlist = Arrays.asList(ssect);
					String notfoundToSaveSections = "";

					// check given sections are available in file
					for (int d = 0; d < cfglist.length; d++) {
						if (!ssectlist.contains(cfglist[d])) {
							notFoundSectionStr += cfglist[d] + ",";
						}
					}
					if (notFoundSectionStr.endsWith(",")) {
						notFoundSectionStr = notFoundSectionStr.substring(0,
								notFoundSectionStr.length() - 1);
					}
					if (notFoundSectionStr != null && notFoundSectionStr.length() > 0) {
						// The message uses "sections" when the comma-joined list has more than one
						// name.
						if (notFoundSectionStr.indexOf(",") > -1) {
							notfoundToSaveSections = "The following sections are missing in "
									+ sections[j]
									+ " file: "
									+ notFoundSectionStr
									+ ".";
						} else {
							notfoundToSaveSections = "The following section is missing in "
									+ sections[j]
									+ " file: "
									+ notFoundSectionStr
									+ ".";
						}
						EgDbServlet.logToErrorFile("ERROR", "ConfigBackup",
								notfoundToSaveSections);
					}

					// if sections empty or format value does not exists in
					// discover.ini file
					if (sections[j].equals("eg_discover.ini")) {
						for (int s = 0; s < ssect.length; s++) {
							// In eg_discover.ini, every section except Site_servers must start
							// with a "Format:" entry.
							if (!ssect[s].equals("Site_servers")) {
								String vfmt[] = tmpIniFile.getVariables(ssect[s]);
								if (vfmt == null || vfmt.length <= 0 || !vfmt[0].startsWith("Format:")) {
									EgDbServlet.logToErrorFile("ERROR", "ConfigBackup", "In eg_discover.ini " +
											"either " + ssect[s] +
											" section is empty or 'Format:name' entry is not found.");
								}
							}
						}
					}

				}
			}
		}

		for (int i = 0; i < f_args.length; i++) {
			String pdname = f_args[i];
			String pDateStr = new String(pdname);
			int afsi = pDateStr.lastIndexOf("/");
			int assi = pDateStr.lastIndexOf("\\");
			if (afsi < 0) {
				if (assi >= 0) {
					pDateStr = pDateStr.substring(assi + 1);
				}
			} else if (assi < 0) {
				if (afsi >= 0) {
					pDateStr = pDateStr.substring(afsi + 1);
				}
			} else {

				// forward slash is encountered first
				if (assi > afsi) {
					pDateStr = pDateStr.substring(assi + 1);
				} else {
					pDateStr = pDateStr.substring(afsi + 1);
				}
			}

			// A failed copy is printed and skipped, so one bad file does not stop the others.
			try {
				if (f_args[i].toLowerCase().endsWith(".ini")) {

					// get instance of eG configuration file
					IniFile esync = EgConfigFilesSync.getInstance(f_args[i]);
					try {
						copy(f_args[i], backupDir + backupDate + "/" + pDateStr);
					} finally {
						// release instance of eG configuration file
						EgConfigFilesSync.releaseInstance(esync);
					}
				} else {
					copy(f_args[i], backupDir + backupDate + "/" + pDateStr);
				}
			} catch (Exception e) {
				System.out.println("Failed to copy " + f_args[i] + " " + backupDir
						+ backupDate + "/" + pDateStr);
			}
		}

		/** services file */
		String filename = new IniFile(EgInstallInfo.getInstallDir()
				+ "/manager/config/eg_services.ini").getValue("ExcludeLogFile",
						"FileName");
		/**
		 * an arraylist to hold the names of the files to be excluded during
		 * eglog backup
		 */
		ArrayList excludeFileNames = new ArrayList();
		if (filename != null && filename.length() > 0) {
			StringTokenizer stzr = new StringTokenizer(filename, ",");
			while (stzr.hasMoreTokens()) {
				excludeFileNames.add(stzr.nextToken());
			}
		}

		// get list of eg logfiles
		f_args = getFiles(EgInstallInfo.getInstallDir() + "/manager/logs/");

		if (f_args == null || f_args.length == 0) {
			return;
		}

		// back up the eG log files
		for (int i = 0; i < f_args.length; i++) {
			String fpath = f_args[i];

			// continue, if filename not ending with _log or starting with Copy
			if (!fpath.endsWith("_log") || new File(fpath).getName().startsWith("Copy")) {
				continue;
			}

			int fsi = fpath.lastIndexOf("/");
			int ssi = fpath.lastIndexOf("\\");
			if (fsi < 0) {
				if (ssi >= 0) {
					fpath = fpath.substring(ssi + 1);
				}
			} else if (ssi < 0) {
				if (fsi >= 0) {
					fpath = fpath.substring(fsi + 1);
				}
			} else {

				// forward slash is encountered first
				if (ssi > fsi) {
					fpath = fpath.substring(ssi + 1);
				} else {
					fpath = fpath.substring(fsi + 1);
				}
			}

			/** skip files listed in the ExcludeLogFile section of eg_services.ini */
			if (excludeFileNames != null && excludeFileNames.contains(fpath)) {
				continue;
			}

			try {
				copy(f_args[i], backupDir + backupDate + "/" + fpath);
			} catch (Exception e) {
				System.out.println("Failed to copy " + f_args[i] + " " + backupDir
						+ backupDate + "/" + fpath);
			}
		}// for ends
	}

	/**
	 * copy the source file to the destination
	 * 
	 * @param srcName
	 *            :source file name
	 * @param destName
	 *            : destination file name
	 * 
	 */
	public static void copy(String srcName, String destName) throws IOException {
		File src = new File(srcName);
		File dest = new File(destName);

		/** source file not present */
		if (!src.exists()) {
			abort("FileCopy: " + "no such source file: " + srcName);
		}

		/** source file is directory */
		if (!src.isFile()) {
			abort("FileCopy: " + "can't copy directory: " + srcName);
		}

		/** source file unreadable */
		if (!src.canRead()) {
			abort("FileCopy: " + "source file is unreadable: " + srcName);
		}

		/** destination file is directory */
		if (dest.isDirectory()) {
			// When the destination is a folder, the file keeps its source name inside it.
			dest = new File(dest, src.getName());
		}

		/** destination file already present */
		if (dest.exists()) {
			if (!dest.canWrite()) {
				abort("FileCopy: " + "destination file is unwriteable: " + destName);
			}
		} else {
			String parent = dest.getParent();
			if (parent == null) {
				// A relative destination with no parent resolves against the working directory.
				parent = System.getProperty("user.dir");
			}
			File dir = new File(parent);

			/** destination directory not present */
			if (!dir.exists()) {
				abort("FileCopy: " + "destination directory doesn't exist: " + parent);
			}

			/** destination directory is a file */
			if (dir.isFile()) {
				abort("FileCopy: " + "destination is not a directory: " + parent);
			}

			/** destination directory not writeable */
			if (!dir.canWrite()) {
				abort("FileCopy: " + "destination directory is unwriteable: " + parent);
			}
		}

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int bytes_read;
			// Copies in 4 KB blocks and replaces any existing destination. Close errors are
			// ignored so both streams are always closed.
			while ((bytes_read = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytes_read);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void abort(String msg) throws IOException {
		throw new IOException(msg);
	}
}
