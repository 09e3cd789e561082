/*
 * Prepares the shared manager database and config files for the report tests. configure creates
 * the config and logs folders and writes eg_db.ini with the JDBC driver, URL, user, encrypted
 * password and the Oracle adapter type. ini writes key/value pairs into any config ini. sql
 * rebuilds the report tables from a script and runs seed statements. The test classes call
 * configure before ini or sql.
 */
package zenrero.reporter;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test set-up: the manager database is the PostgreSQL stand-in with orafce (stubs/postgresql), named in eg_db.ini as an Oracle adapter. */
class ReportDb {
	static final String CONFIG = EgInstallInfo.getInstallDir() + "/manager/config/";
	static final String URL = "jdbc:postgresql://127.0.0.1:5432/egtest", USER = "eguser", PASSWORD = "egpass";

	static void configure() {
		new File(CONFIG).mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/manager/logs").mkdirs();
		ini("eg_db.ini", "DB_PROPERTIES", "sql.driver", "org.postgresql.Driver", "sql.url", URL, "sql.user", USER, "sql.password", com.eg.EgCrypt.encrypt(PASSWORD), "DB_Server_Type", "EgOracleAdapter");
	}

	static void ini(String file, String section, String... keyValues) {
		IniFile f = new IniFile(CONFIG + file, true);
		// keyValues alternate key and value, and an odd count throws when it reads the missing
		// value. The file is saved once, after every value is set.
		for (int i = 0; i < keyValues.length; i += 2) f.setValue(section, keyValues[i], keyValues[i + 1]);
		f.saveFile();
	}

	/** Creates the tables of sql/vm_user_report.sql anew, then runs the statements. */
	static void sql(String... statements) throws Exception {
		String ddl = new String(ReportDb.class.getResourceAsStream("/sql/vm_user_report.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement s = c.createStatement()) {
			// Every table the script creates is dropped first, so the CREATE statements succeed on
			// a reused database and each test class starts from empty tables. The whole script
			// then runs in a single execute call.
			for (Matcher m = Pattern.compile("CREATE TABLE (\\w+)").matcher(ddl); m.find();) s.execute("DROP TABLE IF EXISTS " + m.group(1));
			s.execute(ddl);
			for (String q : statements) s.execute(q);
		}
	}
}
