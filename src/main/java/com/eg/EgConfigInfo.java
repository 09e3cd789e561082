/*
 * Collects the install-relative paths, config file names, state codes and timing constants that
 * manager and agent code share, and adds a small error logger. Static paths are built once at
 * class load from EgInstallInfo.getInstallDir(), and most directory fields end in "/" so bare file
 * names can be appended directly. Each instance records a role in whoami. Most no-argument getters
 * pass that role to a getX(String who) overload, which picks the agent config directory for
 * exactly "agent" and the manager config directory for anything else. State helpers accept both
 * long state names and one-letter agent codes, and logToErrorFile appends timestamped lines to the
 * role's error log.
 */
package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class EgConfigInfo{
	public static boolean useGzip = true;
	public static boolean todie=false;
	public String whoami;
	
	public static String dbType = "sql";
	
	/**
	 * new String("") makes a distinct object, so code that locks on this field does not share a
	 * monitor with the interned "" literal used elsewhere.
	 */
	public static final String somethingToSyncOn= new String("");
	/**
	 * These raw Hashtables are static, so every instance and thread shares them; Hashtable locks
	 * each call on its own, so a get-then-put sequence needs an outer lock to stay atomic.
	 */
	public static Hashtable	isConfigStoredForThisMgr = new Hashtable();
	public static Hashtable isIniDownloadRequired = new Hashtable();

	/**
	 * The install directory is read once at class load. Every path below is concatenated from it
	 * at that moment, so reassigning optZenrero later does not change the derived paths.
	 */
	public static String optZenrero = EgInstallInfo.getInstallDir();
	public static boolean isManagerStarting = true;
	
	public static String LOW_PRIORITY = "LOW";
	/**
	 * Check the long names here: MEDIUM_PRIORITY holds "INTERMEDIATE" and INTERMEDIATE_PRIORITY
	 * holds "MEDIUM"; isMedium accepts both strings, and convertAgentToMgrState maps "M" to the
	 * "INTERMEDIATE" value.
	 */
	public static String MEDIUM_PRIORITY = "INTERMEDIATE";
	public static String INTERMEDIATE_PRIORITY = "MEDIUM";
	public static String HIGH_PRIORITY = "HIGH";
	public static String BAD_STATE = "BAD";
	public static String GOOD_STATE = "GOOD";
	public static String UNKNOWN_STATE = "UNKNOWN";
	public static String NONE_STATE= "NONE";
	public static String NORMAL_STATE	= "NORMAL";
	
	/**
	 * Agents report these one-letter codes; convertAgentToMgrState turns them into the long names
	 * above, and the is* helpers accept either form.
	 */
	public static String AG_LOW_PRIORITY = "L";
	public static String AG_HIGH_PRIORITY = "H";
	public static String AG_MEDIUM_PRIORITY = "M";
	public static String AG_BAD_STATE= "B";
	public static String AG_GOOD_STATE = "G";
	public static String AG_UNKNOWN_STATE = "U";
	public static String AG_NONE_STATE= "N";

	public static String SNMPTRAPLOGPATH= optZenrero + "/agent/snmptrapd/log/snmptrapd.log";
	public static String alarmCompConcatenator = "/";
	/**
	 * Calls getInstallDir again instead of reading optZenrero, and adds no subfolder, so it is the
	 * bare install directory.
	 */
	public static String tmpLogDir= EgInstallInfo.getInstallDir();
	/**
	 * Same value as optZenrero at load; the data, log and threshold paths below are built from
	 * this alias.
	 */
	public static String varZenrero = optZenrero;
	public static String homeDir = optZenrero;

	public static String egTomcatWorkDir = optZenrero+"/manager/tomcat/work/";
	public static String egTomcatAdminDir = optZenrero + "/manager/tomcat/webapps/final/admin/";
	public static String egTomcatMonitorDir = optZenrero + "/manager/tomcat/webapps/final/monitor/";
	public static String egTomcatReporterDir = optZenrero + "/manager/tomcat/webapps/final/reporter/";
	/**
	 * The egWin* values are the same strings as the non-Win fields above; java.io.File also
	 * accepts forward slashes on Windows.
	 */
	public static String egWinTomcatWorkDir = optZenrero+"/manager/tomcat/work/";
	public static String egWinTomcatAdminDir = optZenrero + "/manager/tomcat/webapps/final/admin/";
	/**
	 * Unlike its neighbours, this path has no trailing slash, so callers must add a separator
	 * before a file name.
	 */
	public static String egHelpDir = optZenrero + "/manager/tomcat/webapps/final/eghelp";
	public static String egWinTomcatMonitorDir = optZenrero + "/manager/tomcat/webapps/final/monitor/";
	public static String egWinTomcatReporterDir = optZenrero + "/manager/tomcat/webapps/final/reporter/";

	public static String egTomcatConfigDir = optZenrero + "/manager/tomcat/webapps/final/config/";
	public static String egMgrTestsDir = optZenrero + "/manager/config/tests/";
	/**
	 * egMgrConfigDir and egAgentConfigDir are the two bases that every who-based getter chooses
	 * between.
	 */
	public static String egMgrConfigDir = optZenrero + "/manager/config/";
	public static String egMgrConfigBackupDir = optZenrero + "/manager/config/backup/";
	public static String egAgentConfigDir = optZenrero + "/agent/config/";

	/**
	 * Bare file names with no directory; the getters below prefix them with the agent or manager
	 * config directory.
	 */
	public static String egDbConfigFile= "eg_db.ini";
	public static String egDbSizeFile="eg_dbsize.ini";
	public static String egDbaseConfigFile= "eg_dbase.ini";

	public static String egSpecsConfigFile= "eg_specs.ini";
	public static String egManagerConfigFile= "eg_managers.ini";
	public static String egRegistry = new String("eg_registry.ini");
	public static String egTrapPriority = new String("eg_trappriority.ini");
	public static String egDiscoveryConfigFile = new String("eg_discover.ini");
	public static String egExtFile = new String("eg_external.ini");
	public static String egVirCompFile = new String("eg_virtualcomponents.ini");
	public static String egAgentConfigFile = new String("eg_agents.ini");
	public static String egApmGuidFile = new String("eg_apmGuid.ini");
	public static String egDisableConfigFile = new String("eg_disable.ini");
	public static String egTestInfoFile = new String("eg_testinfo.ini");
	public static String egVmIni = new String("eg_vm.ini");
	public static String egThresholdConfigFile = new String("eg_thresholds.ini");
	public static String egInfoGroupFile = new String("eg_infogroup.ini");
	public static String egMailAlertIni = new String("eg_mailalert.ini");
	public static String egAgentAutoUpgradeConfigFile = new String("eg_autoupgrade.ini");
	public static String egExcaliburConfigFile = new String("eg_excalibur.ini");
	public static String egNetscalerConfigFile = new String("eg_netscaler.ini");
	public static String egGeoConfigFile= new String("eg_geomapxml.ini");
	public static String egDiscoveryHelperFile= "eg_DiscoveryHelper.ini";
	public static String egWebServiceConfigFile= "eg_webservices.ini";
	public static String egMappingConfigFile= "eg_mapping.ini";
	public static String egTopologyConfigFile= "eg_topology.ini";
	public static String egServicesConfigFile= "eg_services.ini";
	public static String egTestConfigFile= "eg_tests.ini";
	public static String egContainizerAppsFile= "eg_containerizedapps.ini";
	public static String egApmConfigFile= "eg_apm.ini";
	public static String egManagementConfigFile= "eg_management.ini";
	public static String egTablesConfigFile= "eg_tables.ini";
	public static String egSetupFile= "eg_setup.ini";
	public static String egAggregateConfigFile= "eg_aggregate.ini";
	public static String egCompositeConfigFile= "eg_composite.ini";
	public static String egVirtualFile= "eg_virtual.ini";
	public static String egSiteInfoFile= "eg_siteInfo.ini";
	public static String egReportConfigFile= "eg_report.ini";

	/**
	 * Batch file names that getDiscStartBatchFile and getDiscStopBatchFile join with binDir.
	 */
	public static String egDiscStopBatchFile = "stopdisc.bat";
	public static String egDiscStartBatchFile = "startdisc.bat"; 

	public static String egDebugFile = optZenrero+ "/tmp/eg_debug";
	public static String egAgentDataDir = varZenrero+"/agent/data/";
	public static String egManagerDataDir = varZenrero+"/manager/data/";
	public static String egAgentErrorFile = varZenrero+"/agent/logs/error_log";
	public static String egMgrErrorFile = varZenrero+"/manager/logs/error_log";
	public static String egNwDiscFile = optZenrero+ "/manager/config/eg_net.ini";
	/**
	 * The manager threshold base is the manager root itself, so the manager tracking file resolves
	 * to <install>/manager/.threshold, while the agent's resolves to
	 * <install>/agent/threshold/.threshold.
	 */
	public static String egMgrThresholdDir = varZenrero+"/manager/";
	public static String egAgentThresholdDir = varZenrero+"/agent/threshold/";
	public static String egThresholdTrackingFile = ".threshold";
	/**
	 * These tracking and thread-state files are fixed under the manager tree; their getters ignore
	 * whoami.
	 */
	public static String egTrendTrackingFile= optZenrero+ "/manager/.trend";
	public static String egDiscTrackingFile= optZenrero+ "/manager/config/.discovery";
	public static String egDiscTrackingFile2= optZenrero+ "/manager/config/.discover_write";
	public static String egHelpTrackingFile= optZenrero+ "/manager/config/eg_help.xml";
	public static String egMailTrackingFile= optZenrero+ "/manager/.mailMgr";
	public static String egConfigMailTrackingFile= optZenrero+ "/manager/.configMailMgr";
	public static String egSmsTrackingFile= optZenrero+ "/manager/.smsMgr";
	public static String egThreshMgrFile= optZenrero+ "/manager/.threshMgr";
	public static String egTrendMgrFile= optZenrero+ "/manager/.trendMgr";
	public static String egDbBackupMgrFile= optZenrero+ "/manager/.defaultTablesDbBackup";
	public static String egADUserDetailThreadFile= optZenrero + "/manager/.ADUsersUpdateTime";
	public static String egADGroupCacheThreadFile= optZenrero + "/manager/.adGroupsUpdateMgr";
   public static String egPartitionCleanupThreadFile= optZenrero + "/manager/.ETPartitionCleanupTime";
   public static String egMissedPartitionThreadFile= optZenrero + "/manager/.MissedPartitionTime";
	/**
	 * Matches the toLockFile convention: toLockFile(egAgentDataDir + "web_adapter") gives this
	 * same path.
	 */
	public static String webAdapterLockFile= egAgentDataDir + "web_adapter_LOCK";
	public static String egWorkFile= optZenrero+ "/manager/.work";
	public static String tmpDir= optZenrero+ "/tmp/";
	public static String binDir= optZenrero+ "/bin/";
	/**
	 * Both constructors set this to <install>/bin/license.
	 */
	public String licenseFile;

	/**
	 * The constructor chooses the agent or manager error log, and logToErrorFile writes only to
	 * this path.
	 */
	public String egErrorLog;

	public static String egMgrUrl = "/final/servlet/";
	public static String viewCertFile = optZenrero+ "/bin/viewCert";
	public static String egTestParamConfigFile= "eg_testparam.ini";
	public static String egExtDiscConfigFile= "eg_externalDiscovery.ini";
	public static String egRouteConfigFile = "eg_route.ini";

	public static String egMaintenancePeriodsFile = new String("eg_maintenance.ini");
	/**
	 * Fixed script paths under bin; no getter chooses between roles for them.
	 */
	public static String serviceStep0File= optZenrero + "/bin/startdisc0.bat";
	public static String serviceStep1File= optZenrero + "/bin/startdisc1.bat";
	public static String serviceStep0StopFile= optZenrero + "/bin/stopdisc0.bat";
	public static String serviceStep1StopFile= optZenrero + "/bin/stopdisc1.bat";
	public static String siteInfoScript= optZenrero + "/bin/getSiteInfo.vbs";
	public static String siteInfoScript2008= optZenrero + "/bin/getSiteInfo2008.vbs";

	public static String apacheInfoFile= optZenrero + "/agent/config/apache_info.txt";
	public static String mtsScript= optZenrero + "/lib/zenreroMts.vbs";
	public static String egFinalImagesDir= optZenrero + "/manager/tomcat/webapps/final/images/component_icons/";
	public static String egMgrConfigBackDir = optZenrero+ "/manager/configbkp/" ;
	
	/**
	 * Because defaultInfo is this separator, a default info field is a lone "+".
	 */
	public static String infoFieldSeparator = "+";

	/**
	 * These defaults are the literal text "NULL", not a null reference, so equals("NULL") rather
	 * than a null check detects them.
	 */
	public static String defaultPort = "NULL";
	public static String defaultInfo = infoFieldSeparator;
	public static String defaultSite = "NULL";
	public static String defaultDirection = "N";

	/**
	 * msecPerDay is 86,400,000, which fits in an int before widening; because the fields are long,
	 * later multiplications that use them run in long arithmetic.
	 */
	public static long msecPerDay = 24*60*60*1000;
	public static long msecPerHour = 60*60*1000;
	public static long msecPerMin = 60*1000;

	/**
	 * initialSleepPeriod is 2 * 60,000 = 120,000 ms, and maxSleepPeriod is one day, 86,400,000 ms.
	 */
	public static long initialSleepPeriod = 2*msecPerMin;
	public static long maxSleepPeriod = 1*msecPerDay;

	public static String problemDescSeparator = ",";
	public static String siteAndInfoSeparator = "|";
	
	public static long getResponseCodeTimeout=1*msecPerMin;
	public static long alarmTableCheckPeriod=3*msecPerMin;
	public static long ccmTableCheckPeriod=3*msecPerMin;

	/**
	 * 365 * 86,400,000 = 31,536,000,000 ms, which is above Integer.MAX_VALUE; the result is right
	 * only because msecPerDay is a long.
	 */
	public static long metaTestCleanUpPeriod=365*msecPerDay;
	public static long agentUpdatePeriod=60*msecPerMin;
	public static long retryPeriod=5*msecPerMin;
	public static long thresholdUpdatePeriod=4*msecPerHour;
	/**
	 * 3,600,000 / 3 = 1,200,000 ms, which is twenty minutes.
	 */
	public static long thresholdRetryPeriod=msecPerHour/3;
	public static long managerUpdatePeriod=1*msecPerMin;
	public static long snmpTrapUpdatePeriod = 5*msecPerMin;
	public static long testInfoUpdatePeriod = 1*msecPerDay;

	public static boolean stopDiscovery=false;	
	public static long minSleep = 50;
	public int maxNumWebSites = 10;
	public int maxCategories = 15;
	public int maxAliasSites = 6;
	
	/**
	 * approveVersion pads to the digit count of this value, three for 600, and compares against
	 * it.
	 */
	private int minimumVersion=600;
 public static String egControlsConfigFile= "eg_controls.ini";
 public static boolean agentGenerateFlag = false;
 /**
  * A fixed manager path that getConfigTestsFile returns whatever the role.
  */
 public static String egConfigFilePath = optZenrero + "/manager/config/eg_configtests.ini";
 /**
  * Builds the same string that getRegistryFile("agent") returns.
  */
 public String egRegistryFilePath = optZenrero + "/agent/config/eg_registry.ini";
 public static String apmConfigIniFileName = new String("eg_apmconfig.ini");

	/**
	 * The no-argument form always takes the manager role and the manager error log.
	 */
	public EgConfigInfo() {
		egErrorLog = egMgrErrorFile;
		whoami = "manager";
		licenseFile = optZenrero + "/bin/license";
	}

	public EgConfigInfo( String whoami )
	{
		// The match is exact and case-sensitive: "Agent" gets the manager log, and a null argument
		// throws NullPointerException.
		if ( whoami.equals("agent") ){
			egErrorLog = egAgentErrorFile;
		} else {
			egErrorLog = egMgrErrorFile;
		}
		this.whoami = whoami;
		licenseFile = optZenrero + "/bin/license";
	}

	/**
	 * Returns its argument unchanged, null included.
	 */
	public String getRealTarget( String target )
	{
		return target;
	}

	/**
	 * This is the only who-based getter that ignores case, so "AGENT" picks the agent directory
	 * here but the manager directory in the other getters.
	 */
	public String getMaintenancePeriodsFile( String who ) {
		if ( who.equalsIgnoreCase("agent") ) {
			return egAgentConfigDir + egMaintenancePeriodsFile;
		} else {
			return egMgrConfigDir + egMaintenancePeriodsFile;
		}
	}	

	// Strips the dots, pads with zeros to the minimum version's width (widened by any extra major
	// digits) and compares numerically
	public boolean approveVersion(String version) {
		// majorLen counts the digits before the first dot, or the whole length if there is no dot;
		// each extra major digit widens the padding by one.
		int majorLen = version.indexOf(".")>=0 ? version.indexOf(".") : version.length();
		int ind = -1;
		String removedDot="";
		// Each pass takes the text before the next dot and drops it along with the dot; the
		// segment after the last dot is appended afterwards.
		while((ind=version.indexOf("."))>=0) {
			removedDot=removedDot+version.substring(0,ind);
			version=version.substring(ind+1);
		}
		removedDot=removedDot+version;
		// Worked cases against 600: "6.0" gives "60", diff 1, so "600" passes. "5.9.1" gives
		// "591", diff 0, so it fails. "10.1" gives "101", diff 3-3+1=1, so 1010 passes. "" gives
		// diff 3, so "000" = 0 fails.
		int diff=(minimumVersion+"").length()-removedDot.length()+Math.max(0, majorLen-1);
		if(diff>0) {
			for(int i=0; i<diff;i++) {
				removedDot=removedDot+"0";
			}
		}
		int versionNumber=0;
		// Non-digit text or a number too large for int throws NumberFormatException, and the
		// version is rejected rather than passed. A null version throws before this point.
		try{
			versionNumber=Integer.parseInt(removedDot);
		} catch (Exception e) {
			return false;
		}
		if(minimumVersion<=versionNumber) return true;
		return false;
	}

	/**
	 * Both overloads return null for every input, so callers must guard before they iterate.
	 */
	public String[] getTestsForTarget( String target )
	{
		return null;
	}

	public String[] getTestsForTarget( String target, String site )
	{
		return null;
	}

	/**
	 * Always uses the manager directory, unlike getExternalFile, which chooses by role for the
	 * same file name.
	 */
	public String getExtFile() {
		return egMgrConfigDir + egExtFile;
	}
	 public String getVirtualFile() {
		 return egMgrConfigDir + egVirtualFile;
	 }


	/**
	 * Pattern for the no-argument getters: they forward whoami, so the role fixed at construction
	 * decides the directory.
	 */
	public String getTestInfoFile() {
	 return getTestInfoFile(whoami);
 }

	 public String getTestInfoFile(String who) {
		 // Exact equals on who: only "agent" selects the agent directory, any other string selects
		 // the manager one, and null throws NullPointerException.
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egTestInfoFile;
		 } else {
			 return egMgrConfigDir + egTestInfoFile;
		 }
	 }
	 
	 public String getSetupFile() {
		 return getSetupFile(whoami);
	 }

	 /**
	  * The who argument is ignored, so the setup file is always under the manager config
	  * directory.
	  */
	 public String getSetupFile(String who) {
		 return egMgrConfigDir + egSetupFile;
	 }


	public String getExternalFile() {
	 return getExternalFile(whoami);
 }

	 public String getExternalFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egExtFile;
		 } else {
			 return egMgrConfigDir + egExtFile;
		 }
	 }


	public String getVirtualComponentFile() {
	 return getVirtualComponentFile(whoami);
 }

	 /**
	  * The who argument is ignored; this always gives the manager config path.
	  */
	 public String getVirtualComponentFile(String who) {
		 return egMgrConfigDir + egVirCompFile;
	 }


	public String getSpecsFile() {
	 return getSpecsFile(whoami);
 }
	
	 public String getSpecsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egSpecsConfigFile;
		 } else {
			 return egMgrConfigDir + egSpecsConfigFile;
		 }
	 }

	 
	 
	public String getDisableFile() {
	 return getDisableFile(whoami);
 }

	 /**
	  * Static, unlike its sibling getters, so callers without an instance can resolve the disable
	  * file by role.
	  */
	 public static String getDisableFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egDisableConfigFile;
		 } else {
			 return egMgrConfigDir + egDisableConfigFile;
		 }
	 }



	public String getDiscStopBatchFile() {
	 return getDiscStopBatchFile(whoami);
 }

	 public String getDiscStopBatchFile(String who) {
		 // Both branches build the same bin path, so the role makes no difference here.
		 if ( who.equals("agent") ) {
			 return binDir + egDiscStopBatchFile;
		 } else {
			 return binDir + egDiscStopBatchFile;
		 }
	 }

	public String getDiscStartBatchFile() {
	 return getDiscStartBatchFile(whoami);
 }
	 public String getConfigTestsFile() {
		 return egConfigFilePath;
	 }

	 public String getDiscStartBatchFile(String who) {
		 if ( who.equals("agent") ) {
			 return binDir + egDiscStartBatchFile;
		 } else {
			 return binDir + egDiscStartBatchFile;
		 }
	 }
	 



	public String getServicesFile() {
	 return getServicesFile(whoami);
 }

	 public String getServicesFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egServicesConfigFile;
		 } else {
			 return egMgrConfigDir + egServicesConfigFile;
		 }
	 }




	public String getTrapPriorityFile() {
	 return getTrapPriorityFile(whoami);
 }

	 public String getTrapPriorityFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egTrapPriority;
		 } else {
			 return egMgrConfigDir + egTrapPriority;
		 }
	 }






	public String getRegistryFile() {
	 return getRegistryFile(whoami);
 }

	 public String getRegistryFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egRegistry;
		 } else {
			 return egMgrConfigDir + egRegistry;
		 }
	 }






	public String getTestParamFile() {
	 return getTestParamFile(whoami);
 }

	 public String getTestParamFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egTestParamConfigFile;
		 } else {
			 return egMgrConfigDir + egTestParamConfigFile;
		 }
	 }








	public String getExtDiscoveryFile() {
	 return getExtDiscoveryFile(whoami);
 }

	 public String getExtDiscoveryFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egExtDiscConfigFile;
		 } else {
			 return egMgrConfigDir + egExtDiscConfigFile;
		 }
	 }

	 public String getTrendTrackingFile() {
		 return egTrendTrackingFile;
	 }



	public String getThresholdTrackingFile() {
	 return getThresholdTrackingFile(whoami);
 }


	 /**
	  * For example, "agent" gives <install>/agent/threshold/.threshold and "manager" gives
	  * <install>/manager/.threshold.
	  */
	 public String getThresholdTrackingFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentThresholdDir + egThresholdTrackingFile;
		 } else {
			 return egMgrThresholdDir + egThresholdTrackingFile;
		 }
	 }


	public String getAgentsFile() {
	 return getAgentsFile(whoami);
 }


	 public String getAgentsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egAgentConfigFile;
		 } else {
			 return egMgrConfigDir + egAgentConfigFile;
		 }
	 }

	 /**
	  * This getter has no no-argument form, so callers must pass the role themselves.
	  */
	 public String getApmGuidFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egApmGuidFile;
		 } else {
			 return egMgrConfigDir + egApmGuidFile;
		 }
	 }



	public String getDbFile() {
	 return getDbFile(whoami);
 }

	public String getAggregateFile(){
		return getAggregateFile(whoami);
	}
	public String getCompositeFile() {
		return getCompositeFile(whoami);
	}

	 public String getDbFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egDbConfigFile;
		 } else {
			 return egMgrConfigDir + egDbConfigFile;
		 }
	 }
	 public String getAggregateFile(String who){
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egAggregateConfigFile;
		 } else {
			 return egMgrConfigDir + egAggregateConfigFile;
		 }

	}
	public String getCompositeFile(String who){
		if ( who.equals("agent") ) {
			return egAgentConfigDir + egCompositeConfigFile;
		} else {
			return egMgrConfigDir + egCompositeConfigFile;
		}

	}



	public String getDiscoveryFile() {
	 return getDiscoveryFile(whoami);
 }

	 public String getDiscoveryFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir+ egDiscoveryConfigFile;
		 } else {
			 return egMgrConfigDir+ egDiscoveryConfigFile;
		 }
	 }

	public String getThresholdsFile() {
	 return getThresholdsFile(whoami);
 }

	 public String getThresholdsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egThresholdConfigFile;
		 } else {
			 return egMgrConfigDir + egThresholdConfigFile;
		 }
	 }
	public String getGeoFile() {
		return getGeoFile(whoami);
	}

	public String getGeoFile(String who) {
		if ( who.equals("agent") ) {
			return egAgentConfigDir +egGeoConfigFile;
		} else {
			return egMgrConfigDir + egGeoConfigFile;
		}
	}

	 public String getTestsFile() {
		 return getTestsFile(whoami);
	 }

	 public String getTestsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egTestConfigFile;
		 } else {
			 return egMgrConfigDir + egTestConfigFile;
		 }
	 }

	 
	 public String getContrzedAppsFile() {
		 return getContrzedAppsFile(whoami);
	 }

	 public String getContrzedAppsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egContainizerAppsFile;
		 } else {
			 return egMgrConfigDir + egContainizerAppsFile;
		 }
	 }
	 
	 public String getApmFile() {
		 return getApmFile(whoami);
	 }
	 
	 /**
	  * Resolves eg_apm.ini, a different file from the eg_apmconfig.ini that getApmConfigFile
	  * returns.
	  */
	 public String getApmFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egApmConfigFile;
		 } else {
			 return egMgrConfigDir + egApmConfigFile;
		 }
	 }

	public String getAutoUpgradeFile() {
	 return getAutoUpgradeFile(whoami);
 }

	 public String getAutoUpgradeFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egAgentAutoUpgradeConfigFile;
		 } else {
			 return egMgrConfigDir + egAgentAutoUpgradeConfigFile;
		 }
	 }
	 
	   public String getManagementFile() {
	   	 return getManagementFile(whoami);
	    }
	    
	    public String getManagementFile(String who) {
       	 if ( who.equals("agent") ) {
               return egAgentConfigDir + egManagementConfigFile;
        	 } else {
               return egMgrConfigDir + egManagementConfigFile;
        	 }
    	} 
    	
		/**
		 * Returns the eg_managers.ini path; there is no no-argument form.
		 */
		public String getManagerIniFile(String who) {
			if ( who.equals("agent") ) {
				return egAgentConfigDir + egManagerConfigFile;
			} else {
				return egMgrConfigDir + egManagerConfigFile;
			}
		}

	 public String getTopologyFile() {
		 return getTopologyFile(whoami);
	 }

	 public String getTopologyFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egTopologyConfigFile;
		 } else {
			 return egMgrConfigDir + egTopologyConfigFile;
		 }
	 }

	 public String getWebServiceFile() {
		 return getWebServiceFile(whoami);
	 }

	 public String getWebServiceFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egWebServiceConfigFile;
		 } else {
			 return egMgrConfigDir + egWebServiceConfigFile;
		 }
	 }

	 public String getDiscoveryHelperFile() {
		 return getDiscoveryHelperFile(whoami);
	 }

	 public String getDiscoveryHelperFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egDiscoveryHelperFile;
		 } else {
			 return egMgrConfigDir + egDiscoveryHelperFile;
		 }
	 }
	 public String getExcaliburFile(String who) {
         if ( who.equals("agent") ) {
             return egAgentConfigDir + egExcaliburConfigFile;
         } else {
             return egMgrConfigDir + egExcaliburConfigFile;
         }
     }

	 public String getInfoGroupFile(String who) {
         if ( who.equals("agent") ) {
             return egAgentConfigDir + egInfoGroupFile;
         } else {
             return egMgrConfigDir + egInfoGroupFile;
         }
     }

	 public String getNetscalerFile(String who) {
         if ( who.equals("agent") ) {
             return egAgentConfigDir + egNetscalerConfigFile;
         } else {
             return egMgrConfigDir + egNetscalerConfigFile;
         }
     }


	 /**
	  * Always the agent config directory, whatever the role.
	  */
	 public String getSiteInfoFile() {
		 return egAgentConfigDir + egSiteInfoFile;
	 }

	 public String getSiteInfoScript() {
		 return siteInfoScript;
	 }

	 public String getSiteInfoScript2008() {
		 return siteInfoScript2008;
	 }
	 
	 /**
	  * Always the manager config directory, whatever the role.
	  */
	 public String getReportConfigFile() {
		 return egMgrConfigDir + egReportConfigFile;
	 }



	 public String getHostName() {
		 return EgInstallInfo.getHostName();
	 }

	 /**
	  * Appends a suffix only, so "/x/eg_db.ini" becomes "/x/eg_db.ini_LOCK"; it does not create or
	  * check the file.
	  */
	 public String toLockFile(String pathname){
		 return(pathname+"_LOCK");
	 }

	 /**
	  * Logs at priority "ERROR" through the three-argument form.
	  */
	 public void logToErrorFile(String cntxt, String msg) {
		 logToErrorFile("ERROR", cntxt, msg);
	 }

	 /**
	  * synchronized locks only this instance, so calls through other EgConfigInfo objects that log
	  * to the same file are not ordered against these.
	  */
	 public synchronized void logToErrorFile(String pri, String cntxt, String msg) {
		 // Rollover checks the error file this instance logs to.
		 File syncObj = new File(egErrorLog);
		 // Rolls over once the file reaches 5,000,000 bytes. A missing file has length 0 and is
		 // never rolled. If the rename fails, the error is swallowed and logging goes on in the
		 // same file.
		 if ( (syncObj != null) && (syncObj.length() >= 5000000)){
			 try {
				 EgInstallInfo.fileRename(egErrorLog, egErrorLog+".1");
			 } catch( Exception ex) {} 
		 }
		 PrintWriter out = null;
		 String timeString = getDateAndTime(new Date());
		 try {
			 // Opens in append mode, so existing lines are kept and a missing file is created.
			 out = new PrintWriter( new FileWriter(egErrorLog,true) );
		 } catch (Exception e) {
			 // If the log cannot be opened, only this notice reaches stderr and the message is
			 // dropped.
			 System.err.println("Cannot open log file " + egErrorLog);
			 return;
		 }
		 // The line format is "dd/MM/yyyy HH:mm:ss PRI context message", for example "05/03/2021
		 // 14:02:09 ERROR Db connect failed".
		 out.println(new String(timeString+" "+pri+" "+cntxt+" "+msg));
		 out.close();
	 }

	 private String getDateAndTime(Date date){

		 // A new SimpleDateFormat is built for each call, since that class is not thread-safe and
		 // sharing one instance would need locking.
		 SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		 String ret = sdf.format(date);
		 return ret;
	 }
	 
 /**
  * Null gives null. "G", "U", "L", "M", "H" and "N" map to their long names, and "B" or any case
  * of "bad" maps to HIGH_PRIORITY, not BAD_STATE.
  */
 public static String convertAgentToMgrState(String agState) {
		 if ( agState == null ) {
			 return null;
		 }

		 if (agState.equals(AG_GOOD_STATE)) {
			 return( GOOD_STATE);
		 } else if (agState.equals(AG_UNKNOWN_STATE)) {
			 return( UNKNOWN_STATE);
		 } else 	if (agState.equals(AG_LOW_PRIORITY)) {
			 return( LOW_PRIORITY);
		 } else 	if (agState.equals(AG_MEDIUM_PRIORITY)) {
			 return( MEDIUM_PRIORITY);
		 } else if (agState.equals(AG_HIGH_PRIORITY)) {
			 return( HIGH_PRIORITY);
		 } else if ( agState.equals (AG_BAD_STATE) || agState.equalsIgnoreCase("BAD")) {
			 return (HIGH_PRIORITY);
		 } else if ( agState.equals(AG_NONE_STATE)) {
			 return( NONE_STATE);
		 } else {
			 return( agState);
		 }
	 }



	 public String getRouteFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egRouteConfigFile;
		 }else {
			 return egMgrConfigDir + egRouteConfigFile;
		 }
	 }
	 public String getApacheInfoFile() {
		 return apacheInfoFile;
	 }

	 /**
	  * True for any bad-class state, including the LOW, MEDIUM and HIGH priorities, or for
	  * unknown; null gives false.
	  */
	 public static boolean isBadOrUnknown(String state) {
		 if(isBad(state)) return true;
		 if(isUnknown(state)) return true;
		 return false;
	 }

	 public static boolean isUnknown(String state) {
		 if(state==null) return false;
		 if(state.equals(UNKNOWN_STATE) || state.equals(AG_UNKNOWN_STATE)) return true;
		 return false;
	 }
	 /**
	  * Priorities count as bad here, so "LOW", "L", "H" and "BAD" all return true; the comparison
	  * is case-sensitive.
	  */
	 public static boolean isBad(String state) {
		 if(state==null) return false;
		 if(state.equals(LOW_PRIORITY) 	|| state.equals(MEDIUM_PRIORITY)||state.equals(HIGH_PRIORITY)
				 ||state.equals(BAD_STATE))
			 return true;
		 if(state.equals(AG_LOW_PRIORITY) 	|| state.equals(AG_MEDIUM_PRIORITY)
				 || state.equals(AG_BAD_STATE) || state.equals(AG_HIGH_PRIORITY)) return true;
		 return false;
	 }

	 /**
	  * NONE counts as good, in both the long and the one-letter form.
	  */
	 public static boolean isGood(String state) {
		 if(state==null) return false;
		 if(state.equals(GOOD_STATE) || state.equals(NONE_STATE)
				 || state .equals(AG_GOOD_STATE) || state.equals(AG_NONE_STATE)) return true;
		 return false;
	 }

	 public static boolean isHigh(String state) {
		 if(state==null) return false;
		 if(state.equals(HIGH_PRIORITY) || state.equals(AG_HIGH_PRIORITY)) return true;
		 return false;
	 }

	 public static boolean isNormal(String state) {
		 if(state==null) return false;
		 // Compares with the literal "NORMAL", which is the same text as NORMAL_STATE; there is no
		 // one-letter form.
		 if(state.equals("NORMAL")) return true;
		 return false;
	 }

	 public static boolean isLow(String state) {
		 if(state==null) return false;
		 if(state.equals(LOW_PRIORITY) || state.equals(AG_LOW_PRIORITY))
			 return true;
		 return false;
	 }
	 /**
	  * Accepts "INTERMEDIATE", "MEDIUM" and "M".
	  */
	 public static boolean isMedium(String state) {
		 if(state==null) return false;
		 if(state.equals(MEDIUM_PRIORITY) || state.equals(AG_MEDIUM_PRIORITY)
				 ||state.equals(INTERMEDIATE_PRIORITY))
			 return true;
		 return false;
	 }

	 /**
	  * Narrower than isBad: it matches only BAD and "B", not any priority.
	  */
	 public static boolean isOnlyBad(String state) {
		 if(state==null) return false;
		 if(state.equals(BAD_STATE) || state.equals(AG_BAD_STATE))
			 return true;
		 return false;

	 }


	 /**
	  * getControlFile and getControlsFile return the same paths for the same who.
	  */
	 public String getControlFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egControlsConfigFile;
		 } else {
			 return egMgrConfigDir + egControlsConfigFile;
		 }
	 }
	 public String getControlsFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + egControlsConfigFile;
		 } else {
			 return egMgrConfigDir + egControlsConfigFile;
		 }
	 }

	 public String getSmsTrackingFile() {
		 return egSmsTrackingFile;
	 }
	 public String getMailTrackingFile() {
		 return egMailTrackingFile;
	 }
	 public String getConfigMailTrackingFile() {
		 return egConfigMailTrackingFile;
	 }
	 

	 public String getThreshMgrFile(){
		 return egThreshMgrFile;
	 }

	 public String getTrendMgrFile(){
		 return egTrendMgrFile;
	 }

	 public String getDbBackupFile(){
		 return egDbBackupMgrFile;
	 }

	 public String getADUserDetailThreadFile() {		
		 return egADUserDetailThreadFile;
	 }

	public String getADGroupCacheUpdateFile() {
		return egADGroupCacheThreadFile;
	}

	public String getApmConfigFile() {
		return getApmConfigFile(whoami);
	}
		
	 /**
	  * Resolves eg_apmconfig.ini, chosen by role in the same way as the other getters.
	  */
	 public String getApmConfigFile(String who) {
		 if ( who.equals("agent") ) {
			 return egAgentConfigDir + apmConfigIniFileName;
		 } else {
			 return egMgrConfigDir + apmConfigIniFileName;
		 }
     }

	   /**
	    * Both partition thread-state paths are fixed under the manager tree and ignore whoami.
	    */
	   public String getPartitionCleanupThreadFile() {
	       return egPartitionCleanupThreadFile;
	   }

	   public String getMissedPartitionThreadFile() {
	       return egMissedPartitionThreadFile;
	   }
}
