package zenrero;

import com.eg.EgConfigInfo;
import com.eg.EgDbInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the ESX/VM report DAOs: one connection to the manager database (driver, URL, user and
 * password from eg_db.ini), the statements run on it, and their release. The connection lives in
 * the instance, so an instance serves one caller at a time.
 */
public abstract class EgEsxVMDAO {
	private Connection conn = null;
	private Statement stmt = null;
	private ResultSet rs = null;

	protected Connection getConnection() throws SQLException {
		// The connection is opened on first use and reused until releaseConnection.
		if (conn != null) return conn;
		EgDbInfo dbInfo = new EgDbInfo("manager");
		String driver = dbInfo.getDriverForDb(EgConfigInfo.dbType);
		try {
			Class.forName(driver);
		} catch (Exception e) {
			// A driver that cannot be loaded is only logged; the connect call below then fails if
			// no registered driver accepts the URL.
			System.err.println("EgEsxVMDAO: cannot load the database driver " + driver + ": " + e);
		}
		conn = DriverManager.getConnection(dbInfo.getUrlForDb(EgConfigInfo.dbType),
				dbInfo.getUserForDb(EgConfigInfo.dbType), dbInfo.getPasswdForDb(EgConfigInfo.dbType));
		return conn;
	}

	/** Runs the query on the connection; the result set stays open until releaseConnection. */
	protected ResultSet executeQuery(String sql) throws SQLException {
		getConnection();
		// Closing the earlier result set and statement ends any result set a caller still holds
		// from the previous executeQuery.
		closeQuietly(rs);
		closeQuietly(stmt);
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		return rs;
	}

	/** Closes what is open; nothing open is fine. */
	protected void releaseConnection() {
		closeQuietly(rs);
		closeQuietly(stmt);
		closeQuietly(conn);
		rs = null;
		stmt = null;
		conn = null;
	}

	private static void closeQuietly(AutoCloseable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception ignore) {
		}
	}
}
