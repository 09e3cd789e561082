package zenrero.reporter;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** Test set-up: the manager database is an H2 file database in Oracle mode, named in eg_db.ini. */
class ReportDb {
	static final String CONFIG = EgInstallInfo.getInstallDir() + "/manager/config/";
	static final String URL = "jdbc:h2:" + new File(EgInstallInfo.getInstallDir()).getAbsolutePath() + "/manager/db/mgr;MODE=Oracle";

	static void configure() {
		new File(CONFIG).mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/manager/logs").mkdirs();
		ini("eg_db.ini", "DB_PROPERTIES", "sql.driver", "org.h2.Driver", "sql.url", URL, "sql.user", "mgr", "sql.password", com.eg.EgCrypt.encrypt("mgrpass"), "DB_Server_Type", "EgOracleAdapter");
	}

	static void ini(String file, String section, String... keyValues) {
		IniFile f = new IniFile(CONFIG + file, true);
		for (int i = 0; i < keyValues.length; i += 2) f.setValue(section, keyValues[i], keyValues[i + 1]);
		f.saveFile();
	}

	/** Runs the statements on a connection that is closed again, so other processes can open the file. */
	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "mgr", "mgrpass"); Statement s = c.createStatement()) {
			for (String q : statements) s.execute(q);
		}
	}
}
