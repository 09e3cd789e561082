package com.eg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Discovers the host systems (ESX/ESXi servers) of a vCenter through its SOAP SDK (url such as
 * https://vc/sdk): logs in, lists every HostSystem with its name and first VMkernel address, and
 * logs out. Starts itself; hsInfo (host name -> address) is set before done, and stays null when
 * the login or a call fails.
 */
public class eGVCDiscoveryThread extends Thread
{
	private String url;
	private String user;
	private String pass;
	private String cookie = null;
	/**
	 * Volatile, so the waiting thread sees it. hsInfo is written before done, so a reader that
	 * sees done also sees hsInfo.
	 */
	public volatile boolean done = false;
	public Hashtable hsInfo = null;

	public eGVCDiscoveryThread(String url, String user, String pass)
	{
		this.url = url;
		this.user = user;
		this.pass = pass;
		setName("eGVCDiscoveryThread");
		start();
	}

	public void run()
	{
		try
		{
			// The order is required. The service content names the managers used below, and Login
			// must come before the other calls. call() keeps the session cookie between requests.
			Document sc = call("<RetrieveServiceContent><_this type=\"ServiceInstance\">ServiceInstance</_this></RetrieveServiceContent>");
			String sessionMgr = text(sc, "sessionManager");
			String propCollector = text(sc, "propertyCollector");
			call("<Login><_this type=\"SessionManager\">" + sessionMgr + "</_this><userName>" + xml(user) + "</userName><password>" + xml(pass) + "</password></Login>");
			Document view = call("<CreateContainerView><_this type=\"ViewManager\">" + text(sc, "viewManager") + "</_this><container type=\"Folder\">" + text(sc, "rootFolder")
				+ "</container><type>HostSystem</type><recursive>true</recursive></CreateContainerView>");
			// Reads through the container view while skipping the view itself. Only HostSystems
			// come back, each with its name and vnic list.
			Document props = call("<RetrieveProperties><_this type=\"PropertyCollector\">" + propCollector + "</_this><specSet>"
				+ "<propSet><type>HostSystem</type><pathSet>name</pathSet><pathSet>config.network.vnic</pathSet></propSet>"
				+ "<objectSet><obj type=\"ContainerView\">" + text(view, "returnval") + "</obj><skip>true</skip>"
				+ "<selectSet xsi:type=\"TraversalSpec\"><name>traverseEntities</name><type>ContainerView</type><path>view</path><skip>false</skip></selectSet>"
				+ "</objectSet></specSet></RetrieveProperties>");
			Hashtable hosts = new Hashtable();
			NodeList objects = props.getElementsByTagNameNS("*", "returnval");
			for(int i = 0; i < objects.getLength(); i++)
			{
				String name = null;
				String ip = "";
				NodeList propSet = ((Element)objects.item(i)).getElementsByTagNameNS("*", "propSet");
				for(int j = 0; j < propSet.getLength(); j++)
				{
					Element prop = (Element)propSet.item(j);
					String propName = text(prop, "name");
					// With several vnics, the first ipAddress in the set is taken. A host without
					// one maps to "". A host without a name is left out, and a duplicate name
					// replaces the earlier entry.
					if("name".equals(propName)) name = text(prop, "val");
					else if("config.network.vnic".equals(propName) && text(prop, "ipAddress") != null) ip = text(prop, "ipAddress");
				}
				if(name != null) hosts.put(name, ip);
			}
			// A failed Logout throws, so hsInfo then stays null.
			call("<Logout><_this type=\"SessionManager\">" + sessionMgr + "</_this></Logout>");
			hsInfo = hosts;
		}
		catch(Exception e)
		{
			System.out.println("[eGVCDiscoveryThread] discovery of " + url + " failed: " + e);
		}
		finally
		{
			done = true;
		}
	}

	// posts one vim25 request; a SOAP fault or an HTTP error is thrown
	private Document call(String body) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "urn:vim25/5.5");
		if(cookie != null) conn.setRequestProperty("Cookie", cookie);
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
			+ body.replaceFirst("^<(\\w+)>", "<$1 xmlns=\"urn:vim25\">") + "</soapenv:Body></soapenv:Envelope>";
		OutputStream out = conn.getOutputStream();
		out.write(envelope.getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		// Keeps only the name=value part: "sid=abc; Path=/" gives "sid=abc".
		if(setCookie != null) cookie = setCookie.split(";")[0];
		InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
		byte[] data = in == null ? new byte[0] : in.readAllBytes();
		conn.disconnect();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// A non-OK reply with no body is not parsed. An OK reply is always parsed.
		Document doc = code == HttpURLConnection.HTTP_OK || data.length > 0 ? dbf.newDocumentBuilder().parse(new ByteArrayInputStream(data)) : null;
		if(code != HttpURLConnection.HTTP_OK)
		{
			throw new Exception("HTTP " + code + (doc != null && text(doc, "faultstring") != null ? ": " + text(doc, "faultstring") : ""));
		}
		return doc;
	}

	/**
	 * First descendant with this local name in any namespace, trimmed, or null. node must be a
	 * Document or an Element.
	 */
	private static String text(Object node, String tag)
	{
		NodeList list = node instanceof Document ? ((Document)node).getElementsByTagNameNS("*", tag) : ((Element)node).getElementsByTagNameNS("*", tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/**
	 * For element text only. & is replaced first so the entities added after it are not escaped
	 * again.
	 */
	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
