/*
 * Probes ports on one host, works out which web or application server product answers on each, and
 * returns one "name=serverType,hostIp,hostName,portNo,isPassive" line per detected product after a
 * format line. startTest parses a fixed-order option string and loads a response content size from
 * EgTesterInfo for a manager or agent run. For each port it calls doesConnectionExist, which runs
 * a WebServerHelperThread and polls it until it finishes, times out, or EgConfigInfo.todie is set.
 * Product flags from the helper are copied into fields that startTest reads right after each
 * probe, so probes run one at a time per instance. A static table shared by all instances stops a
 * host and port from being probed again within five minutes, and agent runs may append component
 * discovery results.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebServerDiscovery {
  String hostName;

  String serverType;

  String hostIp;

  int[] portNos;

  String[] output;

  WebServerHelperThread sh;

  /**
   * Product flags, all refreshed together by copyFlags from the latest finished probe.
   */
  private boolean isIIS;

  private boolean isApache;

  private boolean isNfuse;

  private boolean isWebLogic;

  private boolean isJRun;

  private boolean isXen;

  private boolean isSunOne;

  private boolean isXD;

  private boolean isGF;

  private boolean isWebSphere;

  private boolean isNginx;

  private boolean isWebServer;

  EgTesterInfo egtestInfo = null;

  /**
   * Maps "hostIp#~#port" to the Long time in milliseconds of the last probe that answered; static,
   * so every instance in the JVM shares it.
   */
  public static Hashtable ht_lastUpdated = new Hashtable();

  int timeOut;

  /**
   * Starts at 50 and is then replaced by the value from EgTesterInfo; it is passed to each helper
   * thread.
   */
  public int webServerDiscoveryContentSize;

  public static void main(String[] args) {
    WebServerDiscovery sd = new WebServerDiscovery();
    String[] res = sd
        .startTest("-timeout 2000 -server Web_server -hostIp 192.168.10.236 -hostName 192.168.10.236 -port 80:7077");
    for (int i = 0; i < res.length; i++) {
      System.out.println(res[i]);
    }

  }

  /**
   * Options must appear in this order as flag/value pairs: -timeout, -server, -hostIp, -hostName,
   * -port, then optionally -fromAgentDiscovery, -isPortBased, -isNonPortBased, -isDependencyBased;
   * a misplaced flag prints a numbered message and returns null.
   */
  public String[] startTest(String args) {
    String fromAgent = "false";
    String isPortBased = "false";
    String isComponentBased = "false";
    String isDependencyBased = "false";
    int isManager = 1;
    webServerDiscoveryContentSize = 50;

    StringTokenizer st1 = new StringTokenizer(args, " ");
    int size = st1.countTokens();

    String para = st1.nextToken();
    if (para.equals("-timeout")) {
      timeOut = Integer.parseInt(st1.nextToken());
    } else {
      System.out.println("please pass the proper argument 1");
      return null;
    }

    para = new String(st1.nextToken());
    if (para.equals("-server")) {
      serverType = new String(st1.nextToken());
    } else {
      System.out.println("please pass the proper argument 2 ");
      return null;
    }

    para = new String(st1.nextToken());
    if (para.equals("-hostIp")) {
      hostIp = new String(st1.nextToken());
    } else {
      System.out.println("please pass the proper argument 3");
      return null;
    }

    para = new String(st1.nextToken());
    String hostName;
    if (para.equals("-hostName")) {
      hostName = new String(st1.nextToken());
    } else {
      System.out.println("please pass the proper argument 4");
      return null;
    }

    para = new String(st1.nextToken());
    if (para.equals("-port")) {
      para = st1.nextToken();
      // A port value of NULL, in any case, returns just a header line with no probing.
      if (para.equalsIgnoreCase("NULL")) {
        output = new String[1];
        output[0] = "Format:name=serverType,hostIp,hostName,portNo";
        return (output);
      }
      if (para.indexOf(":") != -1) {
        StringTokenizer st = new StringTokenizer(para, ":");
        int len = st.countTokens();
        portNos = new int[len];
        ;
        for (int i = 0; i < len; i++) {
          portNos[i] = Integer.parseInt(st.nextToken().trim());
        }
      } else {
        portNos = new int[1];
        portNos[0] = Integer.parseInt(para.trim());
      }
    } else {
      System.out.println("please pass the proper argument 5");
      return null;
    }

    // The four optional pairs are read only when there were more than 12 tokens in all; the five
    // required pairs make 10.
    if ((st1.hasMoreTokens()) && (size > 12)) {
      para = new String(st1.nextToken());
      if (para.equals("-fromAgentDiscovery")) {
        fromAgent = new String(st1.nextToken());
      } else {
        System.out.println("please pass the proper argument 6");
        return null;
      }

      para = new String(st1.nextToken());
      if (para.equals("-isPortBased")) {
        isPortBased = new String(st1.nextToken());
      } else {
        System.out.println("please pass the proper argument 7");
        return null;
      }

      para = new String(st1.nextToken());
      if (para.equals("-isNonPortBased")) {
        // The -isNonPortBased value is what enables component discovery further down.
        isComponentBased = new String(st1.nextToken());
      } else {
        System.out.println("please pass the proper argument 8");
        return null;
      }

      para = new String(st1.nextToken());
      if (para.equals("-isDependencyBased")) {
        isDependencyBased = new String(st1.nextToken());
      } else {
        System.out.println("please pass the proper argument 9");
        return null;
      }
    }

    if ((fromAgent != null) && (fromAgent.equals("true"))) {
      isManager = 0;
    }
    // The run mode decides which EgTesterInfo supplies the content size.
    if (isManager != 0) {
      egtestInfo = new EgTesterInfo("manager");
    } else {
      egtestInfo = new EgTesterInfo("agent");
    }
    // Overwrites the default 50 before any probe uses it.
    webServerDiscoveryContentSize = egtestInfo
        .getWebServerDiscoveryContentSize();
    ArrayList retVal = new ArrayList();
    retVal.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

    // Manager runs always probe the ports; agent runs probe them only with -isPortBased true.
    if (((isPortBased != null) && (isPortBased.equals("true")))
        || (isManager != 0)) {
      for (int i = 0; i < portNos.length; i++) {
        {

          // skip host and port combinations that were discovered less than 5 minutes ago
          if (ht_lastUpdated.containsKey(hostIp + "#~#" + portNos[i])) {
            Long l_lastUpdated = null;
            long lastUpdated = 0;
            l_lastUpdated = (Long) ht_lastUpdated.get(hostIp + "#~#" + portNos[i]);

            // A null entry leaves lastUpdated at 0, so the computed age is huge and the port is
            // probed.
            if (l_lastUpdated != null) {
              lastUpdated = l_lastUpdated.longValue();
            }

            // 1000 * 60 * 5 is 300000 ms; a port stamped 120000 ms ago is skipped, while one
            // stamped 300001 ms ago is probed again.
            if ((System.currentTimeMillis() - lastUpdated) <= 1000 * 60 * 5) {
              System.out
                  .println("[WebServerDiscovery] already ran Discovery for " +
                      hostIp + ":" + portNos[i] + " before lessthan 5 minutes, so continue");
              continue;
            }
          }
        }

        // Several flags may be true at once, and each adds its own line for the same port.
        if (doesConnectionExist(hostIp, portNos[i],
            webServerDiscoveryContentSize)) {
          // ok this port is open, let us talk to it and see the content
          if (isApache) {
            retVal.add("Apache_web_server:" + hostName + ":" + portNos[i] +
                "=Apache_web_server," + hostIp + "," + hostName + "," +
                portNos[i] + ",no");
          }
          if (isWebLogic) {
            retVal.add("WebLogic_server:" + hostName + ":" + portNos[i] +
                "=WebLogic_server," + hostIp + "," + hostName + "," +
                portNos[i] + ",no");
          }
          if (isJRun) {
            retVal.add("JRun_server:" + hostName + ":" + portNos[i] +
                "=JRun_server," + hostIp + "," + hostName + "," +
                portNos[i] + ",no");
          }
          if (isNfuse) {
            retVal.add("Citrix_Nfuse_server:" + hostName + ":" + portNos[i] +
                "=Citrix_Nfuse_server," + hostIp + "," + hostName +
                "," + portNos[i] + ",no");
          }
          // Xen entries carry NULL in place of the port, both in the name and in the port field.
          if (isXen) {
            retVal.add("Xen_virtual_server:" + hostName + ":" + "NULL" +
                "=Xen_virtual_server," + hostIp + "," + hostName +
                "," + "NULL" + ",no");
            retVal.add("Xen_desktop_server:" + hostName + ":" + "NULL" +
                "=Xen_desktop_server," + hostIp + "," + hostName +
                "," + "NULL" + ",no");
          }
          if (isSunOne) {
            retVal.add("Sun1_App_server:" + hostName + ":" + portNos[i] +
                "=Sun1_App_server," + hostIp + "," + hostName + "," +
                portNos[i] + ",no");
          }
          if (isXD) {
            retVal.add("Citrix_XenDesktop_server:" + hostName + ":" + portNos[i] +
                "=Citrix_XenDesktop_server," + hostIp + "," + hostName +
                "," + portNos[i] + ",no");
          }
          if (isGF) {
            retVal.add("GlassFish_server" + ":" + hostName + ":" + portNos[i] + "="
                + "GlassFish_server" + "," + hostIp + "," + hostName + "," +
                portNos[i]
                + ",no");
          }
          if (isWebSphere) {
            retVal.add("IBM_WAS_server" + ":" + hostName + ":" + portNos[i] + "="
                + "IBM_WAS_server" + "," + hostIp + "," + hostName + "," +
                portNos[i]
                + ",no");
          }
          if (isNginx) {
            retVal.add("NginxServer" + ":" + hostName + ":" + portNos[i] + "="
                + "NginxServer" + "," + hostIp + "," + hostName + "," +
                portNos[i]
                + ",no");
          }
          // Port 631 is probed only when no product was recognised; a finished probe there
          // overwrites the flags through copyFlags, and the Printer line is listed under the
          // original port, not 631.
          if (!isWebLogic && !isJRun && !isXen && !isSunOne && !isNfuse
              && !isXD && !isGF && !isWebSphere && !isApache && !isNginx && doesConnectionExist(hostIp, 631,
                  webServerDiscoveryContentSize)) {
            retVal.add("Printer" + ":" + hostName + ":" + portNos[i] + "="
                + "Printer" + "," + hostIp + "," + hostName + "," + portNos[i]
                + ",no");
          }
          // Stamped only for ports that answered, so closed or timed-out ports are tried again on
          // the next run.
          ht_lastUpdated.put(hostIp + "#~#" + portNos[i], new Long(
              System.currentTimeMillis()));
        } // end of Connection check
      } // all portNo
    }

    if (((fromAgent != null) && (fromAgent.equals("true")))) {
      if (((isComponentBased != null) && (isComponentBased.equals("true")))) {
        AgentDiscoveryHelper ch = new AgentDiscoveryHelper();
        // Component results already present, compared with equals, are not added a second time.
        ArrayList tst = ch.componentDiscover(serverType, hostName, hostIp);
        if ((tst != null) && (tst.size() > 0)) {
          for (int j = 0; j < tst.size(); j++) {
            String tmp = (String) tst.get(j);
            if (retVal.contains(tmp) == false) {
              retVal.add(tmp);
            }
          }
        }
      }
      if (((isDependencyBased != null) && (isDependencyBased.equals("true")))) {

      }

    }

    String[] result = new String[retVal.size()];
    for (int j = 0; j < retVal.size(); j++) {
      result[j] = (String) retVal.get(j);
    }

    return (result);
  } // end of startTest

  /**
   * Polls the helper with a doubling sleep capped by the time remaining: with timeOut 2000 it
   * sleeps 5, 10, 20 … 640 ms for 1275 elapsed, then 725 to reach 2000; a set EgConfigInfo.todie
   * ends the wait at once with false.
   */
  private boolean doesConnectionExist(String ip, int portNo, int wbcSize) {
    long period = 5;
    long timeElapsed = 0;
    sh = new WebServerHelperThread(ip, portNo, this.timeOut, wbcSize);

    do {
      if (EgConfigInfo.todie == true) {
        return (false);
      }
      this.suspendForPeriod(period);
      // The helper finished within the budget, so its flags and status are taken as they are.
      if (sh.done) {
        copyFlags();
        return sh.status;
      }
      timeElapsed += period;
      // Past the timeout the helper is interrupted, and the result depends on whether it had
      // already read a server header.
      if (timeElapsed >= this.timeOut) {
        sh.interrupt();
        Thread.currentThread();
        Thread.yield();
        // a header seen before the timeout counts: the flags found so far go with it
        if (sh.serverHeader != null && sh.serverHeader.length() > 0) {
          copyFlags();
          sh = null;
          return (true);
        }

        sh = null;
        return false;
      }
      period *= 2;
      long millisLeft = timeOut - timeElapsed;
      if (millisLeft < period) {
        period = millisLeft;
      }
    } while (period > 0);

    sh.interrupt();
    Thread.currentThread();
    Thread.yield();
    sh = null;
    return false;
  }

  /** Takes the product flags of the probe just made, so no flag of an earlier port is left. */
  private void copyFlags() {
    isIIS = sh.isIIS;
    isApache = sh.isApache;
    isNfuse = sh.isNfuse;
    isWebLogic = sh.isWebLogic;
    isJRun = sh.isJRun;
    isXen = sh.isXen;
    isSunOne = sh.isSunOne;
    isXD = sh.isXD;
    isGF = sh.isGF;
    isWebSphere = sh.isWebSphere;
    isNginx = sh.isNginx;
    isWebServer = sh.isWebServer;
  }

  /**
   * Skips the sleep when shutdown is flagged; interruption and other exceptions from sleep are
   * swallowed, which only shortens the wait.
   */
  private void suspendForPeriod(long p) {
    if (EgConfigInfo.todie == true) {
      return;
    }
    try {
      Thread.sleep(p);
    } catch (Exception ex) {
    }
  }

}
