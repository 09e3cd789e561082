/*
 * Tests the ESX report queries of OracleEsxVMDAO against rows seeded once in database(). The
 * queries covered are guest lists, per-host min/avg/max, cluster count/min/max, datastore usage in
 * GB and powered-on counts per VM. Time-of-day and weekday filters, a trend-table read and the
 * small SQL fragment builders are tested too. eg_dbase.ini maps each measure name to its column,
 * and the aggregate tests read the one-day window FROM to TO. One test creates its own trend
 * table.
 */
package zenrero.reporter;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The VM report queries of OracleEsxVMDAO on two ESX hosts and their VMs (the PostgreSQL stand-in with orafce). */
public class OracleEsxVMDAOTest {
	/**
	 * Dates are day-month-year like the DD-MM-YYYY inserts, so the window is all of 1 May 2024.
	 * esx1's value 90 at 02-05 01:00 lies after TO.
	 */
	static final String FROM = "01-05-2024 00:00:00", TO = "02-05-2024 00:00:00";

	@BeforeClass
	public static void database() throws Exception {
		ReportDb.configure();
		// Each entry maps a report measure name to the column that holds it, here CPU_utilization
		// to CPU_UTIL.
		ReportDb.ini("eg_dbase.ini", "EsxServerTest", "CPU_utilization", "CPU_UTIL");
		ReportDb.ini("eg_dbase.ini", "EsxDiskUsageTest", "Capacity", "CAPACITY");
		ReportDb.ini("eg_dbase.ini", "EsxGuestTest", "Powered_on", "POWERED_ON");
		// Capacity is named for GB conversion, which is why datastore values 1024 and 512 are
		// expected back as 1 and 0.5.
		ReportDb.ini("eg_report.ini", "VIRTUAL_CLUSTER", "GBconvertMeasures", "Capacity");
		ReportDb.ini("eg_tests.ini", "TREND", "DisabledTests", "EsxServerTest");
		// The expected guest list shows how these names are cut: +vm1:Total gives vm1 and a_on_vm2
		// gives vm2. vmware-vmkauthd, vm4 on esx3 and vm5 (empty third column) are left out.
		ReportDb.sql("INSERT INTO metatest VALUES ('VMware_vSphere_ESX','esx1','site','EsxGuestTest','+vm1:Total'), ('VMware_vSphere_ESX','esx1','site','EsxGuestTest','a_on_vm2'),"
						+ " ('VMware_vSphere_ESX','esx2','site','EsxGuestTest','vm3'), ('VMware_vSphere_ESX','esx2','site','EsxGuestTest','vmware-vmkauthd'),"
						+ " ('VMware_vSphere_ESX','esx3','site','EsxGuestTest','vm4'), ('VMware_vSphere_ESX','esx1','','EsxGuestTest','vm5')",
				"INSERT INTO EsxServerTest VALUES ('esx1','443','cpu',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),10),"
						+ " ('esx1','443','cpu',TO_DATE('01-05-2024 22:00:00','DD-MM-YYYY HH24:MI:SS'),30), ('esx1','443','cpu',TO_DATE('02-05-2024 01:00:00','DD-MM-YYYY HH24:MI:SS'),90),"
						+ " ('esx1','443','cpu',TO_DATE('01-05-2024 11:00:00','DD-MM-YYYY HH24:MI:SS'),-5), ('esx2','443','cpu',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),55.555),"
						+ " ('esx3','443','cpu',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),70)",
				"INSERT INTO EsxDiskUsageTest VALUES ('esx1','443','/vmfs/volumes/ds1',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),1024),"
						+ " ('esx1','443','/vmfs/volumes/ds1',TO_DATE('01-05-2024 11:00:00','DD-MM-YYYY HH24:MI:SS'),3072), ('esx1','443','nfs1',TO_DATE('01-05-2024 11:00:00','DD-MM-YYYY HH24:MI:SS'),2048),"
						+ " ('esx2','443','/vmfs/volumes/ds2',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),512)",
				"INSERT INTO EsxGuestTest VALUES ('esx1','443','a_on_vm1',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),1),"
						+ " ('esx1','443','a_on_vm1',TO_DATE('01-05-2024 11:00:00','DD-MM-YYYY HH24:MI:SS'),0), ('esx2','443','b_on_vm1',TO_DATE('01-05-2024 12:00:00','DD-MM-YYYY HH24:MI:SS'),1),"
						+ " ('esx2','443','vm3',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),1), ('esx3','443','vm4',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),1)");
	}

	@Test
	public void guestListOfTheHosts() {
		ArrayList guests = new OracleEsxVMDAO().buildVMGuest("EsxGuestTest", "VMware_vSphere_ESX", "'esx1','esx2'", "", true);
		guests.sort(null);
		assertEquals(Arrays.asList("vm1", "vm2", "vm3"), guests);
	}

	@Test
	public void minAvgMaxPerHost() {
		HashMap m = new OracleEsxVMDAO().buildDataFromEsxDAO("'esx1', 'esx2'", "EsxServerTest", "CPU_utilization", "No", "No", FROM, TO,
				"00:00:00", "23:59:59", "Min,Avg,Max", "");
		assertEquals(2, m.size());
		// esx1 gives 10, 20, 30. The -5 row at 11:00 is kept out of all three, and 90 lies after
		// TO.
		assertEquals(Arrays.asList(10f, 20f, 30f), m.get("esx1:443"));
		// esx2's single value 55.555 comes back rounded to two places.
		assertEquals(Arrays.asList(55.56f, 55.56f, 55.56f), m.get("esx2:443"));
	}

	@Test
	public void hostCountMinMaxOverAHostList() {
		String[] r = new OracleEsxVMDAO().getClusterCountMinMax("'esx1','esx2'", "EsxServerTest", "CPU_utilization", FROM, TO, "No", "No", "00:00:00", "23:59:59", "info");
		// The first element is expected to be "1". The minimum 10 is esx1's and the maximum is
		// esx2's 55.555, unrounded here, unlike the per-host map.
		assertEquals("1", r[0]);
		assertEquals(10, Double.parseDouble(r[1]), 0);
		assertEquals(55.555, Double.parseDouble(r[2]), 0);
	}

	@Test
	public void datastoreUsageInGB() {
		HashMap m = new OracleEsxVMDAO().buildEsxDataStoreDAO("'esx1','esx2'", "EsxDiskUsageTest", "Capacity", "No", "No", FROM, TO,
				"00:00:00", "23:59:59", "Min,Avg,Max", "vmfs", "");
		assertEquals(2, m.size());
		// Only the /vmfs/volumes/ paths are expected under the vmfs argument. For esx1, 1024 and
		// 3072 divided by 1024 give min 1, avg 2, max 3, an average nfs1's 2048 would not change
		// but its own key would add a third entry.
		assertEquals(Arrays.asList(1f, 2f, 3f), m.get("esx1:443|/vmfs/volumes/ds1"));
		assertEquals(Arrays.asList(0.5f, 0.5f, 0.5f), m.get("esx2:443|/vmfs/volumes/ds2"));
	}

	@Test
	public void poweredOnCountPerVm() {
		// Hosts are passed as a plain comma list here, not as quoted SQL strings.
		HashMap m = new OracleEsxVMDAO().getPoweredOnCount("esx1,esx2", "EsxGuestTest", "Powered_on", "No", "No", FROM, TO,
				"00:00:00", "23:59:59", "", "No", "*");
		assertEquals(2, m.size());
		// a_on_vm1 on esx1 and b_on_vm1 on esx2 are both expected to report under the key +vm1,
		// with 2. vm4 is left out because esx3 is not in the host list.
		assertEquals(2.0, Double.parseDouble((String) m.get("+vm1")), 0);
		assertEquals(1.0, Double.parseDouble((String) m.get("vm3")), 0);
	}

	@Test
	public void timeOfDayAndWeekdayFiltersAndTrendTables() {
		OracleEsxVMDAO dao = new OracleEsxVMDAO();
		// Between 09:00:00 and 12:00:00 only esx1's 10:00 value 10 counts, since the 11:00 row is
		// the -5 kept out as before. So min, avg and max are all 10, and 22:00's 30 is cut.
		assertEquals(Arrays.asList(10f, 10f, 10f),
				dao.buildDataFromEsxDAO("'esx1'", "EsxServerTest", "CPU_utilization", "Yes", "No", FROM, TO, "09:00:00", "12:00:00", "Min,Avg,Max", "").get("esx1:443"));
		// 1 May 2024 is a Wednesday, so excluding Tuesday and Wednesday leaves no esx1 rows.
		assertTrue(dao.buildDataFromEsxDAO("'esx1'", "EsxServerTest", "CPU_utilization", "No", "Tuesday,Wednesday", FROM, TO, "00:00:00", "23:59:59", "Min,Avg,Max", "").isEmpty());
		// With only Saturday and Sunday excluded the Wednesday rows stay. Even with TO given as
		// -1, one host key comes back.
		assertEquals(1, dao.buildDataFromEsxDAO("'esx1'", "EsxServerTest", "CPU_utilization", "No", "Saturday,Sunday", FROM, "-1", "00:00:00", "23:59:59", "Max", "").size());
		// no EsxDiskUsageTest_trend table: the error is caught and nothing comes back
		assertTrue(dao.buildEsxDataStoreDAO("'esx1'", "EsxDiskUsageTest", "Capacity", "Yes", "No", FROM, TO, "00:00:00", "23:59:59", "Min,Avg,Max", null, "").isEmpty());
	}

	@Test
	public void vmStatisticsFromTheTrendTable() throws Exception {
		try (Connection c = DriverManager.getConnection(ReportDb.URL, ReportDb.USER, ReportDb.PASSWORD); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS EsxGuestTest_trend");
			// Dropping and recreating the table lets reruns start from exactly two rows. Only a
			// POWERED_ON_MIN column is created, and the expected Min 0 and Max 1 are the smallest
			// and largest of its two values.
			s.execute("CREATE TABLE EsxGuestTest_trend (TRGT_HOST VARCHAR2(128), PORT_NO VARCHAR2(16), INFO VARCHAR2(512), MSMT_TIME DATE, PERIOD VARCHAR2(4), POWERED_ON_MIN NUMERIC)");
			s.execute("INSERT INTO EsxGuestTest_trend VALUES ('esx1','443','a_on_vm1',TO_DATE('01-05-2024 10:00:00','DD-MM-YYYY HH24:MI:SS'),'HS',1),"
					+ " ('esx1','443','a_on_vm1',TO_DATE('01-05-2024 11:00:00','DD-MM-YYYY HH24:MI:SS'),'HS',0)");
		}
		HashMap m = new OracleEsxVMDAO().buildDataForVCVM("'a_on_vm1'", "'esx1'", "EsxGuestTest", "Powered_on", FROM, TO, "Min,Max", "No", "Yes",
				"00:00:00", "23:59:59", "");
		assertEquals(Arrays.asList(0f, 1f), m.get("a_on_vm1"));
	}

	@Test
	public void sqlFragments() {
		OracleEsxVMDAO dao = new OracleEsxVMDAO();
		// The full day 00:00:00 to 23:59:59 adds no condition, and an end of 23:59:59 adds only
		// the lower bound.
		assertEquals("", dao.getTimeFrame("00:00:00", "23:59:59"));
		assertEquals(" AND (TO_CHAR(MSMT_TIME,'HH24:MI:SS')) >= '08:00:00'", dao.getTimeFrame("08:00:00", "23:59:59"));
		assertEquals("", dao.getExcudeWeekEnd("No"));
		// Each omitted name gets a + prefix inside a NOT IN list, and an empty string adds
		// nothing.
		assertEquals(" And Info Not in ('+ds1','+ds2') ", dao.setOmittedValues("ds1,ds2"));
		assertEquals("", dao.setOmittedValues(""));
		// --All-- gives an IN list of every host. A chosen host:port gives equality on its host
		// part. A null choice with one host gives equality on that host.
		assertEquals(" AND trgt_host IN ('esx1','esx2')", dao.getTrgtHostCondition("esx1,esx2", "--All--"));
		assertEquals(" AND trgt_host = 'esx2'", dao.getTrgtHostCondition("esx1,esx2", "esx2:443"));
		assertEquals(" AND trgt_host = 'esx1'", dao.getTrgtHostCondition("esx1", null));
	}
}
