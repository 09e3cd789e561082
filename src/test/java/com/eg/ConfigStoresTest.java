/*
 * Checks the ini engine and the stores built on it against the model install that
 * ModelInstall.write lays down once for the class: reading, rewriting and saving sections, a
 * manager line with empty fields, APM settings, the per-VM scratch store and the user-defined test
 * upload list.
 */
package com.eg;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ini engine and the small stores built on it: APM settings, VM scratch file, UD test list. */
public class ConfigStoresTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void iniFileReadsAndRewrites() throws Exception {
		// k appears twice and the later value wins, a value keeps everything after its first '=',
		// and a commented key or a missing section reads as an empty string.
		ModelInstall.file("eg_iniengine.ini", "[A]", "k=1", "url=http://h/?a=b", "k=2", "; c=commented", "[B]", "x=y");
		String path = ModelInstall.mgr + "eg_iniengine.ini";
		IniFile ini = new IniFile(path);
		assertEquals(Arrays.asList("A", "B"), Arrays.asList(ini.getSubjects()));
		assertEquals("2", ini.getValue("A", "k"));
		assertEquals("http://h/?a=b", ini.getValue("A", "url"));
		assertEquals("", ini.getValue("A", "c"));
		assertEquals("", ini.getValue("Z", "k"));

		// Opened for writing, edits reach the disk only at saveFile, which the fresh reader
		// confirms.
		IniFile writer = new IniFile(path, true);
		writer.setValue("B", "x", "z");
		writer.deleteSubject("A");
		writer.saveFile();
		IniFile reread = new IniFile(path);
		assertEquals(Arrays.asList("B"), Arrays.asList(reread.getSubjects()));
		assertEquals("z", reread.getValue("B", "x"));
	}

	@Test
	public void managerLineWithEmptyFieldsReadsBack() {
		// no proxy: its four fields are empty, and no virtual host or display name follows
		EgManagerObject mgr = EgManagerObject.getManagerObject("10.0.0.5,true,false,false,true,false,http://10.0.0.5:7077/final/servlet/,,,,");
		assertEquals("http://10.0.0.5:7077/final/servlet/", mgr.getURL());
		assertTrue(mgr.isSSL() && !mgr.isProxySet());
		assertEquals("", mgr.getProxyHost());
		// toString gives back a line that parses to the same manager.
		assertEquals(mgr.toString(), EgManagerObject.getManagerObject(mgr.toString()).toString());
	}

	@Test
	public void apmSettings() {
		EgAPMInfo apm = new EgAPMInfo("manager");
		assertTrue(apm.isAPMTest("JavaTransactionTest"));
		assertTrue(apm.isAPMTypeJava("JavaTransactionTest"));
		assertFalse(apm.isAPMTypeJava("DotNetTransactionTest"));
		assertEquals(30 * 60000L, apm.getSessionDetailsCleanupPeriod());
		// WriteInterval=0 is not a period: the 6 minute default holds.
		assertEquals(6 * 60000L, apm.getSessionDetailsWriteFrequency());
	}

	@Test
	public void vmScratchStore() {
		EgVmInfo.setValue("vm1", "disk.c", "10");
		EgVmInfo.setValue("vm1", "disk.d", "20");
		EgVmInfo.setValue("vm1", "cpu", "2");
		// Removes every variable of vm1 whose name starts with the prefix, leaving cpu.
		EgVmInfo.deleteVariablesStartWith("vm1", "disk.");
		assertEquals(Arrays.asList("cpu"), Arrays.asList(EgVmInfo.getVariables("vm1")));
		EgVmInfo.deleteSubject("vm1");
		assertEquals(0, EgVmInfo.getVariables("vm1").length);
	}

	@Test
	public void userDefinedTestUploads() {
		// The upload list maps each test name, or a '|'-joined script name, to a Long.
		EgUDTest.checkForUpdate();
		Hashtable files = EgUDTest.getFileList();
		assertEquals(Long.valueOf(1700000000000L), files.get("MyUDTest"));
		assertEquals(Long.valueOf(1700000000001L), files.get("Linux|myscript.sh"));
	}
}
