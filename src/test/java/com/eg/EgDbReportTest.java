/*
 * Tests EgDbReport.main, driven either by answers typed on standard input or by a 12-argument
 * command line, by checking the connection URL and rows it prints. run swaps in standard input
 * built from the answers, captures standard output, discards standard error and restores all three
 * in a finally block. The first answer picks the database kind, and the answers that follow differ
 * by kind. Kinds 3, 5 and 6 reach live servers and print rows. Kinds 1, 2, 4 and 8 target port 1,
 * so only the URL and the connection error are checked.
 */
package com.eg;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** EgDbReport against the MariaDB and PostgreSQL stand-ins (stubs/mariadb, stubs/postgresql). */
public class EgDbReportTest {

	/**
	 * Each row is expected as " id component priority" on its own line.
	 */
	static final String QUERY = "select id, component, priority from eg_alarms order by id";

	/** Runs main with the given arguments and answers on standard input; returns what it printed. */
	static String run(String[] args, String... answers) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// The final newline lets the last answer be read as a complete line.
			System.setIn(new ByteArrayInputStream((String.join("\n", answers) + "\n").getBytes()));
			System.setOut(new PrintStream(buf, true));
			// Standard error is discarded, so the assertions see only standard output.
			System.setErr(new PrintStream(new ByteArrayOutputStream()));
			EgDbReport.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void printsRowsOfTypedQueryFromMariaDbAndPostgres() throws Exception {
		// Answers are kind, host, port, database, user, password and query; the query's trailing
		// ";" is still accepted.
		String maria = run(new String[0], "5", "127.0.0.1", "3306", "egtest", "eguser", "egpass", QUERY + ";");
		assertTrue(maria, maria.contains("Connection URL :jdbc:mysql://127.0.0.1:3306/egtest?serverTimezone=UTC"));
		assertTrue(maria, maria.contains("\n 1 web01:80 Critical\n 2 db01:3306 Minor\n 3 app01:8080 Major\n"));

		// Kind 3 builds the same URL as kind 5, with useSSL=false added.
		String mysql = run(new String[0], "3", "127.0.0.1", "3306", "egtest", "eguser", "egpass", QUERY);
		assertTrue(mysql, mysql.contains("?useSSL=false&serverTimezone=UTC") && mysql.contains("\n 3 app01:8080 Major\n"));

		// Kind 6 asks one more question after the password, answered "n" here.
		String pg = run(new String[0], "6", "127.0.0.1", "5432", "egtest", "eguser", "egpass", "n", QUERY);
		assertTrue(pg, pg.contains("Connection URL :jdbc:postgresql://127.0.0.1:5432/egtest"));
		assertTrue(pg, pg.contains("\n 1 web01:80 Critical\n 2 db01:5432 Minor\n 3 app01:8080 Major\n"));
	}

	@Test
	public void reportsWrongPasswordAndDecryptsStoredPassword() throws Exception {
		// With a rejected password, a connection error is printed and no rows.
		String typed = run(new String[0], "6", "127.0.0.1", "5432", "egtest", "eguser", "wrong", "n", QUERY);
		assertTrue(typed, typed.contains("Error while creating Connection"));
		assertFalse(typed, typed.contains("web01"));

		// 12-argument form: the password argument is stored encrypted, the query follows the domain
		String[] args = {"6", "127.0.0.1", "5432", "egtest", "", "eguser", EgCrypt.encrypt("egpass"), "none", QUERY, "", "", ""};
		// Needs no answers: every value comes from args, with args[6] holding the encrypted
		// password.
		String ok = run(args);
		assertTrue(ok, ok.contains("Connection URL :jdbc:postgresql://127.0.0.1:5432/egtest"));
		assertTrue(ok, ok.contains("\n 1 web01:80 Critical\n 2 db01:5432 Minor\n 3 app01:8080 Major\n"));
		// The same array is reused, with only the password changed.
		args[6] = EgCrypt.encrypt("wrong");
		assertTrue(run(args).contains("Error while creating Connection"));
	}

	@Test
	public void buildsUrlsForKindsWithoutServerHere() throws Exception {
		// Kind 2 places the fifth answer after the port, as the service name.
		String ora = run(new String[0], "2", "127.0.0.1", "1", "none", "ORCLPDB", "u", "p", QUERY);
		assertTrue(ora, ora.contains("Connection URL :jdbc:oracle:thin:@//127.0.0.1:1/ORCLPDB"));
		// For kind 1, the fifth answer "maybe" becomes ssl=request in the URL, and one more answer
		// follows the password.
		String mssql = run(new String[0], "1", "127.0.0.1", "1", "egdb", "maybe", "u", "p", "none", QUERY);
		assertTrue(mssql, mssql.contains("Connection URL :jdbc:jtds:sqlserver://127.0.0.1:1/egdb;ssl=request"));
		// For kind 8, "yes" after the password adds sslConnection=true.
		String db2 = run(new String[0], "8", "127.0.0.1", "1", "egdb", "u", "p", "yes", QUERY);
		assertTrue(db2, db2.contains("Connection URL :jdbc:db2://127.0.0.1:1/egdb:sslConnection=true;"));
		// Nothing listens on port 1, so each of these fails after printing its URL.
		for (String out : new String[] {ora, mssql, db2})
			assertTrue(out, out.contains("Error while creating Connection"));
		// jConnect is not served: the Sybase driver cannot be loaded
		String syb = run(new String[0], "4", "127.0.0.1", "1", "egdb", "u", "p", QUERY, "no", "", "yes");
		// Kind 4 takes the query before its last three answers and prints the charset before it
		// fails.
		assertTrue(syb, syb.contains("Charset name is:iso_1") && syb.contains("error in Connection"));
	}
}
