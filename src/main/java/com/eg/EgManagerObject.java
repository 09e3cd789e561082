/*
 * Holds connection details for one manager and converts them to and from two text forms. One is a
 * comma-separated line, which getManagerObject reads in the same field order that toString writes.
 * The other is a Properties file. The port is cut from the URL at construction, and the current IP
 * and port start out equal to the configured ones. writeIniFile merges into an existing file
 * through the class-synchronized loadEgManagerIniFile and storeEgManagerIniFile. fileRename falls
 * back to fileCopy, which holds the shared canSave lock while it copies.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds the details of one manager: its IP, URL and security flags, as well
 * as the proxy host, user name and password used to reach it.
 */
public class EgManagerObject implements Serializable, EgManagerInfo {

	private String managerIP = null;
	private String managerPort = null;
	private boolean isAuthenticationRequired = false;
	private boolean highSecurity = false;
	private boolean isProxySet = false;
	private boolean isSSL = false;
	private boolean isEncryptionRequired = false;
	private String url = null;
	private String proxyHost = null;
	private String proxyPort = null;
	private String proxyUserName = null;
	private String proxyPassword = null;
	/**
	 * Starts as managerIP in both constructors. Only setCurrentManagerIP changes it afterwards,
	 * and the store methods write this value rather than managerIP.
	 */
	private String currentManagerIP = "none";
	private String currentManagerPort = "none";
	private String virtualHostname = null;
	private String VMDisplayName = null;
	/**
	 * Public static lock object held by fileCopy for the whole copy.
	 */
	public static String canSave = new String("Sync");

	public EgManagerObject(String managerIP, boolean isAuthenticationRequired,
			boolean highSecurity, boolean isProxySet, boolean isSSL,
			boolean isEncryptionRequired, String url, String proxyHost,
			String proxyPort, String proxyUserName, String proxyPassword) {
		this.managerIP = managerIP;
		currentManagerIP = managerIP;
		this.isAuthenticationRequired = isAuthenticationRequired;
		this.highSecurity = highSecurity;
		this.isProxySet = isProxySet;
		this.isSSL = isSSL;
		this.isEncryptionRequired = isEncryptionRequired;
		this.url = url;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUserName = proxyUserName;
		this.proxyPassword = proxyPassword;
		this.managerPort = url.substring(url.lastIndexOf(":") + 1, url
				.indexOf("/final"));
		currentManagerPort = managerPort;
	}

	public EgManagerObject(String managerIP, boolean isAuthenticationRequired,
			boolean highSecurity, boolean isProxySet, boolean isSSL,
			boolean isEncryptionRequired, String url, String proxyHost,
			String proxyPort, String proxyUserName, String proxyPassword,
			String virtualHostname, String VMDisplayName) {
		this.managerIP = managerIP;
		currentManagerIP = managerIP;
		this.isAuthenticationRequired = isAuthenticationRequired;
		this.highSecurity = highSecurity;
		this.isProxySet = isProxySet;
		this.isSSL = isSSL;
		this.isEncryptionRequired = isEncryptionRequired;
		this.url = url;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUserName = proxyUserName;
		this.proxyPassword = proxyPassword;
		// Cuts the port from the URL in the same way as the shorter constructor, with the same
		// requirement on the URL.
		this.managerPort = url.substring(url.lastIndexOf(":") + 1, url
				.indexOf("/final"));
		currentManagerPort = managerPort;
		this.virtualHostname = virtualHostname;
		this.VMDisplayName = VMDisplayName;
	}

	public void setHighSecurity(boolean mode) {
		highSecurity = mode;
	}

	public boolean isHighSecurity() {
		return highSecurity;
	}

	/**
	 * Changes only managerIP; currentManagerIP keeps its old value, and it is the one the store
	 * methods persist.
	 */
	public void setManagerIp(String ip) {
		managerIP = ip;
	}

	public String getManagerIP() {
		return managerIP;
	}

	public String getManagerPort() {
		return managerPort;
	}

	public boolean isAuthenticationRequired() {
		return isAuthenticationRequired;
	}

	public void setAuthenticationRequired(boolean mode) {
		isAuthenticationRequired = mode;
	}

	public boolean isProxySet() {
		return isProxySet;
	}

	public void setProxy(boolean mode) {
		isProxySet = mode;
	}

	public boolean isSSL() {
		return isSSL;
	}

	public boolean isEncryptionRequired() {
		return isEncryptionRequired;
	}

	public void setEncryptionRequired(boolean mode) {
		isEncryptionRequired = mode;
	}

	public String getURL() {
		return url;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String host) {
		proxyHost = host;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String host) {
		proxyPort = host;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String host) {
		proxyUserName = host;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String password) {
		proxyPassword = password;
	}

	public String getCurrentManagerIP() {
		return currentManagerIP;
	}

	public String getCurrentManagerPort() {
		return currentManagerPort;
	}

	/**
	 * The current port has no setter, so it stays equal to the port cut from the URL.
	 */
	public void setCurrentManagerIP(String currentManagerIP) {
		this.currentManagerIP = currentManagerIP;
	}

	public void setVirtualHostname(String vHostName) {
		virtualHostname = vHostName;
	}

	public String getVirtualHostname() {
		return virtualHostname;
	}

	public void setVMDisplayName(String name) {
		VMDisplayName = name;
	}

	public String getVMDisplayName() {
		return VMDisplayName;
	}

	/**
	 * Builds a manager object from a line with fields separated by ","
	 * 
	 * @param line
	 *            the input string to be parsed
	 * @return the EgManagerObject built from the line or null
	 */
	public static EgManagerObject getManagerObject(String line) {
		// A null or empty line returns null rather than throwing.
		if (line == null || line.equals(""))
			return null;
		String managerIP = "";
		String managerPort = "";
		boolean isAuthenticationRequired = false;
		String highSecurity = "";
		boolean bhighSecurity = false;
		String proxy = "";
		boolean bProxI = false;
		String sslM = "";
		boolean bSSLM = false;
		String encryption = "";
		boolean bEncryp = false;
		String url = "";
		String proxyHost = "";
		String proxyPort = "";
		String proxyUserName = "";
		String vHost = null;
		String VMDispName = null;

		String[] fields = line.split(",", -1);
		// Empty fields between two commas are kept, so every field stays in its place. At least
		// 11 fields are required; the two trailing fields are optional.
		if (fields.length < 11) {
			return null;
		}

		managerIP = fields[0];
		String authentication = fields[1];
		// Each flag becomes true only for "true" in any letter case; any other text, such as "yes"
		// or an empty field, gives false.
		if (authentication != null
				&& authentication.equalsIgnoreCase("true")) {
			isAuthenticationRequired = true;
		} else {
			isAuthenticationRequired = false;
		}
		highSecurity = fields[2];
		if (highSecurity != null && highSecurity.equalsIgnoreCase("true")) {
			bhighSecurity = true;
		} else {
			bhighSecurity = false;
		}
		proxy = fields[3];
		if (proxy != null && proxy.equalsIgnoreCase("true")) {
			bProxI = true;
		} else {
			bProxI = false;
		}
		sslM = fields[4];
		if (sslM != null && sslM.equalsIgnoreCase("true")) {
			bSSLM = true;
		} else {
			bSSLM = false;
		}
		encryption = fields[5];
		if (encryption != null && encryption.equalsIgnoreCase("true")) {
			bEncryp = true;
		} else {
			bEncryp = false;
		}
		url = fields[6];
		proxyHost = fields[7];
		proxyPort = fields[8];
		proxyUserName = fields[9];
		String proxyPassword = fields[10];
		// Fields beyond the thirteenth are ignored.
		if (fields.length > 11) {
			vHost = fields[11];
		}
		if (fields.length > 12) {
			VMDispName = fields[12];
		}
		EgManagerObject mgr;
		// The optional values are kept only when both are non-empty. For a 12-field line whose
		// twelfth field is "vh", VMDispName stays null, so the shorter constructor is used and
		// "vh" is dropped.
		if (vHost != null && vHost.length() > 0 && VMDispName != null
				&& VMDispName.length() > 0) {
			mgr = new EgManagerObject(managerIP, isAuthenticationRequired,
					bhighSecurity, bProxI, bSSLM, bEncryp, url, proxyHost,
					proxyPort, proxyUserName, proxyPassword, vHost, VMDispName);
		} else {
			mgr = new EgManagerObject(managerIP, isAuthenticationRequired,
					bhighSecurity, bProxI, bSSLM, bEncryp, url, proxyHost,
					proxyPort, proxyUserName, proxyPassword);
		}
		return mgr;
	}

	/**
	 * Returns the <code>EgManagerObject</code> as a <code>String</code> object
	 * 
	 * @return representation of the <code>EgManagerObject</code> as a
	 *         <code>String</code> object
	 */
	public String toString() {
		// Produces the same comma-separated layout that getManagerObject parses. The two optional
		// fields are appended only when non-empty, so a name alone yields 12 fields.
		String strToReturn = managerIP + "," + isAuthenticationRequired + ","
				+ highSecurity + "," + isProxySet + "," + isSSL + ","
				+ isEncryptionRequired + "," + url + "," + proxyHost + ","
				+ proxyPort + "," + proxyUserName + "," + proxyPassword;
		if (virtualHostname != null && virtualHostname.length() > 0)
			strToReturn = strToReturn + "," + virtualHostname;
		if (VMDisplayName != null && VMDisplayName.length() > 0)
			strToReturn = strToReturn + "," + VMDisplayName;
		// String concatenation renders null fields as the text "null", which getManagerObject
		// later reads back as that literal text.
		return strToReturn;
	}

	/**
	 * Stores the <code>EgManagerObject</code> information in the specified file.
	 * 
	 * @param filePath
	 *            the path of the file where the information is to be saved
	 */
	public void storeEgManagerIniFile(String filePath) {
		Properties p = new Properties();
		p.put("ManagerIP", getCurrentManagerIP());
		p.put("ManagerPort", getCurrentManagerPort());
		p.put("url", url);
		p.put("proxyHost", proxyHost);
		p.put("proxyPort", proxyPort);
		p.put("proxyUserName", proxyUserName);
		p.put("proxyPassword", proxyPassword);
		if (isAuthenticationRequired()) {
			p.put("IsAuthenticationRequired", "true");
		} else {
			p.put("IsAuthenticationRequired", "false");
		}
		if (isProxySet()) {
			p.put("ProxySet", "true");
		} else {
			p.put("ProxySet", "false");
		}
		if (isSSL()) {
			p.put("isSSL", "true");
		} else {
			p.put("isSSL", "false");
		}
		if (virtualHostname != null && virtualHostname.length() > 0) {
			p.put("VirtualServerHostname", virtualHostname);
		}
		if (VMDisplayName != null && VMDisplayName.length() > 0) {
			p.put("VMDisplayName", VMDisplayName);
		}

		// Opening a FileOutputStream truncates the file, so a failure during store can leave it
		// short or empty; the exception is dropped without any report.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filePath));
			p.store(fos, null);
			fos.close();
			fos = null;
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
				fos = null;
			}
		}
	}

	/**
	 * Writes the manager properties into the given file, keeping the other
	 * entries already stored there.
	 */
	public void writeIniFile(String filePath) {
		try {

			// A null result, from an empty path or a missing file, starts an empty set; otherwise
			// keys already in the file that are not set below are kept. A null field makes
			// setProperty throw, and the outer catch prints it without writing the file.
			Properties p = loadEgManagerIniFile(filePath);
			if (p == null)
				p = new Properties();
			p.setProperty("ManagerIP", getCurrentManagerIP());
			p.setProperty("ManagerPort", getCurrentManagerPort());
			p.setProperty("url", url);
			p.setProperty("proxyHost", proxyHost);
			p.setProperty("proxyPort", proxyPort);
			p.setProperty("proxyUserName", proxyUserName);
			p.setProperty("proxyPassword", proxyPassword);
			if (isProxySet()) {
				p.setProperty("ProxySet", "true");
			} else {
				p.setProperty("ProxySet", "false");
			}
			if (isSSL()) {
				p.setProperty("isSSL", "true");
			} else {
				p.setProperty("isSSL", "false");
			}
			if (isAuthenticationRequired()) {
				p.setProperty("isAuthenticationRequired", "true");
			} else {
				p.setProperty("isAuthenticationRequired", "false");
			}
			if (isHighSecurity()) {
				p.setProperty("HighSecurity", "true");
			} else {
				p.setProperty("HighSecurity", "false");
			}
			if (virtualHostname != null && virtualHostname.length() > 0) {
				p.put("VirtualServerHostname", virtualHostname);
			}
			if (VMDisplayName != null && VMDisplayName.length() > 0) {
				p.put("VMDisplayName", VMDisplayName);
			}
			// The write goes through the static overload, which holds the class lock.
			storeEgManagerIniFile(p, filePath);
			p = null;
		} catch (Exception fe) {
			fe.printStackTrace();
		}

	}

	/**
	 * Returns the stored values of <code>EgManagerObject</code> properties from
	 * the given file.
	 * 
	 * @param filePath
	 *            path of the file which contains the stored information of
	 *            <code>EgManagerObject</code>
	 * @return the <code>Properties</code> class containing the stored values
	 */
	public static synchronized Properties loadEgManagerIniFile(String filePath) {
		// Returns null only for a null or empty path or a missing file. If reading fails partway,
		// the keys loaded so far are returned, possibly none.
		if (filePath == null || filePath.equals("")) {
			return null;
		}
		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			if (!file.exists())
				return null;
			fis = new FileInputStream(file);
			p.load(fis);
			fis.close();
			fis = null;
		} catch (IOException fe) {
			fe.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
				fis = null;
			}
		}
		Object obj = p.clone();
		p = null;
		return ((Properties) obj);
	}

	/**
	 * Stores the given <code>Properties</code> class to the given file.
	 * 
	 * @param properties
	 *            the given properties class that is to be persisted in the file
	 * @param path
	 *            the path of the file where the properties are to be saved
	 */
	public static synchronized void storeEgManagerIniFile(
			Properties properties, String path) {
		// Truncates the target on open; a failure is printed and the stream closed, and the caller
		// is not told.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(path));
			properties.store(fos, null);
			fos.close();
			fos = null;
		} catch (Exception fe) {
			fe.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
				fos = null;
			}
		}
	}

	/**
	 * Copies the content from first file to second file
	 * 
	 * @param sFile
	 *            the path to the source file
	 * @param dFile
	 *            the path to the destination file
	 * @return <code>true</code> if copy successful <code>false</code>
	 *         otherwise
	 */
	public static boolean fileCopy(String sFile, String dFile) {
		// Copies line by line using the platform's default charset. println writes the platform
		// line separator, so line endings can change and a missing final newline is added. If the
		// source cannot be opened, the reader fails before the writer is created, so the
		// destination is not touched.
		BufferedReader reader = null;
		PrintWriter writer = null;
		synchronized (canSave) {
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(sFile)));
				writer = new PrintWriter(new OutputStreamWriter(
						new FileOutputStream(dFile)));
				String input;
				while ((input = reader.readLine()) != null) {
					writer.println(input);
				}
				reader.close();
				writer.close();
				// PrintWriter hides write errors; checkError after close reports any that
				// occurred, including during close, and turns them into a false result.
				boolean failed = writer.checkError();
				reader = null;
				writer = null;
				return !failed;
			} catch (Exception e) {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception ex) {
					}
					writer = null;
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex) {
					}
					reader = null;
				}
				return false;
			}
		}
	}

	/**
	 * Tries a plain rename first and falls back to copy-then-delete. Once the copy succeeds it
	 * returns true whatever delete returns, so the source can remain.
	 */
	public static boolean fileRename(String sFile, String dFile) {
		boolean flag = (new File(sFile)).renameTo(new File(dFile));

		if (!flag) {
			if (EgManagerObject.fileCopy(sFile, dFile)) {
				(new File(sFile)).delete();
				return true;
			} else
				return false;
		} else
			return flag;
	}
}
