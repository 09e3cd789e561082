/*
 * Tests three virtualization discovery clients against local endpoints and compares their
 * Hashtable results with expected maps built by map. On a wrong password or an unreachable server,
 * each client returns null or false instead of throwing. The time-limit case writes a setting into
 * the shared eg_services.ini and removes it again in finally, so later tests read the file without
 * it.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** vCenter (stubs/vcenter, :18444), vCloud Director (stubs/vcloud, :18443) and Oracle VM Manager (stubs/ovm, :17002) discovery. */
public class VirtualisationDiscoveryTest {

	/**
	 * Builds a Hashtable from alternating keys and values; nested calls give nested maps, and
	 * Hashtable.equals ignores entry order.
	 */
	private static Hashtable map(Object... kv) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
		return h;
	}

	@Test
	public void vCenterHostSystemsReachTheCaller() {
		assertEquals(map("esx-01.lab.local", "10.20.0.21", "esx-02.lab.local", "10.20.0.22", "esx-03.lab.local", "10.20.0.23"),
				new eGVCDiscovery().getHSInfo("http://127.0.0.1:18444/sdk", "administrator@vsphere.local", "vcpass"));
		assertNull(new eGVCDiscovery().getHSInfo("http://127.0.0.1:18444/sdk", "administrator@vsphere.local", "wrong"));
	}

	@Test
	public void vCenterDiscoveryIsCutOffAtTheConfiguredTimeLimit() throws Exception {
		String ini = EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini";
		new File(ini).getParentFile().mkdirs();
		IniFile settings = new IniFile(ini, true);
		// The assertion below expects the whole call to finish within five seconds against a port
		// that never replies.
		settings.setValue("DISCOVERY_SETTINGS", "VCDiscoveryTimeout", "600");
		settings.saveFile();
		// This ephemeral loopback port, with backlog 1, is never read from or written to, so the
		// client waits for a reply that never comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			long start = System.currentTimeMillis();
			assertNull(new eGVCDiscovery().getHSInfo("http://127.0.0.1:" + silent.getLocalPort() + "/sdk", "administrator@vsphere.local", "vcpass"));
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			// Removed in finally, so the setting is gone even when an assertion fails.
			settings = new IniFile(ini, true);
			settings.deleteValue("DISCOVERY_SETTINGS", "VCDiscoveryTimeout");
			settings.saveFile();
		}
	}

	@Test
	public void vCloudHostsAreMappedToTheirVCenterAndSplitByGuestOs() {
		// The last argument is passed as the string false; the unreachable case below passes no.
		EgvCloudDiscovery vcd = new EgvCloudDiscovery("127.0.0.1:18443", "administrator", "vcdpass", "false");
		// getConnection must succeed before the detail queries below are made.
		assertTrue(vcd.getConnection());
		// a host with any server VM is an ESX server host; IP hosts get their DNS name; UNRESOLVED VMs are filtered out
		assertEquals(map("10.30.0.5#~#vcenter-01", map("VmEsx_i_server", Arrays.asList("127.0.0.1#~#localhost"),
						"VmVdi_i_server", Arrays.asList("esx-12.lab.local#~#esx-12.lab.local")),
				"10.30.0.6#~#vcenter-02", map("VmEsx_i_server", Arrays.asList("esx-21.lab.local#~#esx-21.lab.local"),
						"VmVdi_i_server", Arrays.asList("esx-22.lab.local#~#esx-22.lab.local"))),
				vcd.getAllVSphereHostAndVCDetails());
		// Fetched before disconnect; the result holds one map from addresses to vApp names and one
		// from each vApp to its VMs and their comma-joined addresses.
		Hashtable vApps = vcd.getvAppVmDetails();
		vcd.disconnect();
		assertEquals(map("10.40.0.10", "web-app", "10.40.0.20", "test-app"), vApps.get("vCloudvAppDetails"));
		// A VM with no address maps to an empty string, and db-app has no entry in the
		// address-to-vApp map.
		assertEquals(map("web-app", map("web01 (w1)", "192.168.100.11", "web02 (w2)", "192.168.100.12,172.16.0.12"),
				"db-app", map("db01 (d1)", "192.168.100.21"), "test-app", map("test01 (t1)", "")), vApps.get("vCloudVMDetails"));
	}

	@Test
	public void vCloudLoginFailureIsReported() {
		assertFalse(new EgvCloudDiscovery("127.0.0.1:18443", "administrator", "wrong", "false").getConnection());
		EgvCloudDiscovery unreachable = new EgvCloudDiscovery("127.0.0.1:1", "administrator", "vcdpass", "no");
		assertFalse(unreachable.getConnection());
		// After a failed connection the host query returns null rather than throwing.
		assertNull(unreachable.getAllVSphereHostAndVCDetails());
	}

	@Test
	public void oracleVmReportsServersThatAreNotStopped() {
		OracleVMDiscovery ovm = new OracleVMDiscovery();
		// The password is passed already encrypted with EgCrypt, and the port and flag as strings;
		// the result maps server name to address, three servers in all.
		assertEquals(map("ovs-01", "10.50.0.31", "ovs-02", "10.50.0.32", "ovs-04", "10.50.0.34"),
				ovm.getConnection("127.0.0.1", "admin", EgCrypt.encrypt("ovmpass"), "17002", "false"));
		// A wrong password yields null.
		assertNull(ovm.getConnection("127.0.0.1", "admin", EgCrypt.encrypt("wrong"), "17002", "false"));
	}
}
