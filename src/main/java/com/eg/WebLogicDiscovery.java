/*
 * Probes a fixed list of ports on one host for WebLogic servers and returns each hit as a
 * "name=serverType,hostIp,hostName,portNo,isPassive" string, with a format line first. startTest
 * parses a fixed-order option string. For each port, doesConnectionExist starts a
 * WebLogicHelperThread and polls it with a growing sleep until it finishes or the timeout passes.
 * The helper's verdict is copied into the isWebLogic field, which startTest reads right after each
 * probe, so probes run one at a time on one instance. Ports confirmed as WebLogic are then passed
 * to WebLogicDependencyServers, whose entries are added unless already listed.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WebLogicDiscovery {
  String hostName;

  String serverType;

  String hostIp;

  /**
   * Ports parsed from the -port value, e.g. "7001:7002" gives {7001, 7002}; the probe loop walks
   * them in that order.
   */
  int[] portNos;

  String[] output;

  WebLogicHelperThread sh;

  /**
   * Verdict of the most recent finished probe, set in doesConnectionExist and read by startTest
   * straight after it.
   */
  private boolean isWebLogic;

  /**
   * Milliseconds from -timeout; used both as the helper thread's limit and as the total polling
   * budget in doesConnectionExist.
   */
  int timeOut;

  public static void main(String[] args) {
    WebLogicDiscovery sd = new WebLogicDiscovery();
    String[] res = sd.startTest(
        "-timeout 2000 -server WebLogic_server -hostIp 192.168.10.177 -hostName 192.168.10.177 -port 7001:7002");
    for (int i = 0; i < res.length; i++) {
      System.out.println(res[i]);
    }

  }

  /**
   * Options must come in this exact order as flag/value pairs: -timeout, -server, -hostIp,
   * -hostName, -port, then optionally the four discovery switches; a wrong flag in any slot prints
   * a numbered message and returns null.
   */
  public String[] startTest(String args) {
    String fromAgent = "false";
    String isPortBased = "false";
    String isNonPortBased = "false";
    String isDependencyBased = "false";
    // Stays 1, meaning a manager run, unless -fromAgentDiscovery is exactly "true".
    int isManager = 1;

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
      // A port value of NULL, in any case, skips all probing and returns only a header line.
      if (para.equalsIgnoreCase("NULL")) {
        output = new String[1];
        output[0] = "Format:name=serverType,hostIp,hostName,portNo";
        return (output);
      }
      if (para.indexOf(":") != -1) {
        StringTokenizer st = new StringTokenizer(para, ":"); // tokanise the
        // command line
        // argument
        int len = st.countTokens(); // get no of tokens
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

    // The optional switches are read only when the string had more than 12 tokens; the five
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
        isNonPortBased = new String(st1.nextToken());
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
    ArrayList retVal = new ArrayList();
    retVal.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");

    ArrayList depPortNos = new ArrayList();
    // Manager runs always probe the ports; agent runs probe them only with -isPortBased true.
    if (((isPortBased != null) && (isPortBased.equals("true")))
        || (isManager != 0)) {
      for (int i = 0; i < portNos.length; i++) {
        if (doesConnectionExist(hostIp, portNos[i])) {
          if (isWebLogic) {
            retVal.add("WebLogic_server:" + hostName + ":" + portNos[i]
                + "=WebLogic_server," + hostIp + "," + hostName + "," +
                portNos[i] + ",no");
            // Only ports confirmed as WebLogic feed dependency discovery below.
            depPortNos.add(new Integer(portNos[i]));
          }
        }
      }

      if ((depPortNos.size() > 0) && (isManager != 0)) {
        WebLogicDependencyServers ds = new WebLogicDependencyServers(hostIp,
            depPortNos, "Manager");
        ArrayList dep = ds.discoverDependencyServers();
        for (int j = 0; j < dep.size(); j++) {
          String tmp = (String) dep.get(j);
          // ArrayList.contains compares with equals, so a dependency entry identical to a line
          // already listed is dropped.
          if (retVal.contains(tmp) == false) {
            retVal.add(tmp);
          }
        }
      }
    }

    if (((fromAgent != null) && (fromAgent.equals("true")))) {
      if (((isDependencyBased != null) && (isDependencyBased.equals("true")))) {
        // depPortNos is filled only by the probe loop above, so this agent step adds entries only
        // when that loop ran, that is with -isPortBased true.
        if (depPortNos.size() > 0) {
          WebLogicDependencyServers ds = new WebLogicDependencyServers(hostIp,
              depPortNos, "Agent");
          ArrayList dep = ds.discoverDependencyServers();
          for (int j = 0; j < dep.size(); j++) {
            String tmp = (String) dep.get(j);
            if (retVal.contains(tmp) == false) {
              retVal.add(tmp);
            }
          }

        }
      }

    }

    {
      output = new String[retVal.size()];
      for (int j = 0; j < retVal.size(); j++) {
        output[j] = (String) retVal.get(j);
      }
    }

    return (output);
  }

  /**
   * Polls with a doubling sleep capped by the time left: with timeOut 2000 it sleeps 5, 10, 20 …
   * 640 ms for 1275 elapsed, then the next 1280 is cut to the 725 remaining, after which elapsed
   * reaches 2000 and the loop ends; a probe that finished in time returns its own status.
   */
  private boolean doesConnectionExist(String ip, int portNo) {
    long period = 5;
    long timeElapsed = 0;
    sh = new WebLogicHelperThread(ip, portNo, this.timeOut);
    do {
      this.suspendForPeriod(period);
      if (sh.done) {
        isWebLogic = sh.isWebLogic;
        return sh.status;
      }
      timeElapsed += period;
      if (timeElapsed >= this.timeOut) {
        break;
      }
      period *= 2;
      long millisLeft = timeOut - timeElapsed;
      if (millisLeft < period) {
        period = millisLeft;
      }
    } while (period > 0);

    // Timed out: the helper is interrupted and released, and the port counts as closed.
    sh.interrupt();
    Thread.currentThread();
    Thread.yield();
    sh = null;
    return false;
  }

  /**
   * Interruption or any other exception from sleep is ignored, so the wait simply ends early.
   */
  private void suspendForPeriod(long p) {
    try {
      Thread.sleep(p);
    } catch (Exception ex) {
    }
  }

}
