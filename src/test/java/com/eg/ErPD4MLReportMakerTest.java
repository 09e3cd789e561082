/*
 * Sends reports through the mail and print paths of ErPD4MLReportMaker against local SMTP, IMAP,
 * report web and print services. setUp writes the mail, report, UI and database settings through
 * set(), which records each previous value. tearDown replays those records in reverse to restore
 * the configuration. Each mail test sends with a unique subject, then mail() polls the IMAP inbox,
 * takes the matching message apart and deletes it. The assertions then check attachment names,
 * inline image parts, zip contents and removed temporary files.
 */
package com.eg;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.*;

/**
 * Report mailing and printing against the stand-ins: stubs/mail (SMTP 2525, backup 2526, IMAP 2143),
 * stubs/reportweb (report pages and the session servlet on 127.0.0.1:19620) and stubs/printer (CUPS
 * queue egpdf writing PDF files to /tmp/eg-print).
 */
public class ErPD4MLReportMakerTest {
	/**
	 * The recipient's IMAP password is used only by mail() to read the inbox; the sender's
	 * password is stored encrypted by setUp.
	 */
	static final String HOST = "127.0.0.1", TO = "ops@eg.test", TO_PASS = "opsPass1";
	static final String REPORT = "http://127.0.0.1:19620/final/report.jsp?";
	static final String CONFIG = EgInstallInfo.getInstallDir() + "/manager/config/";
	/**
	 * TMP is the folder where the maker writes its temporary report and zip files; tests assert
	 * that these files are gone after a send.
	 */
	static final String TMP = EgInstallInfo.getInstallDir() + "//tmp//";
	/** file, section, key, value before the tests ("" when unset) */
	static ArrayList<String[]> saved = new ArrayList<String[]>();

	/**
	 * Each call opens the file anew and saves it at once, so two settings in one file are kept
	 * when written one after the other.
	 */
	static void set(String file, String section, String key, String value) {
		IniFile f = new IniFile(CONFIG + file, true);
		// The old value is recorded before the overwrite so tearDown can put it back.
		saved.add(new String[] { file, section, key, f.getValue(section, key) });
		f.setValue(section, key, value);
		f.saveFile();
	}

	/**
	 * Runs once for the class, so every test shares these settings; tests that change them must
	 * restore them themselves.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		new File(CONFIG).mkdirs();
		new File(TMP).mkdirs();
		new File(EgInstallInfo.getInstallDir() + "/manager/logs").mkdirs();
		set("eg_services.ini", "MAIL_SERVER", "MailHost", HOST);
		set("eg_services.ini", "MAIL_SERVER", "MailPort", "2525");
		set("eg_services.ini", "MAIL_SERVER", "MailProtocol", "SMTP");
		set("eg_services.ini", "MAIL_SERVER", "MailSender", "alerts@eg.test");
		set("eg_services.ini", "MAIL_SERVER", "MailUser", "alerts@eg.test");
		set("eg_services.ini", "MAIL_SERVER", "MailPasswd", EgCrypt.encrypt("alertPass1"));
		set("eg_services.ini", "MISC_ARGS", "SMTP_TIMEOUT", "3000");
		set("eg_services.ini", "BACKUP_MAIL_SERVER", "MailHost", HOST);
		set("eg_services.ini", "BACKUP_MAIL_SERVER", "MailPort", "2526");
		set("eg_db.ini", "DB_PROPERTIES", "ManagerUrl", "http://127.0.0.1:19620");
		set("eg_ui.ini", "SCHEDULE_SIZE", "pagewidth", "800");
		set("eg_ui.ini", "SCHEDULE_SIZE", "pageHeight", "1100");
		set("eg_report.ini", "MISC", "SendMailAsZipFormat", "yes");
		set("eg_report.ini", "MISC", "MaxFileSizeForMail", "1");
	}

	@AfterClass
	public static void tearDown() {
		// Walking backwards means that for a key set twice, the value from before the first set is
		// the one left in the file.
		for (int i = saved.size() - 1; i >= 0; i--) {
			String[] s = saved.get(i);
			IniFile f = new IniFile(CONFIG + s[0], true);
			// An empty saved value means the key was absent, so it is deleted rather than written
			// as empty.
			if (s[3].length() == 0)
				f.deleteValue(s[1], s[2]);
			else
				f.setValue(s[1], s[2], s[3]);
			f.saveFile();
		}
	}

	static String unique(String s) {
		// nanoTime makes each subject distinct, so mail() cannot pick up a message left from an
		// earlier test or run.
		return s + " " + System.nanoTime();
	}

	/** A report query of n parameters ("p0=value+0&..."). */
	static String query(int n) {
		StringBuilder q = new StringBuilder();
		// Each parameter is 30 characters for one-digit i and 32 for two-digit i, plus & between
		// them. query(60) is 309 + 50 × 33 = 1959 characters.
		for (int i = 0; i < n; i++)
			q.append(i == 0 ? "" : "&").append("p").append(i).append("=value+").append(i).append("+of+the+report+query");
		return q.toString();
	}

	/** The parts of the mail with this subject in ops@eg.test's box, which is then deleted: {content type, file name, Content-ID, bytes}. */
	static ArrayList<Object[]> mail(String subject) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect(HOST, 2143, TO, TO_PASS);
		try {
			// Up to 60 polls with 250 ms pauses, about 15 seconds, because delivery to the mailbox
			// happens after sendMail returns.
			for (int t = 0; t < 60; t++) {
				Folder inbox = store.getFolder("INBOX");
				// READ_WRITE is needed to set the DELETED flag below.
				inbox.open(Folder.READ_WRITE);
				for (Message m : inbox.getMessages()) {
					if (!subject.equals(m.getSubject())) continue;
					ArrayList<Object[]> parts = new ArrayList<Object[]>();
					Multipart mp = (Multipart) m.getContent();
					for (int i = 0; i < mp.getCount(); i++) {
						BodyPart p = mp.getBodyPart(i);
						String[] cid = p.getHeader("Content-ID");
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						p.getDataHandler().writeTo(b);
						parts.add(new Object[] { p.getContentType(), p.getFileName(), cid == null ? null : cid[0], b.toByteArray() });
					}
					String[] received = m.getHeader("Received");
					// The Received headers are appended as a last pseudo-part so a test can see
					// which server relayed the mail; page counts subtract it.
					parts.add(new Object[] { "Received", null, null, String.join(" ", received).getBytes() });
					m.setFlag(Flags.Flag.DELETED, true);
					// close(true) expunges the deleted message so matched mails do not pile up in
					// the inbox.
					inbox.close(true);
					return parts;
				}
				inbox.close(false);
				Thread.sleep(250);
			}
		} finally {
			store.close();
		}
		// fail throws AssertionError, so the return that follows only satisfies the compiler.
		fail("no mail '" + subject + "'");
		return null;
	}

	static ArrayList<String> zipEntries(byte[] zip) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;)
			names.add(e.getName());
		return names;
	}

	static byte[] bytes(int n, char c) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) c);
		return b;
	}

	@Test
	public void printsAPdfOnTheCupsPdfPrinter() throws Exception {
		File out = new File("/tmp/eg-print");
		// The folder must already exist; the count taken first lets the loop wait for exactly one
		// new file.
		int before = out.list().length;
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
		new ErPD4MLReportMaker(pdf.toByteArray()).printReportNewPdf();
		// Waits up to 120 × 250 ms, 30 seconds, for the queue to write the PDF.
		for (int i = 0; i < 120 && out.list().length == before; i++)
			Thread.sleep(250);
		assertEquals("no PDF came out of the egpdf queue", before + 1, out.list().length);
	}

	@Test
	public void mailsAReportUrlAsInlinePngPages() throws Exception {
		String subject = unique("report url");
		// 40 parameters make the report page long enough to span several images.
		ErPD4MLReportMaker maker = new ErPD4MLReportMaker(new Vector(Arrays.asList(REPORT + query(40))));
		assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS, maker.sendMail(TO, "", "", subject));
		ArrayList<Object[]> parts = mail(subject);
		String html = new String((byte[]) parts.get(0)[3], "UTF-8");
		// Part 0 is the HTML body and the last part is the Received pseudo-part, so the parts in
		// between are the page images.
		int pages = parts.size() - 2;
		assertTrue("40 rows of 40px fill more than one 800x1131 page: " + pages, pages >= 2);
		for (int i = 0; i < pages; i++) {
			Object[] p = parts.get(i + 1);
			// Page i is referenced in the HTML as cid:img_i and carried with Content-ID <img_i>,
			// so the image order matches the page order.
			assertTrue(html.contains("cid:img_" + i));
			assertEquals("<img_" + i + ">", p[2]);
			assertTrue((String) p[0], ((String) p[0]).startsWith("image/png"));
			BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) p[3]));
			// The width follows the pagewidth of 800 set in eg_ui.ini.
			assertEquals(800, img.getWidth());
		}
	}

	@Test
	public void longReportQueryGoesThroughTheSchedulerSession() throws Exception {
		String q = query(60);
		// This guards that query(60) is long enough (1959 characters) to take the long-query path.
		assertTrue(q.length() > 1900);
		// the stand-in gives a one-page "session expired" page unless the session posts came first
		Vector pages = new ErPD4MLReportMaker(new Vector(Arrays.asList(REPORT + q))).getUrlImage();
		assertTrue("pages: " + pages.size(), pages.size() >= 3);
		// A URL with jsessionid=none gets the one-page expired response, which checks that the
		// count above really came from the session path.
		Vector expired = new ErPD4MLReportMaker(new Vector(Arrays.asList("http://127.0.0.1:19620/final/report.jsp;jsessionid=none?a=1"))).getUrlImage();
		assertEquals(1, expired.size());
	}

	@Test
	public void mailsOneReportFileAsPdfCsvOrXlsxAndZipsALargeOne() throws Exception {
		// Each mail format name maps to the file extension expected on the attachment.
		String[][] formats = { { "PDF", ".pdf" }, { "CSV", ".csv" }, { "Excel", ".xlsx" } };
		for (String[] f : formats) {
			String subject = unique("file " + f[0]);
			ErPD4MLReportMaker maker = new ErPD4MLReportMaker(("content as " + f[0]).getBytes());
			maker.setMailFormat(f[0]);
			assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS, maker.sendMail(TO, "", "", subject, "report9"));
			Object[] file = mail(subject).get(1);
			assertEquals("report9" + f[1], file[1]);
			assertEquals("content as " + f[0], new String((byte[]) file[3]));
			// The temporary report file written under TMP must be gone once the mail has been
			// sent.
			assertFalse(new File(TMP + "report9" + f[1]).exists());
		}
		// MaxFileSizeForMail=1 (MB): exactly 1 MB goes as it is, more goes zipped
		int[] sizes = { 1024 * 1024, 1024 * 1024 + 1 };
		// 1048576 bytes equals the 1 MB limit and 1048577 is one byte past it.
		for (int size : sizes) {
			String subject = unique("large " + size);
			ErPD4MLReportMaker maker = new ErPD4MLReportMaker(bytes(size, 'x'));
			maker.setMailFormat("CSV");
			assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS, maker.sendMail(TO, "", "", subject, "big9"));
			Object[] file = mail(subject).get(1);
			if (size == 1024 * 1024) {
				assertEquals("big9.csv", file[1]);
			} else {
				assertEquals("big9.zip", file[1]);
				// The zip holds the single CSV under its own name, and the temporary zip is
				// removed.
				assertEquals(Arrays.asList("big9.csv"), zipEntries((byte[]) file[3]));
				assertFalse(new File(TMP + "big9.zip").exists());
			}
		}
	}

	@Test
	public void mailsAListOfFilesZippedWhenTheyReachTheLimit() throws Exception {
		String dir = TMP + "list9/";
		new File(dir).mkdirs();
		// below 1 MB in all: each file goes as it is, and the files stay (keepFiles)
		Files.write(new File(dir, "a.csv").toPath(), "a".getBytes());
		Files.write(new File(dir, "b.pdf").toPath(), "b".getBytes());
		String subject = unique("list small");
		// The no-argument maker carries no content; the file-list overload of sendMail supplies
		// the files.
		ErPD4MLReportMaker maker = new ErPD4MLReportMaker();
		assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS,
				maker.sendMail(TO, "", "", subject, dir, new ArrayList(Arrays.asList("a.csv", "b.pdf")), true));
		ArrayList<Object[]> parts = mail(subject);
		// Part 0 is the body, so the attachments follow from index 1 in the order given.
		assertEquals("a.csv", parts.get(1)[1]);
		assertEquals("b.pdf", parts.get(2)[1]);
		assertTrue(new File(dir, "a.csv").exists());
		// exactly 1 MB in all: one zip of both, and the files and the zip are removed afterwards
		Files.write(new File(dir, "b.pdf").toPath(), bytes(1024 * 1024 - 1, 'b'));
		subject = unique("list large");
		assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS,
				maker.sendMail(TO, "", "", subject, dir, new ArrayList(Arrays.asList("a.csv", "b.pdf"))));
		Object[] zip = mail(subject).get(1);
		// The combined zip is not named after either file; its name starts with ScheduleMail.
		assertTrue((String) zip[1], ((String) zip[1]).startsWith("ScheduleMail") && ((String) zip[1]).endsWith(".zip"));
		assertEquals(Arrays.asList("a.csv", "b.pdf"), zipEntries((byte[]) zip[3]));
		// Without keepFiles, both files and the zip are deleted, which leaves list9 empty.
		assertEquals(0, new File(dir).list().length);
	}

	@Test
	public void returnCodesAndTheBackupServer() throws Exception {
		// This test edits eg_services.ini directly; the finally block restores what it changed so
		// later tests still reach the primary server.
		IniFile services = new IniFile(CONFIG + "eg_services.ini", true);
		ErPD4MLReportMaker maker = new ErPD4MLReportMaker("csv".getBytes());
		maker.setMailFormat("CSV");
		try {
			// nothing listens on 2599: the mail goes through the backup server
			services.setValue("MAIL_SERVER", "MailPort", "2599");
			services.saveFile();
			String subject = unique("backup");
			assertEquals(ErPD4MLReportMaker.MAIL_SEND_SUCCESS, maker.sendMail(TO, "", "", subject, "backup9"));
			ArrayList<Object[]> parts = mail(subject);
			// The last pseudo-part holds the Received headers, which must name backup.eg.test to
			// show that the backup server relayed the mail.
			assertTrue(new String((byte[]) parts.get(parts.size() - 1)[3]).contains("backup.eg.test"));
			// and with no backup server either the send fails
			services.deleteValue("BACKUP_MAIL_SERVER", "MailHost");
			services.saveFile();
			// With the backup host removed and the primary unreachable, the send reports
			// MAIL_SEND_FAILED.
			assertEquals(ErPD4MLReportMaker.MAIL_SEND_FAILED, maker.sendMail(TO, "", "", unique("failed"), "failed9"));
			services.deleteValue("MAIL_SERVER", "MailHost");
			services.saveFile();
			// Once MailHost itself is deleted, the code is MAILHOST_NOT_CONFIG for file mails and,
			// in the next call, for URL mails alike.
			assertEquals(ErPD4MLReportMaker.MAILHOST_NOT_CONFIG, maker.sendMail(TO, "", "", unique("no host"), "nohost9"));
			assertEquals(ErPD4MLReportMaker.MAILHOST_NOT_CONFIG,
					new ErPD4MLReportMaker(new Vector(Arrays.asList(REPORT + "a=1"))).sendMail(TO, "", "", unique("no host")));
			assertEquals("Mail host not Configured", ErPD4MLReportMaker.getErrorDescription(ErPD4MLReportMaker.MAILHOST_NOT_CONFIG));
			// Code 4 has no description, so null comes back.
			assertNull(ErPD4MLReportMaker.getErrorDescription(4));
		} finally {
			// The ports and hosts are put back even when an assertion above fails.
			services.setValue("MAIL_SERVER", "MailHost", HOST);
			services.setValue("MAIL_SERVER", "MailPort", "2525");
			services.setValue("BACKUP_MAIL_SERVER", "MailHost", HOST);
			services.saveFile();
		}
	}

	@Test
	public void zipAndEncodeHelpers() throws Exception {
		String dir = TMP + "zip9/";
		new File(dir).mkdirs();
		Files.write(new File(dir, "one.txt").toPath(), "one".getBytes());
		Files.write(new File(dir, "two.txt").toPath(), "two".getBytes());
		ErPD4MLReportMaker maker = new ErPD4MLReportMaker();
		// a folder is not zipped; a list skips what is not a file
		maker.zipSingleFile(dir, dir + "dir.zip");
		// A folder passed as the source yields no zip file.
		assertFalse(new File(dir + "dir.zip").exists());
		// missing.txt does not exist and is skipped; the other two files keep their order in the
		// zip.
		maker.zipSingleFile(new ArrayList(Arrays.asList("one.txt", "missing.txt", "two.txt")), dir + "both.zip", dir);
		assertEquals(Arrays.asList("one.txt", "two.txt"), zipEntries(Files.readAllBytes(new File(dir + "both.zip").toPath())));
		// the Base64 content, and the file deleted when asked
		assertEquals("b25l", maker.getEncodedFileContentBytes(dir + "one.txt", false));
		// "b25l" and "dHdv" are the Base64 of "one" and "two". Passing true deletes the file after
		// it is read, and false keeps it.
		assertEquals("dHdv", maker.getEncodedFileContentBytes(dir + "two.txt", true));
		assertTrue(new File(dir + "one.txt").exists());
		assertFalse(new File(dir + "two.txt").exists());
		// Once two.txt is gone, the result is an empty string rather than an exception.
		assertEquals("", maker.getEncodedFileContentBytes(dir + "two.txt", false));
	}
}
