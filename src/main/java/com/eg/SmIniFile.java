package com.eg;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The super manager's copy of an ini file, kept under <install>/sm/config/ from the edits that
 * the managers send (TransmitInfosToAllSMs). On a super manager, IniFile reads a file listed in
 * specificIniList from here first; each reader returns null where the copy has nothing, so that
 * IniFile falls back to its own file.
 */
public class SmIniFile {
	/** Short names of the files the super manager holds a copy of. */
	public static Vector specificIniList = listCopies();
	/** Short name to the subjects (ArrayList) read from the copy; a file not in it is read whole. */
	public static Hashtable subjectsInAllMgrs = new Hashtable();
	/** Short names of copies changed since their readers last loaded them. */
	public static Vector modifyIniList = new Vector();

	private IniFile ini;

	public SmIniFile(String shortFileName) {
		ini = new IniFile(getSmConfigDir() + shortFileName, false, "yes");
	}

	public static String getSmConfigDir() {
		return EgInstallInfo.getInstallDir() + "/sm/config/";
	}

	/**
	 * Runs once, when the class loads, so copies added later are not listed. Only names ending in
	 * ".ini" (case-sensitive) are taken; the list is empty when the folder is missing.
	 */
	private static Vector listCopies() {
		Vector v = new Vector();
		String[] names = new File(getSmConfigDir()).list();
		if (names != null) {
			for (String n : names) {
				if (n.endsWith(".ini")) v.add(n);
			}
		}
		return v;
	}

	/**
	 * Exact, case-sensitive match against the copy's subjects.
	 */
	private boolean has(String subject) {
		for (String s : ini.getSubjects()) {
			if (s.equals(subject)) return true;
		}
		return false;
	}

	public Vector getLines() {
		Vector v = ini.getLines();
		return v.isEmpty() ? null : v;
	}

	/**
	 * Unlike the other readers, this and getLinesUnderSubject skip the has check and return
	 * whatever IniFile gives for a subject the copy lacks.
	 */
	public Vector getVariables(String subject, boolean flag) {
		return ini.getVariables(subject, flag);
	}

	public String[] getVariables(String subject) {
		return has(subject) ? ini.getVariables(subject) : null;
	}

	public String[] getSubjects() {
		String[] s = ini.getSubjects();
		return s == null || s.length == 0 ? null : s;
	}

	public Vector getAllValues(String subject, boolean flag) {
		return has(subject) ? ini.getAllValues(subject, flag) : null;
	}

	/**
	 * A value is read only when its name is among the subject's variables; otherwise null, so
	 * IniFile falls back.
	 */
	public String getValue(String subject, String valName) {
		String[] names = getVariables(subject);
		if (names == null) return null;
		for (String n : names) {
			if (n.equals(valName)) return ini.getValue(subject, valName);
		}
		return null;
	}

	public String[] getLinesUnderSubject(String subject) {
		return ini.getLinesUnderSubject(subject);
	}
}
