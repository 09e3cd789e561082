/*
 * Reports a host as an AIX server when a probe shows it is reachable and running AIX. startTest
 * reads a fixed-order flag string and calls doesSocketExist once per requested port. On an
 * agent-discovery call made on a local AIX machine, that method answers from the local OS name
 * alone. Otherwise it starts an OSHelperThread and polls it until the thread finishes or the
 * timeout passes. The fields timeOut, fromAgentDiscovery and status carry state between the two
 * methods.
 */
package com.eg;

import java.util.StringTokenizer;

public class AixDiscovery
{
    boolean fromAgentDiscovery = false;
    int timeOut;
    int portNos[];
    String sd;
    String result;
    String hostIp;
    String output[];
    String hostName;
    String serverType;
    boolean status = false;
    OSHelperThread osHelp;
    private final String aixOsName = "aix";

    public String[] startTest(String argstring) {
        StringTokenizer st = new StringTokenizer(argstring," ");

        String token = st.nextToken();
        if(token.equals("-timeout")) {
            timeOut = Integer.parseInt(st.nextToken());
            // Timeouts below 1000 ms are raised to 1000.
            if (timeOut < 1000) {
                timeOut = 1000;
            }
        }
        else
        {
            System.out.println("please pass the proper argument");
            return null;
        }
        token = st.nextToken();
        if(token.equals("-server")) {
            serverType = new String(st.nextToken());
        }
        else
        {
            System.out.println("please pass the proper argument");
            return null;
        }
        token = new String(st.nextToken());
        if(token.equals("-hostIp")) {
            hostIp = new String(st.nextToken());
        }
        else {
            System.out.println("please pass the proper argument");
            return null;
        }
        token = new String(st.nextToken());
        String hostName;
        if(token.equals("-hostName")) {
            hostName = new String(st.nextToken());
        }
        else {
            System.out.println("please pass the proper argument");
            return null;
        }
        token = new String(st.nextToken());
        String strPortNo;
        if(token.equals("-port")) {
            strPortNo = st.nextToken();
            // As in the other discoveries, a port of NULL returns only the format header.
            if (strPortNo.equalsIgnoreCase("NULL")) {
                output = new String[] {"Format:name=ServerType,hostIp,hostName,portNo"};
                return output;
            }
            if(strPortNo.indexOf(":") != -1) {
                StringTokenizer st_port = new StringTokenizer(strPortNo,":");
                int numOfPorts = st_port.countTokens();
                portNos = new int[numOfPorts];
                int i=0;
                while(st_port.hasMoreTokens()) {
                    portNos[i] = Integer.parseInt((st_port.nextToken()).trim());
                    i++;
                }
            }
            else {
                portNos = new int[1];
                portNos[0] = Integer.parseInt(strPortNo.trim());
            }

            // Only a -fromAgentDiscovery flag right after the port value is read; "true" or "yes"
            // in any case sets it, and any other trailing token is ignored.
            if(st.hasMoreTokens()) {
                token = st.nextToken();
                if (token.equalsIgnoreCase("-fromAgentDiscovery")) {
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        if ( (token.equalsIgnoreCase("true")) ||
                             (token.equalsIgnoreCase("yes")) ) {
                            fromAgentDiscovery = true;
                        } else {
                            fromAgentDiscovery = false;
                        }
                    }
                }
            }

            output = new String[portNos.length+1];
            output[0] = "Format:name=ServerType,hostIp,hostName,portNo,isPassive";

            for(int i=0; i<portNos.length; i++)
            {
                boolean socketStatus = doesSocketExist(hostIp,portNos[i]);
                if(socketStatus) {
                    output[i+1] = new String(serverType+":"+hostName+":"+"NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no");
                }
                else {
                    output[i+1] = null;
                }
            }
            return output;
        }
        System.out.println("please pass the proper argument");
        return null;
    }

    public boolean doesSocketExist(String ipAddress, int portNo) {
        // On an agent-discovery call made on an AIX machine, the address and port are not probed
        // at all.
        if (fromAgentDiscovery) {
            String OS_Name = System.getProperty("os.name");
            if ((OS_Name != null) && (OS_Name.toLowerCase().startsWith("aix"))) {
                return true;
            }
        }
        osHelp = new OSHelperThread(ipAddress, portNo, timeOut, "aix");

        // Waits at most 50 polls of 20 ms, about one second, for the helper to record its start
        // time; if it never does, the timeout is counted from now.
        int maxCount = 50;
        int count = 0;
        long start = 0;
        while ( (osHelp.start <= 0) && (count < maxCount) ) {
            try {
                Thread.currentThread().sleep(20);
            } catch (Exception e) {}
            count++;
        }
        start = osHelp.start;
        if (start == 0) {
            start = System.currentTimeMillis();
        }
        while(true) {
            if (osHelp.done) {
                status = osHelp.status;
                break;
            }
            // Once the timeout has passed since the helper started, the thread is interrupted and
            // stopped, and the result is false.
            if (System.currentTimeMillis()-start > timeOut) {
                status = false;
                try { osHelp.interrupt(); } catch (Exception e) {}
                try { osHelp.stop(); } catch (Exception e) {}
                break;
            } else {
                try {
                    // Polls every twentieth of the timeout but no more often than every 50 ms: a
                    // 2000 ms timeout gives 100 ms pauses, and 500 ms gives 50.
                    long pause = timeOut/20;
                    if (pause < 50) { pause = 50; }
                    Thread.currentThread().sleep(pause);
                } catch(Exception ex) {}
            }
        }
        if(status)
        {
            // A successful probe counts only when the remote OS name it reports, lowercased,
            // contains "aix".
            String OsName = osHelp.getOSName();
            OsName = OsName.toLowerCase();
            if (OsName.indexOf(aixOsName) > -1) { return true; }
            else { return false; }
        } else {
            return false;
        }
    }
}
