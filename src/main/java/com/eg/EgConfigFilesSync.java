/*
 * Hands out one shared IniFile per file name and lets one thread at a time hold it. Five maps
 * keyed by file name record the instance, the time it was claimed, the owning thread, a re-entry
 * count and, optionally, the claimer's stack. getInstance loops until it can claim. The owning
 * thread re-enters and bumps the count, and other threads sleep and retry until the hold is
 * released or becomes older than the sync period read from EgServicesInfo, after which they take
 * it over with a fresh IniFile. releaseInstance lowers the count and clears every map entry at
 * zero, so each getInstance call should be matched by one release. Counts and times are stored as
 * decimal strings.
 */
package com.eg;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class EgConfigFilesSync {
 
	private static ConcurrentHashMap aliveFileInstances =  new ConcurrentHashMap();
	private static ConcurrentHashMap aliveFileTime  = new ConcurrentHashMap();
	private static ConcurrentHashMap aliveThreads  = new ConcurrentHashMap();
	private static ConcurrentHashMap aliveInstanceCount = new ConcurrentHashMap();
	private static ConcurrentHashMap aliveStack = new ConcurrentHashMap();
	/**
	 * Read once when the class loads; controls stack capture and the slow-wait messages.
	 */
	private static boolean getstack = EgInstallInfo.stackTraceLogEnabled;
	private static EgServicesInfo si = new EgServicesInfo("manager");
	/**
	 * A distinct String object, not the shared literal, used as the lock for every check-and-claim
	 * and release step.
	 */
	private static String sync = new String("sync");
	/**
	 * Defaults only; each getInstance call overwrites both values from si.
	 */
	private static long timeOutPeriod = 120;	
	private static long threadSleepPeriod = 75;
	
  	/**
  	 * Claims with atomic set to true.
  	 */
  	public static  IniFile getInstance(String  sFileName) {
  		return getInstance(sFileName, true);
  	
  	}
  
  	/**
  	 * Joins the current thread's stack frames with "; ", so the slow-wait messages can show where
  	 * the holder claimed the file.
  	 */
  	private static String getStackTrace(){
  		StackTraceElement[] ste = new Throwable().getStackTrace();
  		String str = "";
  		for(int i=0; i<ste.length; i++){
  			if( i!= 0 ){
  				str = str + "; " +ste[i].toString();
  			}else{
  				str = ste[i].toString();
  			}
  		}
  		return str;
  	}
  
  	/**
  	 * Blocks until the caller owns sFileName's IniFile. flag is set when the locked claim below
  	 * finds an entry, which forces the next pass into the waiting branch even if the unlocked read
  	 * then returns null.
  	 */
  	public static  IniFile getInstance(String  sFileName, boolean atomic ) {
  		timeOutPeriod = si.getIniSyncPeriod();
  		threadSleepPeriod = si.getIniSyncSleep();
  		IniFile obj = null;
  		boolean flag = false ;
  		Thread currThread = Thread.currentThread();
  		long startTime = System.currentTimeMillis();
  		int printedtill = 0;
  		while (true) {
  			
  			long currTime = System.currentTimeMillis();
  			// Each message prints at most once per call, after 30 s and 60 s of waiting, and only
  			// when stack capture is on.
  			if ((getstack) && (currTime - startTime > 30000) && (printedtill == 0)) {
  				printedtill++;
  				System.out.println("******* Taken > 30 secs for "+ sFileName + " Currently held by "+ aliveStack.get(sFileName));
  			}
  			if ((getstack) && (currTime - startTime > 60000) && (printedtill == 1)) {
  				printedtill++;
  				System.out.println("******* Taken > 60 secs for "	+ sFileName + " Currently held by " + aliveStack.get(sFileName));
  			}
  			
  			String alivetime = (String) aliveFileTime.get(sFileName);
  			if (flag || alivetime!=null){
  				flag = false;
  				Thread thread = (Thread)aliveThreads.get(sFileName);
  				// Re-entry by the holding thread returns the same instance and raises the count,
  				// for example "2" to "3".
  				if((thread != null) && (thread == currThread)){
  					obj = (IniFile) aliveFileInstances.get(sFileName);
  					int i = Integer.parseInt((String)aliveInstanceCount.get(sFileName));
  					i = i + 1;
  					aliveInstanceCount.put(sFileName,i+"");
  					return obj;
  				}
  				
  				if (alivetime != null) {
  					long oldTime = Long.parseLong(alivetime);
  					// A hold older than timeOutPeriod milliseconds is taken over. The time is
  					// re-read under the lock because another waiter may have taken over or
  					// released the file since the unlocked read.
  					if (System.currentTimeMillis() > (oldTime + timeOutPeriod)) {			
  						synchronized (sync) {
  							alivetime = (String) aliveFileTime.get(sFileName);
  							if ((alivetime == null)  || (System.currentTimeMillis() > (Long.parseLong(alivetime) + timeOutPeriod))) {
  								aliveFileTime.put(sFileName, (System.currentTimeMillis() + ""));
  								obj = new IniFile(sFileName, atomic);
  								aliveFileInstances.put(sFileName, obj);
  								aliveThreads.put(sFileName, currThread);
  								if (getstack) {
  									aliveStack.put(sFileName, getStackTrace());
  								}
  								aliveInstanceCount.put(sFileName,"1");
  								return obj;
  							}
  						}
  					}

  					// Not yet expired, so wait threadSleepPeriod milliseconds and loop again.
  					try {
  						Thread.sleep(threadSleepPeriod);
  					} catch (Exception ex) {
  					}
  					continue;
  				}
  			}
  			// containsKey under the lock catches a claim made after the unlocked read; otherwise
  			// this thread claims the file with a count of "1".
  			synchronized(sync){	
  				if(aliveFileTime.containsKey(sFileName)){
  					flag=true;
  					continue;
  				}
  				aliveFileTime.put(sFileName, (System.currentTimeMillis() + ""));
  				obj = new IniFile(sFileName, atomic);
  				aliveFileInstances.put(sFileName, obj);
  				aliveThreads.put(sFileName,currThread);
  				if(getstack){
  					aliveStack.put(sFileName, getStackTrace());
  				}
  				aliveInstanceCount.put(sFileName,"1");
  				return obj;						
  			}
  		}
  		
  	}
  
  	/**
  	 * Same protocol as getInstance(String, boolean), but passes createIfnotPresent to each new
  	 * IniFile.
  	 */
  	public static  IniFile getInstance(String  sFileName, boolean atomic ,boolean createIfnotPresent) {
  		timeOutPeriod = si.getIniSyncPeriod();
  		threadSleepPeriod = si.getIniSyncSleep();
  		IniFile obj = null;
  		boolean flag = false ;
  		Thread currThread = Thread.currentThread();
  		long startTime = System.currentTimeMillis();
  		int printedtill = 0;
  		while (true) {
  			
  			long currTime = System.currentTimeMillis();
  			if ((getstack) && (currTime - startTime > 30000) && (printedtill == 0)) {
  				printedtill++;
  				System.out.println("******* Taken > 30 secs for "+ sFileName + " Currently held by "+ aliveStack.get(sFileName));
  			}
  			if ((getstack) && (currTime - startTime > 60000) && (printedtill == 1)) {
  				printedtill++;
  				System.out.println("******* Taken > 60 secs for "	+ sFileName + " Currently held by " + aliveStack.get(sFileName));
  			}
  			
  			String alivetime = (String) aliveFileTime.get(sFileName);
  			if (flag || alivetime!=null){
  				flag = false;
  				Thread thread = (Thread)aliveThreads.get(sFileName);
  				if((thread != null) && (thread == currThread)){
  					obj = (IniFile) aliveFileInstances.get(sFileName);
  					int i = Integer.parseInt((String)aliveInstanceCount.get(sFileName));
  					i = i + 1;
  					aliveInstanceCount.put(sFileName,i+"");
  					return obj;
  				}
  				
  				if (alivetime != null) {
  					long oldTime = Long.parseLong(alivetime);
  					if (System.currentTimeMillis() > (oldTime + timeOutPeriod)) {			
  						synchronized (sync) {
  							alivetime = (String) aliveFileTime.get(sFileName);
  							if ((alivetime == null)  || (System.currentTimeMillis() > (Long.parseLong(alivetime) + timeOutPeriod))) {
  								aliveFileTime.put(sFileName, (System.currentTimeMillis() + ""));
  								obj = new IniFile(sFileName, atomic , createIfnotPresent);
  								aliveFileInstances.put(sFileName, obj);
  								aliveThreads.put(sFileName, currThread);
  								if (getstack) {
  									aliveStack.put(sFileName, getStackTrace());
  								}
  								aliveInstanceCount.put(sFileName,"1");
  								return obj;
  							}
  						}
  					}

  					try {
  						Thread.sleep(threadSleepPeriod);
  					} catch (Exception ex) {
  					}
  					continue;
  				}
  			}
  			synchronized(sync){	
  				if(aliveFileTime.containsKey(sFileName)){
  					flag=true;
  					continue;
  				}
  				aliveFileTime.put(sFileName, (System.currentTimeMillis() + ""));
  				obj = new IniFile(sFileName, atomic , createIfnotPresent);
  				aliveFileInstances.put(sFileName, obj);
  				aliveThreads.put(sFileName,currThread);
  				if(getstack){
  					aliveStack.put(sFileName, getStackTrace());
  				}
  				aliveInstanceCount.put(sFileName,"1");
  				return obj;						
  			}
  		}	
  		
  	}
  
  	/**
  	 * Lowers the count for the name, whichever thread calls. At zero, or when no count is
  	 * recorded, every entry for the name is removed.
  	 */
  	public static void releaseInstance(String sFileName  ){	
  		int instCount = 0;
  		synchronized(sync){
  			String i = (String)aliveInstanceCount.get(sFileName);

  			if(i!=null){
  				instCount = Integer.parseInt(i);
  				instCount = instCount - 1;
  				aliveInstanceCount.put(sFileName,instCount+"");
  			}
  			if(instCount == 0  ){
  				aliveFileTime.remove(sFileName);
  				aliveFileInstances.remove(sFileName);
  				aliveInstanceCount.remove(sFileName);
  				aliveThreads.remove(sFileName);
  				if(getstack)
  					aliveStack.remove(sFileName);
  			}
  		}
  	
  	}
  	/**
  	 * Finds the name whose current instance is the same object as obj and lowers its count,
  	 * clearing all entries at zero. If no entry holds obj, nothing changes.
  	 */
  	public static void releaseInstance( IniFile  obj ){		
  		
  		int instCount = 0;
  		synchronized(sync){
  			boolean handled=false;
  			for (Enumeration e = aliveFileInstances.keys(); e.hasMoreElements();){					
  				String sFileName = (String)e.nextElement();
  				IniFile inst = (IniFile)aliveFileInstances.get(sFileName);
  				if(inst == obj){
  					handled=false;
  					String i = (String)aliveInstanceCount.get(sFileName);
  					if(i!=null){
  						instCount = Integer.parseInt(i);
  						instCount = instCount - 1;
  						aliveInstanceCount.put(sFileName,instCount+"");
  						handled = true;
  					}
  					if(instCount == 0 ){
  						IniFile inst1 = (IniFile)aliveFileInstances.get(sFileName);
  						if( (inst1 != null) && (obj != null)){
  							if( inst1 == obj){
  								aliveFileTime.remove(sFileName);
  								aliveFileInstances.remove(sFileName);
  								aliveThreads.remove(sFileName);
  								if(getstack)
  				  					aliveStack.remove(sFileName);
  								aliveInstanceCount.remove(sFileName);
  								return;
  							}
  						}
  					}
  					// Stops the scan once a count has been lowered, so only the first matching
  					// name is affected.
  					if(handled) break;
  				}
  			}
  		}
  		
  	}

  	/**
  	 * Demo: five claims in one thread return the same instance with a count of 5, and five
  	 * releases bring it to 0, which frees the file.
  	 */
  	public static void main( String[] args ){ 
  		String iniFile = new EgConfigInfo("manager").getDiscoveryFile();
  		try{
  			IniFile obj = getInstance(iniFile , false);
  			System.out.println("Creating first Instance _____"+obj);
  			IniFile obj1 = getInstance(iniFile , false);
  			System.out.println("Creating 2nd Instance _____"+obj1);
  			IniFile obj2 = getInstance(iniFile , false);
  			System.out.println("Creating 3rd Instance _____"+obj2);
  			IniFile obj3 = getInstance(iniFile , false);
  			System.out.println("Creating 4th Instance _____"+obj3);
  			IniFile obj4 = getInstance(iniFile , false);
  			System.out.println("Creating 5th Instance _____"+obj4);
  			
  			releaseInstance(obj);
  			releaseInstance(obj1);
  			releaseInstance(obj2);
  			releaseInstance(obj3);
  			releaseInstance(obj4);
  			
  		}catch(Exception e){

  		}
  	}
}
