/*
 * Checks the reader and writer of disabled test descriptors in eg_testinfo.ini, using entries that
 * ModelInstall adds. Descriptors are matched by target, by target plus test, by agent section, and
 * through nick names, shared addresses and external agents. setTestInfo writes one line per
 * excluded name into the same file that the other tests read.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

public class EgTestInfoTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void mainTellsTheDiagnosisIsDisabled() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The output is captured the same way as in the other main tests, and the real stream is
		// restored in the finally block.
		System.setOut(new PrintStream(buf, true));
		try {
			EgTestInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim removes the line separator that println adds, whatever the platform.
		assertEquals("true", buf.toString().trim());
	}

	@Test
	public void readsDisabledDescriptors() {
		EgTestInfo info = new EgTestInfo("manager");
		// windows119 is disabled through agent1's entry; windows120 has no entry.
		assertTrue(info.isDDDisabled("windows119:NULL"));
		assertFalse(info.isDDDisabled("windows120:NULL"));
		// The four-argument form also matches the test name: agent1's entry covers DiskSpaceTest
		// only, so HttpTest on the same target is not disabled.
		assertTrue(info.isDDDisabled("windows119", "NULL", "+js", "DiskSpaceTest"));
		assertFalse(info.isDDDisabled("windows119", "NULL", "+js", "HttpTest"));
		assertTrue(info.getExcludedTestDescriptors("agent1").toString().contains("DiskSpaceTest"));
	}

	@Test
	public void targetsReachEntriesThroughNickNamesAndExternalAgents() {
		EgTestInfo info = new EgTestInfo("manager");
		// 127.0.0.1 is the address of web1 and web2 (eg_management.ini); AutoIpNameCheck is on.
		assertEquals("{Disable_Specific_DD=[web2:80=HttpTest]}", info.getEgVarsForAllTargets("127.0.0.1:80").toString());
		// web1 has no Disable_Specific_DD entry of its own, so the map is empty.
		assertEquals("{}", info.getEgVarsForAllTargets("web1:80").toString());
		// An external agent sees every entry.
		assertEquals(2, ((java.util.List) info.getEgVarsForAllTargets("extagent2:NULL").get("Disable_Specific_DD")).size());
	}

	@Test
	public void writesDisabledDescriptors() throws Exception {
		// The written key is test:windows119:windows119:NULL, so the leading x field is dropped.
		// Each comma-separated name, with its blank trimmed, gets its own #name=disabled line.
		new EgTestInfo(true).setTestInfo("x:windows119:NULL", "WinProcessTest", "notepad, calc");
		String file = new String(Files.readAllBytes(Paths.get(ModelInstall.mgr + "eg_testinfo.ini")));
		assertTrue(file.contains("WinProcessTest:windows119:windows119:NULL#notepad=disabled"));
		assertTrue(file.contains("WinProcessTest:windows119:windows119:NULL#calc=disabled"));
		// Only the names passed in are written.
		assertFalse(file.contains("#java="));
		// Entries of other tests stay.
		assertTrue(file.contains("DiskSpaceTest:windows119:windows119:NULL#D=disabled"));
	}
}
