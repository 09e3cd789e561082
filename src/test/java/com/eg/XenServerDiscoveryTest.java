/*
 * Checks XenServer pool discovery in three ways. A direct pool query should split hosts into a
 * virtual-server map and a desktop-server map. A rejected login or an unreachable port should give
 * an empty result and no connection. The background XenServerDiscovery thread should nest each
 * host map under the pool address. When a later run no longer sees a host, it should record that
 * host in the agent's auto-delete ini file. The background test's two runs share the static
 * xenDiscoveryInfoHash, so they must run in the order written.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** XenServer pool discovery against stubs/xenapi (127.0.0.1:18081 the pool, :18082 the pool without xen-c). */
public class XenServerDiscoveryTest {

	/**
	 * Builds a Hashtable from alternating key and value arguments, so expected nested maps can be
	 * written inline. An odd-length argument list throws ArrayIndexOutOfBoundsException when it
	 * reads the missing value.
	 */
	private static Hashtable map(Object... kv) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
		return h;
	}

	@Test
	public void poolServersAreSplitIntoVirtualAndDesktopHosts() {
		// The constructor gets the password in EgCrypt-encrypted form. The background test below
		// puts the same password into xenDiscoveryInfoHash as plain text.
		Hashtable servers = new CitrixXenServerPoolDiscovery("127.0.0.1", 18081, false, "root", EgCrypt.encrypt("xenpass")).getXenPoolServers();
		// xen-a runs server OSes, xen-c runs no VMs, xen-b only desktops (a VM without metrics counts for neither)
		assertEquals(map("xen-a", "10.10.0.11", "xen-c", "10.10.0.13"), servers.get("Xen_virtual_server"));
		assertEquals(map("xen-b", "10.10.0.12"), servers.get("Xen_desktop_server"));
	}

	@Test
	public void wrongPasswordOrNoHostGivesNoServersAndNoConnection() {
		for (CitrixXenServerPoolDiscovery pool : new CitrixXenServerPoolDiscovery[] {
				new CitrixXenServerPoolDiscovery("127.0.0.1", 18081, false, "root", EgCrypt.encrypt("wrong")),
				new CitrixXenServerPoolDiscovery("127.0.0.1", 1, false, "root", EgCrypt.encrypt("xenpass")) }) {
			// Both failures, the wrong password and port 1 where nothing is expected to listen,
			// must give an empty Hashtable rather than null.
			assertEquals(new Hashtable(), pool.getXenPoolServers());
			assertFalse(pool.isConnected());
		}
	}

	@Test
	public void backgroundDiscoveryKeysHostsByPoolAndRecordsRemovedHosts() throws Exception {
		// The file is deleted first so the contains checks at the end see only what this test's
		// runs wrote.
		File removed = new File(EgInstallInfo.getInstallDir() + "/agent/logs/eg_agentAutoDelete.ini");
		removed.getParentFile().mkdirs();
		removed.delete();
		// Each new XenServerDiscovery reads this static hash. The list holds address, port, user,
		// plain password and a Boolean. Putting "pool" again below switches the same pool to the
		// other port.
		XenServerDiscovery.xenDiscoveryInfoHash.put("pool", new ArrayList(Arrays.asList("127.0.0.1", "18081", "root", "xenpass", Boolean.FALSE)));
		XenServerDiscovery discovery = new XenServerDiscovery();
		// join waits for the discovery thread to end, so getAllServersDetails reads the result of
		// a finished run.
		discovery.join();
		Hashtable all = discovery.getAllServersDetails();
		// Each server type maps the pool address to that pool's map of host name to IP.
		assertEquals(map("127.0.0.1", map("xen-a", "10.10.0.11", "xen-c", "10.10.0.13")), all.get("Xen_virtual_server"));
		assertEquals(map("127.0.0.1", map("xen-b", "10.10.0.12")), all.get("Xen_desktop_server"));

		// the same pool later without xen-c: xen-c is written as removed
		XenServerDiscovery.xenDiscoveryInfoHash.put("pool", new ArrayList(Arrays.asList("127.0.0.1", "18082", "root", "xenpass", Boolean.FALSE)));
		// This run no longer sees xen-c, so it writes type, IP, name, NULL and no for that host.
		// xen-a and xen-b are still present and must not appear in the file.
		new XenServerDiscovery().join();
		String ini = new String(Files.readAllBytes(removed.toPath()));
		assertTrue(ini, ini.contains("Xen_virtual_server,10.10.0.13,xen-c,NULL,no"));
		assertTrue(ini, !ini.contains("xen-a") && !ini.contains("xen-b"));
	}
}
