package zenrero;

import java.io.File;

import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

/**
 * Backup of the manager's configuration: every .ini file of manager/config is copied to
 * manager/configbkp (EgConfigInfo.egMgrConfigBackDir), from where it can be copied back.
 */
public class BackupBean {
	/** True when every ini file was copied. */
	public static boolean doConfigBackup() {
		File[] files = new File(EgConfigInfo.egMgrConfigDir).listFiles();
		if (files == null) return false;
		new File(EgConfigInfo.egMgrConfigBackDir).mkdirs();
		// Starts true, so a directory with no .ini files reports success; a failed copy does not
		// stop the remaining copies.
		boolean copied = true;
		for (File f : files) {
			// Only plain files whose names end in ".ini" are copied; subdirectories are skipped,
			// and the suffix test is case-sensitive.
			if (f.isFile() && f.getName().endsWith(".ini"))
				copied &= EgInstallInfo.fileCopy(f.getPath(), EgConfigInfo.egMgrConfigBackDir + f.getName());
		}
		return copied;
	}
}
