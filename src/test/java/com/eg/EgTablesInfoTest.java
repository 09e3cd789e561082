/*
 * Checks the table model read from the ModelInstall files: layers per component type, tests per
 * layer, measures per test with their units, and alarm texts. Alarm texts are filled with
 * variables and get a state marker; when the language has no text, the bare measure name is used
 * instead.
 */
package com.eg;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

public class EgTablesInfoTest {
	@BeforeClass
	public static void install() throws Exception {
		ModelInstall.write();
	}

	@Test
	public void layersTestsMeasuresAndUnits() {
		EgTablesInfo tables = new EgTablesInfo("manager");
		// With "asc" the layers come back in alphabetical order.
		assertEquals(Arrays.asList("Network", "Operating System", "Web Server"),
			tables.getSortedLayersForComponent("Web_server", "asc"));
		assertTrue(tables.getTestsForLayer("Network").containsAll(Arrays.asList("PingTest", "DiskSpaceTest")));
		assertEquals(Arrays.asList("Packet_loss", "Avg_time"), tables.getMeasuresForTest("PingTest"));
		assertEquals("Percent", tables.getUnitForMeasure("PingTest", "Packet_loss"));
		assertEquals("Secs", tables.getUnitForMeasure("PingTest", "Avg_time"));
	}

	@Test
	public void aggregateTestsNeedTheLicence() {
		// HttpTest_ag belongs to Web_server but is absent from the Web Server layer; only HttpTest
		// remains.
		assertEquals(Arrays.asList("HttpTest"), new EgTablesInfo("manager").getTestsForLayer("Web Server"));
	}

	@Test
	public void alarmTextsInTheLanguage() {
		EgTablesInfo tables = new EgTablesInfo("manager");
		Hashtable vars = new Hashtable();
		vars.put("$componentName", "web1");
		// $componentName is replaced by web1 from vars, and the "+C:" state argument adds a
		// trailing {C:}. With a plain "+", as in the next line, no marker is added.
		assertEquals("Packet loss on web1 {C:}", tables.getMeasureAlert("PingTest:Packet_loss", "+C:", "en", vars));
		assertEquals("Slow responses", tables.getMeasureAlert("HttpTest:Response_time", "+", ""));
		// The custom text is a separate entry from the standard text that the line above returns
		// for the same measure.
		assertEquals("Custom loss alert {C:}", tables.getCustomMeasureAlert("PingTest:Packet_loss", "+C:", "en"));
		// No text in the language: the measure name stands in.
		assertEquals("Avg_time {C:}", tables.getMeasureAlert("PingTest:Avg_time", "+C:", "en"));
	}
}
