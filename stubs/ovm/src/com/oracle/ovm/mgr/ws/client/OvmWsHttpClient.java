// Stand-in for the Oracle VM Manager web-services client (not served): only what OracleVMDiscovery calls.
package com.oracle.ovm.mgr.ws.client;

import com.oracle.ovm.mgr.ws.model.Server;
import com.oracle.ovm.mgr.ws.model.ServerPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Login with Basic auth opens a session (cookie); pools and servers are read as XML. */
class OvmWsHttpClient implements OvmWsClient {
	private String base;
	private String dialect = "XML";
	private String cookie;

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public void initialize(String host, String port, boolean ssl) {
		base = (ssl ? "https://" : "http://") + host + ":" + port + "/ovm/core/wsapi/rest";
	}

	public void login(String user, String password, Locale locale) throws Exception {
		HttpURLConnection conn = open("/login", "POST");
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
		conn.setRequestProperty("Accept-Language", locale.toLanguageTag());
		check(conn);
		String setCookie = conn.getHeaderField("Set-Cookie");
		cookie = setCookie == null ? null : setCookie.split(";")[0];
		conn.disconnect();
	}

	public List<ServerPool> serverPoolGetAll() throws Exception {
		List<ServerPool> pools = new ArrayList<ServerPool>();
		NodeList list = get("/ServerPool").getElementsByTagName("serverPool");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			List ids = new ArrayList();
			NodeList idList = ((Element) e.getElementsByTagName("serverIds").item(0)).getElementsByTagName("id");
			for (int j = 0; j < idList.getLength(); j++) {
				ids.add(idList.item(j).getTextContent().trim());
			}
			pools.add(new ServerPool(text(e, "name"), ids));
		}
		return pools;
	}

	public List<Server> serverGetListById(List ids) throws Exception {
		List<Server> servers = new ArrayList<Server>();
		for (Object id : ids) {
			Element e = get("/Server/" + URLEncoder.encode(id.toString(), "UTF-8"));
			servers.add(new Server(text(e, "name"), text(e, "serverRunState"), text(e, "ipAddress")));
		}
		return servers;
	}

	public void logout() throws Exception {
		HttpURLConnection conn = open("/logout", "POST");
		conn.getResponseCode();
		conn.disconnect();
		cookie = null;
	}

	private Element get(String path) throws Exception {
		HttpURLConnection conn = open(path, "GET");
		check(conn);
		InputStream in = conn.getInputStream();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		conn.disconnect();
		return root;
	}

	private HttpURLConnection open(String path, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Accept", "XML".equalsIgnoreCase(dialect) ? "application/xml" : "application/json");
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static void check(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code / 100 != 2) {
			throw new Exception("OVM Manager request " + conn.getURL() + " failed: HTTP " + code);
		}
	}

	private static String text(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
