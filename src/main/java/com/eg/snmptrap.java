package com.eg;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.*;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends one SNMP trap over UDP. The arguments come in the command-line style EgSnmpTrap builds,
 * options in any order: -p port (162), -o (no value), -t 1|2|3 (version; 2 is v2c), -c community,
 * -n enterprise OID (v1), -q trap OID (v2c/v3), -g generic trap, -i specific trap, -e engine id
 * (hex, "0x" optional, else its text), -u user, -a md5|sha, -A auth password, -x des|aes,
 * -X privacy password; then the receiver host and triples "oid type value" (s: string, i: integer,
 * a: IP address, o: OID; anything else is sent as a string). Double quotes around a value are
 * dropped. v1 sends a Trap-PDU whose agent address is the source host; v2c and v3 send an
 * SNMPv2-Trap with sysUpTime and snmpTrapOID, plus snmpTrapAddress when a source host is given.
 */
public class snmptrap {
	private String port = "162", version = "1", community = "public", enterprise = "", trapOid = "", engineId = "",
			user = "", authType = "md5", authPass = "", privType = null, privPass = "", host;
	private int generic = 6, specific = 0;
	private List<VariableBinding> varbinds = new ArrayList<VariableBinding>();
	private boolean ttLogEnabled = false;

	static {
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addPrivacyProtocol(new PrivDES());
		protocols.addPrivacyProtocol(new PrivAES128());
	}

	public snmptrap(String[] args) {
		int i = 0;
		for (; i < args.length; i++) {
			String a = args[i];
			if ("-o".equals(a)) continue;
			if (a == null || a.length() != 2 || !a.startsWith("-") || i + 1 >= args.length) break;
			String v = args[++i];
			switch (a.charAt(1)) {
			case 'p': port = v; break;
			case 't': version = v; break;
			case 'c': community = v; break;
			case 'n': enterprise = v; break;
			case 'q': trapOid = v; break;
			// A non-numeric -g or -i throws NumberFormatException from the constructor.
			case 'g': generic = Integer.parseInt(v.trim()); break;
			case 'i': specific = Integer.parseInt(v.trim()); break;
			case 'e': engineId = v; break;
			case 'u': user = v; break;
			case 'a': authType = v; break;
			case 'A': authPass = v; break;
			case 'x': privType = v; break;
			case 'X': privPass = v; break;
			default: break;
			}
		}
		host = i < args.length ? args[i++] : "127.0.0.1";
		for (; i + 2 < args.length; i += 3) {
			varbinds.add(new VariableBinding(new OID(args[i]), value(args[i + 1], unquote(args[i + 2]))));
		}
	}

	/**
	 * Strips only a matching pair of outer quotes: "\"x\"" gives "x". null gives "".
	 */
	private static String unquote(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);
		return value == null ? "" : value;
	}

	/**
	 * Numbers and addresses are trimmed. Unknown types become strings, untrimmed.
	 */
	private static Variable value(String type, String value) {
		if ("i".equals(type)) return new Integer32(Integer.parseInt(value.trim()));
		if ("a".equals(type)) return new IpAddress(value.trim());
		if ("o".equals(type)) return new OID(value.trim());
		return new OctetString(value);
	}

	/**
	 * "0x8000" gives the bytes 0x80 0x00. Odd-length or non-hex text gives the bytes of the whole
	 * argument in the platform charset, prefix included.
	 */
	private static byte[] engineIdBytes(String id) {
		String hex = id.startsWith("0x") || id.startsWith("0X") ? id.substring(2) : id;
		if (hex.length() > 0 && hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]+")) return OctetString.fromHexStringPairs(hex).getValue();
		return id.getBytes();
	}

	public void setTTSnmpTrapLogEnabled(boolean enabled) {
		ttLogEnabled = enabled;
	}

	public void sendTrap() throws Exception {
		sendTrap(null);
	}

	/** Sends the trap; srcHost (a name or address, null for this host) is the trap's source. */
	public void sendTrap(String srcHost) throws Exception {
		InetAddress source = srcHost == null ? localHost() : InetAddress.getByName(srcHost);
		// JVM uptime in hundredths of a second: 12345 ms gives 1234 ticks.
		TimeTicks upTime = new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10);
		UdpAddress address = (UdpAddress) GenericAddress.parse("udp:" + host + "/" + port);
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
		// v3 starts with an empty dispatcher, and userTarget adds MPv3 to it. v1 and v2c use the
		// default models.
		Snmp snmp = "3".equals(version) ? new Snmp(new org.snmp4j.MessageDispatcherImpl(), transport) : new Snmp(transport);
		try {
			PDU pdu;
			Target target;
			if ("1".equals(version)) {
				PDUv1 v1 = new PDUv1();
				v1.setType(PDU.V1TRAP);
				v1.setEnterprise(new OID(enterprise));
				v1.setGenericTrap(generic);
				v1.setSpecificTrap(specific);
				v1.setAgentAddress(new IpAddress(source));
				v1.setTimestamp(upTime.getValue());
				pdu = v1;
				target = communityTarget(address, SnmpConstants.version1);
			} else {
				pdu = "3".equals(version) ? new ScopedPDU() : new PDU();
				pdu.setType(PDU.TRAP);
				pdu.add(new VariableBinding(SnmpConstants.sysUpTime, upTime));
				pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
				if (srcHost != null) pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(source)));
				target = "3".equals(version) ? userTarget(snmp, address) : communityTarget(address, SnmpConstants.version2c);
			}
			// An SNMPv2-Trap must carry sysUpTime and snmpTrapOID first, so the user bindings come
			// after them.
			for (VariableBinding vb : varbinds) pdu.add(vb);
			snmp.listen();
			// Logged before sending, so a logged trap may not have gone out if send throws.
			if (ttLogEnabled) logToTempFile("trap " + pdu, host);
			snmp.send(pdu, target);
		} finally {
			snmp.close();
		}
	}

	/** This host's address; 0.0.0.0 when its name does not resolve. */
	private static InetAddress localHost() throws Exception {
		try {
			return InetAddress.getLocalHost();
		} catch (java.net.UnknownHostException e) {
			return InetAddress.getByName("0.0.0.0");
		}
	}

	private Target communityTarget(UdpAddress address, int snmpVersion) {
		CommunityTarget target = new CommunityTarget(address, new OctetString(community));
		target.setVersion(snmpVersion);
		return target;
	}

	/** v3: this side is the authoritative engine (engine id -e); the user's keys are localised to it. */
	private Target userTarget(Snmp snmp, UdpAddress address) {
		OctetString engine = new OctetString(engineIdBytes(engineId));
		USM usm = new USM(SecurityProtocols.getInstance(), engine, 0);
		// MPv3 gets the same engine id as the USM, which makes this side the authoritative engine.
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(engine.getValue(), null, SecurityProtocols.getInstance(),
				SecurityModels.getCollection(new SecurityModel[] { usm }), org.snmp4j.mp.CounterSupport.getInstance()));
		OID auth = "sha".equalsIgnoreCase(authType) ? AuthSHA.ID : AuthMD5.ID;
		OID priv = privType == null ? null : "aes".equalsIgnoreCase(privType) ? PrivAES128.ID : PrivDES.ID;
		OctetString userName = new OctetString(user);
		usm.addUser(userName, engine, new UsmUser(userName, auth, new OctetString(authPass), priv,
				priv == null ? null : new OctetString(privPass)));
		UserTarget target = new UserTarget(address, userName, engine.getValue(),
				priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
		target.setVersion(SnmpConstants.version3);
		return target;
	}

	/** Appends a time-stamped line about a trap to the receiver host to <install>/tmp/snmptrap.log. */
	public void logToTempFile(String msg, String receiverHost) {
		java.io.File log = new java.io.File(EgInstallInfo.getInstallDir() + "/tmp/snmptrap.log");
		log.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			out.println(new EgDateInfo().egetDate(false) + "[" + receiverHost + "] " + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
