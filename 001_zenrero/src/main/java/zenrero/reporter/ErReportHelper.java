package zenrero.reporter;

import com.eg.EgConfigInfo;
import com.eg.EgDbInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/** Lookups in the manager database for the reports. */
public class ErReportHelper {

	public ErReportHelper() {
	}

	/** The names of the tests that run on some component: those in metatest. */
	public Vector getAllMetaTests() throws Exception {
		Vector tests = new Vector();
		EgDbInfo dbInfo = new EgDbInfo("manager");
		Class.forName(dbInfo.getDriverForDb(EgConfigInfo.dbType));
		try (Connection conn = DriverManager.getConnection(dbInfo.getUrlForDb(EgConfigInfo.dbType),
				dbInfo.getUserForDb(EgConfigInfo.dbType), dbInfo.getPasswdForDb(EgConfigInfo.dbType));
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select distinct TEST_NAME from metatest")) {
			while (rs.next())
				tests.add(rs.getString(1));
		}
		return tests;
	}
}
