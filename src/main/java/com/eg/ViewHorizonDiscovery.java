/*
 * Probes a host for a server of the type given by -server. A fixed-order argument string is parsed
 * into fields, each requested TCP port is checked with a timed wait, and the result is a Format
 * header followed by name=values lines. startTest sets timeOut, serverType, hostIp and portNos
 * before calling doesSocketExist for each port, and doesSocketExist relies on timeOut already
 * being set. Each check runs through a HelperThread kept in ph, which is polled through its done
 * and status flags between pauses from suspendForPeriod. On the agent path, lines from
 * AgentDiscoveryHelper are appended, skipping exact duplicates.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ViewHorizonDiscovery {

    String              serverType;

    String              hostName;

    String              hostIp;

    int[]               portNos;

    String[]              output;

    /**
     * Replaced on each doesSocketExist call and cleared after a timeout.
     */
    HelperThread        ph;

    /**
     * Per-port probe limit in milliseconds, as used with Thread.sleep, taken from -timeout.
     */
    int timeOut;

    EgDateInfo dateInfo = new EgDateInfo();

    
    public static void main(String args[])
  {
        ViewHorizonDiscovery instance = new ViewHorizonDiscovery();
        // Includes all four optional flag pairs, so port probing and the dependency lookup both
        // run.
        String argument = "-timeout 250 -server VMware_View_server -hostIp 192.168.8.245 -hostName 192.168.8.245 -port 139 -fromAgentDiscovery true -isPortBased true -isNonPortBased true -isDependencyBased true";
        String[] result = instance.startTest(argument);
        for(int i=0; i<result.length; i++) {
            System.out.println(result[i]);
        }
  }

    /**
     * Tokens must come as -timeout, -server, -hostIp, -hostName, -port in that order. A wrong flag
     * prints a message and returns null, too few tokens makes nextToken throw
     * NoSuchElementException, and a non-numeric timeout or port throws NumberFormatException.
     */
    public String[] startTest(String argument) {
        System.out.println("[ViewHorizonDiscovery] argument==>"+argument);
        String fromAgentDiscovery = "false", isPortBased="false", isNonPortBased="false", isDependencyBased="false";
        boolean statement = true;
        StringTokenizer tokenAgentDiscovery = new StringTokenizer(argument, " ");
        int toksize=tokenAgentDiscovery.countTokens();
        System.out.println("[ViewHorizonDiscovery] token count ->"+toksize);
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
                            // NULL in any case returns just a header, without the isPassive
                            // column, and probes nothing.
                            if(ports.equalsIgnoreCase("NULL")){
                                this.output=new String[1];
                                output[0]="Format:name=serverType,hostIp,hostName,portNo";
                                                return output;
                            }
                            // For example "139:443" gives portNos {139, 443}; a lone number gives
                            // a one-element array.
                            if(ports.indexOf(":") != -1){
                                StringTokenizer portTokenizer= new StringTokenizer(ports,":");
                                this.portNos=new int[portTokenizer.countTokens()];
                                for(int i=0;i<portNos.length;i++){
                                    this.portNos[i]= Integer.parseInt((portTokenizer.nextToken()).trim());
                                }
                            }else{
                                this.portNos=new int[1];
                                this.portNos[0]=Integer.parseInt(ports.trim());
                            }
                            // toksize was counted before any token was read. Above 12, all four
                            // flag pairs are then read in fixed order, 18 tokens in all, so 13 to
                            // 17 tokens run out inside this block.
                            if(tokenAgentDiscovery.hasMoreTokens() && toksize >12){
                                System.out.println("[ViewHorizonDiscovery]  in loop");
                                if(new String(tokenAgentDiscovery.nextToken()).equals("-fromAgentDiscovery")){
                                    fromAgentDiscovery=new String(tokenAgentDiscovery.nextToken());
                                }else{
                                    System.out.println("please pass the proper argument");
                                    return null;
                                }
                                if(new String(tokenAgentDiscovery.nextToken()).equals("-isPortBased")){
                                    isPortBased=new String(tokenAgentDiscovery.nextToken());
                                }else{
                                    System.out.println("please pass the proper argument");
                                    return null;
                                }
                                if(new String(tokenAgentDiscovery.nextToken()).equals("-isNonPortBased")){
                                    isNonPortBased=new String(tokenAgentDiscovery.nextToken());
                                }else{
                                    System.out.println("please pass the proper argument");
                                    return null;
                                }
                                if(new String(tokenAgentDiscovery.nextToken()).equals("-isDependencyBased")){
                                    isDependencyBased=new String(tokenAgentDiscovery.nextToken());
                                }else{
                                    System.out.println("please pass the proper argument");
                                    return null;
                                }
                            }
                            // Outside agent discovery, statement stays true and every port is
                            // probed; with fromAgentDiscovery "true", ports are probed only if
                            // isPortBased is "true".
                            if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")) statement = false;

                            ArrayList <String>iterator=new ArrayList<String>();
                            iterator.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
                            if((isPortBased != null && isPortBased.equals("true")) || statement){
                                for(int i=0;i<portNos.length;i++){
                                    if(doesSocketExist(hostIp,portNos[i])){
                                            iterator.add("" + serverType + ":" + hostName + ":" + portNos[i] + "=VMware_View_server" + "," + hostIp + "," + hostName + "," + portNos[i] + ",no");
                                    }
                                }

                            }

                            if(fromAgentDiscovery != null && fromAgentDiscovery.equals("true")){

                                if(isDependencyBased != null && isDependencyBased.equals("true")){
                                    AgentDiscoveryHelper ah = new AgentDiscoveryHelper();
                                    ArrayList<String> result = ah.discoverDependentComponents(serverType, hostName, hostIp);

                                    if(result != null && result.size() > 0){
                                        for(int k = 0; k < result.size(); k++){String depComp = result.get(k);
                                            // contains compares by equals, so a dependency line
                                            // identical to one already listed is not added twice.
                                            if(!iterator.contains(depComp)){
                                                iterator.add(depComp);
                                            }
                                        }
                                    }
                                }
                            }
                            // Index 0 keeps the header, followed by the port lines and then the
                            // dependency lines.
                            String [] newOutput=new String[iterator.size()];
                            for(int i=0;i<iterator.size();i++) {
                                newOutput[i] =  iterator.get(i);
                            }
                            return newOutput;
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
     * Waits double from 5 and are capped to the time left; for example, timeOut 250 gives pauses
     * of 5, 10, 20, 40, 80 and a final 95. Once the summed pauses reach timeOut, the thread is
     * interrupted and false is returned.
     */
    public boolean doesSocketExist(String hostIP,int portNo) {
        this.ph=new HelperThread(hostIP,portNo,timeOut);
        long waitPeriod=5;
        long totalWaitPeriod=0;
        do{
            suspendForPeriod(waitPeriod);
            // done is only seen at the end of a pause, so a probe that finishes early still costs
            // the rest of that pause.
            if(ph.done) {
                return ph.status;
            }

            totalWaitPeriod+=waitPeriod;

            if (totalWaitPeriod >= timeOut) {
                ph.interrupt();
                Thread.currentThread().yield();
                ph=null;
                return false;
            }

            waitPeriod*=2;
            if((timeOut - totalWaitPeriod) < waitPeriod) {
                waitPeriod=timeOut - totalWaitPeriod;
            }
        }
        while (waitPeriod > 0);

        ph.interrupt();
        Thread.currentThread().yield();
        ph=null;
        return false;
    }

    /**
     * Recomputes the remainder from dateInfo's clock after every sleep, so an early or interrupted
     * wake-up does not shorten the pause; exceptions from sleep are ignored.
     */
    private void suspendForPeriod(long waitPeriod){
        long endTime=dateInfo.egetUTCDate()+waitPeriod;
        while (waitPeriod>0){
            try{
                Thread.sleep(waitPeriod);
            }catch(Exception e)
            {}
            waitPeriod=endTime-dateInfo.egetUTCDate();
        }
    }


}
