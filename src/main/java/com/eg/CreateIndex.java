package com.eg;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the index script that ExecuteIndex runs: for every non-unique index of the manager
 * database's tables (as the database lists them), a DROP INDEX and a CREATE INDEX with the same
 * columns, which rebuilds it. Oracle (DB_Server_Type EgOracleAdapter) gets
 * <install>/bin/database/indexCreation.sql, with ONLINE when built online; other databases get
 * <install>/bin/database/mssql/indexCreation.sql.
 */
public class CreateIndex {
	public CreateIndex(String onlineOrOffline) {
		boolean oracle = "EgOracleAdapter".equalsIgnoreCase(EgDbInfo.checkDBType());
		// Any value other than "offline", in any case and including null, builds online.
		boolean online = !"offline".equalsIgnoreCase(onlineOrOffline);
		String dir = EgInstallInfo.getInstallDir() + "/bin/database/" + (oracle ? "" : "mssql/");
		EgDbInfo db = new EgDbInfo("manager");
		Connection conn = null;
		try {
			Class.forName(db.getDriverForDb("sql"));
			conn = DriverManager.getConnection(db.getUrlForDb("sql"), db.getUserForDb("sql"), db.getPasswdForDb("sql"));
			DatabaseMetaData md = conn.getMetaData();
			// Insertion order keeps tables and their indexes in the order the metadata returns
			// them.
			Map indexes = new LinkedHashMap(); // table.index -> columns by position
			ResultSet tables = md.getTables(conn.getCatalog(), conn.getSchema(), "%", new String[] { "TABLE" });
			while (tables.next()) {
				String table = tables.getString("TABLE_NAME");
				ResultSet rs = md.getIndexInfo(conn.getCatalog(), conn.getSchema(), table, false, false);
				while (rs.next()) {
					String index = rs.getString("INDEX_NAME");
					// Skips statistics rows that have no index name, skips unique indexes, and
					// skips entries without a column name.
					if (index == null || !rs.getBoolean("NON_UNIQUE") || rs.getString("COLUMN_NAME") == null) continue;
					// The key is split on the space again below, so table and index names must not
					// contain spaces.
					String key = table + " " + index;
					// Keyed by ORDINAL_POSITION, so rows that arrive as position 2 and then
					// position 1 still print as "col1, col2".
					if (!indexes.containsKey(key)) indexes.put(key, new TreeMap());
					((Map) indexes.get(key)).put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
				}
				rs.close();
			}
			tables.close();
			new File(dir).mkdirs();
			PrintWriter out = new PrintWriter(dir + "indexCreation.sql");
			for (Object o : indexes.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				String[] ti = ((String) e.getKey()).split(" ");
				String columns = String.join(", ", ((Map<Integer, String>) e.getValue()).values());
				// Oracle drops an index by its name alone. The other databases need ON and the
				// table name.
				out.println("DROP INDEX " + ti[1] + (oracle ? "" : " ON " + ti[0]) + ";");
				out.println("CREATE INDEX " + ti[1] + " ON " + ti[0] + " (" + columns + ")" + (oracle && online ? " ONLINE" : "") + ";");
			}
			out.close();
		} catch (Exception e) {
			System.err.println("Failed to write " + dir + "indexCreation.sql: " + e);
		} finally {
			try {
				if (conn != null) conn.close();
			} catch (Exception e) {
			}
		}
	}
}
