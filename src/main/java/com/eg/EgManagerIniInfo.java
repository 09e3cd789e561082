/*
 * Loads manager tuning values from the MANAGER_SETTINGS section of a settings file and keeps them
 * in fields: thread counts, per-file storage limits in bytes, file counts, retry frequencies,
 * timeouts and burst sizes. The constructor picks the file path from the entity, records the
 * file's modification time and size, and parses the file once. Each no-argument getter calls its
 * lazyCheck overload with true, which runs checkForUpdate before returning the field.
 * checkForUpdate parses again only when the time or the size differs from the recorded pair. Any
 * value that fails to parse falls back to a fixed default.
 */
package com.eg;

import java.io.File;

/** This class loads and keeps the settings in memory. At the
 * same time, it also checks to see if the files have changed, and if so, reloads them.
 *  It keeps track of the timestamps of the file, loading it every time the timestamp
 * has changed, and returning the local copy every time. This prevents disk reads
 * if the file has not been changed.
 */
public class EgManagerIniInfo extends EgConfigInfo {
    private String entity;
    private File mgrIniFile;
    /**
     * Modification time and size recorded at the last parse; together they form the stamp pair
     * that checkForUpdate compares against, and both start at zero.
     */
    private long lastModifiedTime = 0;
    private long oldSize = 0;
    private String mgrIniFileName;
    /**
     * Section name passed to every getValue lookup in init.
     */
    private String managerSettings = "MANAGER_SETTINGS";
    private int maxThreadCount = 5;
    /**
     * Held in bytes, not in the unit read from the file, and capped at 20 * 1024 * 1024 by init.
     */
    private double storageSize = 0;
    private double storageSizeForDD = 0;
    private int numberOfFiles = 0;
    private int numberOfFilesForDD = 0;
    private boolean computeState = false;
    private long maxLineCountForMeasures = 3000;
    private int retryFreq = 0;
    private int retryFreqOnStorage = 0;
    private long timeoutPeriod = 60000;
    private int maxSyncDbThreadCount = 5;
    private int maxSyncDDDbThreadCount = 5;

    /**
     * Lock shared by the constructor and checkForUpdate; new String gives each instance its own
     * object rather than a shared interned literal, so separate instances do not block each other.
     */
    private String syncString = new String("mySync");
    private int maxBurstLines = 50;
    private int maxTimeOut =3;
    
    /**
     * entity must not be null, since equals is called on it before any other work.
     */
    public EgManagerIniInfo(String entity) {
    	this.entity = entity;
        new EgConfigInfo(entity);
    	// Only the exact string "agent" selects the agent config directory; any other entity reads
    	// from the manager config directory.
    	if(this.entity.equals("agent")){
    		 mgrIniFileName = egAgentConfigDir+egManagerConfigFile;
    	}else{
    		 mgrIniFileName = egMgrConfigDir+egManagerConfigFile;
    	}
        mgrIniFile = new File(mgrIniFileName);

      // Both stamps are still zero here, so this block parses the file during construction and
      // records the stamp pair it read.
      if (lastModifiedTime == 0 || oldSize == 0) {
          synchronized (syncString) {
              if (lastModifiedTime == 0 || oldSize == 0) {
		  // The stamps are read before parsing, so a write that lands between the read and init
		  // leaves newer contents under older stamps; the next checkForUpdate then sees a
		  // difference and parses again.
		  lastModifiedTime = lastModified();
                  oldSize = lastSize();
                  init();
	      }
	  }
      }

    }


    /**
     * Every key is read first, then each value is parsed in its own try block, so one bad entry
     * does not stop the others; any exception, such as a missing or malformed value, sets that
     * field's default.
     */
    private void init() {
       IniFile iniFile    = new IniFile(mgrIniFileName);
       String maxThreadCountStr = iniFile.getValue(managerSettings, "maxThreadCountForDataXfer");
       
       String storagePerThread    = iniFile.getValue(managerSettings, "maxStoragePerFile");
       String storagePerThreadFD  = iniFile.getValue(managerSettings, "maxStoragePerFileForDD");
       String filesPerManager = iniFile.getValue(managerSettings, "filesPerManager");
       String filesPerManagerFD = iniFile.getValue(managerSettings, "filesPerManagerForDD");
       String computeStateForOldData = iniFile.getValue(managerSettings, "computeStateForOldData");
       String maxLineCount = iniFile.getValue(managerSettings, "maxLineCountForMeasures");

       String maxLinesBurst = iniFile.getValue(managerSettings, "maxLinesBurst");
       String maxTimeOut = iniFile.getValue(managerSettings, "maxDataTransferTimeout");
       

       String retryFreqStr = iniFile.getValue(managerSettings, "retryFreq");
       String retryFreqOnStorageStr =
             iniFile.getValue(managerSettings, "retryFreqOnStorage");
       String timeoutPeriodStr = iniFile.getValue(managerSettings, "timeoutPeriod");
       String maxSyncDbThreadsStr = iniFile.getValue(managerSettings, "maxSyncDbThreadCount");
       String maxSyncDDDbThreadsStr = iniFile.getValue(managerSettings, "maxSyncDDDbThreadCount");
       Object o = null;

	  try {
	       maxSyncDbThreadCount = Integer.parseInt(maxSyncDbThreadsStr);
	  } catch(Exception e) {
	       maxSyncDbThreadCount = 5;
	  }
	  try {
	       maxSyncDDDbThreadCount = Integer.parseInt(maxSyncDDDbThreadsStr);
	  } catch(Exception e) {
	       maxSyncDDDbThreadCount = 5;
	  }
       // A negative count is clamped to 0 and an unparsable one becomes 5; for example "-3" gives
       // 0 and "abc" gives 5.
       try {
            maxThreadCount = Integer.parseInt(maxThreadCountStr);
            if (maxThreadCount < 0)
                 maxThreadCount = 0;
       } catch(Exception e) {
 	    maxThreadCount = 5;
       }
       double d = 0;
       // The value is scaled by 1024*1024, so "2.5" gives 2621440 bytes; a negative result becomes
       // 0, and a parse failure also gives 0.
       try {
       		d = Double.parseDouble(storagePerThread);
       		storageSize = d*1024*1024;
            if (storageSize < 0)  storageSize = 0;
       } catch (Exception e) {
       		storageSize = 0;
       }
	   // The cap sits outside the try block so it applies on every path; "30" gives 31457280,
	   // which is then cut to 20971520.
	   if (storageSize > 20*1024*1024) storageSize = 20*1024*1024;
	   try {
       		d = Double.parseDouble(storagePerThreadFD);
       		storageSizeForDD = d*1024*1024;
            if (storageSizeForDD < 0)  storageSizeForDD = 0;
       } catch (Exception e) {
       		storageSizeForDD = 0;
       }
	   if (storageSizeForDD > 20*1024*1024) storageSizeForDD = 20*1024*1024;
       int n = 0;
       // The same rule applies to both file counts: a negative count or a parse failure gives 0.
       try {
            n = Integer.parseInt(filesPerManager);
            numberOfFiles = n;
            if (numberOfFiles < 0)  numberOfFiles = 0;
       } catch (Exception e) {
       		numberOfFiles = 0;
       }
       try {
            n = Integer.parseInt(filesPerManagerFD);
            numberOfFilesForDD = n;
            if (numberOfFilesForDD < 0)  numberOfFilesForDD = 0;
       } catch (Exception e) {
       		numberOfFilesForDD = 0;
       }
       try {
	    // Boolean(String) yields true only for "true" in any letter case, and false for any other
	    // text, including null.
	    computeState = (new Boolean(computeStateForOldData)).booleanValue();
       } catch (Exception e) {
    	computeState= false;
       }

       try {
	    // Unlike the thread, storage and file values, this value has no range check, so any
	    // parsable long is kept as read.
	    maxLineCountForMeasures = Long.parseLong(maxLineCount);
       } catch (Exception e) {
	    maxLineCountForMeasures = 3000;
       }
       
       try {
    	   maxBurstLines  = Integer.parseInt(maxLinesBurst);
       } catch(Exception e) {
    	    maxBurstLines = 50;
       }
       
      
       
       // The local String maxTimeOut hides the field, so this.maxTimeOut is needed to reach the
       // int field.
       try{
    	   this.maxTimeOut = Integer.parseInt(maxTimeOut);
       }
       catch(Exception e){
    	   this.maxTimeOut = 3;
       }
       
       // The fallback here is 5, while the field starts at 0, so once init has run retryFreq holds
       // either the parsed value or 5, never the initializer's 0.
       try {
            retryFreq = Integer.parseInt(retryFreqStr);
       } catch (Exception e) {
            retryFreq = 5;
       }
       try {
            // The fallback here is 10, which also differs from the field's initial 0.
            retryFreqOnStorage = Integer.parseInt(retryFreqOnStorageStr);
       } catch (Exception e) {
            retryFreqOnStorage = 10;
       }
       try {
           timeoutPeriod = Long.parseLong(timeoutPeriodStr);
       } catch (Exception e) {
            timeoutPeriod = 60000;
       }
    }


    /**
     * For the agent, the stamp is read directly from the File; File.lastModified returns 0 for a
     * missing file. Other entities use IniFile's own lookup.
     */
    public long lastModified() {
    	
    	if(this.entity.equals("agent")){
    		 return mgrIniFile.lastModified();
    	}else{
    		return IniFile.getLastModified(mgrIniFileName);
    	}
       
    }
    /**
     * For the agent, File.length is used, which returns 0 for a missing file.
     */
    public long lastSize() {
    	if(this.entity.equals("agent")){
   		 return mgrIniFile.length();
   	}else{
   		return IniFile.getLastSize(mgrIniFileName);
   	}
    }

    /**
     * Runs an unlocked comparison first as a fast path. On a mismatch it takes the lock and reads
     * both stamps again, so a thread that waited behind one that already parsed sees matching
     * stamps and returns false. The stamps are saved only after init finishes, and true is
     * returned only to the thread that parsed.
     */
    public boolean checkForUpdate() {
       long newModifiedTime = lastModified();
       long newSize = lastSize();
       boolean updated = false;

       if (newModifiedTime == lastModifiedTime && newSize == oldSize)
             return false;
       else {
           synchronized (syncString) {
              newModifiedTime = lastModified();
              newSize = lastSize();
              if (newModifiedTime == lastModifiedTime && newSize == oldSize)
                  return false;
              else {
                  init();
                  updated = true;
                  lastModifiedTime = newModifiedTime;
                  oldSize = newSize;
              }
           }
       }
       return updated;
    }


   /**
    * Each no-argument getter here delegates with lazyCheck true, so every call reads both file
    * stamps. Passing false skips the check and returns whatever the last init stored.
    */
   public int getMaxThreadCount() {
	   return getMaxThreadCount(true);
   }

   public int getMaxThreadCount(boolean lazyCheck) {
	  if (lazyCheck) checkForUpdate();
	  return maxThreadCount;
   }
    public double getStorageSize() {
	return getStorageSize(true);
    }
    public double getStorageSize(boolean lazyCheck) {
	  if (lazyCheck) checkForUpdate();
	  return storageSize;
    }
    public double getStorageSizeForDD() {
	return getStorageSizeForDD(true);
    }
    public double getStorageSizeForDD(boolean lazyCheck) {
	  if (lazyCheck) checkForUpdate();
	  return storageSizeForDD;
    }
    public int getNumberOfFiles() {
	    return getNumberOfFiles(true);
    }
    public int getNumberOfFiles(boolean lazyCheck) {
	 if (lazyCheck) checkForUpdate();
	 return numberOfFiles;
    }
    public int getNumberOfFilesForDD() {
	return getNumberOfFilesForDD(true);
    }
    public int getNumberOfFilesForDD(boolean lazyCheck) {
 	 if (lazyCheck) checkForUpdate();
	 return numberOfFilesForDD;
    }
    public boolean isStateComputationNeeded() {
	return isStateComputationNeeded(true);
    }
    public boolean isStateComputationNeeded(boolean lazyCheck) {
  	 if (lazyCheck) checkForUpdate();
	 return computeState;
    }
    public long getMaxLineCountForMeasures() {
	return getMaxLineCountForMeasures(true);
    }
    public long getMaxLineCountForMeasures(boolean lazyCheck) {
   	 if (lazyCheck) checkForUpdate();
         return maxLineCountForMeasures;
    }
    

	public int getMaxBurstLines() {
		return getMaxBurstLines(true);
	}
	public int getMaxBurstLines(boolean lazyCheck) {
	   	 if (lazyCheck) checkForUpdate();
	         return maxBurstLines;
	}

	public int getMaxDataTrasferTimeout() {
		return getMaxDataTrasferTimeout(true);
	}

	public int getMaxDataTrasferTimeout(boolean lazyCheck) {
		if (lazyCheck) checkForUpdate();
		return maxTimeOut;
	}
	
	
	   public int getRetryFreq() {
		return getRetryFreq(true);
	    }
	    public int getRetryFreq(boolean lazyCheck) {
		 if (lazyCheck) checkForUpdate();
		 return retryFreq;
	    }
	    public int getRetryFreqOnStorage() {
		return getRetryFreqOnStorage(true);
	    }
	    public int getRetryFreqOnStorage(boolean lazyCheck) {
	  	 if (lazyCheck) checkForUpdate();
		 return retryFreqOnStorage;
	    }
	    public long getTimeoutPeriod() {
		return getTimeoutPeriod(true);
	    }
	    public long getTimeoutPeriod(boolean lazyCheck) {
	  	 if (lazyCheck) checkForUpdate();
		 return timeoutPeriod;
	    }
	    public int getMaxSyncDbThreadCount() {
		return getMaxSyncDbThreadCount(true);
	    }
	    public int getMaxSyncDbThreadCount(boolean lazyCheck) {
	  	 if (lazyCheck) checkForUpdate();
		 return maxSyncDbThreadCount;
	    }
	    public int getMaxSyncDDDbThreadCount() {
		return getMaxSyncDDDbThreadCount(true);
	    }
	    public int getMaxSyncDDDbThreadCount(boolean lazyCheck) {
	  	 if (lazyCheck) checkForUpdate();
		 return maxSyncDDDbThreadCount;
	    }
	


}
