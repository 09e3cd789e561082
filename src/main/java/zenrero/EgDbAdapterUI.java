package zenrero;

import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The UI's adapter to the manager database: one JDBC connection, opened with the driver, URL, user
 * and (EgCrypt-encoded) password of <install>/manager/config/eg_db.ini [DB_PROPERTIES] sql.driver,
 * sql.url, sql.user, sql.password, and statements run on it. The connection is kept between uses
 * until releaseConnection(true); com.eg.EgDbAdapterTypeUI hands the adapters out.
 */
public class EgDbAdapterUI {
	private Connection conn = null;

	/** "CONNECTED" when the connection is (or was already) open, otherwise the reason it is not. */
	public String setConnection() {
		try {
			// isValid waits up to 10 seconds; a closed or stale connection falls through to a
			// fresh open.
			if (conn != null && !conn.isClosed() && conn.isValid(10))
				return "CONNECTED";
			// Closes the previous connection, if any, before it is replaced.
			releaseConnection(true);
			IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_db.ini");
			String driver = ini.getValue("DB_PROPERTIES", "sql.driver");
			if (driver != null && driver.length() > 0)
				Class.forName(driver);
			String password = ini.getValue("DB_PROPERTIES", "sql.password");
			// These four spellings mean no password; any other value is decoded with EgCrypt and
			// trimmed.
			if (password.equals("NULL") || password.equals("null") || password.equals("none") || password.equals("NONE"))
				password = "";
			else
				password = EgCrypt.decrypt(password).trim();
			conn = DriverManager.getConnection(ini.getValue("DB_PROPERTIES", "sql.url"),
					ini.getValue("DB_PROPERTIES", "sql.user"), password);
			return "CONNECTED";
		} catch (Exception e) {
			// With conn null, dbinsert and dbdelete return false until a later setConnection
			// succeeds.
			conn = null;
			return "NOT CONNECTED: " + e;
		}
	}

	public boolean dbdelete(String sql) {
		return execute(sql);
	}

	public boolean dbinsert(String sql) {
		return execute(sql);
	}

	private boolean execute(String sql) {
		if (conn == null)
			return false;
		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
			return true;
		} catch (Exception e) {
			System.err.println("EgDbAdapterUI: " + e + " for " + sql);
			return false;
		}
	}

	/** Closes the connection when close is true; otherwise it stays open for the adapter's next user. */
	public void releaseConnection(boolean close) {
		if (!close || conn == null)
			return;
		try {
			conn.close();
		} catch (Exception e) {
		}
		conn = null;
	}
}
