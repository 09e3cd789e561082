/*
 * Checks how OutputFormater.SendToFile renders a JDBC result set as CSV, XML, padded text or
 * console output, using real queries over a PostgreSQL connection opened before each test.
 * Standard output is redirected into an in-memory buffer for each test and restored afterwards, so
 * console-mode results can be read back. The send helper reads either a file in the temporary
 * folder or that buffer, depending on whether a file name was given.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** OutputFormater.SendToFile on result sets from the PostgreSQL stand-in (stubs/postgresql). */
public class OutputFormaterTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so every written file
	 * starts from nothing.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	Connection con;
	/**
	 * Captured when the instance is created, before connect swaps System.out, so close can put the
	 * real stream back.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void connect() throws Exception {
		con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/egtest", "eguser", "egpass");
		// Autoflush is on so each println reaches the buffer at once, and console text is complete
		// when send reads it.
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void close() throws Exception {
		// Restored before the connection is closed, so a failing close still leaves System.out on
		// the real stream.
		System.setOut(stdout);
		con.close();
	}

	ResultSet query(String sql) throws Exception {
		return con.createStatement().executeQuery(sql);
	}

	/** Writes the query's result in the given type and returns the file's text, or the console's. */
	String send(String file, String type, String test, String sql) throws Exception {
		// A null name and an empty name both select console mode; the null-name check in the first
		// test relies on this.
		boolean toConsole = file == null || file.isEmpty();
		// Cleared before each call so the returned console text holds only this call's output.
		console.reset();
		// In console mode the null or empty name is passed through unchanged; otherwise the name
		// is resolved inside the temporary folder, with no extension.
		OutputFormater.SendToFile(false, toConsole ? file : new File(dir.getRoot(), file).getPath(), type, test, query(sql), "");
		// The file read is the name plus the type as its extension, with an empty type read as
		// txt; for example ("alarms", "") reads alarms.txt.
		return toConsole ? console.toString() : new String(Files.readAllBytes(new File(dir.getRoot(), file + "." + (type.isEmpty() ? "txt" : type)).toPath()));
	}

	static final String ALARMS = "select id, component, problem_desc, priority from eg_alarms order by id";

	@Test
	public void writesResultSetAsCsvXmlTextAndConsole() throws Exception {
		String csv = send("alarms", "csv", "Alarms", ALARMS);
		// The header is comma-space separated and is followed by two blank lines before the first
		// row.
		assertTrue(csv, csv.startsWith("id, component, problem_desc, priority\n\n\n"));
		assertTrue(csv, csv.contains("1,web01:80,Service down& no response,Critical\n2,db01:5432,Slow queries,Minor\n"));

		String xml = send("alarms", "xml", "Alarms", ALARMS);
		assertTrue(xml, xml.contains("<DATA><TEST NAME=\"Alarms\"><Entry><id>1</id><component>web01:80</component>"
				+ "<problem_desc>Service down, no response</problem_desc><priority>Critical</priority></Entry>"));
		// split leaves one more piece than there are <Entry> tags, so subtracting one counts the
		// rows: three.
		assertEquals(3, xml.split("<Entry>").length - 1);

		String txt = send("alarms", "", "Alarms", ALARMS);
		assertTrue(txt, txt.startsWith("id   component   problem_desc   priority   \n\n\n"));
		assertTrue(txt, txt.contains("\n3 || app01:8080 || Heap usage high || Major\n"));

		// Console output uses the padded text layout even though csv was requested.
		String out = send("", "csv", "Alarms", ALARMS);
		assertTrue(out, out.contains("\nid   component   problem_desc   priority   \n"));
		assertTrue(out, out.contains("\n2 || db01:5432 || Slow queries || Minor\n"));
		String nullName = send(null, "txt", "Alarms", ALARMS);
		// Both are compared from the first line starting with id, so anything printed before the
		// header is ignored.
		assertEquals(out.substring(out.indexOf("\nid ")), nullName.substring(nullName.indexOf("\nid ")));
	}

	@Test
	public void writesMeasureTableRowsThroughMeasuresTableEntry() throws Exception {
		String sql = "select * from disktest order by msmt_time";
		String csv = send("disk", "csv", "DiskTest", sql);
		assertTrue(csv, csv.contains("\nweb01,80,site1,/var,web01,2024-05-01 10:00:00.0,41.5,120.25\n"
				+ "web01,80,site1,/home,web01,2024-05-01 10:05:00.0,87,null\n"));

		String xml = send("disk", "xml", "DiskTest", sql);
		assertTrue(xml, xml.contains("<Entry><TRGHOST>web01</TRGHOST><PORT>80</PORT><SITE>site1</SITE><INFO>/home</INFO>"
				+ "<MSMTHOST>web01</MSMTHOST><MSMTTIME>2024-05-01 10:05:00.0</MSMTTIME><percent_used>87</percent_used>"
				+ "<free_space>NULL</free_space></Entry>"));

		// Metatest and names not ending in "test" stay plain result sets, also after a measure table
		assertTrue(send("", "", "Metatest", sql).contains("\nweb01 || 80 || site1 || /var || web01 || 2024-05-01 10:00:00 || 41.5 || 120.25\n"));
	}
}
