/*
 * Queries an XMS management server over its JSON REST interface to learn the REST protocol version
 * and, when that version is above 1, the cluster names it reports. executeAPIRequest drives the
 * work in a fixed order: it reads the XMS type list, fetches each XMS entry to read its protocol
 * version, then fetches the cluster list. Each request runs through a ConnectionThread that
 * checkForTimeout polls for up to two minutes. The password is passed through decrypt before it
 * goes into a Basic authorization header. The result always comes back as a list whose first
 * element is a Double version and whose second is a Hashtable, except when an exception escapes
 * the main flow.
 */
package com.eg;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class EMCXIOClusterDiscovery {
    /**
     * Protocol version found during discovery; it starts at 1 and is forced back to 1 on every
     * fallback path, and it is kept on the instance between calls.
     */
    double restAPIVersion = 1;
    String xioClusterName = "none";
    /**
     * Base value in decrypt's per-token formula; 0x7c is 124.
     */
    final int decryptOffset = 0x7c;
    /**
     * Holds the result of executeAPIRequest; the fallback and success paths replace it with a new
     * two-element list, but the HTTP 400 path appends to whatever it already holds.
     */
    ArrayList dataArrayList = new ArrayList();
    private final String DEFAULT_URI_SUFFIX = "";
    /**
     * Set by executeAPIRequest when proto asks for https; ssl_enabled stops the process-wide SSL
     * defaults from being installed more than once per instance.
     */
    private boolean isSsl = false;
    private boolean ssl_enabled = false;

    String address = null;
    String userName = null;
    String password = null;
    String proto = null;

    /**
     * Uses a 12-hour clock with an AM/PM marker; one formatter is shared by every instance through
     * printOut.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF =
        new SimpleDateFormat(myDatePattern);

    /**
     * Only stores the four inputs; the password is logged after passing through EgCrypt.encrypt,
     * and no connection is made until executeAPIRequest runs.
     */
    public EMCXIOClusterDiscovery(String hostName,String userName,String password,String proto) {
        printOut("XMS host :"+hostName);
        printOut("XMS username :"+userName );
        printOut("XMS password :"+EgCrypt.encrypt(password) );
        printOut("XMS proto :"+proto );
        this.address = hostName;
        this.userName = userName;
        this.password = password;
        this.proto = proto;
    }
    
    
    
    /**
     *
     * @param str encrypted string
     * @return decrypted string
     */
    public String decrypt(String str) {
        
        // Strings shorter than two characters, and strings with no ':' below, come back unchanged,
        // so a plain password passes through; a null str skips both checks and makes myTokenizer
        // return null.
        if(str!=null && str.length() <2){
            return str;
        }
        if(str!=null && str.indexOf(":") == -1 ){
            return str;
        }



        String decrypted = null;
        // Splits on ':' and keeps empty tokens, so "1::2" gives three tokens and the empty one
        // later fails parseInt.
        ArrayList strList = myTokenizer(str, ":");
        if (strList == null || strList.size() == 0) {
            return null;
        }
        byte[] decryptedBytes = new byte[strList.size()];
        decrypted = null;
        // pos counts down from the last index, so the first token gets the largest pos*3 term.
        int pos = strList.size() - 1;
        int imax = strList.size();
        // tokens are stored in reverse order
        int fillIndex = imax;
        // Worked example for "10:20": the first token gives 124-10+1*3=117 and is stored at index
        // 1, the second gives 124-20+0=104 at index 0, so the bytes come out as {104,117}.
        for (int index = 0; index < imax; index++) {
            String strCurrent = (String)strList.get(index);
            int currentChar;
            
            try{
                currentChar = Integer.parseInt(strCurrent);
            }catch(Exception ex){
                // Any non-integer token makes the whole input count as not encrypted, and the
                // original string is returned.
                return str;
            }
            
            int charValue = decryptOffset - currentChar + pos * 3;
            pos--;
            // The cast keeps only the low 8 bits, so results outside 0..255 wrap around.
            decryptedBytes[(--fillIndex)] = ((byte)charValue);
        }
        // Bytes are turned into text with the platform default charset.
        decrypted = new String(decryptedBytes);
        return decrypted;
    }

    /**
     * Returns null for null or empty data. Each separator found closes one token, and the text
     * after the last separator is always added, so a trailing ':' yields a trailing empty token.
     * Stepping offset by 1 assumes a one-character separator.
     */
    private ArrayList myTokenizer(String data, String separator) {
        if ((data == null) || (data.length() == 0)) {
            return null;
        }
        ArrayList tokens = new ArrayList();
        String current = null;
        int offset = 0;
        int nextOffset = data.indexOf(separator);
        while (nextOffset >= 0) {
            String current1 = data.substring(offset, nextOffset);
            tokens.add(current1);
            offset = nextOffset + 1;
            nextOffset = data.indexOf(separator, offset);
        }
        current = data.substring(offset);
        tokens.add(current);
        return tokens;
    }

    /**
     * Polls th.done every 250 ms and returns true once it is set. After 120000 ms in total, which
     * is 480 polls, it interrupts and stops the thread and returns false. Callers read th.code and
     * th.data only after a true result.
     */
    private boolean checkForTimeout(ConnectionThread th) {
        long cumulativeSleepTime = 0L;
        long totalTimeout = 120000L;
        for (long sleepTime = 250L; ;) {
            // Keeps each poll to at least 120 ms, even when less time is left.
            if (sleepTime < 120L) {
                sleepTime = 120L;
            }
            suspendForPeriod(sleepTime);
            // done is checked only after a sleep, so even a finished request costs at least one
            // poll interval.
            if (th.done) {
                break;
            }
            cumulativeSleepTime += sleepTime;
            if (cumulativeSleepTime >= totalTimeout) {
                th.interrupt();
                Thread.currentThread().yield();
                th.stop();
                return false;
            }
            // Shortens the last sleep so the total does not run past the two-minute budget.
            sleepTime = Math.min(sleepTime, totalTimeout - cumulativeSleepTime);
            if (sleepTime <= 0L) {
                th.interrupt();
                Thread.currentThread().yield();
                th.stop();
                return false;
            }
        }
        return true;
    }

    /**
     * Sleeps until the computed end time even if Thread.sleep returns early through an interrupt,
     * because the remaining time is worked out again from the clock.
     */
    private void suspendForPeriod(long sleepTime) {
        long endTime = System.currentTimeMillis() + sleepTime;
        while (sleepTime > 0L) {
            try {
                Thread.sleep(sleepTime);
            }
            catch (Exception localException) {}
            sleepTime = endTime - System.currentTimeMillis();
        }
    }
    /**
     * Reads one numeric field and returns 1 for anything unusable: a null or empty object, a
     * missing key, a wrong type, a blank string, "none", "null", or unparsable text. With isLong
     * the value must be a Long; otherwise it must be a String. For example, "2.0" gives 2.0 and
     * "none" gives 1.
     */
    protected double getValueFromJSONObject(JSONObject jsonObject,
                                                String parm,
                                                boolean isLong) {
        double retVal = 1;
        try {
            if (jsonObject == null || jsonObject.isEmpty()) {
                printOut("jsonObject is  null or empty for the parameter :" +
                         parm);
                return retVal;
            }
            
            if (isLong) {
                try {
                    // A missing key gives a null longObject, and the unboxing throws; the catch
                    // turns this into the default 1.
                    Long longObject = (Long)jsonObject.get(parm);
                    retVal = longObject.longValue();
                } catch (Exception ex) {
                    retVal = 1;
                }
            } else {
                //it is a String object..
                String stringObject = null;
                try {
                    stringObject = (String)jsonObject.get(parm);

                } catch (Exception ex) {
                    printOut("Exception raised while parsing json object for the parmeter :" +
                            parm + " , Exception message :" +
                            ex.toString());
                }

                // equalsIgnoreCase makes "NONE" and "Null" count as absent too.
                if (stringObject != null &&
                    stringObject.trim().length() != 0 &&
                    !stringObject.equalsIgnoreCase("none") &&
                    !stringObject.equalsIgnoreCase("null")) {
                    try {
                        retVal =
                                Double.parseDouble(stringObject);
                    } catch (Exception ex) {
                        retVal = 1;
                    }
                } else {
                    retVal = 1;
                }
            }
        } catch (Exception e) {
            printOut("getValueFromJSONObject got exception " +e.toString());
            
        }
        return retVal;
    }
        
        
    /**
     * Command-line check that runs one discovery with fixed inputs; proto "true" selects https,
     * and the password is given in plain form, which decrypt returns unchanged because it has no
     * ':'.
     */
    public static void main(String[] args) {
        String  hostName    ="192.168.8.243";
        String  username    ="admin";
        String  password    ="password";
        String  proto       ="true";

        EMCXIOClusterDiscovery      testDiscovery = new EMCXIOClusterDiscovery(hostName,username,password,proto);
        testDiscovery.executeAPIRequest();
    }
    
    
    /**
     * Returns [Double version, Hashtable]. When the version is above 1 and the cluster list
     * parses, the table maps each cluster name to itself. Every fallback path gives [1.0, empty
     * table]. An exception that reaches the outer catch returns dataArrayList as it stood at that
     * point.
     */
    public ArrayList executeAPIRequest(){
        printOut("Host :" +address);
        printOut("Username :" +userName);
        printOut("Password :" +EgCrypt.encrypt(password) );
        printOut("Proto :" +proto);
        // All four inputs must be non-null and non-blank, or the method returns null without
        // making any request.
        if (address == null ||
            userName == null ||
            password == null ||
            proto == null ||
            address.trim().length() == 0 ||
            userName.trim().length() == 0 ||
            password.trim().length() == 0 ||
            proto.trim().length() == 0) {
            printOut(" Please provide the valid inputs ");
            return null;
        }

        String          uri     = DEFAULT_URI_SUFFIX;
        HttpURLConnection connection = null;
        int responseCode = 0;

        boolean checkSuccess = false;
        StringBuilder typeJSON = new StringBuilder();

        boolean gotErrorInTypeDetailsFetch = false;

        
        
        ConnectionThread th = null;
        // Replaces the field with its decrypted form, so a second call decrypts the already
        // decrypted value again.
        password = decrypt(password);
        proto =  proto.toLowerCase();

        // Only "true" or "yes", in any case, select https; any other value leaves isSsl false, and
        // plain http is used.
        if(proto.equalsIgnoreCase("true") || proto.equalsIgnoreCase("yes")){
            proto="https";
            isSsl=true;
        }

        // This local shadows the address field and holds the base URL with a trailing '/'; the
        // field still holds the bare host.
        String  address = "";
        if(isSsl){
            address = "https://"+this.address+"/";
        }else{
            address = "http://"+this.address+"/";
        }
        char[] decryptedArray = null;
        try {

            // Replaces the JVM-wide default socket factory and hostname verifier for every later
            // HttpsURLConnection, using MyX509TrustManager and MyHostnameVerifier.
            if (isSsl && !ssl_enabled) {
                EgSSL.getInstance().enableSSL();
                SSLSocketFactory sslFactory =
                    (SSLSocketFactory)SSLSocketFactory.getDefault();

                MyX509TrustManager mytm = new MyX509TrustManager();
                KeyManager[] kma = (KeyManager[])null;
                TrustManager[] tma = { mytm };
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(kma, tma, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                ssl_enabled = true;
            }




            // First request: the XMS type list, whose "xmss" array gives the name and href of each
            // XMS entry.
            String versionURI   =  address+"api/json/v2/types/xms";
            String xmsURI      = versionURI + uri;
            printOut("uri  : "+xmsURI);
            URL url = new URL(xmsURI);

            // Basic authentication is the Base64 of "user:password"; the same header value is
            // reused for every later request in this call.
            byte[] userPassEncoded = Base64.encodeBase64((userName + ":" + password).getBytes());
            String authHeaderValue = new String(userPassEncoded);

            connection = ((HttpURLConnection)url.openConnection());
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The 500 ms limit covers only connecting; the wait for the response is bounded by
            // checkForTimeout.
            connection.setConnectTimeout(500);
            connection.setRequestProperty("Authorization", "Basic " + authHeaderValue);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.connect();
            th = new ConnectionThread(connection, false);

            // The response is read only through th.code and th.data, and only when the thread
            // finished in time.
            checkSuccess = checkForTimeout(th);

            if (checkSuccess) {
                responseCode = th.code;

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    printOut("Error in getJSONDataFromURL method REST url connection ..." + responseCode);
                }

                // This local shadows the dataArrayList field inside this block. If th.data is
                // null, the size() call below throws, and the outer catch ends the method.
                ArrayList dataArrayList = th.data;
                if (dataArrayList == null ||
                    dataArrayList.isEmpty() ||
                    dataArrayList.size() == 0) {
                    restAPIVersion = 1;
                    printOut(" Data null or empty data");
                }

                // Joins the response lines without separators into one JSON text.
                for (int i = 0; i < dataArrayList.size(); i++) {
                    String str = (String)dataArrayList.get(i);
                    typeJSON.append(str);
                }
            }

            // A timeout or a non-200 code is only logged here; processing goes on with whatever
            // text was collected, which may be empty.
            if (!checkSuccess || responseCode != HttpURLConnection.HTTP_OK) {
                printOut(" Timing out or invalid response code:" + responseCode);
                printOut(" Please try again ,or check the input details ");
            }


            

            th = null;
            connection.disconnect();
            printOut("code  : "+responseCode);

            
            // Only HTTP 400 skips the rest of discovery; the fallback pair is appended to the
            // field, which is then returned.
            if (responseCode == 400) {
                gotErrorInTypeDetailsFetch =  true;
                restAPIVersion = 1;
                Hashtable h1 = new Hashtable();
                dataArrayList.add(new Double(restAPIVersion));
                dataArrayList.add(h1);
            }

            // With any other failure, typeJSON is empty, no XMS entries are found, and
            // restAPIVersion stays at its current value before the check below.
            if(!gotErrorInTypeDetailsFetch){
                // Get the type list

                String result = typeJSON.toString();
                printOut("result "+result);


                Hashtable typeHashtable = new Hashtable();

                try {
                    String jsonRetVal = result;
                    String finalJSONObjectParam = "xmss";

                    printOut(jsonRetVal);
                    if (jsonRetVal != null && jsonRetVal.length() > 0) {
                        JSONParser parser = new JSONParser();
                        JSONObject object1 = null;
                        try {
                            object1 = (JSONObject)parser.parse(jsonRetVal);
                            printOut("  "+object1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        // If parsing failed, object1 is null and this line throws into the catch
                        // below, leaving typeHashtable with whatever it had collected.
                        JSONArray clusterArray = (JSONArray)object1.get(finalJSONObjectParam);

                        for (int i = 0; i < clusterArray.size(); i++) {
                            JSONObject obj2 =
                                (JSONObject)clusterArray.get(i);
                            String  typeId          = (String)obj2.get("href");
                            String  typeName          = (String)obj2.get("name");
                            printOut("  HREF  :"+typeId);
                            printOut("  NAME  :"+typeName);

                            // Entries missing a name or href are skipped; duplicate names keep the
                            // last href seen.
                            if (typeId == null ||
                                typeId.trim().length() <= 0 || typeName == null ||
                                typeName.trim().length() <= 0) {
                                continue;
                            }
                            typeHashtable.put(typeName, typeId);
                        }
                    }

                } catch (Exception e) {
                    printOut(" Error in getTypeDataHashtable  method : " +
                             e.toString());
                }




                

                printOut(" "+typeJSON);
                printOut(" typeHashtable  :"+typeHashtable);

                // Each XMS entry is fetched in turn, and each one overwrites restAPIVersion, so
                // with several entries the value from the last one in Hashtable order wins.
                Enumeration myEnum = typeHashtable.keys();
                
                
                while (myEnum != null && myEnum.hasMoreElements()) {
                    String name = (String)myEnum.nextElement();
                    String typeURL =
                        (String)typeHashtable.get(name);


                    // The type entry's href is used as a full URL, not joined to the base address.
                    String uri2     =  typeURL+"";
                    uri2      = uri2 + uri;
                    printOut("uri  222 : "+uri2);
                    URL url2 = new URL(uri2);
                    connection = ((HttpURLConnection)url2.openConnection());
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(500);
                    connection.setRequestProperty("Authorization", "Basic " + authHeaderValue);
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.connect();
                    th = new ConnectionThread(connection, false);

                    responseCode = 0;
                    checkSuccess = checkForTimeout(th);

                    StringBuilder currentTypeJSON = new StringBuilder();

                    if (checkSuccess) {
                        responseCode = th.code;

                        if (responseCode !=
                            HttpURLConnection.HTTP_OK) {
                            printOut("Error in getJSONDataFromURL method REST url connection ..." +
                                     responseCode);
                        }

                        // Same null case as in the first request: a null th.data throws on size()
                        // and leaves the method through the outer catch.
                        ArrayList dataArrayList1 = th.data;
                        if (dataArrayList1 == null ||
                            dataArrayList1.isEmpty() ||
                            dataArrayList1.size() == 0) {
                            printOut(" Data null or empty data");
                        }

                        for (int i = 0;
                             i < dataArrayList1.size(); i++) {
                            String str =
                                (String)dataArrayList1.get(i);
                            currentTypeJSON.append(str);
                        }
                    }

                    if (!checkSuccess ||
                        responseCode != HttpURLConnection.HTTP_OK) {
                        printOut(" Timing out or invalid response code:" +
                                 responseCode);
                        printOut(" Please try again ,or check the input details ");
                    }

                    th = null;
                    connection.disconnect();


                    // An empty body leaves restAPIVersion unchanged for this entry.
                    String compositeTypeDetails = currentTypeJSON.toString();
                    JSONObject innerObject = null;

                    if (compositeTypeDetails != null &&
                        compositeTypeDetails.length() > 0) {

                        JSONParser parser = new JSONParser();
                        JSONObject jsonOBJ = null;
                        try {
                            jsonOBJ =
                                    (JSONObject)parser.parse(compositeTypeDetails);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The version is read from the "content" object as a string field, so a
                        // missing content or field gives 1 through getValueFromJSONObject.
                        innerObject = (JSONObject)jsonOBJ.get("content");
                        printOut("content : "+innerObject);
                        restAPIVersion =
                                getValueFromJSONObject(innerObject, "restapi-protocol-version",
                                                       false);
                        printOut(" restapi-protocol-version  :"+restAPIVersion);
                    }
                }
                printOut("restAPIVersion     ::    "+restAPIVersion);
                // Written as !(v > 1) so that 1, anything lower, and NaN all take the fallback;
                // cluster discovery happens only for versions above 1.
                if (!(restAPIVersion > 1)) {
                    restAPIVersion = 1;
                    dataArrayList = new ArrayList();

                    Hashtable h1 = new Hashtable();
                    dataArrayList.add(new Double(restAPIVersion));
                    dataArrayList.add(h1);
                } else {
                    //Dynamic Clusters :
                   
                    String uri2      =  address+"api/json/v2/types/clusters";
                    uri2      = uri2 + uri;
                    printOut("URI :"+uri2);
                    // The cluster list is fetched from the base address rather than from an XMS
                    // href.
                    URL url2 = new URL(uri2);
                    connection = ((HttpURLConnection)url2.openConnection());
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(500);
                    connection.setRequestProperty("Authorization", "Basic " + authHeaderValue);
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.connect();
                    th = new ConnectionThread(connection, false);

                    responseCode = 0;
                    checkSuccess = checkForTimeout(th);

                    StringBuilder currentTypeJSON = new StringBuilder();

                    if (checkSuccess) {
                        responseCode = th.code;

                        if (responseCode !=
                            HttpURLConnection.HTTP_OK) {
                            printOut("Error in getJSONDataFromURL method REST url connection ..." +
                                     responseCode);
                        }

                        ArrayList dataArrayList1 = th.data;
                        // An empty response first sets the fallback pair; the parse step below can
                        // then only keep it, because empty text skips parsing.
                        if (dataArrayList1 == null ||
                            dataArrayList1.isEmpty() ||
                            dataArrayList1.size() == 0) {
                            restAPIVersion = 1;
                            dataArrayList = new ArrayList();

                            Hashtable h1 = new Hashtable();
                            

                            dataArrayList.add(new Double(restAPIVersion));
                            dataArrayList.add(h1);
                            printOut(" Data null or empty data");
                        }

                        for (int i = 0;
                             i < dataArrayList1.size(); i++) {
                            String str =
                                (String)dataArrayList1.get(i);
                            currentTypeJSON.append(str);
                        }
                    }

                    // A timeout or non-200 code sets the fallback, but the collected body is still
                    // parsed below. If that body has a "clusters" array, the list is rebuilt with
                    // the current version.
                    if (!checkSuccess ||
                        responseCode != HttpURLConnection.HTTP_OK) {
                        printOut(" Timing out or invalid response code:" +
                                 responseCode);
                        printOut(" Please try again ,or check the input details ");
                        restAPIVersion = 1;
                        dataArrayList = new ArrayList();

                        Hashtable h1 = new Hashtable();
                        

                        dataArrayList.add(new Double(restAPIVersion));
                        dataArrayList.add(h1);
                    }

                    th = null;
                    connection.disconnect();


                    Hashtable clusterHashtable = new Hashtable();
                    try {
                       
                        String finalJSONObjectParam = "clusters";
                        String jsonRetVal = currentTypeJSON.toString();
                       

                        if (jsonRetVal != null && jsonRetVal.length() > 0) {
                            JSONParser parser = new JSONParser();
                            JSONObject object1 = null;
                            try {
                                object1 =
                                        (JSONObject)parser.parse(jsonRetVal);
                                printOut("  "+object1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                            // A body that does not parse, or has no "clusters" key, throws here
                            // into the catch, and the fallback set above stands.
                            JSONArray clusterArray = (JSONArray)object1.get(finalJSONObjectParam);
                            Hashtable clusterNames = new Hashtable();
                            
                            for (int i = 0; i < clusterArray.size(); i++) {
                                JSONObject obj2 =
                                    (JSONObject)clusterArray.get(i);
                                 JSONObject jsonObjectPartitionData =
                                    new JSONObject();
                                String  typeId          = (String)obj2.get("href");
                                String  typeName          = (String)obj2.get("name");
                                printOut("  HREF  :"+typeId);
                                printOut("  NAME  :"+typeName);

                                if (typeId == null ||
                                    typeId.trim().length() <= 0 || typeName == null ||
                                    typeName.trim().length() <= 0) {
                                    continue;
                                }
                                // clusterHashtable keeps the href for each name only for logging;
                                // the returned table maps each name to itself.
                                clusterHashtable.put(typeName, typeId);
                                clusterNames.put(typeName,typeName);
                            }
                            
                            // Built only after every entry has been read; an exception partway
                            // through leaves the earlier value of dataArrayList.
                            dataArrayList = new ArrayList();
                            dataArrayList.add(new Double(restAPIVersion));
                            dataArrayList.add(clusterNames);
                            

                           
                        } else {
                            // Empty cluster text gives the fallback pair.
                            restAPIVersion = 1;
                            dataArrayList = new ArrayList();

                            Hashtable h1 = new Hashtable();
                            dataArrayList.add(new Double(restAPIVersion));
                            dataArrayList.add(h1);
                        }

                    } catch (Exception e) {
                        printOut(" Error in getTypeDataHashtable  method : " +
                                 e.toString());
                    }

                    

                    printOut(" "+typeJSON);
                    printOut(" clusterHashtable  :"+clusterHashtable);
                    printOut(" dataArrayList  :"+dataArrayList);
                   
                }
            }

        } catch (Exception e) {
            // Any exception that is not caught earlier, such as a bad URL, a failed connect, or a
            // null-data size() call, ends up here, and the method returns the field as it stands.
            printOut(" Exception thrown while processing " + e);
        }


        return dataArrayList;
    }

    /**
     * Every log line carries the class tag and a timestamp from the shared formatter, and goes to
     * standard output.
     */
    public void printOut(String msg){
        System.out.println(" >> [EMCXIOClusterDiscovery] : [ "+mySDF.format(new Date())+" ] : >> "+msg);
    }
}
