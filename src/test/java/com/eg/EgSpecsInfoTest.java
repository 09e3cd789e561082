/*
 * Checks the component-type specification reader against the model install that ModelInstall
 * writes once per JVM before these tests run. The command-line entry point must print one
 * bracketed type list per line. A manager instance must report its server address, each type's
 * tests, the external and internal split, config tests and the filtering of managed tests. Tests
 * ending in _ag must be dropped from the licensed list.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class EgSpecsInfoTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void mainPrintsEventLogAndAgentlessTypes() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The autoflush stream sends everything main prints into buf. The finally block restores
		// the real System.out even when main throws, so later tests still print to the console.
		System.setOut(new PrintStream(buf, true));
		try {
			EgSpecsInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are stripped so the expected text also matches where the line separator
		// is \r\n.
		assertEquals("[Web_server]\n[Web_server]\n", buf.toString().replace("\r", ""));
	}

	@Test
	public void testsAndArgumentsOfComponentTypes() {
		EgSpecsInfo specs = new EgSpecsInfo("manager");
		assertEquals("127.0.0.1", specs.getEGServer());
		assertEquals(Arrays.asList("PingTest", "HttpTest", "DiskSpaceTest_cf", "AppEvtLogTest", "HttpTest_ag"),
			Arrays.asList(specs.getTestsForServer("Web_server")));
		assertEquals(Arrays.asList("PingTest", "DiskSpaceTest_cf"), Arrays.asList(specs.getTestsForServer("Mail_server")));
		assertTrue(specs.isTestExternal("PingTest", "Web_server"));
		assertTrue(specs.isTestInternal("HttpTest", "Web_server"));
		// An external lookup of PingTest yields the test name followed by two colons and nothing
		// after them.
		assertEquals("PingTest::", specs.findTest("PingTest", "Web_server"));
		assertEquals(Arrays.asList("DiskSpaceTest_cf"), specs.getAllConfigTests());
		// PingTest and HttpTest are in Web_server's list and are kept; OtherTest is in no listed
		// type and is dropped.
		assertEquals(Arrays.asList("PingTest", "HttpTest"),
			Arrays.asList(specs.getManagedCompTestList(new String[] {"PingTest", "HttpTest", "OtherTest"})));
	}

	@Test
	public void aggregateTestsNeedTheLicence() {
		// HttpTest_ag has the aggregate suffix and is removed; PingTest passes through unchanged.
		ArrayList tests = new ArrayList(Arrays.asList("PingTest", "HttpTest_ag"));
		assertEquals(Arrays.asList("PingTest"), new EgSpecsInfo("manager").getLicensedTests(tests));
	}
}
