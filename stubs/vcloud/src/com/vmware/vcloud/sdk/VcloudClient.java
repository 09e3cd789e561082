// Stand-in for the vCloud Director Java SDK (not served): only what EgvCloudDiscovery calls, over the vCloud REST API.
package com.vmware.vcloud.sdk;

import com.vmware.vcloud.sdk.admin.VcloudAdmin;
import com.vmware.vcloud.sdk.admin.extensions.VcloudAdminExtension;
import com.vmware.vcloud.sdk.constants.Version;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A session with a vCloud Director: login with Basic auth, then x-vcloud-authorization on each call. */
public class VcloudClient {
	private final String url;
	private final Version version;
	private String token;

	public VcloudClient(String url, Version version) {
		this.url = url;
		this.version = version;
	}

	/**
	 * This stub ignores the level and logs nothing, whereas the SDK's setLogLevel sets the level
	 * of the SDK's own logger.
	 */
	public static void setLogLevel(Level level) {
	}

	public void login(String user, String password) throws Exception {
		HttpURLConnection conn = open(url + "/api/sessions", "POST");
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
		check(conn);
		token = conn.getHeaderField("x-vcloud-authorization");
		conn.disconnect();
	}

	public void logout() throws Exception {
		HttpURLConnection conn = open(url + "/api/session", "DELETE");
		conn.getResponseCode();
		conn.disconnect();
		token = null;
	}

	public VcloudAdminExtension getVcloudAdminExtension() throws Exception {
		return new VcloudAdminExtension(this, get(url + "/api/admin/extension"));
	}

	public VcloudAdmin getVcloudAdmin() throws Exception {
		return new VcloudAdmin(get(url + "/api/admin"));
	}

	public QueryService getQueryService() {
		return new QueryService(this);
	}

	String getUrl() {
		return url;
	}

	/** GETs an API resource and returns its root element; an error status is thrown. */
	public Element get(String href) throws Exception {
		HttpURLConnection conn = open(href, "GET");
		check(conn);
		InputStream in = conn.getInputStream();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		conn.disconnect();
		return root;
	}

	private HttpURLConnection open(String href, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(href).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Accept", "application/*+xml;version=" + version.value());
		if (token != null) {
			conn.setRequestProperty("x-vcloud-authorization", token);
		}
		return conn;
	}

	private static void check(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			throw new Exception("vCloud request " + conn.getURL() + " failed: HTTP " + code);
		}
	}

	/** The child elements of parent with the given local name, in document order, at any depth. */
	public static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		NodeList nodes = parent.getElementsByTagNameNS("*", tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	public static Element element(Element parent, String tag) {
		List<Element> list = elements(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	public static String text(Element parent, String tag) {
		Element e = element(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	public static String attr(Node e, String name) {
		String value = ((Element) e).getAttribute(name);
		return value.length() == 0 ? null : value;
	}
}
