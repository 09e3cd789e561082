/*
 * Polls the Windows service controller with "sc query state= all" and caches both the raw output
 * lines and a map from each service name to its state. Everything lives in static fields, so all
 * instances share one cache; execute refreshes it at most once per sample period, and the getters
 * hand out shallow copies. setServiceStates turns the gathered lines into the map and is called
 * only from execute.
 */
package com.eg;

import com.zenrero.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class EgServiceStatesDiscovery {
    private static String whoami = new String("EgServiceStates");
    private static String queryCmd = "sc query state= all";
    /**
     * Zero at start so the first execute always runs; set only after a successful parse, so a
     * failed run is retried on the next call.
     */
    private static long lastRunTime = 0;
    private static EgUtilities egutil = EgUtilities.createInstance();
    private static ArrayList allLines = new ArrayList();
    private static Hashtable serviceNameWithStateHash = new Hashtable();
    private static String encodingFormat = null;

    public ArrayList getLines() {
        try {
            return (ArrayList)allLines.clone();
        } catch (Exception ex) {
            return new ArrayList();
        }
    }

    public Hashtable getServiceStates() {
        try {
            return (Hashtable)serviceNameWithStateHash.clone();
        } catch (Exception ex) {
            return new Hashtable();
        }
    }

    /**
     * Does nothing; refreshing happens only through execute(long).
     */
    public void execute() {
    }

    public void execute(long sampleTime) {
        long thisTime = System.currentTimeMillis();

        // Cheap check outside the lock, repeated inside because another thread may have finished a
        // run while this one waited. With sampleTime 0 the difference is never negative, so every
        // call runs.
        if (thisTime - lastRunTime < sampleTime)
            return;

        // Locks on a private static string object so concurrent callers run the command one at a
        // time.
        synchronized (whoami) {
            if ( thisTime - lastRunTime < sampleTime) {
                return;
            }
            ArrayList newLines = new ArrayList();
            ArrayList execOutput = null; 
            if (encodingFormat != null && encodingFormat.length() > 0)
            {
                execOutput = egutil.getExecOutputLines(queryCmd, encodingFormat); 
            }
            else
            {
                execOutput = egutil.getExecOutputLines(queryCmd); 
            }

            // Fewer than two result lists counts as failure: the lines are emptied but the map
            // from the last good run is kept.
            if (execOutput == null || execOutput.size() < 2) {
                System.out.println("[EgServiceStatesDiscovery] Failed to run" + queryCmd);
                allLines = newLines;
                return;
            }

            // Only the first list of the command result is read as output lines.
            ArrayList execInfo = (ArrayList)execOutput.get(0);

            if (execInfo != null && execInfo.size() > 0) {
                for (int l = 0, m = execInfo.size(); l < m; l++) {
                    String line = (String)execInfo.get(l);
                    if (line != null) {
                        newLines.add(line);
                    }
                }
            }
            // A new list is swapped in rather than the old one modified, so copies already handed
            // out by getLines stay as they were.
            allLines = newLines;
                    
            setServiceStates(newLines);
            lastRunTime = System.currentTimeMillis();
        }
    }

    private void setServiceStates(ArrayList newLines) {
        // The map is replaced, not cleared, before parsing, so services gone from the output
        // disappear.
        serviceNameWithStateHash = new Hashtable();    
        if (newLines == null || newLines.size() == 0) {
            return;
        }         
    
        String line = "";        
        String       serviceName = "";
        String       serviceState = "";
        
        int serviceNameLineNum=0;
        int stateLineNum=0;         
        
        for(int m = 0, n = newLines.size(); m < n; m++) {  
        	line = (String)newLines.get(m);
        	if (line == null || (line.trim()).length() == 0) {continue;}
        	// STATE, DESCRIPTION, TYPE and DETAILS start with a space; the name lines do not.
        	if(line.startsWith(" ")) {
                serviceNameLineNum=0;
                ++stateLineNum;
                if(stateLineNum==2){
                    // For a block "SERVICE_NAME: X", a display-name line, then indented TYPE and
                    // "STATE : 4  RUNNING" lines, the second indented line is the state; after the
                    // colon "4  RUNNING" loses its numeric code to leave "RUNNING". A name seen
                    // twice keeps its later state.
                    serviceState = line.substring(line.indexOf(":") + 1).trim();
                    serviceState = serviceState.substring(serviceState.indexOf(" ") + 1).trim();
                    serviceNameWithStateHash.put(serviceName,serviceState);
                }
            } else {
                stateLineNum=0;
                ++serviceNameLineNum;
                // Only the first unindented line of a block gives the name, so the display-name
                // line after it is skipped.
                if(serviceNameLineNum==1){
                    serviceName = line.substring(line.indexOf(":") + 1).trim();
                }
            } 
		}        
    }

    public static void main(String[] args) {
        EgServiceStatesDiscovery egssd = new EgServiceStatesDiscovery();
        egssd.execute(0L);
        System.out.println("allLines " + allLines);
        System.out.println("serviceNameWithStateHash " + serviceNameWithStateHash);
    }
}
