/*
 * Walks one SNMP subtree of a remote agent and turns each returned variable into a text line. The
 * constructor parses the command-line style arguments into fields, and getSubTree then uses them
 * to open a one-shot session with the v1, v2c and v3 processing models. It builds a community or
 * user target from the version, pages through the subtree with TreeUtils, and keeps only bindings
 * under the requested OID. authProtocol and privacyProtocol map protocol names to the library's
 * protocol OIDs for v3 users.
 */
package com.eg;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.*;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * Walks one subtree of an SNMP agent. The arguments come in the command-line style that
 * EgSnmpDiscovery builds: -p port, -c community, -v 1|2|3, -u user, -a authProto, -A authPass,
 * -x privProto, -X privPass, -n context, -o and -w n (taken and ignored), and, in that order,
 * the host, the OID and the transport (udp or tcp). getSubTree returns one line
 * ".OID=value" per variable under the OID, strings in double quotes.
 */
public class snmpgetsubtree {
	private String port = "161", community = "", version = "1", user, authProto, authPass,
			privProto, privPass, context = "", host, oid, transport = "udp";
	private int timeoutSeconds, retries;

	static {
		// Runs once per class load and adds to the shared SecurityProtocols instance that
		// getSubTree hands to its USM.
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addPrivacyProtocol(new Priv3DES());
	}

	public snmpgetsubtree(String[] args, int timeoutSeconds, int retries) {
		// A timeout of zero or less becomes one second and negative retries become zero, so (args,
		// 0, -2) gives 1 s and 0 retries.
		this.timeoutSeconds = Math.max(1, timeoutSeconds);
		this.retries = Math.max(0, retries);
		List<String> positional = new ArrayList<String>();
		for (int i = 0; args != null && i < args.length; i++) {
			String a = args[i];
			String next = i + 1 < args.length ? args[i + 1] : null;
			// "-o" takes no value, so it is skipped without consuming the next argument.
			if ("-o".equals(a)) continue;
			// Every other two-character dash option, known or not, consumes the next token, so "-w
			// 5" drops the 5; as the last argument, -u/-a/-A/-x/-X become null, -c/-n become "",
			// and -p/-v keep their defaults.
			if (a != null && a.length() == 2 && a.startsWith("-")) {
				i++;
				switch (a.charAt(1)) {
				case 'p': if (next != null) port = next; break;
				case 'c': community = next == null ? "" : next; break;
				case 'v': if (next != null) version = next; break;
				case 'u': user = next; break;
				case 'a': authProto = next; break;
				case 'A': authPass = next; break;
				case 'x': privProto = next; break;
				case 'X': privPass = next; break;
				case 'n': context = next == null ? "" : next; break;
				default: break;
				}
			} else {
				// Positionals are host, OID and transport in that order; any further ones are
				// ignored.
				positional.add(a);
			}
		}
		if (positional.size() > 0) host = positional.get(0);
		if (positional.size() > 1) oid = positional.get(1);
		if (positional.size() > 2 && positional.get(2) != null) transport = positional.get(2);
	}

	public ArrayList getSubTree() {
		ArrayList lines = new ArrayList();
		// Without a host or an OID the empty list comes back and no socket is opened.
		if (host == null || oid == null) return lines;
		Snmp snmp = null;
		try {
			boolean tcp = transport.trim().equalsIgnoreCase("tcp");
			TransportMapping<?> mapping = tcp ? new DefaultTcpTransportMapping() : new DefaultUdpTransportMapping();
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			// The USM belongs to this session only, so the v3 user added below exists just for
			// this walk.
			USM usm = new USM(SecurityProtocols.getInstance(),
					new OctetString(MPv3.createLocalEngineID()), 0);
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			snmp = new Snmp(dispatcher, mapping);
			snmp.listen();

			AbstractTarget<Address> target;
			// GETBULK is the default; the v1 branch switches to GETNEXT because SNMPv1 has no bulk
			// request.
			int pduType = PDU.GETBULK;
			Address address = GenericAddress.parse((tcp ? "tcp:" : "udp:") + host.trim() + "/" + port.trim());
			// Only "3" and "2" are recognised after trimming; any other text, such as "2c", is
			// walked as v1.
			if (version.trim().equals("3")) {
				OctetString name = new OctetString(user == null ? "" : user);
				OID auth = authProtocol(authProto);
				OID priv = privProto == null ? null : privacyProtocol(privProto);
				// No auth password means noAuthNoPriv even with -a given, and privacy needs auth:
				// -a sha -A pw -x aes gives AUTH_PRIV, while -x aes alone gives NOAUTH_NOPRIV.
				if (authPass == null || authPass.length() == 0) auth = null;
				if (auth == null) priv = null;
				usm.addUser(name, new UsmUser(name, auth, auth == null ? null : new OctetString(authPass),
						priv, priv == null ? null : new OctetString(privPass == null ? "" : privPass)));
				UserTarget<Address> ut = new UserTarget<>();
				ut.setSecurityName(name);
				ut.setSecurityLevel(priv != null ? SecurityLevel.AUTH_PRIV
						: auth != null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
				ut.setVersion(SnmpConstants.version3);
				target = ut;
			} else {
				CommunityTarget<Address> ct = new CommunityTarget<>();
				ct.setCommunity(new OctetString(community));
				boolean v2 = version.trim().equals("2");
				ct.setVersion(v2 ? SnmpConstants.version2c : SnmpConstants.version1);
				if (!v2) pduType = PDU.GETNEXT;
				target = ct;
			}
			target.setAddress(address);
			target.setTimeout(timeoutSeconds * 1000L);
			target.setRetries(retries);

			// The -n context goes into every request PDU; the context engine id stays empty.
			DefaultPDUFactory factory = new DefaultPDUFactory(pduType, new OctetString(), new OctetString(context));
			TreeUtils tree = new TreeUtils(snmp, factory);
			OID root = new OID(oid.trim());
			for (TreeEvent event : tree.getSubtree(target, root)) {
				VariableBinding[] vbs = event.getVariableBindings();
				if (vbs == null) continue;
				for (VariableBinding vb : vbs) {
					// Rows past the subtree end are dropped: with root 1.3.6.1.2.1.1,
					// 1.3.6.1.2.1.1.5.0 is kept and 1.3.6.1.2.1.2.1.0 is skipped.
					if (vb == null || !vb.getOid().startsWith(root)) continue;
					// Only OctetString values are quoted, giving lines like
					// .1.3.6.1.2.1.1.5.0="router" next to .1.3.6.1.2.1.1.3.0=1:02:03.00.
					String value = vb.getVariable() instanceof OctetString
							? "\"" + vb.getVariable().toString() + "\"" : vb.getVariable().toString();
					lines.add("." + vb.getOid().toDottedString() + "=" + value);
				}
			}
		} catch (Exception e) {
			// Any failure is printed and the lines gathered before it are still returned.
			System.err.println("snmpgetsubtree: " + host + " " + oid + ": " + e);
		} finally {
			// Closing in finally frees the listening transport even after an error; errors from
			// close are ignored.
			if (snmp != null) try { snmp.close(); } catch (Exception e) { }
		}
		return lines;
	}

	private static OID authProtocol(String name) {
		// Null or unknown names fall back to MD5; " SHA256" is trimmed and lowercased to match
		// sha256.
		String n = name == null ? "md5" : name.trim().toLowerCase();
		if (n.equals("sha") || n.equals("sha1")) return AuthSHA.ID;
		if (n.equals("sha224")) return AuthHMAC128SHA224.ID;
		if (n.equals("sha256")) return AuthHMAC192SHA256.ID;
		if (n.equals("sha384")) return AuthHMAC256SHA384.ID;
		if (n.equals("sha512")) return AuthHMAC384SHA512.ID;
		return AuthMD5.ID;
	}

	private static OID privacyProtocol(String name) {
		// Called only with a non-null name; unrecognised names fall back to DES.
		String n = name.trim().toLowerCase();
		if (n.equals("aes") || n.equals("aes128")) return PrivAES128.ID;
		if (n.equals("aes192")) return PrivAES192.ID;
		if (n.equals("aes256")) return PrivAES256.ID;
		if (n.equals("3des")) return Priv3DES.ID;
		return PrivDES.ID;
	}
}
