/*
 * Builds SNMP trap argument lists and sends them to every configured trap receiver, for
 * measurement alarms, agent status changes and trouble tickets. The constructor reads the filter
 * and services ini settings, builds the user's component lists and, when traps are enabled, calls
 * getSnmpManagerInfo, which fills MulSnmp with one settings table per receiver. Each send method
 * first drops items the user's mail filter or the dashboard hide list excludes. It then maps the
 * severity to a priority and, for each receiver in MulSnmp, copies that receiver's settings into
 * the shared SNMP fields, builds a flag/value array and hands it to snmptrap. The static maps
 * trap_sent_hash and eventidMap hold per-alarm state shared by all instances; eventidMap is also
 * saved to a file and, in a cluster, copied to a peer manager. MulSnmp must be filled by the
 * constructor or updateTrapInfo before any send method can send; while it is null or empty they
 * return "" without sending.
 */
package com.eg;

import com.zenrero.Server;
import com.zenrero.User;
import com.zenrero.ini.IniUI;
import com.zenrero.monitor.EgServiceMappingBean;
import com.zenrero.util.ListUtils;
import com.zenrero.util.StringUtils;

import zenrero.reporter.ErUserData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The SNMP settings fields below are overwritten on each pass of every per-receiver loop, so after
 * a send call they hold the values of the last receiver enumerated, not of any chosen one.
 */
public class EgSnmpTrap
{
	/**
	 * Field initializers run in declaration order, so whoami is already set when discInfo is built
	 * from it on the next lines.
	 */
	private String whoami = "manager";
	private EgServicesInfo servicesInfo;
	private EgDateInfo dateInfo = new EgDateInfo();
	private EgDiscInfo discInfo = new EgDiscInfo(whoami);
	/**
	 * Holds the last map fetched from EgDiscInfo.getNickIpMap. A value is cut at its first ':' and
	 * the part before it becomes the trap source host, for example "hostA:7077" gives "hostA".
	 */
	private Hashtable ipFromNick;
	/**
	 * Set once in the constructor from the os.name property. It decides whether trap text is
	 * wrapped in double quotes (Windows) or has its spaces replaced by underscores (other
	 * systems).
	 */
	private boolean isWindowsOS = false;
	/**
	 * Copied from servicesInfo.needSnmpAgentIp by getSnmpManagerInfo; it takes effect only while
	 * useMgrName is false.
	 */
	private boolean useIp = false;

	// Values for snmp
	private String snmpManagerAddress;
	/**
	 * Default port, replaced by each receiver's port when its settings are copied into the fields.
	 */
	private String snmpManagerPort = "162";
	/**
	 * Sent after "-c" for v1 and v2 receivers; getSnmpManagerInfo turns null into "none".
	 */
	private String snmpCommunity = null;
	/**
	 * Colon-separated severities from the most recently parsed receiver entry. updateTrapInfo
	 * treats null or empty as a reason to stop sending.
	 */
	private String alarmTypes;
	/**
	 * Filled only by setAlarmPriorities; the send methods read per-receiver types through
	 * setMultipleAlarmPriorities instead.
	 */
	private ArrayList alarmPriorities = new ArrayList();

	// Default Varbinds
	private static String enterpriseOid 	= ".1.3.6.1.4.1.9156.1";
	/**
	 * Varbind OIDs for alarm traps. They go into the argument arrays as OID, type "s", value
	 * triples, and the array order is not their numeric order: in the measure-value send,
	 * priorityOid follows measureOid and threshOid.
	 */
	private static String compNameOid 		= ".1.3.6.1.4.1.9156.1.1.1"; // oid1
	private static String compTypeOid 		= ".1.3.6.1.4.1.9156.1.1.2"; // oid2
	private static String layerNameOid 		= ".1.3.6.1.4.1.9156.1.1.3"; // oid3
	private static String probDescOid 		= ".1.3.6.1.4.1.9156.1.1.4"; // oid4
	private static String measureOid 		= ".1.3.6.1.4.1.9156.1.1.6"; // oid6
	private static String threshOid 		= ".1.3.6.1.4.1.9156.1.1.7"; // oid7
	private static String priorityOid 		= ".1.3.6.1.4.1.9156.1.1.5"; // oid5
	private static String msmtTimeOid 		= ".1.3.6.1.4.1.9156.1.1.8"; // oid8
	private static String eventIDOid 		= ".1.3.6.1.4.1.9156.1.1.9"; // oid9
	/**
	 * Varbinds used by the two agent status methods: agentIDoid carries the agent name and
	 * agentStatusoid carries the status sentence.
	 */
	private static String agentIDoid 		= ".1.3.6.1.4.1.9156.1.1.10";
	private static String agentStatusoid 	= ".1.3.6.1.4.1.9156.1.1.11";

	// Trouble Ticket Related Variables
	private static String ttenterpriseOid 	= ".1.3.6.1.4.1.9156.2";
	/**
	 * Trouble ticket varbinds used by the two ticket methods, in the order ticket, component name,
	 * type, layer, description, priority, user, time.
	 */
	private static String tt_ttOid 			= ".1.3.6.1.4.1.9156.2.1.1";
	private static String tt_compNameOid 	= ".1.3.6.1.4.1.9156.2.1.2";
	private static String tt_compTypeOid 	= ".1.3.6.1.4.1.9156.2.1.3";
	private static String tt_layerNameOid 	= ".1.3.6.1.4.1.9156.2.1.4";
	private static String tt_probDescOid 	= ".1.3.6.1.4.1.9156.2.1.5";
	private static String tt_userOid 		= ".1.3.6.1.4.1.9156.2.1.8";
	private static String tt_priorityOid 	= ".1.3.6.1.4.1.9156.2.1.6";
	private static String tt_msmtTimeOid 	= ".1.3.6.1.4.1.9156.2.1.7";

	// Dashboard Config File
	String egConfigDir 				  		= EgInstallInfo.getInstallDir() + "/manager/config/";
	String dashboardConfig 			  		= "eg_dashboardConfig.ini";
	IniFile dashboardConfigIni 		  		= null;
	/**
	 * Last-modified time of dashFile seen by checkForUpdate. File.lastModified returns 0 for a
	 * missing file, so while the file is absent the starting value of 0 matches and nothing is
	 * loaded.
	 */
	private long lastCheckDashTime    		= 0;
	File dashFile 					  		= new File(egConfigDir + dashboardConfig);
	/**
	 * Static, so a reload in any instance replaces the hide list used by every instance; it holds
	 * test names whose items are all hidden.
	 */
	public static ArrayList hideAllTest 	= new ArrayList();
	/**
	 * Maps a test name to the list of its measure names whose items are hidden.
	 */
	public static Hashtable hideMeasures 	= new Hashtable();

	// for SNMPV3
	public String engineId 		= null;
	public String userName 		= null;
	public String authPass 		= null;
	public String authType 		= null;
	/**
	 * The send methods compare this case-insensitively with "v1" and "v2"; any other value takes
	 * the v3 branch.
	 */
	public String snmpVersion 	= "v1";
	public String encryptType 	= null;
	public String encryptPass 	= null;
	/**
	 * Chooses between the v3 arrays without privacy (no -x/-X) and those with them.
	 */
	public boolean isEncryptionEnabled = false;

	// to Enable/Disable SnmpTrap;
	private String priority;
	/**
	 * Set true in the constructor when single or multiple trap sending is configured.
	 * updateTrapInfo can set it false but never back to true.
	 */
	public boolean sendTrap = false;
	/**
	 * Minimum gap, compared with a System.currentTimeMillis difference and so in milliseconds,
	 * between the configuration re-checks in updateTrapInfo.
	 */
	private long snmpTrapUpdatePeriod = EgConfigInfo.snmpTrapUpdatePeriod;
	/**
	 * Time of the last re-check. It starts at construction time, so the first re-check happens one
	 * full period after the object is built.
	 */
	private long lastCall=System.currentTimeMillis();
	/**
	 * When true, the manager name from the specs file is used as trap source host and the agent IP
	 * lookup is skipped.
	 */
	private boolean useMgrName = false;
	private String mgrName     = "";
	/**
	 * Chosen in the constructor; when true the alert text is taken from the custom message
	 * templates before the default measure alert is tried.
	 */
	private boolean isCustomAlertMessages = false;

	/**
	 * Passed to snmptrap only for the two trouble ticket methods; set through
	 * setTTSnmpTrapLogEnabled.
	 */
	private boolean isTTSnmpTrapLogEnabled = false;
	/**
	 * Built on first use inside the message building code and then reused.
	 */
	private EgTablesInfo tablesInfo=null;
	/**
	 * Copied from EgInstallInfo in the constructor. When true, alarms whose agent is not accepted
	 * by this manager are not sent.
	 */
	private boolean isClusterSupported = false;

	/**
	 * The next three fields depend on each other in declaration order: the language comes from ui,
	 * and mappingInfo is built for that language.
	 */
	IniUI ui = IniUI.getInstance(); 
	String thisLanguage = ui.getDefaultLanguage();
	EgMappingInfo mappingInfo = new  EgMappingInfo(thisLanguage);
	EgTesterInfo testerInfo= new EgTesterInfo("manager");
	EgThresholdInfo threshInfo = new EgThresholdInfo("manager");
	/**
	 * Created in the constructor only when traps are enabled, and created again by updateTrapInfo
	 * and by each entry handled in getSnmpManagerInfo.
	 */
	private EgServiceMappingBean serviceMappingBean = null;
	/**
	 * Service names per component, read from serviceMappingBean and passed back to it when a trap
	 * message lists the affected services.
	 */
	public Hashtable resultServiceNamesForComp = null;
	/**
	 * The table returned by getSnmpManagerInfo, which is the same object stored in MulSnmp.
	 */
	public Hashtable multipleTrap = new Hashtable() ;
	/**
	 * Refreshed from servicesInfo on every updateTrapInfo call, whether or not a re-check is due.
	 */
	public ArrayList multipleip = new ArrayList();

	/**
	 * Receiver address mapped to a Hashtable with the keys snmpManagerPort, snmpVersion,
	 * snmpCommunity, engineId, userName, authPass, authType, encryptFlag (a Boolean), encryptType,
	 * encryptPass and "Alaram" (the colon-separated severities). Every send loop walks this table.
	 */
	public Hashtable MulSnmp = null;
	/**
	 * Millisecond time used for the last new event ID; new IDs wait for the clock to move past it.
	 */
	private static long lastAlarmTime = System.currentTimeMillis();
	/**
	 * Alarm key mapped to its event ID. It is static and shared, saved to alarmTrapid.save after
	 * each send and loaded from that file in the constructor.
	 */
	public static Hashtable eventidMap = new Hashtable(); 
	/**
	 * Set from IncludeUniqueIDinSNMPTrap; when true, alarm traps carry an event ID varbind and
	 * NORMAL alarms with no stored ID are not sent.
	 */
	boolean enableIDinTrap=false;
	private EgManagersIniForManager managerIni = null;
	private ArrayList otherManagers = null;
	private EgManagerInfo managerInfo= null;
	private String urlString= null;

	/**
	 * Receiver address mapped to a table of alarm key to the last priority sent there. The send
	 * methods use it to send each priority once and a NORMAL only after a problem.
	 */
	public static Hashtable trap_sent_hash = new Hashtable(); 

	/**
	 * User whose mail filter, trouble ticket filter and component access apply to every trap this
	 * object sends.
	 */
	public String userId="admin";
	EgSNMPMailAlertInfo snmpfilter = new EgSNMPMailAlertInfo();
	private Hashtable userDetails = null;
	/**
	 * Filled in the constructor with "type#name" entries, each followed by a
	 * "Host_system#host:NULL" entry; comp_t_real holds the matching type for each entry. Both go
	 * to filterMailAlertsForUser.
	 */
	Vector comp_t = new Vector();
	Vector comp_t_real = new Vector();
	Vector v_comp_ctype = null;
	User u = null;

	/**
	 * True when the user's MailFilter_Option is Descriptors_Only; sendTroubleTicketAlarmTrap then
	 * skips loading the component types excluded for the user.
	 */
	boolean isIncludeMailFilter = false;

	/**
	 * Reads the filter and services options first, then sets up receivers and event IDs only when
	 * trap sending is configured, then fixes the OS and cluster flags, and last builds the user's
	 * component lists unless this is a super manager.
	 */
	public EgSnmpTrap(EgServicesInfo servicesInfo)
	{
		IniFile iniFile = 
			new IniFile(egConfigDir + "eg_TroubleTicketFilter.ini");
		// A missing or blank option counts as All_Elements, which leaves isIncludeMailFilter
		// false.
		String category = iniFile.getValue("MailFilter_Option",userId);
		if(category == null || category.trim().length() == 0)
		{
			category = "All_Elements"; 
		}

		if(category != null && category.equalsIgnoreCase("Descriptors_Only"))
		{
			 isIncludeMailFilter= true;
		}
		
		//Getting values from eg_services.ini file to get unique id in snmp trap
		IniFile iniFile1 = 
			new IniFile(egConfigDir + "eg_services.ini");
		// Only "true" or "yes", in any case, turn event IDs on; any other value, or no value,
		// leaves them off.
		String enableUniqueId = iniFile1.getValue("MISC_ARGS","IncludeUniqueIDinSNMPTrap");
		if(enableUniqueId != null && enableUniqueId.trim().length() > 0)
		{	
			if(enableUniqueId.equalsIgnoreCase("true")||enableUniqueId.equalsIgnoreCase("yes"))
			{
				enableIDinTrap = true;
			}
		}
		this.servicesInfo = servicesInfo;
		// Without single or multiple trap configuration, sendTrap stays false and MulSnmp stays
		// null, so every send method returns "" without sending.
		if(servicesInfo.getTrapInfo() || servicesInfo.getMultipleTrapInfo())
		{
			//Set Manager Name here
			EgSpecsInfo specsInfo = new EgSpecsInfo("manager");
			mgrName = specsInfo.getEGServer();

			// Is SnmpTrap enabled
			sendTrap = true;
			serviceMappingBean = new EgServiceMappingBean();
			resultServiceNamesForComp = serviceMappingBean.getServiceNamesForComponentMap();

			// Besides filling the receiver table, this sets useIp, useMgrName and the per-receiver
			// fields from the last entry handled.
			multipleTrap=getSnmpManagerInfo(servicesInfo.getMultipleTrap());
			
			// Stored IDs are reloaded first so that a NORMAL after a restart can still be matched
			// with the ID of its earlier problem.
			if(enableIDinTrap)
			{
				//Populating the eventidmap 
				loadEventIDFromFile();  

				//if cluster enabled get the url of the other manager
				if(EgInstallInfo.isClusterSupported)
				{
					managerIni = EgManagersIniForManager.getInstance();
					otherManagers=managerIni.getOtherManagers();
					if(otherManagers != null && otherManagers.size() > 0)
					{
						managerInfo= managerIni.getManagerlInfo((String)otherManagers.get(0));
						urlString= managerInfo.getURL();
					}
					else
					{
						urlString=null;
					}
				}
			}
		}
		isCustomAlertMessages=servicesInfo.isCustomizableProblemAlertDescriptionEnabled();
		// set OS Type
		if(System.getProperty("os.name").toLowerCase().indexOf("win") >=0)
		{
			isWindowsOS = true;
		}

		if(EgInstallInfo.isClusterSupported)
			isClusterSupported = true;
		// A super manager builds no component lists; its send methods also return "success" at
		// once without sending.
		if(!EgInstallInfo.isSuperManager)
		{
			ErUserData userData =  new  ErUserData(userId,false);
			u = userData.usr;
			boolean allComps = u.getUserRole().hasAllComponentAccess();
			v_comp_ctype = new Vector();
			List uniqueServers = null;
			List onlySiteServers = u.getServers(false);
			List combinedServers = new LinkedList();
			// Users without access to all components may also have VMs. When they have VMs and
			// site servers, both lists are merged; when they have no site server list and only VMs
			// are assigned, the VM servers are used alone.
			if (!allComps)
			{
				List onlyVMList = u.getOnlyVMs();
				if(onlyVMList != null && onlyVMList.size()> 0)
				{
					if(onlySiteServers != null)
					{
						combinedServers.addAll(onlySiteServers);
						combinedServers.addAll(u.getOnlyVMServers());
						onlySiteServers = new LinkedList();
						onlySiteServers.addAll(combinedServers);
					}
				}
				boolean onlyVMs = u.isOnlyVMAssigned();
				if (onlySiteServers == null && onlyVMs) 
				{
					onlySiteServers = u.getOnlyVMServers();
				}
			}

			if(onlySiteServers != null) 
				v_comp_ctype.addAll(onlySiteServers);
			
			// Duplicates are removed and the result copied into a fresh Vector, so each server
			// yields its entries only once.
			uniqueServers = ListUtils.removeDuplicates(v_comp_ctype);
			v_comp_ctype= new Vector();
			v_comp_ctype.addAll(uniqueServers);
			if(v_comp_ctype != null && v_comp_ctype.size()> 0)
			{
				// Each "type:host:port" entry gives two pairs. For example, "Web:host1:80" adds
				// "Web#host1:80" and "Host_system#host1:NULL" to comp_t and "Web" twice to
				// comp_t_real. An entry without ':' adds nothing. If the part after the first ':'
				// has no ':', the substring call throws after the first pair was added, so only
				// that pair is kept.
				for (int i = 0; i < v_comp_ctype.size(); i++) 
				{
					try{
						String cname = (String) v_comp_ctype.elementAt(i);
						int index = cname.indexOf(':');
						if (index >= 0) 
						{
							String t = cname.substring(0, index);
							String n = cname.substring(index + 1);
							comp_t.addElement(t + '#'+ n);
							comp_t_real.addElement(t);
							String tmpName = n.substring(0, n.indexOf(':'));
							tmpName = tmpName + ':' + "NULL";
							comp_t.addElement("Host_system" + '#'+ tmpName);
							comp_t_real.addElement(t);	
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Re-checks the configuration at most once per snmpTrapUpdatePeriod and returns whether
	 * sending is still on; calls between re-checks only refresh multipleip and return the current
	 * flag.
	 */
	public boolean updateTrapInfo()
	{
		multipleip = servicesInfo.getMulitipleIp();
		long currentTime = System.currentTimeMillis();
        if((currentTime - lastCall) > snmpTrapUpdatePeriod)
        {
           // The checks read the shared fields, which hold the settings of the last receiver
           // copied. Any missing port, community (v1/v2), v3 credential, privacy setting when
           // encryption is on, or empty alarm types turns sending off.
           if(servicesInfo.getTrapInfo() || servicesInfo.getMultipleTrapInfo())
            {
                // for snmpv3
                if(snmpVersion == null)
                    sendTrap = false;
                else if(snmpManagerPort == null ||
                        ( ( snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2") )
                        && (snmpCommunity == null || snmpCommunity.length() == 0))||
                        ( snmpVersion.equalsIgnoreCase("v3") && (engineId == null || userName == null ||
                        authPass  == null ||  authType  == null ||
                        (isEncryptionEnabled && (encryptType  == null || encryptPass == null) ) ) )||
                        ( alarmTypes == null||alarmTypes.length() == 0)  || snmpManagerPort.length() == 0  )
                    sendTrap = false;
               serviceMappingBean = new EgServiceMappingBean();
               resultServiceNamesForComp = serviceMappingBean.getServiceNamesForComponentMap();
            }
            // Receivers are re-read only while sending is still on; once off, MulSnmp keeps its
            // old content.
            if( sendTrap ) 
			{
				multipleTrap=getSnmpManagerInfo(servicesInfo.getMultipleTrap());
			}
            // lastCall moves forward even when sending was turned off, so the next re-check again
            // waits a full period.
            lastCall = currentTime;
        }
        return sendTrap;
    }

	/**
	 * Runs the command and returns everything it wrote to its error stream, with the lines joined
	 * without separators. The process is destroyed after reading; on any exception the reader is
	 * closed, the process destroyed and "SnmpTrap Process Error" returned.
	 */
	public String execProgram(String command)
	{
		Runtime runtime = Runtime.getRuntime();
		Process theProcess=null;
		BufferedReader reader=null;
		try{
			theProcess = runtime.exec(command);
			if(theProcess == null) return "SnmpTrap Process Null";
			reader = new BufferedReader( new InputStreamReader(theProcess.getErrorStream()));
			String result="";
			String line = reader.readLine();
			while ( line != null ) {
				result+=line;
				line = reader.readLine();
			}
			try{
				if(theProcess != null) theProcess.destroy();
			}
			catch(Exception x){}
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{
				if(reader!=null) reader.close();
			}
			catch(Exception x){}
			try{
				if(theProcess != null) theProcess.destroy();
			}
			catch(Exception x){}
			return "SnmpTrap Process Error";
		}
	}

	/**
	 * Reduces a threshold string to the single value it carries, or to null when it carries none.
	 * For example, "-/-/80" gives "80", "10/-/-" gives "10", "10/20/-" stays "10/20/-", "75" stays
	 * "75", and "-1" or "-/-/-" give null.
	 */
	private String getValue(String value)
	{
		if(value == null || value.equals("-1") || value.equals("-/-/-") || value.equals("-1.0000") )
			return null;
		ArrayList st = myTokenizer(value,"/");
		if(st == null)
			return null;
		// Fewer than three slash parts means a plain value, which is returned as it is.
		if(st.size() < 3) return value;

		String v1 = (String) st.get(0);
		String v2 = (String) st.get(1);
		String v3 = (String) st.get(2);

		boolean isDash1 = v1.equals("-");
		boolean isDash2 = v2.equals("-");
		boolean isDash3 = v3.equals("-");

		// Only the exact token "-" counts as unset; when two or more parts are set the whole
		// string is kept.
		if(isDash1 && isDash2 && isDash3)
			return null;
		// only one of the three values is set
		if(isDash1 && isDash2 && !isDash3)
			return v3;
		if(isDash1 && !isDash2 && isDash3)
			return v2;
		if(!isDash1 && isDash2 && isDash3)
			return v1;
		return value;
	}

	// Utility Function return string tokenizer
	private ArrayList myTokenizer(String input,String delim)
	{
		if(input == null || input.length() == 0)
			return new ArrayList();

		ArrayList list = new ArrayList();
		int i = 0;
		int index = input.indexOf(delim);
		int offset = delim.length();
		while(index >= 0) 
		{
			list.add(input.substring(i, index));
			// Moving past the full delimiter length is what lets multi-character delimiters such
			// as "#eghash#" work.
			i = index + offset;
			index = input.indexOf(delim,i);
		}
		list.add(input.substring(i));
		return list;
	}

	// Hides community strings and passwords before the trap arguments are logged
	private static List maskSecretArgs(String[] args)
	{
		List masked = new ArrayList(Arrays.asList(args));
		for(int i = 0; i < args.length - 1; i++)
		{
			if("-c".equals(args[i]) || "-A".equals(args[i]) || "-X".equals(args[i]))
			{
				masked.set(i + 1, "****");
			}
		}
		return masked;
	}

	/**
	 * Sends the agent-reporting trap to every receiver. It returns null when clustering is on and
	 * the agent is not accepted here, "" when there are no receivers, and "success" once any
	 * receiver was tried, even if the send threw, because send errors are caught.
	 */
	public String sendAgentNormalReport(String agentName) {
		String success = "";
		if(isClusterSupported && !isThisAgentReportingToMe(agentName)) return null;

		// Carried after "-i" for v1 and v2 receivers; the normal report uses 7 and the not-running
		// report uses 6.
		String trapnum="7";
		String trapHost=null;
		// Source host rule shared by all send methods: the manager name when useMgrName is set,
		// otherwise the agent's IP from the nick map when useIp is set, otherwise null, which
		// calls sendTrap without a host.
		if(useMgrName) trapHost = mgrName;
		if(useIp && !useMgrName)
		{
		   ipFromNick = discInfo.getNickIpMap();
		   if( ipFromNick != null && ipFromNick.containsKey(agentName))
		   {
		       String ipPath=(String)ipFromNick.get(agentName);	
			   int indx = ipPath.indexOf(':');
			   if(indx >= 0)
			   {
			       trapHost = ipPath.substring(0,indx);
			   }
			   else
			   {
				   trapHost = ipPath;
			   } 
		   }
      	}
        String status="Agent is reporting normally";
		if(MulSnmp != null && MulSnmp.size() > 0)
		{
			for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; )
			{
				String key = (String)snmpHost.nextElement();
				Hashtable hh=(Hashtable)MulSnmp.get(key);
				snmpManagerAddress = key;
				snmpManagerPort = (String)hh.get("snmpManagerPort");
				snmpVersion = (String)hh.get("snmpVersion");
				snmpCommunity  = (String)hh.get("snmpCommunity");
				engineId  = (String)hh.get("engineId");
				userName  = (String)hh.get("userName");
				authPass  = (String)hh.get("authPass");
				authType  = (String)hh.get("authType");
				// getSnmpManagerInfo always stores a Boolean under encryptFlag, so the cast and
				// unboxing get a value for every receiver it built.
				isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
				encryptType  = (String)hh.get("encryptType");
				encryptPass  = (String)hh.get("encryptPass");

				String arg[]  =null;
				// v1 and v2 arrays have 20 elements: v1 names the enterprise OID after "-n" and v2
				// gives a notification OID after "-q". v3 uses 22 elements, or 26 when the -x/-X
				// privacy pair is added. Each array ends with two OID, "s", value triples.
				if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2"))
				{
					arg  = new String[20];
					arg[0]  = "-p";
					arg[1]  = snmpManagerPort;
					arg[2]  = "-o";
					arg[3]  = "-t";
					if(snmpVersion.equalsIgnoreCase("v1")){
						arg[4]  = "1";		
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-n";
						arg[8]  = enterpriseOid;
					}
					else{
						arg[4]  = "2";		
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-q";
						arg[8]  = ".1.3.6.1.4.1.9156.1.0.7";
					}
					arg[9]  = "-g";
					arg[10] = "6";
					arg[11] = "-i";
					arg[12] = trapnum;
					arg[13] = snmpManagerAddress ;
					arg[14] = agentIDoid;
					arg[15] = "s";
					arg[16] = agentName  ;
					arg[17] = agentStatusoid;
					arg[18] = "s";
					arg[19] = status ;
				}
				else if(!isEncryptionEnabled)
				{
					arg  = new String[22];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-q";
					arg[14] = ".1.3.6.1.4.1.9156.1.0.7";
					arg[15] = snmpManagerAddress;
					arg[16] = agentIDoid;
					arg[17] = "s";
					arg[18] = agentName;
					arg[19] = agentStatusoid;
					arg[20] = "s";
					arg[21] = status;
				}
				else
				{
					arg  = new String[26];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-x";
					arg[14] = encryptType;
					arg[15] = "-X";
					arg[16] = encryptPass;
					arg[17] = "-q";
					arg[18] = ".1.3.6.1.4.1.9156.1.0.7";
					arg[19] = snmpManagerAddress;
					arg[20] = agentIDoid;
					arg[21] = "s";
					arg[22] = agentName;
					arg[23] = agentStatusoid;
					arg[24] = "s";
					arg[25] = status;
				}
			
				// The masked copy keeps community strings and passwords out of the console output.
				System.out.println("sendAgentNormalReport method Arguments is:: "+maskSecretArgs(arg));
				snmptrap krSnmp  = new snmptrap(arg);
				// When sending with the source host throws, one retry without a host is made; only
				// a failure of that retry is printed.
				if(trapHost != null)
				{
					try
					{
						krSnmp.sendTrap(trapHost);
					}
					catch(Exception ex1){
						try
						{
							krSnmp.sendTrap(null);
						}
						catch(Exception ex2){
							ex2.printStackTrace(); 
						}
					}
				}
				else
				{
					try{
						krSnmp.sendTrap();
					}catch(Exception e){ e.printStackTrace();}
				}
				success = "success";
			}	
		}
		return success;
	}


	/**
	 * Same flow, return values and array layouts as sendAgentNormalReport, but with trap number 6,
	 * a notification OID ending in .0.6 and the status "Agent is not reporting".
	 */
	public String sendAgentNotRunningReport(String agentName) {
		String success = "";
		if(isClusterSupported && !isThisAgentReportingToMe(agentName)) return null;

		String trapnum="6";
		String trapHost=null;
		if(useMgrName) trapHost = mgrName;
		if(useIp && !useMgrName)
		{
		   ipFromNick = discInfo.getNickIpMap();
		   if( ipFromNick != null && ipFromNick.containsKey(agentName))
		   {
		       String ipPath=(String)ipFromNick.get(agentName);	
			   int indx = ipPath.indexOf(':');
			   if(indx >= 0)
			   {
			       trapHost = ipPath.substring(0,indx);
			   }
			   else
			   {
				   trapHost = ipPath;
			   } 
		   }
      	}
		String status="Agent is not reporting";
		if(MulSnmp != null && MulSnmp.size() > 0) 
		{
			for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; )
			{
				String key = (String)snmpHost.nextElement();
				Hashtable hh=(Hashtable)MulSnmp.get(key);
				snmpManagerAddress = key;
				snmpManagerPort = (String)hh.get("snmpManagerPort");
				snmpVersion = (String)hh.get("snmpVersion");
				snmpCommunity  = (String)hh.get("snmpCommunity");
				engineId  = (String)hh.get("engineId");
				userName  = (String)hh.get("userName");
				authPass  = (String)hh.get("authPass");
				authType  = (String)hh.get("authType");
				isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
				encryptType  = (String)hh.get("encryptType");
				encryptPass  = (String)hh.get("encryptPass");
				String arg[]  =null;
				if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2"))
				{
					arg  = new String[20];
					arg[0]  = "-p";
					arg[1]  = snmpManagerPort;
					arg[2]  = "-o";
					arg[3]  = "-t";
					if(snmpVersion.equalsIgnoreCase("v1")){
						arg[4]  = "1";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-n";
						arg[8]  = enterpriseOid;
					}
					else{
						arg[4]  = "2";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-q";
						arg[8]  = ".1.3.6.1.4.1.9156.1.0.6";
					}
					arg[9]  = "-g"; 
					arg[10] = "6";
					arg[11] = "-i";
					arg[12] = trapnum;
					arg[13] = snmpManagerAddress ;
					arg[14] = agentIDoid;
					arg[15] = "s";
					arg[16] = agentName  ;
					arg[17] = agentStatusoid;
					arg[18] = "s";
					arg[19] = status;
				}
				else if(!isEncryptionEnabled)
				{
					arg  = new String[22];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-q";
					arg[14] = ".1.3.6.1.4.1.9156.1.0.6";
					arg[15] = snmpManagerAddress;
					arg[16] = agentIDoid;
					arg[17] = "s";
					arg[18] = agentName;
					arg[19] = agentStatusoid;
					arg[20] = "s";
					arg[21] = status;
				}
				else
				{
					arg  = new String[26];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-x";
					arg[14] = encryptType;
					arg[15] = "-X";
					arg[16] = encryptPass;
					arg[17] = "-q";
					arg[18] = ".1.3.6.1.4.1.9156.1.0.6";
					arg[19] = snmpManagerAddress;
					arg[20] = agentIDoid;
					arg[21] = "s";
					arg[22] = agentName;
					arg[23] = agentStatusoid;
					arg[24] = "s";
					arg[25] = status;
				}
				
				System.out.println("sendAgentNotRunningReport method arguments is:: "+maskSecretArgs(arg));
				snmptrap krSnmp =  new snmptrap(arg);
				if(null != trapHost){
					try {
						krSnmp.sendTrap(trapHost);
					} catch(Exception ex1){
						try{
							krSnmp.sendTrap(null);
						}catch(Exception ex2){
						ex2.printStackTrace();
						}
					}
				}
				else
				{
					try{
					 krSnmp.sendTrap();
					}catch(Exception e){ e.printStackTrace();}
				}
				success = "success";
			}
		}
		return success;
	}

	/**
	 * Reloads the hide lists only when the dashboard file's modification time differs from the
	 * last one seen. A value of "All" hides every item of that test; a list such as "m1,m2" hides
	 * those measures only; blank values are ignored. New collections replace the static ones, so
	 * all instances see the change.
	 */
	public void checkForUpdate() {
		if(lastCheckDashTime != dashFile.lastModified()) {
			lastCheckDashTime = dashFile.lastModified();
			dashboardConfigIni = new IniFile(egConfigDir + dashboardConfig);
			if(dashboardConfigIni != null) {
				hideAllTest = new ArrayList();
				hideMeasures = new Hashtable();
				String[] tests = dashboardConfigIni.getVariables("HIDE_MEASURES_EMAIL_SMS_SNMP_TT");
				if(tests != null && tests.length > 0)
				{
					for(int i=0; i<tests.length; i++) {
						String testName = tests[i];
						String values = dashboardConfigIni.getValue("HIDE_MEASURES_EMAIL_SMS_SNMP_TT", testName);
						if(values != null && values.equalsIgnoreCase("All")) {
							hideAllTest.add(testName);
						} else if(values != null && values.trim().length() > 0) {
							if(!values.equalsIgnoreCase("All")) {
								ArrayList measures = StringUtils.egTokenizer(values, ",", false, true, false);
								hideMeasures.put(testName, measures);
							}
						}
					}
				}
			}
		}
	}

  	/**
  	 * Uses the current time from egetDate as the measurement time and delegates to the send that
  	 * also reports the last measure value and thresholds.
  	 */
  	public String send(String compName,String compType,String layer,String items,String severity, Connection con ,EgDbInfo dbInfo)
  	{
	    String timestamp = dateInfo.egetDate(false);
		return send(compName,compType,layer,items, severity, con, dbInfo, timestamp);
	}

	/**
	 * Uses the current time as the measurement time and delegates to the send that reports no
	 * measure value or thresholds.
	 */
	public String send(String compName,String compType,String layer,String items,String severity, Connection con ,EgDbInfo dbInfo,boolean isGeography)
	{
	    String timestamp = dateInfo.egetDate(false);
	    return send(compName,compType,layer,items, severity, con, dbInfo, timestamp,isGeography);
	}

	/**
	 * Overwrites alarmTrapid.save with the whole static map. A write failure is printed and the
	 * earlier file content may be lost, since the output stream is opened first.
	 */
	private void  storeEventIDToFile()
	{
		if(EgSnmpTrap.eventidMap==null) return;
		FileOutputStream fileOut=null;
		ObjectOutputStream out=null;
		try
		{
			fileOut = new FileOutputStream(egConfigDir+"alarmTrapid.save");
			out = new ObjectOutputStream(fileOut);
			out.writeObject(eventidMap);
			out.close();
		}
		catch(IOException i)
		{
			i.printStackTrace();
		}
	}

	/**
	 * Empties the map and then writes the empty map, so a later reload from the file does not
	 * bring the old IDs back.
	 */
	public void clearIDMap()
	{
		if(eventidMap != null)
			eventidMap.clear();
		storeEventIDToFile();
	}

	/**
	 * Replaces the static map with the file's content. Any failure, including a missing file, is
	 * ignored and keeps the map already in memory.
	 */
	private void loadEventIDFromFile()
	{
		FileInputStream fileIn =null;
		ObjectInputStream in = null;
		try
		{
			fileIn = new FileInputStream(egConfigDir+"alarmTrapid.save");
			in = new ObjectInputStream(fileIn);
			eventidMap = (Hashtable) in.readObject();
			in.close();
		}
		catch(Exception i)
		{
		}
	}

	/**
	 * Sends a GET to urlString + "com.eg.upload" and returns true only for HTTP 200. Any exception
	 * gives false; with urlString null the address becomes "nullcom.eg.upload", which fails to
	 * parse, so false is returned.
	 */
	public boolean isOtherManagersRunning()
	{
		URL url=null;
		HttpURLConnection connection=null;
		try
		{
		    String loginpage = urlString + "com.eg.upload";
			url = new URL(loginpage);
			
			connection= (HttpURLConnection) url.openConnection();
			connection.connect();
			int responseCode = connection.getResponseCode();
			if(responseCode != 200)
			{
				return false;
			}
			connection.disconnect();
			return true;
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Saves the peer-side ID table to alarmTrapid_otherManager.save; a null table writes nothing
	 * and write errors are ignored.
	 */
	private void  storeEventIDInOtherManager(Hashtable hash)
	{
		if(hash == null) return;
		FileOutputStream fileOut=null;
		ObjectOutputStream out=null;
		try
		{
			fileOut = new FileOutputStream(egConfigDir+"alarmTrapid_otherManager.save");
			out = new ObjectOutputStream(fileOut);
			out.writeObject(hash);
			out.close();
		}
		catch(IOException i)
		{
		}
	}

	/**
	 * Always returns a table: an empty one when the file is missing or unreadable, so callers can
	 * look keys up without a null check.
	 */
	private Hashtable loadOtherManagerEventIdData()
	{
		FileInputStream fileIn =null;
		ObjectInputStream in = null;
		Hashtable hash = new Hashtable();
		try
		{
			fileIn = new FileInputStream(egConfigDir+"alarmTrapid_otherManager.save");
			in = new ObjectInputStream(fileIn);
			hash = (Hashtable) in.readObject();
			in.close();
		}
		catch(Exception i)
		{
			
		}
		return hash;
	}

	/**
	 * POSTs the serialized eventidMap as application/octet-stream to url_string +
	 * "com.eg.SnmpIDdata". A ConnectionThread then handles the reply, and its code and data are
	 * read only if checkForTimeout reports it finished. The finally block closes the stream and
	 * disconnects in every case.
	 */
	private void  copyEventIdDataToOtherManagers(String url_string)
	{	
		ObjectOutputStream objectOutputStream=null;
		ArrayList responseData = null;
		HttpURLConnection connection= null;
		int responseCode=0;
		URL url=null;
		String urlForNewServer = url_string + "com.eg.SnmpIDdata";

		try
		{
			url = new URL(urlForNewServer);
		}
		catch (MalformedURLException e1)
		{
		    e1.printStackTrace();
		}
		try
		{
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			// Writing the body comes before connect(); getOutputStream already opens the
			// connection.
			objectOutputStream = new ObjectOutputStream(connection.getOutputStream());
			objectOutputStream.writeObject(EgSnmpTrap.eventidMap);
			objectOutputStream.flush();
			objectOutputStream.close();

			connection.connect();
			ConnectionThread connectionThread = new ConnectionThread(connection,true);

			if(checkForTimeout(connectionThread))
			{
				responseCode=connectionThread.code;
				responseData=connectionThread.data;
			}
			connection.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(objectOutputStream!=null)objectOutputStream.close();
			}catch(Exception e){}
			try
			{
				if(connection != null)connection.disconnect();
			}catch(Exception e){}
		}
	}

	/**Checks for Timeout of thread.
     * @param thread
     */
    private boolean checkForTimeout(ConnectionThread thread)
    {
     		// The new EgConfigInfo is not kept; the static timeout is read right after it is
     		// built.
     		new EgConfigInfo("manager");
		final long getResponseCodeTimeout = EgConfigInfo.getResponseCodeTimeout;
		final long sleepInterval = 250;
		long waitedFor = 0;
		long sleepIntervalThisTime = sleepInterval;
                // Polls every 250 ms and shortens the last wait so the total equals the timeout.
                // For a timeout of 600 the waits are 250, 250 and 100; if the thread is still not
                // done, it is interrupted and stopped and false is returned. Completion is checked
                // after each wait, before the waited time is added.
                while (true)
                {
                        suspendForPeriod(sleepIntervalThisTime);
                        if (thread.done)
                                return true;
                        waitedFor += sleepIntervalThisTime;
                        if (waitedFor >= getResponseCodeTimeout)
                        {
                                thread.interrupt();
                                Thread.currentThread().yield();
                                thread.stop();
                                return false;
                        }
                        if ((getResponseCodeTimeout - waitedFor) < sleepInterval)
                                sleepIntervalThisTime = (getResponseCodeTimeout - waitedFor);
                        else
                                sleepIntervalThisTime = sleepInterval;
                }
    }

    /**Suspends execution for specified milli seconds
     * @param millis
     */
    private void suspendForPeriod(long millis)
    {
        // Sleeps until a fixed UTC deadline; an early wakeup or interrupt recomputes the remaining
        // time and sleeps again until none is left.
        EgDateInfo info=new EgDateInfo();
        long shouldLastUpto = info.egetUTCDate(false)+millis;
        while (millis>0)
        {
                try
                {
                        Thread.currentThread().sleep(millis);
                }
                catch (InterruptedException e)
                {
                   // do nothing
                }
                millis = shouldLastUpto - info.egetUTCDate(false);
        }
    }

	/**
	 * Alarm trap path without measure values: user filter, hide list, cluster check, severity
	 * mapping, then per item an optional event ID and message, then per receiver duplicate
	 * suppression and sending. It returns "success" when at least one trap was attempted, "" when
	 * none was, null when the agent is not accepted here, and "INVALID PRIORITY" for an unknown
	 * severity.
	 */
	public String send(String compName,String compType,String layer,String items,String severity, Connection con, EgDbInfo dbInfo,String timestamp,boolean isGeography)
	{
		if(EgInstallInfo.isSuperManager) {
			return "success";
		}
		
		//calling filter details method to get the filtered components/test items to be excluded for the particular user.
		ArrayList filterList = snmpfilter.filterMailAlertsForUser(userId,compName,compType,layer,items,comp_t,comp_t_real);
		int sizeofList = filterList.size();
		if(filterList != null && sizeofList >0) {
			boolean selectAll = new Boolean( (String)filterList.get(0) ).booleanValue();
			if(selectAll) return ""; //all components are selected
			if(!selectAll && sizeofList >1){
				compName =(String) filterList.get(1);
				items =(String) filterList.get(2);
			}
		}
		
		// NORMAL alarms always carry the current time rather than the time passed in.
		if(severity !=null && severity.equalsIgnoreCase("NORMAL"))
		{
			timestamp = dateInfo.egetDate(false);
		}
		// Drop the test items hidden in the dashboard configuration
		checkForUpdate();
		StringBuffer temp = new StringBuffer();
		// Items have the form site|info|test|measure|host and are joined by ','. When any hide
		// setting exists, only five-token items are kept, minus hidden tests and hidden measures.
		// For example, with hideMeasures {T1:[M1]}, "S|I|T1|M1|h,S|I|T1|M2|h" becomes
		// "S|I|T1|M2|h".
		if(((hideAllTest != null && hideAllTest.size() > 0) || (hideMeasures != null && hideMeasures.size() > 0))
			&& (items != null && items.trim().length() > 0)) {
			ArrayList itemsArr = StringUtils.egTokenizer(items, ",", true, false, true);
			for(int k=0; k<itemsArr.size(); k++) {
				String item = (String)itemsArr.get(k);
				ArrayList tokArr = StringUtils.egTokenizer(item, "|", true, false, true);

				if(tokArr != null && tokArr.size() == 5) {

					String tokenTest = (String)tokArr.get(2);
					String tokenMeasure = (String)tokArr.get(3);

					if(hideAllTest != null && hideAllTest.size() > 0 && hideAllTest.contains(tokenTest)) {
						continue;
					}
					if(hideMeasures != null && hideMeasures.containsKey(tokenTest)) {
						ArrayList measureNames = (ArrayList)hideMeasures.get(tokenTest);
						if(measureNames != null && measureNames.size() > 0 && measureNames.contains(tokenMeasure)) {
							continue;
						}
					}
					temp.append(item + ",");
				}
			}
			items = temp.toString();
			if(items != null && items.endsWith(",")) {
				items = items.substring(0, items.length()-1);
			}
		}

		String finalstr = "";
		EgDiscInfo disc_info = new EgDiscInfo("manager");
		EgDiscInfoHelper egDiscInfoHelper = new EgDiscInfoHelper();
		boolean isToolTip = true;
		LinkedList commPathlist= new LinkedList();
		LinkedList serviceCommPathlist=new LinkedList();
		// All items go to the component type helper, which uses them when building the type list
		// for a host system.
		String[] compArr=StringUtils.getTokens(items,",");

		// The text after the last '|' is the measuring host of the last item, for example
		// "S|I|T|M|agent1" gives "agent1"; the cluster check accepts or rejects the whole alarm by
		// it.
		String rServer = items.substring(items.lastIndexOf("|") + 1, items.length());
		if(isClusterSupported && !isThisAgentReportingToMe(rServer))
		{
			return null;
       	}

		// The severity fixes both the priority text and the number carried after "-i" and used to
		// pick the notification OID: CRITICAL 1, MAJOR 2, MINOR 3, NORMAL 4, UNKNOWN 5. Any other
		// severity returns before anything is sent.
		String alarmPriority;
		if (EgConfigInfo.isHigh(severity)) {
			alarmPriority="CRITICAL";
			priority = "1";
		} else if (EgConfigInfo.isMedium(severity)) {
			priority = "2";
			alarmPriority="MAJOR";
		} else if (EgConfigInfo.isLow(severity)) {
			alarmPriority="MINOR";
			priority = "3";
		}else if (EgConfigInfo.isNormal(severity)) {
			alarmPriority="NORMAL";
			priority = "4";
		}else if (EgConfigInfo.isUnknown(severity)) {
			priority = "5";
			alarmPriority="UNKNOWN";
		} else {
			return "INVALID PRIORITY";
		}

    	// breaking apart the list "items" into tokens separated by ","
	 	ArrayList errs = StringUtils.egTokenizer(items,",",false,true,true);

	    if(errs != null && errs.size() > 0) {

			Hashtable eventid = null;
			boolean isMigrated=false;
			// The peer check is made once per call. In a cluster whose peer does not answer with
			// 200, IDs missing locally are looked up in, and new ones added to, the peer-side
			// table from alarmTrapid_otherManager.save.
			if(enableIDinTrap)
			{
				isMigrated=isOtherManagersRunning();
				if(isClusterSupported && !isMigrated)
				{
					eventid=loadOtherManagerEventIdData();
				}
			}

			// The original name and type are kept because compName and compType are rewritten
			// inside the loop (port removed, "-" turned into Host_system), while event keys and
			// service lookups must stay the same for every item.
			String tComp=compName;
			String tCtype=compType;

		 	// for each site|info|test|measure|msmt_host
		 	for(int i=0;i<errs.size();i++) {

				String item = (String)errs.get(i);
				String site="", info="", test_name="", measure_name="", msmt_host="";
				String msg;
				String eventId="";
				// StringTokenizer skips empty tokens, so an item such as "a||b|c|d" counts only
				// four tokens and is sent as raw text with '|' turned into ':'.
				StringTokenizer infost = new StringTokenizer(item,"|");
		 		if(infost.countTokens() >= 5)
		  		{
					site = infost.nextToken();
					info = infost.nextToken();
					test_name = infost.nextToken();
					measure_name = infost.nextToken();
					msmt_host = infost.nextToken();
					if(site.equals("NULL")) site ="NONE";

					if(enableIDinTrap)
					{
						// Waits up to eleven clock reads for the millisecond time to move past the
						// one used for the previous ID, so two alarms in the same millisecond
						// usually get different IDs. After eleven reads it gives up and uses the
						// current time as it is.
						long logTime = System.currentTimeMillis();
						int count=0;
						while(logTime==lastAlarmTime)
						{
							logTime = System.currentTimeMillis();
							count++;
							if(count > 10 ) break;
						}

						// A new ID is the manager name, '_', and the millisecond time; it is used
						// only when the key has no stored ID.
						String newEventId=mgrName+"_"+logTime;
						lastAlarmTime=logTime;

						// The key joins type, component, site, test, measure, info and measuring
						// host with "^!^", so a problem and its later NORMAL map to the same
						// stored ID.
						String keyToops=tCtype+"^!^"+tComp+"^!^"+ site +"^!^"+ test_name +"^!^"+ measure_name +"^!^"+ info+"^!^"+ msmt_host;

						// A stored ID is reused for every further problem of the same key. A
						// NORMAL takes the ID and removes it, so the next problem of that key gets
						// a new one. A missing key gets a new ID only for a non-NORMAL severity.
						if(EgSnmpTrap.eventidMap.containsKey(keyToops))
						{
							if(alarmPriority != null && alarmPriority.equalsIgnoreCase("NORMAL"))
							{
								eventId=(String)EgSnmpTrap.eventidMap.get(keyToops);
								EgSnmpTrap.eventidMap.remove(keyToops);
							}
							else
							{
								eventId=(String)EgSnmpTrap.eventidMap.get(keyToops);
							}
						}
						else if(isClusterSupported && !isMigrated)
						{
							if(eventid.containsKey(keyToops))
							{
								if(alarmPriority != null && alarmPriority.equalsIgnoreCase("NORMAL"))
								{
									eventId=(String)eventid.get(keyToops);
									eventid.remove(keyToops);
								}
								else
								{
									eventId=(String)eventid.get(keyToops);
								}
							}
							else if(alarmPriority != null && !alarmPriority.equalsIgnoreCase("NORMAL"))
							{
								eventid.put(keyToops,newEventId);
								eventId=newEventId;
							}
						}
						else if(alarmPriority != null && !alarmPriority.equalsIgnoreCase("NORMAL"))
						{
							EgSnmpTrap.eventidMap.put(keyToops, newEventId);
							eventId=newEventId;
						}
						// A NORMAL with no stored ID leaves eventId empty. That item gets no trap,
						// and the loop goes on with the next item.
						if(eventId == null || eventId.equals("") || eventId.trim().length() == 0)
						{
							continue;
						}
					}

					// The tables info is built on first use and kept for later items and calls.
					if(tablesInfo == null)
					{
						tablesInfo = new EgTablesInfo("manager");
					}
					msg = "";
					String serviceNamesforcomp = serviceMappingBean.getServiceNamesForComponent(resultServiceNamesForComp,tCtype,tComp,site,serviceCommPathlist,isToolTip);
					int size = 0;
					// if isCustomAlertMessages is enabled read the message from the tables.ini
					if(isCustomAlertMessages)
					{
						msg = tablesInfo.getCustomMeasureAlert(test_name+":"+measure_name,info,thisLanguage);
						String siteName = "-";
						if(!StringUtils.isNull(site) && !site.equalsIgnoreCase("null")) {
							siteName = site;
						}
						String displayName = compName;
						if(displayName != null && displayName.endsWith(":NULL")) {
							displayName = displayName.substring(0, displayName.lastIndexOf(":"));
						}
						size = msg.trim().length();
						if(msg != null && size >0) {
							msg = mappingInfo.replaceMsg(msg,displayName,mappingInfo.getComponentTypeDescription(tCtype),siteName,mappingInfo.getLabelDescription(severity),mappingInfo.getLayerDescription(layer),mappingInfo.getTestDescription(test_name),info,mappingInfo.getMeasureDescription(test_name,measure_name),"");
						}
					}
					// The default measure alert is used when no custom text was found or the
					// custom text begins with the measure name.
					if(msg == null || size==0 || msg.startsWith(measure_name)) {
						Hashtable tabAttrib = new Hashtable(); 
						tabAttrib.put("$componentType",mappingInfo.getComponentTypeDescription(tCtype));
						tabAttrib.put("$componentName",Server.getServerNameWithoutPort(compName,false));
						if(info != null && info.trim().length() >1)
						{
							// A leading '+' is removed from info before it is offered to the alert
							// template.
							if(info.startsWith("+")) {
								tabAttrib.put("$info",info.substring(1));
							}
							else {
								tabAttrib.put("$info",info);
							}
						}
						tabAttrib.put("appendTag",new Boolean(false));
						msg = tablesInfo.getMeasureAlert(test_name+":"+measure_name,thisLanguage,tabAttrib);			
						String st=StringUtils.replace(info,"&#39;", "'");
						// The alert text may end with "~!~" and a boolean telling whether info is
						// already in the text. When it is false, info is added in braces, for
						// example "High usage~!~false" with info "cpu0" becomes "High
						// usage{cpu0}".
						if(msg != null && msg.indexOf("~!~") != -1) {
							boolean appendTag = new Boolean(msg.substring(msg.indexOf("~!~")+3)).booleanValue();
							msg = msg.substring(0,msg.indexOf("~!~"));
							if(!appendTag) {
								msg=msg+"{"+st+"}";
							}
						}
					}
					// The description always gets ".Test is" and the test description; ".Measure
					// is" is added only when the services settings allow it. The affected services
					// follow unless the lookup gave "NONE".
					if(servicesInfo.allowMeasureInSnmpTraps())
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name)+".Measure is "+mappingInfo.getMeasureDescription(test_name,measure_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg += ".Service affected - "+serviceNamesforcomp;
						}
					}
					else
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg +=".Service affected - "+serviceNamesforcomp;
						}
					}
				}
				else
				{
					// Items with fewer than five tokens are sent as their own text, with '|'
					// turned into ':'.
					msg = item.replace('|', ':');
				}

				String hostName;
				// The nick map is keyed by host name, so the part of the component name before the
				// first ':' is used to look up the source IP.
				int index = compName.indexOf(":");
				if(index >= 0)
				{
					hostName = compName.substring(0, index);
				}
				else
				{
					hostName = compName;
				}
				// With a real component type the port is removed from the name sent in the trap; a
				// type of "-" keeps the name as given.
				if(!compType.equals("-"))
				{
					compName = Server.getServerNameWithoutPort(compName,false);
				}
				// The returned time is not used; the trap carries the timestamp chosen earlier.
				dateInfo.egetUTCDate(false);
				String trapHost = null;
				if(useMgrName) trapHost = mgrName; //for cluster
				if(useIp && !useMgrName)
				{
					ipFromNick = disc_info.getNickIpMap();
					if( ipFromNick != null && ipFromNick.containsKey(hostName))
					{
						String temp_data=(String)ipFromNick.get(hostName);	
						int indx = temp_data.indexOf(':');
						if(indx >= 0)
						{
							trapHost = temp_data.substring(0,indx);
						}
						else
						{
							trapHost = temp_data;
						} 
					}
				}

				// On other systems spaces become underscores, for example "Disk full" becomes
				// "Disk_full"; on Windows the text is quoted later instead.
				if (!isWindowsOS)
				{
					msg = msg.replace(' ', '_');
				}
				if(compType.equals("-"))
				{
					compType = "Host_system";
				}
				if(layer.equals("-"))
				{
					layer = "All";
				}
				if( msg.equals("-") || msg.equals("")  ){ msg = "None"; }

				// Per-receiver loop: settings are copied into the shared fields, then the
				// receiver's alarm types and the sent-trap table decide whether this item goes to
				// it.
				if(MulSnmp != null && MulSnmp.size() > 0) {
					for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; ) {
						String key = (String)snmpHost.nextElement();
						Hashtable hh=(Hashtable)MulSnmp.get(key);
						snmpManagerAddress = key;
						snmpManagerPort = (String)hh.get("snmpManagerPort");
						snmpVersion = (String)hh.get("snmpVersion");
						snmpCommunity  = (String)hh.get("snmpCommunity");
						engineId  = (String)hh.get("engineId");
						userName  = (String)hh.get("userName");
						authPass  = (String)hh.get("authPass");
						authType  = (String)hh.get("authType");
						isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
						encryptType  = (String)hh.get("encryptType");
						encryptPass  = (String)hh.get("encryptPass");
						//Check each alarm type if enabled , send trap corresponding to that alarm type.
						ArrayList alaramTypes = setMultipleAlarmPriorities((String)hh.get("Alaram"));

						// Uses the rewritten type (for example Host_system instead of "-")
						// together with the original component name, so the key differs from the
						// event ID key when the type was rewritten.
						String key1=compType+"^!^"+tComp+"^!^"+ site +"^!^"+ test_name +"^!^"+ measure_name +"^!^"+ info+"^!^"+ msmt_host;
						Hashtable trapHash = (Hashtable)trap_sent_hash.get(snmpManagerAddress);
						if(trapHash == null ) {
							trapHash = new Hashtable();
						}

						// A severity the receiver does not take is skipped, but a NORMAL still
						// clears any stored problem for the key, so a later problem is sent again.
						if(!alaramTypes.contains(severity))
						{
							if(alarmPriority.equalsIgnoreCase("NORMAL") && trapHash.containsKey(key1))
							{
								trapHash.remove(key1);
								trap_sent_hash.put(snmpManagerAddress,trapHash);
							}
							continue;
						}
						// send each priority only once and the normal only after a problem was sent
						if(!alarmPriority.equalsIgnoreCase("NORMAL"))
						{
							if(trapHash.containsKey(key1) && ((String)trapHash.get(key1)).equalsIgnoreCase(alarmPriority))
								continue;
							trapHash.put(key1,alarmPriority);
						}
						else 
						{
							if(!trapHash.containsKey(key1)) continue;
							trapHash.remove(key1);
						}
						trap_sent_hash.put(snmpManagerAddress,trapHash);
						// An event ID adds a fourth triple, which is why each array has a
						// three-slot longer variant.
						boolean hasEventId = eventId != null && eventId.trim().length() >0 && !eventId.equals("");
						String arg[] = null;
						// v1 and v2 arrays have 32 elements, or 35 with an event ID. v1 names the
						// enterprise OID after "-n"; v2 picks a notification OID by priority after
						// "-q" and falls back to the enterprise OID for any other priority.
						if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")) {
							if(hasEventId)
							{
								arg  = new String[35];
							}
							else
							{
								arg  = new String[32];
							}
							arg[0]  = "-p";
							arg[1]  = snmpManagerPort;
							arg[2]  = "-o";
							arg[3]  = "-t";
							if(snmpVersion.equalsIgnoreCase("v1")){
								arg[4]  = "1";
							}
							else{
								arg[4]  = "2";
							}
							arg[5]  = "-c";
							arg[6]  = snmpCommunity;
							if(snmpVersion.equalsIgnoreCase("v1")){
								arg[7]  = "-n";
								arg[8]  = enterpriseOid;
							}
							else{
								arg[7]  = "-q";
								arg[8] =   priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							}
							arg[9]  = "-g";
							arg[10] = "6";
							arg[11] = "-i";
							arg[12] = priority;
							arg[13] = snmpManagerAddress ;
							arg[14] = compNameOid;
							arg[15] = "s";
							arg[16] = compName  ;
							arg[17] = compTypeOid;
							arg[18] = "s";
							// For a host system the helper may return the types of the components
							// on that host; when it returns nothing, the mapped description of the
							// component type is sent.
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[19] = ret;
							}
							else {
								arg[19] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[20] = layerNameOid;
							arg[21] = "s";
							arg[22] = mappingInfo.getLayerDescription(layer);
							arg[23] = probDescOid;
							arg[24] = "s";
							// The message is reused for the next receiver, so the check on
							// existing quotes keeps a second receiver from getting the text quoted
							// twice.
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[25] = msg;
							arg[26] = priorityOid;	
							arg[27] = "s";
							arg[28] = alarmPriority;
							arg[29] = msmtTimeOid;
							arg[30] = "s";
							// The timestamp is wrapped in double quotes in every variant, whatever
							// the OS.
							arg[31] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[32] = eventIDOid;
								arg[33] = "s";
								arg[34] = eventId;
							}
						}
						else if(!isEncryptionEnabled) {
							if(hasEventId)
							{
								arg  = new String[37];
							}
							else
							{
								arg  = new String[34];
							}
							arg[0]  = "-o";
							arg[1]  = "-p";
							arg[2]  = snmpManagerPort;
							arg[3]  = "-t";
							arg[4]  = "3";
							arg[5]  = "-e";
							arg[6]  = engineId;
							arg[7]  = "-u";
							arg[8]  = userName;
							arg[9]  = "-a";
							arg[10] = authType;
							arg[11] = "-A";
							arg[12] = authPass;
							arg[13] = "-q";
							arg[14] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							arg[15] = snmpManagerAddress ;
							arg[16] = compNameOid;
							arg[17] = "s";
							arg[18] = compName;
							arg[19] = compTypeOid;
							arg[20] = "s";
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[21] = ret;
							}
							else {
								arg[21] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[22] = layerNameOid;
							arg[23] = "s";
							arg[24] = mappingInfo.getLayerDescription(layer);
							arg[25] = probDescOid;
							arg[26] = "s";
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[27] = msg;
							arg[28] = priorityOid;
							arg[29] = "s";
							arg[30] = alarmPriority;
							arg[31] = msmtTimeOid;
							arg[32] = "s";
							arg[33] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[34] = eventIDOid;
								arg[35] = "s";
								arg[36] = eventId;
							}
						}
						else {
							if(hasEventId)
							{
								arg  = new String[41];
							}
							else
							{
								arg  = new String[38];
							}
							arg[0]  = "-o";
							arg[1]  = "-p";
							arg[2]  = snmpManagerPort;
							arg[3]  = "-t";
							arg[4]  = "3";
							arg[5]  = "-e";
							arg[6]  = engineId;
							arg[7]  = "-u";
							arg[8]  = userName;
							arg[9]  = "-a";
							arg[10] = authType;
							arg[11] = "-A";
							arg[12] = authPass;
							arg[13] = "-x";
							arg[14] = encryptType;
							arg[15] = "-X";
							arg[16] = encryptPass;
							arg[17] = "-q";
							arg[18] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							arg[19] = snmpManagerAddress ;
							arg[20] = compNameOid;
							arg[21] = "s";
							arg[22] = compName;
							arg[23] = compTypeOid;
							arg[24] = "s";
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[25] = ret;
							}
							else {
								arg[25] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[26] = layerNameOid;
							arg[27] = "s";
							arg[28] = mappingInfo.getLayerDescription(layer);
							arg[29] = probDescOid;
							arg[30] = "s";
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[31] = msg;
							arg[32] = priorityOid;
							arg[33] = "s";
							arg[34] = alarmPriority;
							arg[35] = msmtTimeOid;
							arg[36] = "s";
							arg[37] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[38] = eventIDOid;
								arg[39] = "s";
								arg[40] = eventId;
							}
						}
						System.out.println("send method arguments is:: "+maskSecretArgs(arg));
						snmptrap krSnmp =  new snmptrap(arg);
						if(trapHost != null){
							try {
								krSnmp.sendTrap(trapHost);
							} 
							catch(Exception ex1){
								try{
									krSnmp.sendTrap(null);
								}catch(Exception ex2){
									ex2.printStackTrace();
								}
							}
						}
						else {
							try{
								krSnmp.sendTrap();
							}catch(Exception e){ e.printStackTrace();}
						}
						// Set after every attempt; send failures were already caught above.
						finalstr = "success";
					}
				}
			}

			// After all items: when the peer answered, the local map is pushed to it; the local
			// map is always saved; when in a cluster and the peer did not answer, the peer-side
			// table is saved for later.
			if(enableIDinTrap)
			{
				if(urlString != null && isClusterSupported && isMigrated)
				{
					copyEventIdDataToOtherManagers(urlString);
				}
				storeEventIDToFile();
				if(isClusterSupported && !isMigrated)
					storeEventIDInOtherManager(eventid);
			}
		}
    	return finalstr;
    }

	/**
	 * Same flow and return values as the send without measure values, but it also reads the last
	 * measure value and its thresholds from the database and adds them as two more varbinds. The
	 * arguments are not logged.
	 */
	public String send(String compName,String compType,String layer,String items,String severity, Connection con, EgDbInfo dbInfo,String timestamp)
	{
		if(EgInstallInfo.isSuperManager) {
			return "success";
		}
		ArrayList filterList = snmpfilter.filterMailAlertsForUser(userId,compName,compType,layer,items,comp_t,comp_t_real);
		int sizeofList = filterList.size();
		if(filterList != null && sizeofList>0) {
			boolean selectAll = new Boolean((String)filterList.get(0)).booleanValue();
			if(selectAll) return ""; //all components are selected
			if(!selectAll && sizeofList >1){
				compName =(String) filterList.get(1);
				items =(String) filterList.get(2);
			}
		}

		if(severity !=null && severity.equalsIgnoreCase("NORMAL"))
		{
			timestamp = dateInfo.egetDate(false);
		}
		// Drop the test items hidden in the dashboard configuration
		checkForUpdate();
		StringBuffer temp = new StringBuffer();
		if(((hideAllTest != null && hideAllTest.size() > 0) || (hideMeasures != null && hideMeasures.size() > 0))
			&& (items != null && items.trim().length() > 0)) {
			ArrayList itemsArr = StringUtils.egTokenizer(items, ",", true, false, true);
			for(int k=0; k<itemsArr.size(); k++) {
				String item = (String)itemsArr.get(k);
				ArrayList tokArr = StringUtils.egTokenizer(item, "|", true, false, true);

				if(tokArr != null && tokArr.size() == 5) {

					String tokenTest = (String)tokArr.get(2);
					String tokenMeasure = (String)tokArr.get(3);

					if(hideAllTest != null && hideAllTest.size() > 0 && hideAllTest.contains(tokenTest)) {
						continue;
					}
					if(hideMeasures != null && hideMeasures.containsKey(tokenTest)) {
						ArrayList measureNames = (ArrayList)hideMeasures.get(tokenTest);
						if(measureNames != null && measureNames.size() > 0 && measureNames.contains(tokenMeasure)) {
							continue;
						}
					}
					temp.append(item + ",");
				}
			}
			items = temp.toString();
			if(items != null && items.endsWith(",")) {
				items = items.substring(0, items.length()-1);
			}
		}

		String finalstr = "";
		EgDiscInfo disc_info = new EgDiscInfo("manager");
		EgDiscInfoHelper egDiscInfoHelper = new EgDiscInfoHelper();
		boolean isToolTip = true;
		LinkedList commPathlist= new LinkedList();
		LinkedList serviceCommPathlist=new LinkedList();
		String[] compArr=StringUtils.getTokens(items,",");

		String rServer = items.substring(items.lastIndexOf("|") + 1, items.length());
		if(isClusterSupported && !isThisAgentReportingToMe(rServer))
		{
			return null;
       	}

		String alarmPriority;
		if (EgConfigInfo.isHigh(severity)) {
			alarmPriority="CRITICAL";
			priority = "1";
		} else if (EgConfigInfo.isMedium(severity)) {
			priority = "2";
			alarmPriority="MAJOR";
		} else if (EgConfigInfo.isLow(severity)) {
			alarmPriority="MINOR";
			priority = "3";
		}else if (EgConfigInfo.isNormal(severity)) {
			alarmPriority="NORMAL";
			priority = "4";
		}else if (EgConfigInfo.isUnknown(severity)) {
			priority = "5";
			alarmPriority="UNKNOWN";
		} else {
			return "INVALID PRIORITY";
		}

    	// breaking apart the list "items" into tokens separated by ","
	 	ArrayList errs = StringUtils.egTokenizer(items,",",false,true,true);

	    if(errs != null && errs.size() > 0) {

			Hashtable eventid = null;
			boolean isMigrated=false;
			if(enableIDinTrap)
			{
				isMigrated=isOtherManagersRunning();
				if(isClusterSupported && !isMigrated)
				{
					eventid=loadOtherManagerEventIdData();
				}
			}

			String tComp=compName;
			String tCtype=compType;

		 	// for each site|info|test|measure|msmt_host
		 	for(int i=0;i<errs.size();i++) {

				String item = (String)errs.get(i);
				double value = -1.0;	  // measure value
				String min="";
				String max="";
				String eventId="";
				String site="", info="", test_name="", measure_name="", msmt_host="";
				String msg;
				StringTokenizer infost = new StringTokenizer(item,"|");
		 		if(infost.countTokens() >= 5)
		  		{
					site = infost.nextToken();
					info = infost.nextToken();
					test_name = infost.nextToken();
					measure_name = infost.nextToken();
					msmt_host = infost.nextToken();
					ArrayList lastValues = null;
					try
					{
						// Read before "NULL" is turned into "NONE"; getLastValue itself maps
						// "NONE" back to "NULL", so either form works. A failure is printed and
						// leaves no values.
						lastValues = getLastValue(compName,site,test_name,measure_name,info,msmt_host,con,dbInfo);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					if(site.equals("NULL")) site ="NONE";

					if(enableIDinTrap)
					{
						long logTime = System.currentTimeMillis();
						int count=0;
						while(logTime==lastAlarmTime)
						{
							logTime = System.currentTimeMillis();
							count++;
							if(count > 10 ) break;
						}

						String newEventId=mgrName+"_"+logTime;
						lastAlarmTime=logTime;

						String keyToops=tCtype+"^!^"+tComp+"^!^"+ site +"^!^"+ test_name +"^!^"+ measure_name +"^!^"+ info+"^!^"+ msmt_host;

						if(EgSnmpTrap.eventidMap.containsKey(keyToops))
						{
							if(alarmPriority != null && alarmPriority.equalsIgnoreCase("NORMAL"))
							{
								eventId=(String)EgSnmpTrap.eventidMap.get(keyToops);
								EgSnmpTrap.eventidMap.remove(keyToops);
							}
							else
							{
								eventId=(String)EgSnmpTrap.eventidMap.get(keyToops);
							}
						}
						else if(isClusterSupported && !isMigrated)
						{
							if(eventid.containsKey(keyToops))
							{
								if(alarmPriority != null && alarmPriority.equalsIgnoreCase("NORMAL"))
								{
									eventId=(String)eventid.get(keyToops);
									eventid.remove(keyToops);
								}
								else
								{
									eventId=(String)eventid.get(keyToops);
								}
							}
							else if(alarmPriority != null && !alarmPriority.equalsIgnoreCase("NORMAL"))
							{
								eventid.put(keyToops,newEventId);
								eventId=newEventId;
							}
						}
						else if(alarmPriority != null && !alarmPriority.equalsIgnoreCase("NORMAL"))
						{
							EgSnmpTrap.eventidMap.put(keyToops, newEventId);
							eventId=newEventId;
						}
						if(eventId == null || eventId.equals("") || eventId.trim().length() == 0)
						{
							continue;
						}
					}

					if(tablesInfo == null)
					{
						tablesInfo = new EgTablesInfo("manager");
					}
					msg = "";
					String serviceNamesforcomp = serviceMappingBean.getServiceNamesForComponent(resultServiceNamesForComp,tCtype,tComp,site,serviceCommPathlist,isToolTip);
					int size = 0;
					// if isCustomAlertMessages is enabled read the message from the tables.ini
					if(isCustomAlertMessages)
					{
						msg = tablesInfo.getCustomMeasureAlert(test_name+":"+measure_name,info,thisLanguage);
						String siteName = "-";
						if(!StringUtils.isNull(site) && !site.equalsIgnoreCase("null")) {
							siteName = site;
						}
						String displayName = compName;
						if(displayName != null && displayName.endsWith(":NULL")) {
							displayName = displayName.substring(0, displayName.lastIndexOf(":"));
						}
						size = msg.trim().length();
						if(msg != null && size >0) {
							msg = mappingInfo.replaceMsg(msg,displayName,mappingInfo.getComponentTypeDescription(tCtype),siteName,mappingInfo.getLabelDescription(severity),mappingInfo.getLayerDescription(layer),mappingInfo.getTestDescription(test_name),info,mappingInfo.getMeasureDescription(test_name,measure_name),"");
						}
					}
					if(msg == null || size==0 || msg.startsWith(measure_name)) {
						Hashtable tabAttrib = new Hashtable(); 
						tabAttrib.put("$componentType",mappingInfo.getComponentTypeDescription(tCtype));
						tabAttrib.put("$componentName",Server.getServerNameWithoutPort(compName,false));
						if(info != null && info.trim().length() >1)
						{
							if(info.startsWith("+")) {
								tabAttrib.put("$info",info.substring(1));
							}
							else {
								tabAttrib.put("$info",info);
							}
						}
						tabAttrib.put("appendTag",new Boolean(false));
						msg = tablesInfo.getMeasureAlert(test_name+":"+measure_name,thisLanguage,tabAttrib);			
						String st=StringUtils.replace(info,"&#39;", "'");
						if(msg != null && msg.indexOf("~!~") != -1) {
							boolean appendTag = new Boolean(msg.substring(msg.indexOf("~!~")+3)).booleanValue();
							msg = msg.substring(0,msg.indexOf("~!~"));
							// Here info is added in braces only when it has more than one
							// character.
							if(!appendTag && info.length() > 1) {
								msg=msg+"{"+st+"}";
							}
						}
					}
					if(servicesInfo.allowMeasureInSnmpTraps())
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name)+".Measure is "+mappingInfo.getMeasureDescription(test_name,measure_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg += ".Service affected - "+serviceNamesforcomp;
						}
					}
					else
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg +=".Service affected - "+serviceNamesforcomp;
						}
					}
					// getLastValue returns the value, minimum and maximum, or an empty list when
					// there is no connection, no port in the name, or no column for the measure;
					// the defaults then stay -1.0 and "".
					if(lastValues != null && lastValues.size() >= 3)
					{
						value = (Double)lastValues.get(0);
						min = (String)lastValues.get(1);
						max = (String)lastValues.get(2);
					}
				}
				else
				{
					msg = item.replace('|', ':');
					value = -1.0;
				}

				String hostName;
				int index = compName.indexOf(":");
				if(index >= 0)
				{
					hostName = compName.substring(0, index);
				}
				else
				{
					hostName = compName;
				}
				if(!compType.equals("-"))
				{
					compName = Server.getServerNameWithoutPort(compName,false);
				}
				dateInfo.egetUTCDate(false);
				String measureValue;
				// The -1.0 default, or any negative value, is sent as "None"; 42.0 is sent as
				// "42.0".
				if(value >= 0.0)
				{
					measureValue = "" + value;
				}
				else
				{
					measureValue = "None";
				}
				// For example, a minimum of "-/-/80" and a maximum of "90" give "Min:80,Max:90";
				// when neither carries a value the text is "Min/Max: N/A".
				String threshold = "";
				String minValue = getValue(min);
				if(minValue != null)
				{
					threshold = threshold + "Min:" + minValue;
				}
				String maxValue = getValue(max);
				if(maxValue != null)
				{
					if(minValue != null) threshold = threshold + ",";
					threshold = threshold + "Max:" + maxValue;
				}
				if(threshold.length() == 0)
				{
					threshold = "Min/Max: N/A";
				}
				String trapHost = null;
				if(useMgrName) trapHost = mgrName; //for cluster
				if(useIp && !useMgrName)
				{
					ipFromNick = disc_info.getNickIpMap();
					if( ipFromNick != null && ipFromNick.containsKey(hostName))
					{
						String temp_data=(String)ipFromNick.get(hostName);	
						int indx = temp_data.indexOf(':');
						if(indx >= 0)
						{
							trapHost = temp_data.substring(0,indx);
						}
						else
						{
							trapHost = temp_data;
						} 
					}
				}

				if (!isWindowsOS)
				{
					msg = msg.replace(' ', '_');
				}
				if(compType.equals("-"))
				{
					compType = "Host_system";
				}
				if(layer.equals("-"))
				{
					layer = "All";
				}
				if( msg.equals("-") || msg.equals("")  ){ msg = "None"; }

				if(MulSnmp != null && MulSnmp.size() > 0) {
					for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; ) {
						String key = (String)snmpHost.nextElement();
						Hashtable hh=(Hashtable)MulSnmp.get(key);
						snmpManagerAddress = key;
						snmpManagerPort = (String)hh.get("snmpManagerPort");
						snmpVersion = (String)hh.get("snmpVersion");
						snmpCommunity  = (String)hh.get("snmpCommunity");
						engineId  = (String)hh.get("engineId");
						userName  = (String)hh.get("userName");
						authPass  = (String)hh.get("authPass");
						authType  = (String)hh.get("authType");
						isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
						encryptType  = (String)hh.get("encryptType");
						encryptPass  = (String)hh.get("encryptPass");
						//Check each alarm type if enabled , send trap corresponding to that alarm type.
						ArrayList alaramTypes = setMultipleAlarmPriorities((String)hh.get("Alaram"));

						String key1=compType+"^!^"+tComp+"^!^"+ site +"^!^"+ test_name +"^!^"+ measure_name +"^!^"+ info+"^!^"+ msmt_host;
						Hashtable trapHash = (Hashtable)trap_sent_hash.get(snmpManagerAddress);
						if(trapHash == null) {
							trapHash =  new Hashtable();
						}

						if(!alaramTypes.contains(severity))
						{
							if(alarmPriority.equalsIgnoreCase("NORMAL") && trapHash.containsKey(key1))
							{
								trapHash.remove(key1);
								trap_sent_hash.put(snmpManagerAddress,trapHash);
							}
							continue;
						}
						// send each priority only once and the normal only after a problem was sent
						if(!alarmPriority.equalsIgnoreCase("NORMAL"))
						{
							if(trapHash.containsKey(key1) && ((String)trapHash.get(key1)).equalsIgnoreCase(alarmPriority))
								continue;
							trapHash.put(key1,alarmPriority);
						}
						else 
						{
							if(!trapHash.containsKey(key1)) continue;
							trapHash.remove(key1);
						}
						trap_sent_hash.put(snmpManagerAddress,trapHash);
						boolean hasEventId = eventId != null && eventId.trim().length() >0 && !eventId.equals("");
						String arg[] = null;
						// v1 and v2 arrays have 38 elements, or 41 with an event ID; the measure
						// value and threshold triples sit between the description and the
						// priority.
						if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")) {
							if(hasEventId)
							{
								arg  = new String[41];
							}
							else
							{
								arg  = new String[38];
							}
							arg[0]  = "-p";
							arg[1]  = snmpManagerPort;
							arg[2]  = "-o";
							arg[3]  = "-t";
							if(snmpVersion.equalsIgnoreCase("v1")){
								arg[4]  = "1";
							}
							else{
								arg[4]  = "2";
							}
							arg[5]  = "-c";
							arg[6]  = snmpCommunity;
							if(snmpVersion.equalsIgnoreCase("v1")){
								arg[7]  = "-n";
								arg[8]  = enterpriseOid;
							}
							else{
								arg[7]  = "-q";
								arg[8] =   priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							}
							arg[9]  = "-g";
							arg[10] = "6";
							arg[11] = "-i";
							arg[12] = priority;
							arg[13] = snmpManagerAddress ;
							arg[14] = compNameOid;
							arg[15] = "s";
							arg[16] = compName  ;
							arg[17] = compTypeOid;
							arg[18] = "s";
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[19] = ret;
							}
							else {
								arg[19] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[20] = layerNameOid;
							arg[21] = "s";
							arg[22] = mappingInfo.getLayerDescription(layer);
							arg[23] = probDescOid;
							arg[24] = "s";
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[25] = msg;
							arg[26] = measureOid;
							arg[27] = "s";
							arg[28] = measureValue;
							arg[29] = threshOid;
							arg[30] = "s";
							// Like the message, the threshold is reused for the next receiver, so
							// existing quotes prevent quoting it twice.
							threshold = threshold.trim();
							if(isWindowsOS && !threshold.startsWith("\"") && !threshold.endsWith("\""))
								threshold = "\""+threshold+"\"";
							arg[31] = threshold;
							arg[32] = priorityOid;	
							arg[33] = "s";
							arg[34] = alarmPriority;
							arg[35] = msmtTimeOid;
							arg[36] = "s";
							arg[37] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[38] = eventIDOid;
								arg[39] = "s";
								arg[40] = eventId;
							}
						}
						else if(!isEncryptionEnabled) {
							// v3 without privacy: 40 elements, or 43 with an event ID.
							if(hasEventId)
							{
								arg  = new String[43];
							}
							else
							{
								arg  = new String[40];
							}
							arg[0]  = "-o";
							arg[1]  = "-p";
							arg[2]  = snmpManagerPort;
							arg[3]  = "-t";
							arg[4]  = "3";
							arg[5]  = "-e";
							arg[6]  = engineId;
							arg[7]  = "-u";
							arg[8]  = userName;
							arg[9]  = "-a";
							arg[10] = authType;
							arg[11] = "-A";
							arg[12] = authPass;
							arg[13] = "-q";
							arg[14] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							arg[15] = snmpManagerAddress ;
							arg[16] = compNameOid;
							arg[17] = "s";
							arg[18] = compName;
							arg[19] = compTypeOid;
							arg[20] = "s";
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[21] = ret;
							}
							else {
								arg[21] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[22] = layerNameOid;
							arg[23] = "s";
							arg[24] = mappingInfo.getLayerDescription(layer);
							arg[25] = probDescOid;
							arg[26] = "s";
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[27] = msg;
							arg[28] = measureOid;
							arg[29] = "s";
							arg[30] = measureValue;
							arg[31] = threshOid;
							arg[32] = "s";
							threshold = threshold.trim();
							if(isWindowsOS && !threshold.startsWith("\"") && !threshold.endsWith("\""))
								threshold = "\""+threshold+"\"";
							arg[33] = threshold;
							arg[34] = priorityOid;
							arg[35] = "s";
							arg[36] = alarmPriority;
							arg[37] = msmtTimeOid;
							arg[38] = "s";
							arg[39] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[40] = eventIDOid;
								arg[41] = "s";
								arg[42] = eventId;
							}
						}
						else {
							// v3 with privacy: 44 elements, or 47 with an event ID.
							if(hasEventId)
							{
								arg  = new String[47];
							}
							else
							{
								arg  = new String[44];
							}
							arg[0]  = "-o";
							arg[1]  = "-p";
							arg[2]  = snmpManagerPort;
							arg[3]  = "-t";
							arg[4]  = "3";
							arg[5]  = "-e";
							arg[6]  = engineId;
							arg[7]  = "-u";
							arg[8]  = userName;
							arg[9]  = "-a";
							arg[10] = authType;
							arg[11] = "-A";
							arg[12] = authPass;
							arg[13] = "-x";
							arg[14] = encryptType;
							arg[15] = "-X";
							arg[16] = encryptPass;
							arg[17] = "-q";
							arg[18] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.1.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.1.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.1.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.1.0.4" : priority.equalsIgnoreCase("5") ? ".1.3.6.1.4.1.9156.1.0.5" : enterpriseOid ;
							arg[19] = snmpManagerAddress ;
							arg[20] = compNameOid;
							arg[21] = "s";
							arg[22] = compName;
							arg[23] = compTypeOid;
							arg[24] = "s";
							String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
							if(ret != null && ret.trim().length() > 0) {
								arg[25] = ret;
							}
							else {
								arg[25] = mappingInfo.getComponentTypeDescription(compType);
							}
							arg[26] = layerNameOid;
							arg[27] = "s";
							arg[28] = mappingInfo.getLayerDescription(layer);
							arg[29] = probDescOid;
							arg[30] = "s";
							if(isWindowsOS && !msg.startsWith("\"") && !msg.endsWith("\""))
								msg = "\""+msg+"\"";
							arg[31] = msg;
							arg[32] = measureOid;
							arg[33] = "s";
							arg[34] = measureValue;
							arg[35] = threshOid;
							arg[36] = "s";
							threshold = threshold.trim();
							if(isWindowsOS && !threshold.startsWith("\"") && !threshold.endsWith("\""))
								threshold = "\""+threshold+"\"";
							arg[37] = threshold;
							arg[38] = priorityOid;
							arg[39] = "s";
							arg[40] = alarmPriority;
							arg[41] = msmtTimeOid;
							arg[42] = "s";
							arg[43] = "\""+timestamp+"\"";
							if(hasEventId)
							{
								arg[44] = eventIDOid;
								arg[45] = "s";
								arg[46] = eventId;
							}
						}
						snmptrap krSnmp =  new snmptrap(arg);
						if(trapHost != null){
							try {
								krSnmp.sendTrap(trapHost);
							} 
							catch(Exception ex1){
								try{
									krSnmp.sendTrap(null);
								}catch(Exception ex2){
									ex2.printStackTrace();
								}
							}
						}
						else {
							try{
								krSnmp.sendTrap();
							}catch(Exception e){ e.printStackTrace();}
						}
						finalstr = "success";
					}
				}
			}

			if(enableIDinTrap)
			{
				if(urlString != null && isClusterSupported && isMigrated)
				{
					copyEventIdDataToOtherManagers(urlString);
				}
				storeEventIDToFile();
				if(isClusterSupported && !isMigrated)
					storeEventIDInOtherManager(eventid);
			}
		}
    	return finalstr;
    }

	/**
	 * Sends one ticket trap per receiver for the last item of the alarm only, with no duplicate
	 * suppression and no event ID. It returns "" when filtered or when there are no receivers,
	 * "INVALID PRIORITY" for an unknown severity, and "success" once any receiver was tried.
	 */
	public String sendTroubleTicketTrap(String Ticket, String compName,String compType,String layer,String items,String severity,String User,String timestamp)
	{
		ArrayList filterList = snmpfilter.filterMailAlertsForUser(userId,compName,compType,layer,items,comp_t,comp_t_real);
		int sizeofList = filterList.size();
		if(filterList != null && sizeofList >0) {
			boolean selectAll = new Boolean( (String)filterList.get(0)).booleanValue();
			if(selectAll) return ""; //all components are selected
			if(!selectAll && sizeofList >1){
				compName =(String) filterList.get(1);
				items =(String) filterList.get(2);
			}
		}

		EgDiscInfo disc_info = new EgDiscInfo("manager");
		EgDiscInfoHelper egDiscInfoHelper = new EgDiscInfoHelper();
		boolean isToolTip = true;
		LinkedList commPathlist= new LinkedList();
		LinkedList serviceCommPathlist=new LinkedList();
		String[] compArr=StringUtils.getTokens(items,",");

    	String res = "";

		if(MulSnmp != null && MulSnmp.size() > 0) {
			for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; ) {
				String key = (String)snmpHost.nextElement();
				Hashtable hh=(Hashtable)MulSnmp.get(key);
				snmpManagerAddress = key;
				snmpManagerPort = (String)hh.get("snmpManagerPort");
				snmpVersion = (String)hh.get("snmpVersion");
				snmpCommunity  = (String)hh.get("snmpCommunity");
				engineId  = (String)hh.get("engineId");
				userName  = (String)hh.get("userName");
				authPass  = (String)hh.get("authPass");
				authType  = (String)hh.get("authType");
				isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
				encryptType  = (String)hh.get("encryptType");
				encryptPass  = (String)hh.get("encryptPass");
				String alarmTypesForHost = (String)hh.get("Alaram");

				String alarmPriority;
				// The severity is mapped inside the receiver loop, so with an unknown severity the
				// first receiver returns at once, before anything is sent.
				if (EgConfigInfo.isHigh(severity)) {
					alarmPriority="CRITICAL";
					priority = "1";
				} else if (EgConfigInfo.isMedium(severity)) {
					priority = "2";
					alarmPriority="MAJOR";
				} else if (EgConfigInfo.isLow(severity)) {
					alarmPriority="MINOR";
					priority = "3";
				}else if (EgConfigInfo.isNormal(severity)) {
					alarmPriority="NORMAL";
					priority = "4";
				}else if (EgConfigInfo.isUnknown(severity)) {
					priority = "5";
					alarmPriority="UNKNOWN";
				} else {
					return "INVALID PRIORITY";
				}

				// only the last test item is sent with the ticket
				String lastItem = items.substring(items.lastIndexOf(",") + 1, items.length());
				StringTokenizer infost = new StringTokenizer(lastItem,"|");
				String tComp = compName;
				String tCtype = compType;
				String msg;
				if(infost.countTokens() >= 5)
				{
					String site = infost.nextToken();
					String info = infost.nextToken();
					String test_name = infost.nextToken();
					String measure_name = infost.nextToken();
					// The measuring host token is read only to move past it.
					infost.nextToken();
					if(site.equals("NULL")) site ="NONE";
					if(tablesInfo == null)
					{
						tablesInfo = new EgTablesInfo("manager");
					}
					msg = "";
					String serviceNamesforcomp = serviceMappingBean.getServiceNamesForComponent(resultServiceNamesForComp,tCtype,tComp,site,serviceCommPathlist,isToolTip);
					int size = 0;
					if(isCustomAlertMessages)
					{
						msg = tablesInfo.getCustomMeasureAlert(test_name+":"+measure_name,info,thisLanguage);
						String siteName = "-";
						if(!StringUtils.isNull(site) && !site.equalsIgnoreCase("null")) {
							siteName = site;
						}
						String displayName = compName;
						if(displayName != null && displayName.endsWith(":NULL")) {
							displayName = displayName.substring(0, displayName.lastIndexOf(":"));
						}
						size = msg.trim().length();
						if(msg != null && size >0) {
							msg = mappingInfo.replaceMsg(msg,displayName,mappingInfo.getComponentTypeDescription(tCtype),siteName,mappingInfo.getLabelDescription(severity),mappingInfo.getLayerDescription(layer),mappingInfo.getTestDescription(test_name),info,mappingInfo.getMeasureDescription(test_name,measure_name),"");
						}
					}
					if(msg == null || size==0 || msg.startsWith(measure_name)) {
						Hashtable tabAttrib = new Hashtable(); 
						tabAttrib.put("$componentType",mappingInfo.getComponentTypeDescription(tCtype));
						tabAttrib.put("$componentName",Server.getServerNameWithoutPort(compName,false));
						if(info != null && info.trim().length() >1)
						{
							if(info.startsWith("+")) {
								tabAttrib.put("$info",info.substring(1));
							}
							else {
								tabAttrib.put("$info",info);
							}
						}
						tabAttrib.put("appendTag",new Boolean(false));
						msg = tablesInfo.getMeasureAlert(test_name+":"+measure_name,thisLanguage,tabAttrib);			
						String st=StringUtils.replace(info,"&#39;", "'");
						if(msg != null && msg.indexOf("~!~") != -1) {
							boolean appendTag = new Boolean(msg.substring(msg.indexOf("~!~")+3)).booleanValue();
							msg = msg.substring(0,msg.indexOf("~!~"));
							if(!appendTag) {
								msg=msg+"{"+st+"}";
							}
						}
					}
					if(servicesInfo.allowMeasureInSnmpTraps())
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name)+".Measure is "+mappingInfo.getMeasureDescription(test_name,measure_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg += ".Service affected - "+serviceNamesforcomp;
						}
					}
					else
					{
						msg = msg + ".Test is "+mappingInfo.getTestDescription(test_name);
						if(serviceNamesforcomp !=null && !serviceNamesforcomp.equalsIgnoreCase("NONE"))
						{
							msg +=".Service affected - "+serviceNamesforcomp;
						}
					}
				}
				else
				{
					msg = lastItem.replace('|', ':');
				}

				String hostName;
				int index = compName.indexOf(":");
				if(index >= 0)
				{
					hostName = compName.substring(0, index);
				}
				else
				{
					hostName = compName;
				}
				if(!compType.equals("-"))
				{
					compName = Server.getServerNameWithoutPort(compName,false);
				}
				dateInfo.egetUTCDate(false);
				String trapHost = null;
				if(useMgrName) trapHost = mgrName; //for cluster
				if(useIp && !useMgrName)
				{
					ipFromNick = disc_info.getNickIpMap();
					if( ipFromNick != null && ipFromNick.containsKey(hostName))
					{
						String src=(String)ipFromNick.get(hostName);
						int indx = src.indexOf(':');
						if(indx >= 0)
						{
							trapHost = src.substring(0,indx);
						}
						else
						{
							trapHost = src;
						} 
					}
				}
				if (!isWindowsOS)
				{
					msg = msg.replace(' ', '_');
				}
				if(compType.equals("-")) compType="Host_system";
				if(layer.equals("-")) layer="All";
				if(msg.equals("-") || msg.equals("")) msg="None";

				String arg[]  =null;
				// v1 and v2 ticket arrays have 38 elements. v2 picks a notification OID for
				// priorities 1 to 4 only; priority 5 falls back to the ticket enterprise OID.
				if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")){
					arg  = new String[38];
					arg[0]  = "-p";
					arg[1]  = snmpManagerPort;
					arg[2]  = "-o";
					arg[3]  = "-t";
					if(snmpVersion.equalsIgnoreCase("v1")){
						arg[4]  = "1";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-n";
						arg[8]  = ttenterpriseOid;
					}
					else{
						arg[4]  = "2";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-q";
						arg[8] =   priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					}
					arg[9]  = "-g";
					arg[10] = "6";
					arg[11] = "-i";
					arg[12] = priority;
					arg[13] = snmpManagerAddress ;
					arg[14] = tt_ttOid;
					arg[15] = "s";
					arg[16] = Ticket  ;
					arg[17] = tt_compNameOid;
					arg[18] = "s";
					arg[19] = compName  ;
					arg[20] = tt_compTypeOid;
					arg[21] = "s";
					String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
					if(ret != null && ret.trim().length() > 0) {
						arg[22] = ret;
					}
					else {
						arg[22] = mappingInfo.getComponentTypeDescription(compType);
					}
					arg[23] = tt_layerNameOid;
					arg[24] = "s";
					arg[25] = mappingInfo.getLayerDescription(layer);
					arg[26] = tt_probDescOid;
					arg[27] = "s";
					if(isWindowsOS)
						msg = "\""+msg+"\"";
					arg[28] = msg;
					arg[29] = tt_priorityOid;
					arg[30] = "s";
					arg[31] = alarmPriority;
					arg[32] = tt_userOid;
					arg[33] = "s";
					arg[34] = User;
					arg[35] = tt_msmtTimeOid;
					arg[36] = "s";
					arg[37] = "\""+timestamp+"\"";
				}
				else if(!isEncryptionEnabled) {
					// v3 ticket arrays have 40 elements without privacy and 44 with it.
					arg  = new String[40];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-q";
					arg[14] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					arg[15] = snmpManagerAddress ;
					arg[16] = tt_ttOid;
					arg[17] = "s";
					arg[18] = Ticket  ;
					arg[19] = tt_compNameOid;
					arg[20] = "s";
					arg[21] = compName  ;
					arg[22] = tt_compTypeOid;
					arg[23] = "s";
					String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
					if(ret != null && ret.trim().length() > 0) {
						arg[24] = ret;
					}
					else {
						arg[24] = mappingInfo.getComponentTypeDescription(compType);
					}
					arg[25] = tt_layerNameOid;
					arg[26] = "s";
					arg[27] = mappingInfo.getLayerDescription(layer);
					arg[28] = tt_probDescOid;
					arg[29] = "s";
					if(isWindowsOS)
						msg = "\""+msg+"\"";
					arg[30] = msg;
					arg[31] = tt_priorityOid;
					arg[32] = "s";
					arg[33] = alarmPriority;
					arg[34] = tt_userOid;
					arg[35] = "s";
					arg[36] = User;
					arg[37] = tt_msmtTimeOid;
					arg[38] = "s";
					arg[39] = "\""+timestamp+"\"";
				}
				else {
					arg  = new String[44];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-x";
					arg[14] = encryptType;
					arg[15] = "-X";
					arg[16] = encryptPass;
					arg[17] = "-q";
					arg[18] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					arg[19] = snmpManagerAddress ;
					arg[20] = tt_ttOid;
					arg[21] = "s";
					arg[22] = Ticket  ;
					arg[23] = tt_compNameOid;
					arg[24] = "s";
					arg[25] = compName  ;
					arg[26] = tt_compTypeOid;
					arg[27] = "s";
					String ret=egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
					if(ret != null && ret.trim().length() > 0) {
						arg[28] = ret;
					}
					else {
						arg[28] = mappingInfo.getComponentTypeDescription(compType);
					}
					arg[29] = tt_layerNameOid;
					arg[30] = "s";
					arg[31] = mappingInfo.getLayerDescription(layer);
					arg[32] = tt_probDescOid;
					arg[33] = "s";
					if(isWindowsOS)
						msg = "\""+msg+"\"";
					arg[34] = msg;
					arg[35] = tt_priorityOid;
					arg[36] = "s";
					arg[37] = alarmPriority;
					arg[38] = tt_userOid;
					arg[39] = "s";
					arg[40] = User;
					arg[41] = tt_msmtTimeOid;
					arg[42] = "s";
					arg[43] = "\""+timestamp+"\"";
				}
				snmptrap krSnmp =  new snmptrap(arg);
				// The flag must be set before sending, so that the ticket trap is logged or not as
				// configured.
				krSnmp.setTTSnmpTrapLogEnabled(isTTSnmpTrapLogEnabled); 
				if(trapHost != null){
					try {
						krSnmp.sendTrap(trapHost);
					} catch(Exception ex1){
						try{
							krSnmp.sendTrap(null);
						}catch(Exception ex2){
							ex2.printStackTrace();
						}
					}
				}
				else
				{
					try{
						krSnmp.sendTrap();
					}catch(Exception e){ e.printStackTrace();}
				}
				res = "success";
			}
		}
		return res;
	}

	/**
	 * Sends the ticket alarm trap without extra service fields.
	 */
	public String sendTroubleTicketAlarmTrap(String Ticket, String compName,String compType,String layer,String items,String severity,String User,String timestamp,int trapType)
	{
		return sendTroubleTicketAlarmTrap( Ticket,  compName, compType,layer,items, severity,User,timestamp,trapType , null);
	}

	/**
	 * Sends one ticket trap per receiver that describes all items of the alarm in one message,
	 * plus any extra fields configured for the ticket. The component type list is reduced by the
	 * user's trouble ticket exclusions. Return values are as in sendTroubleTicketTrap, except that
	 * an unknown severity returns before the receiver loop.
	 */
	public String sendTroubleTicketAlarmTrap(String Ticket, String compName,String compType,String layer,String items,String severity,String User,String timestamp,int trapType,Hashtable serviceFieldsToBeSent)
	{
		ArrayList filterList = snmpfilter.filterMailAlertsForUser(userId,compName,compType,layer,items,comp_t,comp_t_real);
		int sizeofList = filterList.size();
		if(filterList != null && sizeofList >0) {
			boolean selectAll = new Boolean( (String)filterList.get(0)).booleanValue();
			if(selectAll) return ""; //all components are selected
			if(!selectAll && sizeofList >1){
				compName =(String) filterList.get(1);
				items =(String) filterList.get(2);
			}
		}

		EgDiscInfo disc_info = new EgDiscInfo("manager");
		EgDiscInfoHelper egDiscInfoHelper = new EgDiscInfoHelper();
		boolean isToolTip = true;
		LinkedList commPathlist= new LinkedList();
		String[] compArr=StringUtils.getTokens(items,",");

    	String res = "";

		String alarmPriority;
		if (EgConfigInfo.isHigh(severity)) {
			alarmPriority="CRITICAL";
			priority = "1";
		} else if (EgConfigInfo.isMedium(severity)) {
			priority = "2";
			alarmPriority="MAJOR";
		} else if (EgConfigInfo.isLow(severity)) {
			alarmPriority="MINOR";
			priority = "3";
		}else if (EgConfigInfo.isNormal(severity)) {
			alarmPriority="NORMAL";
			priority = "4";
		}else if (EgConfigInfo.isUnknown(severity)) {
			priority = "5";
			alarmPriority="UNKNOWN";
		} else {
			return "INVALID PRIORITY";
		}

		// trapType is passed as the maximum length of the combined message.
		String messages = getFormattedTTTrapAlertData(compType,compName,layer,severity,items,isToolTip,isCustomAlertMessages,trapType);

		// Host part of the component name, used as the key for the nick map IP lookup.
		String cmp;
		int index = compName.indexOf(":");
		if(index >= 0)
		{
			cmp  = compName.substring(0,index);
		}
		else
		{
			cmp = compName;
		}
		if(!compType.equals("-"))
		{	
			compName = Server.getServerNameWithoutPort(compName,false);
		}
		dateInfo.egetUTCDate(false);
		String trapHost = null;
		if(useMgrName) trapHost = mgrName; //for cluster
		if(useIp && !useMgrName)
		{
			ipFromNick = disc_info.getNickIpMap();
			if( ipFromNick != null && ipFromNick.containsKey(cmp))
			{
				String src=(String)ipFromNick.get(cmp);
				int indx = src.indexOf(':');
				if(indx >= 0)
				{
					trapHost = src.substring(0,indx);
				}
				else
				{
					trapHost = src;
				} 
			}
		}

		if (!isWindowsOS)
		{
			messages= messages.replace(' ', '_');
		}
		if(compType.equals("-")) compType="Host_system";
		if(layer.equals("-")) layer="All";
		if(messages.equals("-")) messages="None";

		EgTTFilterInfo egTTFilterInfo = new EgTTFilterInfo();
		ArrayList excludeCompTypesForUser = null;
		// Excluded component types are loaded only when the filter option is not Descriptors_Only;
		// otherwise only the excluded names per type apply.
		if(!isIncludeMailFilter) excludeCompTypesForUser = egTTFilterInfo.getExcludedCompTypesForUser(userId);
		String ctypeforhostsystem = egDiscInfoHelper.getCompTypeForHostSystem(compType,compName,compArr,isToolTip,mappingInfo,commPathlist);
		if(StringUtils.isNull(ctypeforhostsystem)) ctypeforhostsystem = mappingInfo.getComponentTypeDescription(compType);

		// A name without a port gets ":NULL", for example "host1" becomes "host1:NULL", so it
		// matches excluded entries stored as "type:host1:NULL".
		String site = compName;
		if(site != null && site.indexOf(":") == -1) {
			site = site +":NULL";
		}
		// remove the component types excluded for this user
		if(compType.equalsIgnoreCase("Host_system") && !StringUtils.isNull(ctypeforhostsystem))
		{
			String tempTypes = "";
			StringTokenizer st = new StringTokenizer(ctypeforhostsystem,",");
			while(st.hasMoreTokens()) {
				String ctype = st.nextToken().trim();
				String reverseComponentTypeDescription=mappingInfo.getReverseComponentTypeDescription(ctype);
				ArrayList excludeCompNamesForType = egTTFilterInfo.getExcludedCompNamesForType(userId,reverseComponentTypeDescription,true);
				if((excludeCompTypesForUser != null && excludeCompTypesForUser.contains(reverseComponentTypeDescription)) ||
					(excludeCompNamesForType != null && excludeCompNamesForType.contains(reverseComponentTypeDescription+":"+site))) {
					continue;
				}
				tempTypes +=ctype + ",";
			}
			if(tempTypes != null && tempTypes.endsWith(",")) {
				ctypeforhostsystem = tempTypes.substring(0,tempTypes.lastIndexOf(","));
			}
		}
		String layer1 = mappingInfo.getLayerDescription(layer);
		// Quoting happens once, before the receiver loop, so every receiver gets the same text.
		if(isWindowsOS)
			messages = "\"" + messages +"\"";

		if(MulSnmp != null && MulSnmp.size() > 0) {
			for (Enumeration snmpHost = MulSnmp.keys() ; snmpHost.hasMoreElements() ; ) {
				String key = (String)snmpHost.nextElement();
				Hashtable hh=(Hashtable)MulSnmp.get(key);
				snmpManagerAddress = key;
				snmpManagerPort = (String)hh.get("snmpManagerPort");
				snmpVersion = (String)hh.get("snmpVersion");
				snmpCommunity  = (String)hh.get("snmpCommunity");
				engineId  = (String)hh.get("engineId");
				userName  = (String)hh.get("userName");
				authPass  = (String)hh.get("authPass");
				authType  = (String)hh.get("authType");
				isEncryptionEnabled  = (Boolean)hh.get("encryptFlag");
				encryptType  = (String)hh.get("encryptType");
				encryptPass  = (String)hh.get("encryptPass");
				String alarmTypesForHost = (String)hh.get("Alaram");
				String arg[]  =null;
				// room is left for the other fields configured for the trouble ticket
				if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")){
					// Three slots are reserved for each extra field: OID, type "s" and value.
					int argLength = 38;
					if(serviceFieldsToBeSent != null && !serviceFieldsToBeSent.isEmpty())
					{
						argLength += serviceFieldsToBeSent.size() * 3;
					}
					arg  = new String[argLength];
					arg[0]  = "-p";
					arg[1]  = snmpManagerPort;
					arg[2]  = "-o";
					arg[3]  = "-t";
					if(snmpVersion.equalsIgnoreCase("v1")){
						arg[4]  = "1";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-n";
						arg[8]  = ttenterpriseOid;
					}
					else{
						arg[4]  = "2";
						arg[5]  = "-c";
						arg[6]  = snmpCommunity;
						arg[7]  = "-q";
						arg[8] =   priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					}
					arg[9]  = "-g";
					arg[10] = "6";
					arg[11] = "-i";
					arg[12] = priority;
					arg[13] = snmpManagerAddress ;
					arg[14] = tt_ttOid;
					arg[15] = "s";
					arg[16] = Ticket  ;
					arg[17] = tt_compNameOid;
					arg[18] = "s";
					arg[19] = compName  ;
					arg[20] = tt_compTypeOid;
					arg[21] = "s";
					arg[22] = ctypeforhostsystem;
					arg[23] = tt_layerNameOid;
					arg[24] = "s";
					arg[25] = layer1;
					arg[26] = tt_probDescOid;
					arg[27] = "s";
					arg[28] = messages;
					arg[29] = tt_priorityOid;
					arg[30] = "s";
					arg[31] = alarmPriority;
					arg[32] = tt_userOid;
					arg[33] = "s";
					arg[34] = User;
					arg[35] = tt_msmtTimeOid;
					arg[36] = "s";
					arg[37] = "\""+timestamp+"\"";
				}
				else if(!isEncryptionEnabled){
					int argLength = 40;
					if(serviceFieldsToBeSent != null && !serviceFieldsToBeSent.isEmpty())
					{
						argLength += serviceFieldsToBeSent.size() * 3;
					}
					arg  = new String[argLength];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-q";
					arg[14] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					arg[15] = snmpManagerAddress ;
					arg[16] = tt_ttOid;
					arg[17] = "s";
					arg[18] = Ticket  ;
					arg[19] = tt_compNameOid;
					arg[20] = "s";
					arg[21] = compName  ;
					arg[22] = tt_compTypeOid;
					arg[23] = "s";
					arg[24] = ctypeforhostsystem;
					arg[25] = tt_layerNameOid;
					arg[26] = "s";
					arg[27] = layer1;
					arg[28] = tt_probDescOid;
					arg[29] = "s";
					arg[30] = messages;
					arg[31] = tt_priorityOid;
					arg[32] = "s";
					arg[33] = alarmPriority;
					arg[34] = tt_userOid;
					arg[35] = "s";
					arg[36] = User;
					arg[37] = tt_msmtTimeOid;
					arg[38] = "s";
					arg[39] = "\""+timestamp+"\"";
				}
				else {
					int argLength = 44;
					if(serviceFieldsToBeSent != null && !serviceFieldsToBeSent.isEmpty())
					{
						argLength += serviceFieldsToBeSent.size() * 3;
					}
					arg  = new String[argLength];
					arg[0]  = "-o";
					arg[1]  = "-p";
					arg[2]  = snmpManagerPort;
					arg[3]  = "-t";
					arg[4]  = "3";
					arg[5]  = "-e";
					arg[6]  = engineId;
					arg[7]  = "-u";
					arg[8]  = userName;
					arg[9]  = "-a";
					arg[10] = authType;
					arg[11] = "-A";
					arg[12] = authPass;
					arg[13] = "-x";
					arg[14] = encryptType;
					arg[15] = "-X";
					arg[16] = encryptPass;
					arg[17] = "-q";
					arg[18] = priority.equalsIgnoreCase("1") ? ".1.3.6.1.4.1.9156.2.0.1" : priority.equalsIgnoreCase("2") ? ".1.3.6.1.4.1.9156.2.0.2" : priority.equalsIgnoreCase("3") ? ".1.3.6.1.4.1.9156.2.0.3" : priority.equalsIgnoreCase("4") ? ".1.3.6.1.4.1.9156.2.0.4": ttenterpriseOid ;
					arg[19] = snmpManagerAddress ;
					arg[20] = tt_ttOid;
					arg[21] = "s";
					arg[22] = Ticket  ;
					arg[23] = tt_compNameOid;
					arg[24] = "s";
					arg[25] = compName  ;
					arg[26] = tt_compTypeOid;
					arg[27] = "s";
					arg[28] = ctypeforhostsystem;
					arg[29] = tt_layerNameOid;
					arg[30] = "s";
					arg[31] = layer1;
					arg[32] = tt_probDescOid;
					arg[33] = "s";
					arg[34] = messages;
					arg[35] = tt_priorityOid;
					arg[36] = "s";
					arg[37] = alarmPriority;
					arg[38] = tt_userOid;
					arg[39] = "s";
					arg[40] = User;
					arg[41] = tt_msmtTimeOid;
					arg[42] = "s";
					arg[43] = "\""+timestamp+"\"";
				}

				StringBuffer finalFaildTrapFieldList = new StringBuffer();

				// Send configured fields along with trouble ticket
				if(serviceFieldsToBeSent != null && !serviceFieldsToBeSent.isEmpty() ) 
				{
					// Starts at the last slot of the fixed part, and each field pre-increments
					// into the next three slots. For a v1 array with two fields the length is 44
					// and the start is 37, so the fields fill 38 to 40 and 41 to 43.
					int trapfieldsLength = arg.length - serviceFieldsToBeSent.size() * 3 - 1;
					for (Map.Entry entry : (Set<Map.Entry>) serviceFieldsToBeSent.entrySet()) {
						String fieldName = (String) entry.getKey();
						String value = (String) entry.getValue();
						String field = "";
						// value is of the form oid^!^value
						if(value != null && value.indexOf("^!^") > -1) {
							field = value.substring(0, value.indexOf("^!^"));
							value = value.substring(value.indexOf("^!^") + 3);
						}
						trapfieldsLength++;
						arg[trapfieldsLength++] = field;
						arg[trapfieldsLength++] = "s";
						arg[trapfieldsLength] = value;
						// Values that are empty, "NONE", "-" or "NA" are still sent, but a note
						// about the unconfigured field is collected for the log.
						if(StringUtils.isNull(value) || value.equalsIgnoreCase("NONE")|| value.equals("-") || value.equalsIgnoreCase("NA")) { 
							finalFaildTrapFieldList.append(",'"+ fieldName + "' Field is not configured for the Component '"+ compName + "' which belongs to the component type '" + ctypeforhostsystem + "'");
						}
					}
				}

				snmptrap krSnmp =  new snmptrap(arg);
				krSnmp.setTTSnmpTrapLogEnabled(isTTSnmpTrapLogEnabled); 
				if(trapHost != null){
					try {
						krSnmp.sendTrap(trapHost);
					} catch(Exception ex1){
						try{
							krSnmp.sendTrap(null);
						}catch(Exception ex2){
							ex2.printStackTrace();
						}
					}
				}
				else
				{
					try{
						krSnmp.sendTrap();
					}catch(Exception e){ e.printStackTrace();}
				}
				//logging the fields that are not configured
				if(finalFaildTrapFieldList != null ) {
					String statusData = finalFaildTrapFieldList.toString();
					if(!StringUtils.isNull(statusData)) {
						if(statusData.indexOf(",") ==0 ) {
							statusData = statusData.substring(1);
						}
						StringTokenizer stForLogging = new StringTokenizer(statusData,",");
						while(stForLogging.hasMoreTokens()) {
							krSnmp.logToTempFile(stForLogging.nextToken(),snmpManagerAddress);
						}
					}
				}
				res = "success";
			}
		}
		return res;
	}

	/**
	 * Joins the alert text of the items, separated by commas, stopping once the total length
	 * reaches maxLength; the item that crosses the limit and all later items are left out. For
	 * example, with a limit of 100 and messages of 40, 50 and 30 characters, only the first two
	 * are kept. Any Throwable is printed and the value assigned so far is returned, which is ""
	 * unless the failure comes after the final assignment.
	 */
	private String getFormattedTTTrapAlertData(String compType,String compName,String layer,String severity,String items,boolean isToolTip,boolean useCustomMessages,int maxLength)
	{
		String formattedData = "";
		StringBuffer buffer = new StringBuffer();
		try
		{
			LinkedList serviceCommPathlist = new LinkedList();
			String tComp = compName;
			String tCtype = compType;
			String displayName = compName;
			// A type list joined by backslashes counts as several types only when the first
			// backslash is not at position 0; each type is then described separately, for example
			// "A\B" becomes "descA\descB".
			boolean isMultiType = tCtype != null && tCtype.indexOf("\\") > 0;
			String compTypeDesc;
			if(tCtype != null && tCtype.indexOf("\\") > 0)
			{
				StringBuffer typeBuffer = new StringBuffer();
				StringTokenizer typeTokens = new StringTokenizer(tCtype,"\\");
				while(typeTokens.hasMoreTokens())
				{
					String ctype = typeTokens.nextToken();
					typeBuffer.append("\\" + mappingInfo.getComponentTypeDescription(ctype));
				}
				compTypeDesc = typeBuffer.toString();
				if(compTypeDesc != null && compTypeDesc.indexOf("\\") == 0)
				{
					compTypeDesc = compTypeDesc.substring(1);
				}
			}
			else
			{
				compTypeDesc = mappingInfo.getComponentTypeDescription(tCtype);
			}
			String layerDescription = mappingInfo.getLayerDescription(layer);
			String labelDescription = mappingInfo.getLabelDescription(severity);
			if(displayName != null && displayName.endsWith(":NULL"))
			{
				displayName = displayName.substring(0, displayName.lastIndexOf(":"));
			}
			String serviceNames = "";
			if(items != null && items.length() > 0)
			{
				int totalLength = 0;
				StringTokenizer itemTokens = new StringTokenizer(items,",");
				while(itemTokens.hasMoreTokens())
				{
					String item = itemTokens.nextToken();
					StringTokenizer infost = new StringTokenizer(item,"|");
					String msg;
					if(infost.countTokens() >= 5)
					{
						String site = infost.nextToken();
						String info = infost.nextToken();
						String test_name = infost.nextToken();
						String measure_name = infost.nextToken();
						infost.nextToken();
						if(site.equals("NULL")) site = "NONE";
						if(tablesInfo == null)
						{
							tablesInfo = new EgTablesInfo("manager");
						}
						String alertMsg = "";
						serviceNames = serviceMappingBean.getServiceNamesForComponent(resultServiceNamesForComp,tCtype,tComp,site,serviceCommPathlist,isToolTip);
						int size = 0;
						if(useCustomMessages)
						{
							alertMsg = tablesInfo.getCustomMeasureAlert(test_name+":"+measure_name,info,thisLanguage);
							String siteName = "-";
							if(!StringUtils.isNull(site) && !site.equalsIgnoreCase("null"))
							{
								siteName = site;
							}
							size = alertMsg.trim().length();
							if(alertMsg != null && size > 0)
							{
								alertMsg = mappingInfo.replaceMsg(alertMsg,displayName,compTypeDesc,siteName,labelDescription,layerDescription,mappingInfo.getTestDescription(test_name),info,mappingInfo.getMeasureDescription(test_name,measure_name),"");
							}
						}
						// The default alert is used when no custom text was found or the custom
						// text begins with the measure name; its "~!~" suffix is handled as in the
						// send methods.
						if(alertMsg == null || size == 0 || alertMsg.startsWith(measure_name))
						{
							Hashtable tabAttrib = new Hashtable();
							tabAttrib.put("$componentType",mappingInfo.getComponentTypeDescription(compType));
							tabAttrib.put("$componentName",Server.getServerNameWithoutPort(compName,false));
							if(info != null && info.trim().length() > 1)
							{
								if(info.startsWith("+"))
								{
									tabAttrib.put("$info",info.substring(1));
								}
								else
								{
									tabAttrib.put("$info",info);
								}
							}
							tabAttrib.put("appendTag",new Boolean(false));
							alertMsg = tablesInfo.getMeasureAlert(test_name+":"+measure_name,thisLanguage,tabAttrib);
							String st = StringUtils.replace(info,"&#39;","'");
							if(alertMsg != null && alertMsg.indexOf("~!~") != -1)
							{
								boolean appendTag = new Boolean(alertMsg.substring(alertMsg.indexOf("~!~")+3)).booleanValue();
								alertMsg = alertMsg.substring(0,alertMsg.indexOf("~!~"));
								if(!appendTag)
								{
									alertMsg = alertMsg+"{"+st+"}";
								}
							}
						}
						// Parts are joined with ':' here, unlike the ".Test is" form of the other
						// traps: alert, test description, and the measure description when the
						// services settings allow it.
						if(servicesInfo.allowMeasureInSnmpTraps())
						{
							msg = alertMsg + ":" + mappingInfo.getTestDescription(test_name) + ":" + mappingInfo.getMeasureDescription(test_name,measure_name);
						}
						else
						{
							msg = alertMsg + ":" + mappingInfo.getTestDescription(test_name);
						}
						// With several types each item carries its own service names; with a
						// single type the names are added once at the end after "!Service!:".
						if(isMultiType)
						{
							msg = msg + ":" + serviceNames;
						}
					}
					else
					{
						msg = item.replace('|',':');
					}
					// stop before the message exceeds the allowed length
					totalLength += msg.length();
					if(totalLength >= maxLength)
					{
						break;
					}
					buffer.append("," + msg);
				}
				if(!isMultiType)
				{
					buffer.append("!Service!:" + serviceNames);
				}
			}
			if(buffer != null)
			{
				formattedData = buffer.toString();
				if(formattedData != null && formattedData.indexOf(",") == 0)
				{
					formattedData = formattedData.substring(1);
				}
			}
			return formattedData;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return formattedData;
		}
	}

	/**
	 * Replaces the second token of info with sname and joins the tokens again with the separator.
	 * The last character is then cut, which removes the trailing separator when it is one
	 * character long.
	 */
	private String setInfo(String info,String sname)
    	{
    		String tokInfo="";
    		StringTokenizer st = new StringTokenizer(info,EgConfigInfo.siteAndInfoSeparator);
    		int numOfTokens=st.countTokens();

    		for(int i = 0; i < numOfTokens; i++) {

				String data = st.nextToken();
				if(i==1) {
					data = sname;
				}				
	   	    	tokInfo = tokInfo + data + EgConfigInfo.siteAndInfoSeparator;
    		}
    		tokInfo = tokInfo.substring(0,tokInfo.length()-1);
    		return tokInfo;
    	}

	/**
	 * Returns the second separator-delimited token, or null when there are fewer than two.
	 */
	private String getInfo(String siteInfo) {
		String info=null;

		StringTokenizer st =  new StringTokenizer(siteInfo,EgConfigInfo.siteAndInfoSeparator);
		int tokens = st.countTokens();

		if (tokens < 2) return null;

		st.nextToken();
		info = st.nextToken();

		return info;
	}

	/**
	 * Treats the alarm as NORMAL and delegates with the given timestamp.
	 */
	public String send(String compName,String compType,String layer,String items,Connection con ,EgDbInfo dbInfo,String timestamp)
	{
		return send(compName,compType,layer,items, "NORMAL", con, dbInfo, timestamp);
	}

	/**
	 * Treats the alarm as NORMAL and delegates with the current time.
	 */
	public String send(String compName,String compType,String layer,String items,Connection con ,EgDbInfo dbInfo)
	{
		return send(compName, compType, layer, items,"NORMAL", con, dbInfo);
	}

	/**
	 * Treats the alarm as NORMAL and delegates to the send without measure values.
	 */
	public String send(String compName,String compType,String layer,String items,Connection con ,EgDbInfo dbInfo,String timestamp,boolean isGeography)
	{
		return send(compName,compType,layer,items,"NORMAL", con, dbInfo,timestamp,isGeography);
	}

	/**
	 * Treats the alarm as NORMAL, uses the current time and delegates to the send without measure
	 * values.
	 */
	public String send(String compName,String compType,String layer,String items,Connection con ,EgDbInfo dbInfo,boolean isGeography)
	{
		return send(compName,compType,layer,items,"NORMAL", con, dbInfo,isGeography);
	}

	// Doubles single quotes so that a value can be placed inside an SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the latest measure value and its minimum and maximum thresholds as [Double, String,
	 * String], or an empty list when there is no connection, no port in the name or no column for
	 * the measure. The value is -1.0 when neither query finds one.
	 */
	private ArrayList getLastValue(String comp,String siteName,String test_name,String measure_name,String info,String msmt_host,Connection con,EgDbInfo dbInfo)
	{
		ArrayList arrayList = new ArrayList();
		if(con == null) return arrayList;
		if(siteName.equalsIgnoreCase("NONE"))
		{
			siteName = "NULL";
		}
		int count=0;
		StringTokenizer st = null;
		String cmp;
		String port_no;
		// A name with '/' lists several nodes, and the one equal to the measuring host is used;
		// when none matches, the loop ends on the last node. Each node has the form "host:port"
		// with an optional third part.
		if(comp != null && comp.indexOf("/") >  -1) {
			// pick the node reported by this measurement host
			StringTokenizer nodes = new StringTokenizer(comp,"/");
			String nodeName = "";
			while(nodes.hasMoreTokens()) {
			    nodeName = nodes.nextToken();
			    if(nodeName != null && nodeName.equals(msmt_host)) {
					break;
				}
			}
			st = new StringTokenizer(nodeName,":");
			count = st.countTokens();
			if(count <2) return arrayList;
			cmp = st.nextToken();
			port_no = st.nextToken();
		}else {
			st = new StringTokenizer(comp,":");
	    	count=st.countTokens();
			if(count < 2) return arrayList;
	    	cmp = st.nextToken();
	    	port_no = st.nextToken();
		}
	    String infoPrefix = "";
	    // A third ':' part is prefixed to info, because the stored info column holds both.
	    if(count>2) infoPrefix = st.nextToken();
	    String fullInfo = infoPrefix + info;

		String measure =dbInfo.getColumnForMeasure(test_name,measure_name);
		if(measure == null || measure.length() == 0) return arrayList;
		String table_name = EgDbInfo.getTableForTest(test_name);

		// Reads the value from the row whose time is the latest time in measure_last for the same
		// test, host, port, site, info and measuring host.
		String q = "SELECT " +measure+ " FROM "+table_name+" WHERE trgt_host='"+escapeSql(cmp)+"' AND port_no='"+escapeSql(port_no)+"' AND site_name='"+escapeSql(siteName)+"' AND info='"+escapeSql(fullInfo)+"' AND msmt_time=(SELECT MAX(msmt_time) FROM measure_last WHERE test_name='"+escapeSql(test_name)+"' AND trgt_host='"+escapeSql(cmp)+"' AND port_no='"+escapeSql(port_no)+"' AND site_name='"+escapeSql(siteName)+"' AND info='"+escapeSql(fullInfo)+"' AND msmt_host='"+escapeSql(msmt_host)+"') AND msmt_host='"+escapeSql(msmt_host)+"'";

		if(con == null) return arrayList;
		Statement stmt = null;
		ResultSet rs = null;
		double val = -1.0;
		try
		{
			stmt =  con.createStatement();
			rs = stmt.executeQuery(q);
			// If several rows come back, the last one read wins.
			while (rs!=null && rs.next())
			{
				val = rs.getDouble(1);
			}
			// No row, or a stored -1, leads to the fallback query: the largest value within the 15
			// minutes before the latest measurement time.
			if(val == -1.0 )
			{
				try{
					rs.close();
				}catch(Exception e){}
				// Get Previous Last Measure Value
				rs = stmt.executeQuery(getPrevLastMeasVal_Query(measure,table_name,cmp,port_no,siteName,fullInfo,test_name,msmt_host));
				while (rs!=null && rs.next())
				{
					String res = rs.getString(1);
					// A null or empty result stops the loop and leaves the value at -1.0; text
					// that does not parse as a number also gives -1.0.
					if(res == null || res.length() == 0 || res.equalsIgnoreCase("null")) {
						break;
					}
					try{
						val = Double.parseDouble(res);	
					}catch(NumberFormatException ex){
						val = -1.0;
					}
				}
			}
			rs.close();
			stmt.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(rs != null)
			{
				try{
					rs.close();
				}catch(Exception ex){}
			}
			if(stmt != null)
			{
				try{
					stmt.close();
				}catch(Exception ex){}
			}
		}
		Vector tstVect = null;
		try
		{
			tstVect = getThresholdValue(cmp,port_no,fullInfo,infoPrefix,siteName,test_name,measure_name,msmt_host,con,dbInfo);
		}catch(Exception ex){ ex.printStackTrace(); tstVect = new Vector(); tstVect.add("-");tstVect.add("-");}
		arrayList.add(new Double(val));
		arrayList.add((String)tstVect.get(0));
		arrayList.add((String)tstVect.get(1));
		return arrayList;
	}

	/**
	 * Returns the trimmed minimum and maximum threshold strings, leaving out any that are null or
	 * blank. They are read from the threshold settings when the test has global thresholds or the
	 * threshold info says so, and from the database otherwise.
	 */
	private Vector getThresholdValue(String cmp,String port_no,String info,String infoPrefix,String siteInfo,String test_name,String measure_name, String msmt_host,Connection con,EgDbInfo dbInfo)
	{
		Vector vector = new Vector();
		EgTesterInfo testInfo = new EgTesterInfo("manager");
		if(siteInfo.equalsIgnoreCase("NONE"))
		{
			siteInfo = "NULL";
		}
		String measure =dbInfo.getColumnForMeasure(test_name,measure_name);
		if(measure == null || measure.length() == 0) return vector;
		// The returned name is not used; the threshold table is looked up on the next line.
		EgDbInfo.getTableForTest(test_name);
		String table_name = dbInfo.getThresholdTableForTest(test_name);
		ArrayList globalThresholds = testInfo.getGlobalThresholds();
		Statement stmt = null;
		ResultSet rs = null;
		String min = "-"; 
		String max = "-";
		boolean isThreshReadFromIni = false;
		if(globalThresholds != null && globalThresholds.contains(test_name))
		{
			isThreshReadFromIni = true;
		} 
		else 
		{
			isThreshReadFromIni = threshInfo.isThreshReadFromIni(test_name,cmp,port_no,infoPrefix,info);
		}
		if(!isThreshReadFromIni) {
			String q;
			// Both queries match the threshold row whose start and end times enclose the latest
			// measurement time in measure_last; the Oracle form joins two subqueries and adds an
			// optimizer hint.
			if(EgDbInfo.isOraAdapter){
				q = "SELECT  /*+ALL_rOWS*/ b." +measure+ "_MIN,b."+measure+"_MAX FROM (select msmt_time FROM measure_last where test_name='"+escapeSql(test_name)+"' AND trgt_host='"+escapeSql(cmp)+"' AND port_no='"+escapeSql(port_no)+"' AND site_name='"+escapeSql(siteInfo)+"' AND info='"+escapeSql(info)+"' AND msmt_host='"+escapeSql(msmt_host)+"' ) a, (select "+measure+"_MIN,"+measure+"_MAX,msmt_time_start,msmt_time_end FROM "+table_name+" where trgt_host='"+escapeSql(cmp)+"' AND port_no='"+escapeSql(port_no)+"' AND site_name='"+escapeSql(siteInfo)+"' AND info='"+escapeSql(info)+"' AND msmt_host='"+escapeSql(msmt_host)+"' ) b where  b.msmt_time_start <= a.msmt_time AND b.msmt_time_end >= a.msmt_time";
			}
			else{
				q = "SELECT b." +measure+ "_MIN,b."+measure+"_MAX FROM measure_last a,"+table_name+" b WHERE a.test_name='"+escapeSql(test_name)+"' AND a.trgt_host='"+escapeSql(cmp)+"' AND a.port_no='"+escapeSql(port_no)+"' AND a.site_name='"+escapeSql(siteInfo)+"' AND a.info='"+escapeSql(info)+"' AND a.msmt_host='"+escapeSql(msmt_host)+"' AND b.trgt_host='"+escapeSql(cmp)+"' AND b.port_no='"+escapeSql(port_no)+"' AND b.site_name='"+escapeSql(siteInfo)+"' AND b.info='"+escapeSql(info)+"' AND b.msmt_host='"+escapeSql(msmt_host)+"' AND b.msmt_time_start <= a.msmt_time AND b.msmt_time_end >= a.msmt_time"; 
			}
			try
			{
				// Without a connection an empty Vector is returned, so no bounds are reported.
				if(con == null) { return new Vector();}
				stmt =  con.createStatement();
				rs = stmt.executeQuery(q);
				while (rs!=null && rs.next())
				{
					min = rs.getString(1);
					max =  rs.getString(2);
				}
				rs.close();
				stmt.close();
			}	
			catch(Exception e)
			{
				e.printStackTrace();
				if(rs != null)
				{
					try{
						rs.close();
					}catch(Exception ex){}
				}
				if(stmt != null)
				{
					try{
						stmt.close();
					}catch(Exception ex){}
				}
			}
		} else {
			// Only a four-element attribute array is used, taking its second and third elements as
			// minimum and maximum; otherwise both stay "-".
			String[] mthds = threshInfo.getThresholdAttributes(test_name,measure_name,cmp,port_no,infoPrefix,info);
			if(mthds !=null && mthds.length == 4) {
				min =mthds[1];
				max =mthds[2];
			}
		}

		if(min != null && min.trim().length() >0)
			vector.add(min.trim());
		if(max != null && max.trim().length() >0)
			vector.add(max.trim());
		return vector;
	}

	/**
	 * Splits on ':', trims each part and keeps the first occurrence only, for example "A:B:A"
	 * gives [A, B]. When the intermediate priority appears, the medium priority is added right
	 * after it, so receivers set to intermediate also take medium alarms.
	 */
	private ArrayList setMultipleAlarmPriorities(String types)
	{
		StringTokenizer st = new StringTokenizer(types,":");
		String temp = "";
		ArrayList tempAlarmTypes = new ArrayList();
		while (st.countTokens() > 0) {
			temp = st.nextToken().trim();
			if (!tempAlarmTypes.contains(temp)) {
				 tempAlarmTypes.add(temp);
				 if(temp.equalsIgnoreCase(EgConfigInfo.INTERMEDIATE_PRIORITY)) tempAlarmTypes.add(EgConfigInfo.MEDIUM_PRIORITY);
			}
		}
		return tempAlarmTypes;
	}

	/**
	 * Same parsing as setMultipleAlarmPriorities, but it rebuilds the alarmPriorities field from
	 * alarmTypes and does nothing while alarmTypes is null.
	 */
	private void setAlarmPriorities()
	{
		if(alarmTypes != null)
		{
			alarmPriorities = new ArrayList();
			StringTokenizer st = new StringTokenizer(alarmTypes,":");
			String temp = "";
			while (st.countTokens() > 0) {
				temp = st.nextToken().trim();
				if (!alarmPriorities.contains(temp)) {
					 alarmPriorities.add(temp);
					 if(temp.equalsIgnoreCase(EgConfigInfo.INTERMEDIATE_PRIORITY)) alarmPriorities.add(EgConfigInfo.MEDIUM_PRIORITY);
				}
			}
		}
	}

	/**
	 * Replaces every literal occurrence without regular expressions, for example replace("a.b.c",
	 * ".", "::") gives "a::b::c". Null input, or an empty or null pattern or replacement, returns
	 * str unchanged. The capacity leaves room for about sixteen replacements that lengthen the
	 * text.
	 */
	public String replace(String str, String pattern, String replace){
        int s = 0;
        int e = 0;
        if(str == null || pattern == null || pattern.length()==0 || replace == null)
            return str;
        if(str.indexOf(pattern) <  0) return str;
        StringBuilder result = new StringBuilder();
        int pLen = pattern.length();
        int endLen = replace.length() - pLen;
        int bufExt = endLen;
        if(endLen<0) bufExt=0;
        int strLen = str.length();
        result.ensureCapacity(strLen+bufExt*16);
        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str, s, e);
            result.append(replace);
            s = e+pLen;
        }
        result.append(str, s, str.length());
        return result.toString();
    }

	/**
	 * Gets Snmp traps details for the managers of SNMP service
	 */
	public Hashtable getSnmpManagerInfo(Hashtable multipleTrapSnmp)
	{
		MulSnmp= new Hashtable();
		String tSite="";
		String tempSnmpHostName="";
		String tempSnmpmanagerPort="";
		String tempSnmpversion="";
		String tempSnmpcommunity="";
		String tempengineId="";
		String tempuserName="";
		String tempauthPass="";
		String tempauthType="";
		String tempencryptFlag="";
		String tempencryptType="";
		String tempencryptPass="";
		for (Enumeration snmpHost = multipleTrapSnmp.keys() ; snmpHost.hasMoreElements() ; )
		{
			tSite = (String)snmpHost.nextElement();
			
			// myTokenizer keeps empty fields, so a receiver with a blank setting still yields all
			// eleven positions.
			ArrayList tokenizedValue = myTokenizer((String)multipleTrapSnmp.get(tSite),"#eghash#");
			int numOfTokens=tokenizedValue.size();
			Hashtable hh=new Hashtable();
			if(numOfTokens==11)
			{
				tempSnmpHostName=tSite;
				tempSnmpmanagerPort =(String)tokenizedValue.get(0);
				tempSnmpversion =(String)tokenizedValue.get(1);
				tempSnmpcommunity =(String)tokenizedValue.get(2);
				tempengineId =(String)tokenizedValue.get(3);
				tempuserName =(String)tokenizedValue.get(4);
				tempauthPass =(String)tokenizedValue.get(5);
				tempauthType =(String)tokenizedValue.get(6);
				tempencryptFlag =(String)tokenizedValue.get(7);
				tempencryptType =(String) tokenizedValue.get(8);
				tempencryptPass =(String) tokenizedValue.get(9);
				alarmTypes =(String) tokenizedValue.get(10);
			}

			// Source host options are read again for every entry; the last read wins.
			useIp		     = servicesInfo.needSnmpAgentIp();
			useMgrName      = servicesInfo.isManagerSnmpSource();
			snmpManagerAddress =tempSnmpHostName;
			snmpManagerPort = tempSnmpmanagerPort;
			snmpVersion = tempSnmpversion;
			if(snmpVersion != null)
			{
				if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")){
					snmpCommunity = tempSnmpcommunity;
					if(snmpCommunity == null) snmpCommunity = "none";
				}
				else{
					// v3 engine ID and passwords are stored encrypted and decrypted with EgCrypt
					// here; the user name and auth type are stored as given.
					engineId = EgCrypt.decrypt(tempengineId);
					userName = tempuserName;
					authPass = EgCrypt.decrypt(tempauthPass);
					authType = tempauthType;
					if(tempencryptFlag != null)
						isEncryptionEnabled = tempencryptFlag.equalsIgnoreCase("yes") ? true : false;
					if(isEncryptionEnabled)
					{
						encryptType = tempencryptType;
						encryptPass = EgCrypt.decrypt(tempencryptPass);
					}
				}

				// Defaults so that no v3 argument is null: "des" for the privacy type, "md5" for
				// the auth type, and "none" for the rest.
				if(encryptType == null)
					encryptType = "des";
				if(encryptPass == null)
					encryptPass = "none";
				if(engineId == null)
					engineId = "none";
				if(userName == null)
					userName = "none";
				if(authPass == null)
					authPass = "none";
				if(authType == null)
					authType = "md5";
			}
			hh.put("snmpManagerPort", snmpManagerPort);
			hh.put("snmpVersion",  snmpVersion);
			if(snmpCommunity == null) snmpCommunity = "none";
			hh.put("snmpCommunity", snmpCommunity);
			hh.put("engineId", engineId);
			hh.put("userName", userName);
			hh.put("authPass", authPass);
			hh.put("authType", authType);
			// Stored as a Boolean object because the send loops cast this entry to Boolean.
			hh.put("encryptFlag", new Boolean(isEncryptionEnabled));
			hh.put("encryptType", encryptType);
			hh.put("encryptPass", encryptPass);
			hh.put("Alaram",alarmTypes);
			// Keyed by the receiver address, which becomes the target argument of every trap.
			MulSnmp.put(tempSnmpHostName,hh);
			// The service mapping is rebuilt after each entry, so traps after this call use fresh
			// service names.
			serviceMappingBean = new EgServiceMappingBean();
			resultServiceNamesForComp = serviceMappingBean.getServiceNamesForComponentMap();
		}
		return MulSnmp;
	}

	/**
	 * Returns true when any accepted agent entry contains the given agent name. When auto IP/name
	 * checking is on, a token equal to the agent's mapped IP also matches. IPv6 entries have their
	 * identifier prefix removed and are split with the IPv6 separator; others are split on ':'.
	 */
	public boolean isThisAgentReportingToMe(String remoteAgent) {
        	EgServicesInfo servicesIni = new EgServicesInfo("manager");
        	String nicm = (String)new EgDiscInfo("manager").getNickIpMap().get(remoteAgent);
        	servicesIni.checkForUpdate();
        	boolean updateToServer = servicesIni.autoIpNameCheck(false);
        	Vector acceptedAgents = EgManagerServlet.acceptedAgents;
        	String ident = EgInstallInfo.ipV6Identifier;
        	for(Enumeration agentsEnum = acceptedAgents.elements(); agentsEnum.hasMoreElements();) {
			String agentUnderLoop = (String) agentsEnum.nextElement();
			String separator;
			if(agentUnderLoop.indexOf(ident) >= 0) {
				separator = EgInstallInfo.ipV6Sep;
				agentUnderLoop = agentUnderLoop.substring(ident.length());
			}
			else {
				separator = ":";
			}

			StringTokenizer stk = new StringTokenizer(agentUnderLoop,separator);
			if(updateToServer){
				while(stk.hasMoreTokens()) {
					String tToken = stk.nextToken();
					if(tToken.equals(remoteAgent)){
						return true;
					}
					if(nicm !=null && tToken.equals(nicm)){
						return true;
					}
				}
			}
			else{
				while(stk.hasMoreTokens()) {
					if(stk.nextToken().equals(remoteAgent)){
						return true;
					}
				}
			}
        	}
        	return false;
   	} 

 	/**
 	 * Builds a query for the largest value measured between 15 minutes before and the time of the
 	 * latest entry in measure_last. Oracle subtracts 15/1440 of a day; other databases use DATEADD
 	 * in minutes and add WITH (NOLOCK).
 	 */
 	private String getPrevLastMeasVal_Query(String measure,String table_name,String cmp,String port_no,String site_name,String info,String test_name,String msmt_host) {

		String intervalTime="15";
		StringBuffer query = new StringBuffer();

		query.append("SELECT MAX(");
		query.append(measure);
		query.append(") FROM ");
		query.append(table_name);
		query.append(" b, (");

		if(EgDbInfo.isOraAdapter) {
			query.append("SELECT (msmt_time - "+intervalTime+"/1440)");
		} else
		{
			query.append("SELECT DATEADD(minute,-"+intervalTime+",msmt_time)");
		}
		query.append(" AS start_time, msmt_time AS end_time");
		query.append(" FROM measure_last ");
		if(!EgDbInfo.isOraAdapter)
		query.append("WITH (NOLOCK) WHERE ");
		else
		query.append("WHERE ");

		query.append("test_name='");
		query.append(escapeSql(test_name));
		query.append("' AND trgt_host='");
		query.append(escapeSql(cmp));
		query.append("' AND port_no='");
		query.append(escapeSql(port_no));
		query.append("' AND site_name='");
		query.append(escapeSql(site_name));
		query.append("' AND info='");
		query.append(escapeSql(info));
		query.append("' AND msmt_host='");
		query.append(escapeSql(msmt_host));
		query.append("') a WHERE b.trgt_host='");
		query.append(escapeSql(cmp));
		query.append("' AND b.port_no='");
		query.append(escapeSql(port_no));
		query.append("' AND b.site_name='");
		query.append(escapeSql(site_name));
		query.append("' AND b.info='");
		query.append(escapeSql(info));
		query.append("' AND b.msmt_host='");
		query.append(escapeSql(msmt_host));
		query.append("' AND b.msmt_time");
		query.append(" BETWEEN a.start_time AND a.end_time");
		return query.toString();
	}

	/**
	 * @param isTTSnmpTrapLogEnabled The isTTSnmpTrapLogEnabled to set.
	 */
	public void setTTSnmpTrapLogEnabled(boolean isTTSnmpTrapLogEnabled) {
		this.isTTSnmpTrapLogEnabled = isTTSnmpTrapLogEnabled;
	}
	
}
