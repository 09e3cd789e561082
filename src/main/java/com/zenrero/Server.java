package com.zenrero;

import com.eg.EgInstallInfo;

/** Component name helpers. */
public class Server {

	/**
	 * "host:port" (or "host:port:extra") gives "host"; an IPv6 name written
	 * <ipV6Identifier><address><ipV6Sep><port> gives the address; with isIpv6 true a plain
	 * "address:port" is cut at its last ':'.
	 */
	public static String getServerNameWithoutPort(String name, boolean isIpv6) {
		if (name == null) return null;
		if (name.startsWith(EgInstallInfo.ipV6Identifier)) {
			String address = name.substring(EgInstallInfo.ipV6Identifier.length());
			int sep = address.indexOf(EgInstallInfo.ipV6Sep);
			return sep >= 0 ? address.substring(0, sep) : address;
		}
		// With isIpv6 the last ':' is taken, so "fe80::1:8080" gives "fe80::1"; otherwise the
		// first, so "host:port:extra" gives "host".
		int index = isIpv6 ? name.lastIndexOf(':') : name.indexOf(':');
		return index >= 0 ? name.substring(0, index) : name;
	}
}
