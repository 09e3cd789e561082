/*
 * Fetches a cluster overview over HTTP or HTTPS with Basic authentication and turns it into a
 * table that maps each node's host part to an IP address. The constructor fixes the URL and the
 * Authorization token once. executeAPIRequest then calls getJSONDataFromURL, which hands the
 * prepared connection to a RabbitMQConnectionThread; that thread connects and reads in the
 * background while checkForTimeout polls it. Only a 200 body that was fully read comes back, and
 * getRabbitMQClusterOverview parses its contexts array and resolves each distinct host once. The
 * worker and the caller both write the shared logMessage field, and the caller reads the worker's
 * public fields after its done flag is set.
 */
package com.eg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * RabbitMQNodeDiscovery - Auto discovery process class for RabbitMQ node discovery
 */
public class RabbitMQNodeDiscovery  {
	private String user;
	private String password;
	private String host;
	private String port;
	private String ssl=null;
	
	/**
	 * These are milliseconds, as setConnectTimeout and setReadTimeout take them: 15 s to connect
	 * and 60 s per read. They bound the socket itself, apart from the polling limit in
	 * checkForTimeout.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
	private static final int DEFAULT_READ_TIMEOUT = 60000;
	private static final String METHOD_GET = "GET";
	private static final String AUTHORIZATION_KEY = "Authorization";
	private static final String CONTENT_TYPE_KEY = "Content-Type";
	private static final String CONTENT_TYPE_VALUE = "application/json";
	private static final String CACHE_CONTROL_KEY = "Cache-Control";
	private static final String CACHE_CONTROL_VALUE = "no-cache";
			
	/**
	 * Built once in the constructor and sent as the Authorization header on every request.
	 */
	private String token=null;		
	private boolean isSSL =  false; 
	
	private String urlStr =  null;
	private String logMessage ="";
	
	// Constructor
	public RabbitMQNodeDiscovery(String host, String port, String user, String password, String ssl){
		
		this.host=host;
		this.port=port;
		this.user=user;
		this.password=password;
		this.ssl=ssl;
		// ssl must be non-null, since equalsIgnoreCase is called on it. The values false or no, in
		// any case, give http; any other text, including true, gives https.
		if((ssl.equalsIgnoreCase("false")) || (ssl.equalsIgnoreCase("no"))){
			isSSL=false;
			urlStr="http://"+host+":"+port+"/api/overview";
		}else{
			isSSL=true;
			urlStr="https://"+host+":"+port+"/api/overview";
		}
		
		System.out.println("URL "+ urlStr);
		this.token = createBasicAuthToken(user,password);
	}
	
	/**
	 * create Authorization token for REST API
	 * @param username
	 * @param pass
	 * @return
	 */
	private String createBasicAuthToken(String username, String pass) {
		// The bytes of user:pass come from the platform default charset. For example, user a and
		// password b give a:b, which encodes as YTpi, so the header value is Basic YTpi.
		byte[] encoded = Base64.encodeBase64((username + ":" + pass).getBytes());
		String tokenStr = new String(encoded);
		tokenStr = "Basic " + tokenStr;
		return tokenStr;
	}
	
	/**
	 * This method will execute the rest call and create the data list for discovery
	 * @return
	 */
	public Hashtable executeAPIRequest(){
		Hashtable dataList =null;
		
		//Get Response string
		String responsestr=getJSONDataFromURL(urlStr, host, port);
		
		// A null response means connection or transport failure, or an error status; the caller
		// then gets null instead of an empty table.
		if(responsestr!=null){
			System.out.println("responseString "+responsestr);
			
			//Get Measure Data List
			dataList=getRabbitMQClusterOverview(responsestr);
			System.out.println("getMeasureDataList "+dataList);
		}else{
			return null;
		}
		return dataList;
		
	}
	
	/**
	 * This method will get response from URL to get json string
	 * @param urlStr
	 * @param host
	 * @param port
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String getJSONDataFromURL(String urlStr,String host,String port) {
		HttpURLConnection httpURLConnection = null;
		String responseString = null;
		String parentMethodName = "[getJSONDataFromURL] :";
		// Must run before openConnection, because an HttpsURLConnection takes the default SSL
		// socket factory when it is created; setting it afterwards would not affect this
		// connection.
		enableSSLForRabbitMQRESTAPI();
		URL url = null;
		try {
			// With a null context, urlStr must be a complete absolute URL.
			url = new URL(null, urlStr);
			System.out.println(parentMethodName + " Endpoint URL  :" + url);
		} catch (MalformedURLException exception) {
			System.out.println(parentMethodName
					+ " MalformedURLException " + exception);
			exception.printStackTrace();
			return null;
		}

		try {
			// Initialize the http url connection to running RabbitMQ REST API
			// host
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException exception) {
			System.out.println("HttpURLConnection  error " + exception);
			exception.printStackTrace();
			return null;

		}
		try {
			httpURLConnection.setRequestMethod(METHOD_GET);
		} catch (ProtocolException protocolException) {
			System.out
					.println("Your HTTP connection does not support  setRequestMethod "
							+ protocolException);
			protocolException.printStackTrace();
			return null;
		}

		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
		httpURLConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
		httpURLConnection.addRequestProperty(CONTENT_TYPE_KEY,
				CONTENT_TYPE_VALUE);
		httpURLConnection.setRequestProperty(AUTHORIZATION_KEY, token);
		httpURLConnection.setRequestProperty(CACHE_CONTROL_KEY,
				CACHE_CONTROL_VALUE);

		boolean checkTimedOut = false;
		// All headers and timeouts are set above, before this line, because the constructor starts
		// the thread and connect() may run at once; request properties can't be changed after
		// connecting.
		RabbitMQConnectionThread rabbitMQCon = new RabbitMQConnectionThread(
				httpURLConnection, parentMethodName);

		int code = 0;
		// True only when the worker set done, i.e. it read and decoded a body; a non-200 body from
		// the error stream is not returned.
		checkTimedOut = checkForTimeout(rabbitMQCon);
		if (checkTimedOut) {
			code = rabbitMQCon.code;
			if (code != HttpURLConnection.HTTP_OK) {
				System.out.println("Invalid response code: " + code);
			} else {
				responseString = rabbitMQCon.responseString;
			}
		}
		// Reached on a timeout or on a non-200 code. responseString stays null in both cases, so
		// executeAPIRequest returns null.
		if (!checkTimedOut || code != HttpURLConnection.HTTP_OK) {
			System.out.println("Timing out or invalid response code:" + code);

		}
		// Runs on every path after the wait, including after the worker was stopped.
		httpURLConnection.disconnect();
		System.out.println(parentMethodName
				+ " Final Response for the given URL  :" + responseString);
		return responseString;
	} 
	
	/**
	 * Enable SSL
	 */
	void enableSSLForRabbitMQRESTAPI(){
		// Does nothing for plain HTTP. For HTTPS it installs a fresh SSL context as the JVM-wide
		// default factory for every HttpsURLConnection created afterwards, not only for this
		// class.
		if(isSSL){
			
			EgSSL.getInstance();
			EgSSL.enableSSL();
		        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		       
		        
			    KeyManager[] keyManagers = null;
			    TrustManager[] trustManagers = null;
			    
			    SSLContext sslContext = null;
				try {
					sslContext = SSLContext.getInstance("SSL");
				} catch (NoSuchAlgorithmException e) {
					// On either failure the method returns early, and the previously installed
					// default factory stays in effect.
					logMessage  = "[enableSSLForRabbitMQRESTAPI]";
					e.printStackTrace();
					return;
				}
				try {
					// With null key and trust manager arrays, init falls back to the default
					// managers of the installed providers.
					sslContext.init(keyManagers, trustManagers,  new SecureRandom());
				} catch (KeyManagementException e) {
					logMessage  = "[enableSSLForRabbitMQRESTAPI]";
					e.printStackTrace();
					return;
				}
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}  

	}

	//Connection Thread
	class RabbitMQConnectionThread extends Thread {

		private HttpURLConnection conn;
		private String methodName = "[run]:";
		/**
		 * Written by this thread and read by the caller once done is true; code is set even for
		 * non-200 replies.
		 */
		public String responseString = null;
		/**
		 * Set only as the last step of run, after the body was read and the stream closed. Every
		 * early return leaves it false, so checkForTimeout keeps polling until its limit and then
		 * reports failure.
		 */
		public boolean done = false;
		public int code = 0;

		/**
		 * As a non-static inner thread it writes the enclosing instance's logMessage. The
		 * constructor calls start itself, so the connection must be fully configured before this
		 * object is built.
		 */
		public RabbitMQConnectionThread(HttpURLConnection con, String methodName) {
			conn = con;
			this.methodName = this.methodName + methodName;
			start();
		}

		@Override
		public void run() {

			try {
				conn.connect();
			} catch (IOException exception) {
				logMessage = methodName + " Error : URL connect and returned "
						+ "";
				logMessage = "";

				exception.printStackTrace();
				return;
			}
			InputStream st = null;
			try {
				// getResponseCode sends the request and reads the status line. HttpURLConnection
				// keeps the code, so the second call below does not send the request again.
				logMessage = methodName + " and its Response code :"
						+ conn.getResponseCode() + "";
				logMessage = "";

				st = null;
			} catch (IOException exception) {
				logMessage = methodName + " Error " + "";
				logMessage = "";

				exception.printStackTrace();
				return;
			}
			try {
				code = conn.getResponseCode();

				// A 200 reply is read from the input stream, and any other code from the error
				// stream.
				if (code == HttpURLConnection.HTTP_OK) {
					st = conn.getInputStream();
				} else {
					st = conn.getErrorStream();
				}
			} catch (IOException exception) {

				logMessage = methodName + " response  exception " + "";
				logMessage = "";

				exception.printStackTrace();
				return;
			}

			try {
				responseString = decodeResponse(st);

			} catch (IOException exception) {
				logMessage = methodName
						+ " response after decode , Error " + "";
				logMessage = "";

				exception.printStackTrace();
				return;
			} finally {
				// The stream is closed whether decoding succeeded or not. A close failure also
				// returns before done is set, so an already read body is dropped.
				if (null != st) {
					try {
						st.close();
					} catch (IOException exception) {
						logMessage = methodName + "  response close error "
								+ "";
						logMessage = "";

						exception.printStackTrace();
						return;
					}
				}
				st = null;
			}
			done = true;
		}
	}
	
	
	/**
	 * Reads the whole stream as one string: the \A delimiter matches only at the start of input,
	 * so next() returns everything up to the end. An empty stream gives an empty string, and the
	 * caller closes the stream.
	 */
	protected String decodeResponse(InputStream is)
			throws IOException {
		String responseString = "";

		Scanner sc = new Scanner(is);
		sc.useDelimiter("\\A");

		responseString = (sc.hasNext() ? sc.next() : "");
		return responseString;
	}
	
	// Waits for the connection thread; stops it if it does not finish in time
	private boolean checkForTimeout(RabbitMQConnectionThread rabbitMQCon ) {
	
		// sleepTime and timeCount are milliseconds, as suspendForPeriod sleeps them. timeCount
		// adds up the nominal sleeps rather than measured time, and the limit is twice
		// EgConfigInfo.msecPerMin.
		long timeCount = 0;
		long sleepTime = 250;
		long timeOut = 2 * EgConfigInfo.msecPerMin;

		while (true) {

			// Sets a floor of 120 ms per pass. If the time left was clamped below that, the last
			// pass runs past the limit; for example, 80 ms left is raised to 120 here.
			if (sleepTime < 120) {
				sleepTime = 120;
			}
			suspendForPeriod(sleepTime);

			// Checked right after each sleep, so a finished worker is seen within one pass of at
			// most 250 ms.
			if (rabbitMQCon.done) {
				return true;
			}
			timeCount += sleepTime;
			if (timeCount >= timeOut) {

				logMessage = "Timed out and hence going to kill the thread :"
						+ System.currentTimeMillis();
				logMessage = "";

				// The worker is interrupted and then ended with the deprecated Thread.stop.
				// Returning false tells the caller that no result is available.
				rabbitMQCon.interrupt();
				Thread.currentThread().yield();
				logMessage = " Timed out and killed the thread :"
						+ System.currentTimeMillis();
				logMessage = "";

				rabbitMQCon.stop();
				return false;
			}

			// Shortens the next pass to the time left, so the total approaches the limit instead
			// of overshooting by a whole step.
			if (sleepTime > timeOut - timeCount) {
				sleepTime = timeOut - timeCount;
			}
			if (sleepTime <= 0) {

				logMessage = " sleepTime less than zero in checkForTimeout :"
						+ System.currentTimeMillis();
				logMessage = "";

				rabbitMQCon.interrupt();
				Thread.currentThread().yield();
				rabbitMQCon.stop();
				return false;
			}
			continue;
		}

	}
	
/**
 * Sleeps until waitTime milliseconds of wall-clock time have passed. After an interrupt or an
 * early wake-up, the loop recomputes the time left from finishTime and sleeps again, so an
 * interrupt never shortens the wait.
 */
private void suspendForPeriod(long waitTime) {
	long finishTime = System.currentTimeMillis() + waitTime;        
	while (waitTime > 0) {
		try {
			Thread.sleep(waitTime);
		} catch (Exception exception) {
			System.out.println(exception);
		}
		waitTime = finishTime - System.currentTimeMillis();
	}
}
    
	 /**
	  * This method builds a table of cluster node names and their IP addresses
	  * @param response
	  * @return
	  */
    @SuppressWarnings({ "unchecked", "unused" })
	public Hashtable getRabbitMQClusterOverview(String response){
    	if((response==null) || (response.trim().length()==0)){
			return null;
		}
    	List<Hashtable> dataList=new ArrayList<Hashtable>();
    	Hashtable<String, String> oneDataSet = new Hashtable<String, String>();
    	String parentMethodName = "[getRabbitMQClusterOverview] :";
		String responsestr = null;
		JSONParser parser = new JSONParser();
		
		  
		// Keys are the host parts of node names. Values are resolved addresses, or the host part
		// itself when the lookup fails.
		Hashtable nodeIpTable = new Hashtable();
		try {
			//Create object
			Object object = parser.parse(response);
			
			//conver object to obj
			JSONObject obj = (JSONObject) object;     
			
			//Cluster contexts values.
			JSONArray list = (JSONArray) obj.get("contexts");  
			 
			
			for(int j=0;j<list.size();j++){
				JSONObject contexts= (JSONObject) list.get(j);
				String node = getValueFromJSONObject(contexts,"node");
				
				//Getting node IP
				int index = node.indexOf("@");
				// Takes the text after the first @, so svc@node1 gives node1. A name with no @ has
				// index -1 and is kept whole.
				String nodeIP = node.substring(index+1);
				if(!nodeIpTable.containsKey(nodeIP)){
					// Each distinct host is resolved only once, and a failed lookup maps the host
					// to itself so it still appears in the table.
					String dnsIP = getIP(nodeIP);
					if (dnsIP == null)
						nodeIpTable.put(nodeIP, nodeIP);
					else
						nodeIpTable.put(nodeIP, dnsIP);
				}
			}
			
		} catch (Exception exception) {
			// Any parse, cast or lookup failure ends the loop, and the entries added so far are
			// returned.
			logMessage = "";
			exception.printStackTrace();
		}
		return nodeIpTable;   	
    	
    }
    
    /**
     * Always returns a non-null trimmed string. Concatenating with an empty string turns a missing
     * key into the text null; that text, none, a blank value or a null object all become -.
     */
    protected String getValueFromJSONObject(JSONObject obj, String tag) {
		String value = "-";
		String methodName = "[getValueFromJSONObject] :";

		try {
			if (obj == null) {
				return value;
			}
			value = obj.get(tag) + "";
			if (value == null || value.trim().length() == 0
					|| value.equalsIgnoreCase("null")
					|| value.equalsIgnoreCase("none")) {
				value = "-";
			}
			value = value.trim();
		} catch (Exception ex) {
			value = "-";

			logMessage = methodName + " [Error] Object " + tag
					+ " not found assing default values" + "";
			logMessage = "";			

		}

		return value;
	}
    /**
     * Returns the nested object under tag. It returns null when obj is null, the key is missing,
     * or the value is not a JSON object, because the ClassCastException is caught.
     */
    protected JSONObject getJSONObject(JSONObject obj, String tag) {
		JSONObject jsonobj = null;
		String methodName = "[getJSONObject] :";
		try {
			if (obj == null) {
				return jsonobj;
			}
			jsonobj = (JSONObject) obj.get(tag);
		} catch (Exception ex) {
			

			logMessage = methodName + " [Error] Object " + tag
					+ " not found return null value JSONObject" + "";
			logMessage = "";			

		}
		return jsonobj;
	}
  
  /**
   * Accepts a host name or a literal address and returns the textual address. Any lookup failure
   * returns null, so the caller can fall back to the name.
   */
  private String getIP(String name) {
	try {
	  InetAddress inetAddress = InetAddress.getByName(name);
	  System.out.println(inetAddress.getHostAddress());
	  return inetAddress.getHostAddress();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

	/**
	 * Sample run: builds a plain HTTP instance, since ssl is false, and prints the intermediate
	 * results of one request.
	 */
	public static void main(String[] args) {
		RabbitMQNodeDiscovery rabbitmqNodeDiscovery = new RabbitMQNodeDiscovery("192.168.9.166","15672","admin", "password","false");
		rabbitmqNodeDiscovery.executeAPIRequest();
	}

}
