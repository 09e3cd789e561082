/*
 * Checks that EgFormatInfo's main prints the format settings of the model install by capturing
 * what it writes to standard output.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class EgFormatInfoTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void mainPrintsTheFormatSettings() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// An auto-flushing stream into buf, so every print is in the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			EgFormatInfo.main(new String[0]);
		} finally {
			// Restores the real stream even if main throws, so later tests print normally.
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed, printed.contains("PingTest fields=[Time, Host, Loss] infos=[info1, info2] cleanup="));
		assertTrue(printed, printed.contains("HttpTest fields=[Url, Status]"));
		assertTrue(printed, printed.contains("DDMaxLength=2000"));
	}
}
