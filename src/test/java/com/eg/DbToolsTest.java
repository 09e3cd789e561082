/*
 * Runs four database command-line tools against local PostgreSQL and MariaDB servers, each time
 * pointing the DB_PROPERTIES section of eg_db.ini at the wanted server through ToolsInstall and
 * putting the previous values back in a finally block. The health check is judged by the line it
 * prints. The recovery run is judged by the rows it leaves and the error log it writes. The index
 * rebuild is judged by its script file, its output and the index it leaves in place, and the
 * chunked config storage by a write and read round trip on one connection.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** EgCheckDb, EgDbRecovery, ExecuteIndex and EgConfigDbInfo against the PostgreSQL and MariaDB stand-ins. */
public class DbToolsTest {
	/**
	 * MariaDB database for the index test, reached with the mysql JDBC driver named in the test.
	 */
	static final String MARIA_URL = "jdbc:mysql://127.0.0.1:3306/egtest";

	/**
	 * Opens a new connection on each call; callers close it with try-with-resources.
	 */
	static Connection pg() throws Exception {
		return DriverManager.getConnection(ToolsInstall.PG_URL, "eguser", "egpass");
	}

	/**
	 * Creates missing parent directories, then replaces any existing file with the lines, each
	 * followed by a newline.
	 */
	static void write(File f, String... lines) throws Exception {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			for (String l : lines) w.write(l + "\n");
		}
	}

	@Test
	public void checkDbReportsARunningAndAStoppedDatabase() throws Exception {
		// db returns the previous DB_PROPERTIES values, which the finally block passes back to set
		// to restore the section.
		String[] old = ToolsInstall.db("org.postgresql.Driver", ToolsInstall.PG_URL, "eguser", "egpass");
		try {
			// With the ini pointing at the running server the tool prints only the OK line; trim
			// drops the trailing newline.
			assertEquals("eG Database: OK.", ToolsInstall.stdout(() -> EgCheckDb.main(new String[0])).trim());
			// Nothing listens on port 5439, so the next check must report the database as down,
			// and the message names that port.
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", "sql.url", "jdbc:postgresql://127.0.0.1:5439/egtest");
			assertTrue(ToolsInstall.stdout(() -> EgCheckDb.main(new String[0])).startsWith("eG Database: Not OK.\nDatabase on host 5439"));
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", "sql.password", "");
			assertFalse("no password, no try", new EgCheckDb().isDbRunning());
		} finally {
			// Restores the values db replaced even when an assertion above fails, so later tests
			// see the working server.
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", old);
		}
	}

	@Test
	public void recoveryRunsPrimaryKeyFilesFirstAndGoesOnAfterAFailure() throws Exception {
		// Drops both tables so the recovery scripts start from nothing; one DROP statement names
		// both.
		try (Connection c = pg(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS rec_report, rec_user");
		}
		File dir = new File(ToolsInstall.inst + "/recovery");
		// the report rows need the users, which only the PK_ file makes
		write(new File(dir, "a_reports.sql"), "INSERT INTO rec_report VALUES", "(1, 'u1');", "INSERT INTO no_such_table VALUES (1);",
			"INSERT INTO rec_report VALUES (2, 'u2');");
		// Each line here is one whole statement, while the first INSERT in a_reports.sql spans two
		// lines, so the scripts must be split at semicolons rather than at line ends for row 1 to
		// appear.
		write(new File(dir, "PK_user_info.sql"), "CREATE TABLE rec_user (name VARCHAR(8) PRIMARY KEY);",
			"CREATE TABLE rec_report (id INT, owner VARCHAR(8) REFERENCES rec_user(name));",
			"INSERT INTO rec_user VALUES ('u1');", "INSERT INTO rec_user VALUES ('u2');");
		// A file without the .sql ending, placed next to the scripts the run is expected to
		// execute.
		write(new File(dir, "notes.txt"), "DROP TABLE rec_user;");
		// The ini holds the working URL but placeholder credentials, and the command line gives
		// the real user with the password in EgCrypt form while -port is 1, so the run succeeds
		// only if it takes the URL from the ini and the login from the arguments.
		String[] old = ToolsInstall.db("org.postgresql.Driver", ToolsInstall.PG_URL, "ignored", "ignored");
		try {
			EgDbRecovery.main(new String[] { "-host", "127.0.0.1", "-port", "1", "-sid", "x", "-user", "eguser",
				"-password", EgCrypt.encrypt("egpass"), "-dir", dir.getPath(), "-ntlmv2", "false" });
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", old);
		}
		// Rows 1 and 2 both present show the scripts ran in dependency order and that the failing
		// INSERT between them did not stop the rest of a_reports.sql.
		try (Connection c = pg(); ResultSet rs = c.createStatement().executeQuery("SELECT id FROM rec_report ORDER BY id")) {
			assertTrue(rs.next() && rs.getInt(1) == 1 && rs.next() && rs.getInt(1) == 2 && !rs.next());
		}
		// The failed statement goes to the manager error log; the expected text has two spaces
		// after 'was' and no trailing semicolon.
		String log = new String(java.nio.file.Files.readAllBytes(new File(EgConfigInfo.egMgrErrorFile).toPath()));
		assertTrue(log.contains("Query was  INSERT INTO no_such_table VALUES (1)"));
	}

	@Test
	public void executeIndexRebuildsTheIndexesOffline() throws Exception {
		// A table with a primary key and one two-column secondary index, the only index the
		// rebuild should touch.
		try (Connection c = DriverManager.getConnection(MARIA_URL, "eguser", "egpass"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS ix_test");
			s.execute("CREATE TABLE ix_test (id INT PRIMARY KEY, host VARCHAR(32), port INT)");
			s.execute("CREATE INDEX ix_test_hp ON ix_test (host, port)");
		}
		// The connection points at MariaDB while DB_Server_Type names the MS SQL adapter, so the
		// script is written under bin/database/mssql; the two returned arrays are restored
		// separately in the finally block.
		String[] old = ToolsInstall.db("com.mysql.cj.jdbc.Driver", MARIA_URL, "eguser", "egpass");
		String[] type = ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", "DB_Server_Type", "EgMsSqlAdapter");
		String out;
		try {
			// stdout captures what ExecuteIndex prints while running in offline mode.
			out = ToolsInstall.stdout(() -> ExecuteIndex.main(new String[] { "offline" }));
		} finally {
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", old);
			ToolsInstall.set("eg_db.ini", "DB_PROPERTIES", type);
		}
		// The script must drop and recreate the secondary index, each as its own line ending in a
		// semicolon, and must never mention the primary key.
		List<String> script = java.nio.file.Files.readAllLines(new File(ToolsInstall.inst + "/bin/database/mssql/indexCreation.sql").toPath());
		assertTrue(script.containsAll(Arrays.asList("DROP INDEX ix_test_hp ON ix_test;", "CREATE INDEX ix_test_hp ON ix_test (host, port);")));
		assertFalse(String.join("\n", script).contains("PRIMARY"));
		// The captured output is also the assertion message, so a failure shows what the tool
		// printed.
		assertTrue(out, out.contains("Query :CREATE INDEX ix_test_hp ON ix_test (host, port); Successful.."));
		// Catalog egtest, any schema, non-unique indexes included and exact statistics: the index
		// must exist again after being dropped and recreated.
		try (Connection c = DriverManager.getConnection(MARIA_URL, "eguser", "egpass");
				ResultSet rs = c.getMetaData().getIndexInfo("egtest", null, "ix_test", false, false)) {
			boolean found = false;
			while (rs.next()) found |= "ix_test_hp".equals(rs.getString("INDEX_NAME"));
			assertTrue(found);
		}
	}

	@Test
	public void configRowsAreStoredInChunksAndReadBackWhole() throws Exception {
		try (Connection c = pg(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS cfg_chunks");
			// One row per chunk: a name, a chunk index and 8-character val and keyval columns.
			s.execute("CREATE TABLE cfg_chunks (name VARCHAR(16), idx INT, val VARCHAR(8), keyval VARCHAR(8))");
			String value = "0123456789abcdefghij-xyz"; // 24 characters: chunks of 8
			// 24 characters at 8 per chunk give three rows for 'a', each with its own idx bound to
			// the first placeholder.
			assertTrue(EgConfigDbInfo.insertConfigData("INSERT INTO cfg_chunks (name, idx, val) VALUES ('a', ?, ?)", value, 8, c));
			// The value fits one chunk but the 12-character key needs two, so 'b' takes two rows.
			assertTrue(EgConfigDbInfo.insertChangeConfigData("INSERT INTO cfg_chunks VALUES ('b', ?, ?, ?)", "short", "a-longer-key", 8, c));
			// Ordering by name then idx lets getConfigData join the chunks in order, giving one
			// list entry for each of the two names.
			List rows = EgConfigDbInfo.getConfigData("SELECT name, idx, val FROM cfg_chunks ORDER BY name, idx", c);
			// 'a' rejoins to the original 24 characters, while 'b' comes back as its value with
			// ##E## appended.
			assertEquals(Arrays.asList(value, "short##E##"), rows);
			// Reading the keyval column instead rejoins the key's two chunks into all 12
			// characters.
			List keys = EgConfigDbInfo.getConfigData("SELECT name, idx, keyval FROM cfg_chunks WHERE name = 'b' ORDER BY idx", c);
			assertEquals(Arrays.asList("a-longer-key"), keys);
		}
	}
}
