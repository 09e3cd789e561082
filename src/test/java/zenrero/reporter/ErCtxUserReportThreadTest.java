/*
 * Runs the daily application-user report end to end. It seeds ini files and Oracle-style tables
 * once, starts ErCtxUserReportThread's main in a child JVM, and types a date on its standard
 * input. It then reads the report table back and checks the report flag. Another test expects exit
 * code 1 for a non-numeric argument. A last test checks the SQL text built when the Oracle adapter
 * flag is set.
 */
package zenrero.reporter;

import static org.junit.Assert.*;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The daily application-user report: main copies a day's user names from <Test>_ddd into <Test>_report. */
public class ErCtxUserReportThreadTest {

	@BeforeClass
	public static void database() throws Exception {
		ReportDb.configure();
		// Sets CtxUserTest_report to no, and the main test expects it to read yes after a run. The
		// list also names a Citrix_XenApp:CtxUserTest:x entry and a NotRunningTest entry.
		ReportDb.ini("eg_report.ini", "APPLICATION_USER_DETAILS", "Components", "Citrix_XenApp:CtxUserTest,Citrix_XenApp:CtxUserTest:x,Citrix_XenApp:NotRunningTest", "CtxUserTest_report", "no");
		ReportDb.ini("eg_zones.ini", "USER_ZONES", "admin", "--Default--,Europe");
		// Only ctx1 (and ctx9, which has no rows) is placed in Europe, which is why ctx2's rows
		// come back with zone Default.
		ReportDb.ini("eg_zones.ini", "ZONE_COMPONENTS", "Europe", "Citrix_XenApp:ctx1:1494,Citrix_XenApp:ctx9:1494");
		// alice has two rows on 05/01 but is expected once. The doubled quote in o''brien must
		// come out as o'brien. dave's row is dated 04/30, outside the day typed, and must be
		// absent.
		ReportDb.sql("INSERT INTO metatest VALUES ('Citrix_XenApp','ctx1','site','CtxUserTest','app1')",
				"INSERT INTO CtxUserTest_ddd VALUES ('ctx1','1494','app1','alice',TO_DATE('05-01-2024 09:00:00','MM-DD-YYYY HH24:MI:SS')),"
						+ " ('ctx1','1494','app1','alice',TO_DATE('05-01-2024 10:00:00','MM-DD-YYYY HH24:MI:SS')), ('ctx1','1494','app1','o''brien',TO_DATE('05-01-2024 23:59:59','MM-DD-YYYY HH24:MI:SS')),"
						+ " ('ctx2','1494','app2','carol',TO_DATE('05-01-2024 12:00:00','MM-DD-YYYY HH24:MI:SS')), ('ctx2','1494','app2','dave',TO_DATE('04-30-2024 12:00:00','MM-DD-YYYY HH24:MI:SS'))");
	}

	@Test
	public void mainFillsTheReportTableForTheDayTyped() throws Exception {
		// main runs as a separate program with the same classpath and the install dir as a system
		// property. Output and errors go to a log file, so the child can never block on an unread
		// pipe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dzenrero.install.dir=" + EgInstallInfo.getInstallDir(), "zenrero.reporter.ErCtxUserReportThread").redirectErrorStream(true)
				.redirectOutput(new File(EgInstallInfo.getInstallDir() + "/manager/logs/ctx_main.out")).start();
		// Closing standard input after the date line gives main end-of-input after one answer.
		try (OutputStream in = p.getOutputStream()) {
			in.write("05/01/2024\n".getBytes());
		}
		// waitFor returns false on timeout, which fails the test instead of letting it hang.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(ReportDb.URL, ReportDb.USER, ReportDb.PASSWORD);
				ResultSet rs = c.createStatement().executeQuery("select TRGT_HOST,PORT_NO,ZONE,TO_CHAR(MSMT_TIME,'MM/DD/YYYY HH24:MI:SS'),INFO,USERNAME,DURATION"
						+ " from CtxUserTest_report order by USERNAME")) {
			while (rs.next())
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getString(7));
		}
		// Rows are ordered by USERNAME: alice, carol, o'brien. Each user is stamped at 23:59:59 of
		// the typed day with DURATION -1.
		assertEquals(Arrays.asList("ctx1|1494|Europe|05/01/2024 23:59:59|app1|alice|-1", "ctx2|1494|Default|05/01/2024 23:59:59|app2|carol|-1",
				"ctx1|1494|Europe|05/01/2024 23:59:59|app1|o'brien|-1"), rows);
		assertEquals("yes", new IniFile(ReportDb.CONFIG + "eg_report.ini").getValue("APPLICATION_USER_DETAILS", "CtxUserTest_report"));
	}

	@Test
	public void mainRefusesADayCountThatIsNoNumber() throws Exception {
		// The extra argument two takes the place of a day count and is not a number.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dzenrero.install.dir=" + EgInstallInfo.getInstallDir(), "zenrero.reporter.ErCtxUserReportThread", "two").start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
	}

	@Test
	public void detailQueryWindowOnOracle() {
		// These adapter flags are static, so they stay set for any later code in this JVM.
		com.eg.EgDbInfo.isOraAdapter = true;
		com.eg.EgDbInfo.isSqlAdapter = false;
		// With -1 as the third argument the query has only a lower bound on MSMT_TIME and no upper
		// limit.
		assertEquals("select TRGT_HOST,PORT_NO,INFO,USERNAME from T_ddd where  MSMT_TIME >TO_DATE('05/01/2024 00:00:00','MM-DD-YYYY HH24:MI:SS') ",
				new ErCtxUserReportThread().buildQueryForUsersDetails("T", "05/01/2024 00:00:00", "-1"));
	}
}
