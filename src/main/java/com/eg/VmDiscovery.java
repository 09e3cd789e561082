/*
 * Reports a server on a host when a requested TCP port answers and at least one of ports 427, 5988
 * or 5989 answers too. startTest parses the same fixed-order -timeout, -server, -hostIp,
 * -hostName, -port string into fields and calls doesSocketExist for each port. Each call runs a
 * HelperThread kept in ph and polls it with short capped pauses until timeOut.
 */
package com.eg;

import java.util.StringTokenizer;

public class VmDiscovery {

  String              serverType;

  String              hostName;

  String              hostIp;

  int[]               portNos;

  String[]              output;

  HelperThread        ph;

  /**
   * Per-probe limit in milliseconds from -timeout, and the longest any single doesSocketExist call
   * waits.
   */
  int timeOut;

  public VmDiscovery()
  {

  }

  public static void main(String args[])
  {
        VmDiscovery instance = new VmDiscovery();
        String argument = "-timeout 2000 -server Atg_server -hostIp 203.0.113.10 -hostName 203.0.113.10 -port 80";
        String[] result = instance.startTest(argument);
        for(int i=0; i<result.length; i++) {
            System.out.println(result[i]);
        }
  }

    /**
     * A wrong flag name prints a message and returns null, and too few tokens or a non-numeric
     * number throws from nextToken or parseInt. NULL as the port value returns only a header.
     */
    public String[] startTest(String argument){
        StringTokenizer tokenAgentDiscovery = new StringTokenizer(argument, " ");
        String s1=tokenAgentDiscovery.nextToken();
        if(s1.equals("-timeout")){
            this.timeOut=Integer.parseInt(tokenAgentDiscovery.nextToken());
            if((new String(tokenAgentDiscovery.nextToken())).equals("-server")){
                this.serverType=new String(tokenAgentDiscovery.nextToken());
                if((new String(tokenAgentDiscovery.nextToken())).equals("-hostIp")){
                    this.hostIp=new String(tokenAgentDiscovery.nextToken());
                    if((new String(tokenAgentDiscovery.nextToken())).equals("-hostName")){
                        String hostName=new String(tokenAgentDiscovery.nextToken());
                        if((new String(tokenAgentDiscovery.nextToken())).equals("-port")){
                            String ports=tokenAgentDiscovery.nextToken();
                            if(ports.equalsIgnoreCase("NULL")){
                                this.output=new String[1];
                                output[0]="Format:name=serverType,hostIp,hostName,portNo";
                                                return output;
                            }
                            if(ports.indexOf(":") != -1){
                                StringTokenizer portTokenizer= new StringTokenizer(ports,":");
                                this.portNos=new int[portTokenizer.countTokens()];
                                for(int i=0;i<portNos.length;i++){
                                    this.portNos[i]=Integer.parseInt((portTokenizer.nextToken()).trim());
                                }
                            }else{
                                this.portNos=new int[1];
                                this.portNos[0]=Integer.parseInt(ports.trim());
                            }
                            // Slot i+1 belongs to portNos[i]. A port that answers while no
                            // management port does leaves its slot null, the same as a closed
                            // port.
                            output=new String[portNos.length+1];
                            output[0]="Format:name=serverType,hostIp,hostName,portNo,isPassive";
                            for(int i=0;i<portNos.length;i++){
                                if(doesSocketExist(hostIp,portNos[i])){
                                    // reported only if one of the VMware management ports (SLP / CIM) also answers
                                    if(doesSocketExist(hostIp,427) || (doesSocketExist(hostIp, 5988) || doesSocketExist(hostIp, 5989))){
                                        // The line carries NULL in both port fields and serverType
                                        // on both sides of '=', e.g. T:H:NULL=T,I,H,NULL,no. The
                                        // || chain stops at the first answering port, and since
                                        // each probe can take up to timeOut, one port may cost
                                        // four timeouts.
                                        output[i+1]=new String(serverType+":"+hostName+":NULL="+serverType+","+hostIp+","+hostName+","+"NULL"+",no");
                                    }
                                }else{
                                    output[i+1]=null;
                                }

                            }
                            return output;
                        }else{
                            System.out.println("please pass the proper argument");
                            return null;
                        }
                    }else{
                        System.out.println("please pass the proper argument");
                        return null;
                    }
                }
                else{
                    System.out.println("please pass the proper argument");
                    return null;
                }
            }
            else{
                System.out.println("please pass the proper argument");
                return null;
            }

        }else{
            System.out.println("please pass the proper argument");
            return null;
        }

    }

    /**
     * Unlike ViewHorizonDiscovery.doesSocketExist, pauses here stop growing at 15. For timeOut
     * 2000 they run 5, 10, then 15 each until the total reaches 1995, then a final 5, after which
     * the probe is interrupted and false is returned.
     */
    public boolean doesSocketExist(String hostIP,int portNo){
        this.ph=new HelperThread(hostIP,portNo,timeOut);
        long waitPeriod=5;
        long totalWaitPeriod=0;
        do{
            suspendForPeriod(waitPeriod);
            if(ph.done)
                return ph.status;

            totalWaitPeriod+=waitPeriod;

            if(totalWaitPeriod >= timeOut){
                ph.interrupt();
                Thread.currentThread().yield();
                ph=null;
                return false;
            }

            waitPeriod*=2;
            if(waitPeriod > 15)
                waitPeriod=15;
            if((timeOut - totalWaitPeriod) < waitPeriod)
                waitPeriod=timeOut - totalWaitPeriod;
        }
        while (waitPeriod > 0);

        ph.interrupt();
        Thread.currentThread().yield();
        ph=null;
        return false;
    }

    /**
     * One sleep with exceptions ignored; an interrupted sleep still counts as the full period in
     * doesSocketExist's total.
     */
    private void suspendForPeriod(long waitPeriod){
        try{
            Thread.sleep(waitPeriod);
        }catch(Exception e)
        {}
    }

}
