/*
 * Builds SQL statements through the table objects of the ExternalTableManager singleton. It checks
 * MS SQL and Oracle inserts, merges that insert only unknown hashes, and prepared-statement forms.
 * It also checks the column rewriting for RUM rows and the table kind flags. Values are passed as
 * arrays whose first eight slots hold placeholders.
 */
package com.eg;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExternalTableTest {
	/**
	 * The same singleton is shared by all tests; each looks up its own table by name.
	 */
	private static final ExternalTableManager tables = ExternalTableManager.getInstance();

	/**
	 * Slots 0 to 7 are filled with v0 to v7, and the tail starts at index 8. None of v0 to v7
	 * appears in any expected statement.
	 */
	private static String[] row(String... tail) {
		String[] vals = new String[8 + tail.length];
		for (int i = 0; i < 8; i++) vals[i] = "v" + i;
		System.arraycopy(tail, 0, vals, 8, tail.length);
		return vals;
	}

	@Test
	public void insertStatementsForMsSqlAndOracle() {
		ExternalTable details = tables.getTableObject("btm_sql_details");
		// Traced: index 8 fills MSMT_TIME as written, and indexes 10 and 11 are quoted, with the
		// apostrophe in select 'x' doubled. Index 9 ends the row unquoted as EXTRA.
		assertEquals("INSERT INTO BTM_SQL_DETAILS WITH (ROWLOCK)  (MSMT_TIME,QUERY,TIME_TAKEN,EXTRA) values "
			+ "(convert(datetime,'2024-01-02 03:04:05',120),'select ''x''','12',7)",
			details.getInsertQuery(true, "MSMT_TIME,QUERY,TIME_TAKEN,EXTRA",
				row("convert(datetime,'2024-01-02 03:04:05',120)", "7", "select 'x'", "12"), false, false).toString());
		// In this form index 9 is not used. Index 11, a to_date call, goes in unquoted like index
		// 8, and only index 10 is quoted.
		assertEquals("INSERT INTO BTM_SQL_DETAILS (MSMT_TIME,QUERY,WHEN_SEEN) values "
			+ "(to_date('2024-01-02','YYYY-MM-DD'),'q',to_date('2024-01-03','YYYY-MM-DD'))",
			details.getInsertQuery(false, "MSMT_TIME,QUERY,WHEN_SEEN",
				row("to_date('2024-01-02','YYYY-MM-DD')", "unused", "q", "to_date('2024-01-03','YYYY-MM-DD')"), true, false).toString());
		// The trailing comma of "A,B," does not reach the statement, which gets one ? per column.
		assertEquals("INSERT INTO BTM_SQL_DETAILS WITH (ROWLOCK)  (A,B) VALUES (?,?)",
			details.getPSInsertQuery(true, "A,B,", false).toString());
	}

	@Test
	public void mergeStatementsInsertOnlyUnknownHashes() {
		ExternalTable master = tables.getTableObject("BTM_EXN_MASTER");
		String[] vals = row("'h1'", "unused", "h'1", "trace");
		// The hash at index 10 is quoted with its apostrophe doubled and becomes the match key.
		// Index 8 is inserted as given, index 11 is quoted, and index 9 is not used.
		assertEquals("merge into BTM_EXN_MASTER WITH (ROWLOCK)  as a using (select 'h''1' as [EXN_HASH]) as b "
			+ "on a.EXN_HASH = b.EXN_HASH when not matched then insert ( C1,C2,C3) values ('h1', 'h''1', 'trace') ;",
			master.getInsertQuery(true, "C1,C2,C3", vals, false, true).toString());
		// The Oracle form merges against dual and drops the ROWLOCK hint.
		assertEquals("merge into BTM_EXN_MASTER using dual on (EXN_HASH = 'h''1') when not matched then "
			+ "insert (C1,C2,C3) values('h1', 'h''1', 'trace')",
			master.getInsertQuery(false, "C1,C2,C3", vals, false, true).toString());
		// The apostrophe in the hash is doubled inside the literal.
		assertEquals("SELECT EXN_HASH from BTM_EXN_MASTER WHERE EXN_HASH = 'h''1'", master.getHashColumnSelectQuery("h'1"));
		String ps = tables.getTableObject("BTM_SQL_QUERIES").getPSInsertQuery(false, "QUERY_HASH,QUERY,", true).toString();
		// Only the start of the statement is checked.
		assertTrue(ps, ps.startsWith("merge into BTM_SQL_QUERIES using dual on (QUERY_HASH = ?) when not matched then insert (QUERY_HASH,QUERY) values(?,?"));
	}

	@Test
	public void rumRowsTakeTheSiteAndTheKnownServerUser() {
		ExternalTable rum = tables.getTableObject("RUM_DETAILS");
		// 63 slots so that index 62 exists; only indexes 25 and 62 are filled.
		String[] vals = new String[63];
		vals[25] = "shop||alice";
		vals[62] = "svc_alice";
		// SITE_NAME is appended to the column list, and the comma already ending "C1,C2," is not
		// doubled. Index 25 is cut at || to its site part.
		assertEquals("C1,C2,SITE_NAME", rum.updateUserSessionDetails("C1,C2,", vals));
		assertEquals("shop", vals[25]);
		vals[25] = "shop||alice";
		// Index 62 is now empty. The value it held in the first call is the only source of the
		// expected result, so this check relies on the call above running first.
		vals[62] = "";
		rum.updateUserSessionDetails("C1,C2", vals);
		assertEquals("svc_alice", vals[62]);
	}

	@Test
	public void tableKinds() {
		assertTrue(tables.getTableObject("RUM_RESOURCE_DETAILS").isRUMTable());
		assertTrue(tables.getTableObject("EXTERNAL_SERVICE_DETAILS").isBTMTable());
		assertFalse(tables.getTableObject("EXTERNAL_SERVICE_DETAILS").isRUMTable());
		// An unknown table name gives null rather than an exception.
		assertNull(tables.getTableObject("NO_SUCH_TABLE"));
	}
}
