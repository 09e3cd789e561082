package com.eg;

import java.util.Vector;

/**
 * Hands a manager's ini edits on to the super manager's copies (SmIniFile). The data is
 * {"UpdateIni", {filePath, records}}, each record "1~subject~name~value" (set; "|til|" stands
 * for "~" in the value), "2~subject~name" (delete the name) or "3~subject" (delete the subject).
 */
public class TransmitInfosToAllSMs {
	/**
	 * Eager singleton; setData is synchronized on it, so concurrent updates apply one after
	 * another.
	 */
	private static final TransmitInfosToAllSMs instance = new TransmitInfosToAllSMs();

	public static TransmitInfosToAllSMs getInstance() {
		return instance;
	}

	public synchronized void setData(Vector data) {
		// Anything else, including an empty Vector, is ignored without an error.
		if (data == null || data.size() < 2 || !"UpdateIni".equals(data.get(0))) return;
		Vector update = (Vector) data.get(1);
		String path = IniFile.fileNameReplace((String) update.get(0), "\\", "/");
		// When no '/' remains, lastIndexOf gives -1 and the whole path is used as the name.
		String shortName = path.substring(path.lastIndexOf('/') + 1);
		new java.io.File(SmIniFile.getSmConfigDir()).mkdirs();
		IniFile copy = new IniFile(SmIniFile.getSmConfigDir() + shortName, true, "yes");
		for (Object o : (Vector) update.get(1)) {
			// The limit of 4 keeps any further '~' inside the value field, e.g. "1~S~k~a~b" gives
			// value "a~b".
			String[] rec = ((String) o).split("~", 4);
			// Records with too few fields, or with an unknown code, are skipped without notice.
			if (rec[0].equals("1") && rec.length == 4) copy.setValue(rec[1], rec[2], IniFile.replace(rec[3], "|til|", "~"));
			else if (rec[0].equals("2") && rec.length >= 3) copy.deleteValue(rec[1], rec[2]);
			else if (rec[0].equals("3") && rec.length >= 2) copy.deleteSubject(rec[1]);
		}
		// Saved once after all records. The short name is then queued in both lists without
		// duplicates.
		copy.saveFile();
		if (!SmIniFile.specificIniList.contains(shortName)) SmIniFile.specificIniList.add(shortName);
		if (!SmIniFile.modifyIniList.contains(shortName)) SmIniFile.modifyIniList.add(shortName);
	}
}
