package com.eg;

import static org.junit.Assert.*;

import org.junit.Test;
import org.xbill.DNS.ResolverConfig;

/** Name and PTR lookups against this machine: /etc/hosts and the dnsmasq stand-in on 127.0.0.1:10053. */
public class IPV6HelperTest {

	@Test
	public void resolvesNamesAndPtrRecords() {
		assertEquals("127.0.0.1", IPV6Helper.getValidIPForHostName("localhost"));
		// dns.server points the DNS library's resolver at port 10053, and refresh makes
		// ResolverConfig read it again. The finally block clears both so later lookups use the
		// system's servers.
		System.setProperty("dns.server", "127.0.0.1:10053");
		ResolverConfig.refresh();
		try {
			assertEquals("stubhost.example.test", IPV6Helper.getHostnameForIPV6("2001:db8::10"));
			assertEquals("stubhost.example.test", IPV6Helper.getHostnameForIPV6("192.0.2.10"));
			assertEquals("no PTR record: the address itself", "2001:db8::99", IPV6Helper.getHostnameForIPV6("2001:db8::99"));
		} finally {
			System.clearProperty("dns.server");
			ResolverConfig.refresh();
		}
	}

	@Test
	public void addressForms() {
		assertTrue(IPV6Helper.validateIPV4("192.0.2.10"));
		assertFalse(IPV6Helper.validateIPV4("192.0.2.300"));
		assertTrue(IPV6Helper.validateIPV6("2001:db8::10"));
		assertEquals("[2001:db8::10]", IPV6Helper.getValidIPAddress("2001:db8::10"));
		// The host fe80::1 is put in brackets, and the trailing :8080 is kept as the port.
		assertEquals("http://[fe80::1]:8080", IPV6Helper.getIPv6FormatURL("http://fe80::1:8080"));
	}
}
