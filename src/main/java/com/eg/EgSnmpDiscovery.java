/*
 * Runs an SNMP walk of one OID subtree against a host and splits each returned line into an
 * instance suffix (lhs) and a value (rhs), held in two parallel public arrays. Both
 * runSnmpCmdForOid overloads follow the same path. First they normalise the OID and timeout and
 * gather credentials: the first overload reads them from eg_services.ini, the second from a
 * #eghash#-separated string. Then they build an argument array for snmpgetsubtree and parse its
 * lines. Credential fields, transportLayer and isEncryptionEnabled live on the instance and keep
 * their values between calls. executeProgram, closeReader and cleanup form a separate helper for
 * starting a process and draining its output streams.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EgSnmpDiscovery
{
	/**
	 * Filled by each runSnmpCmdForOid call as parallel arrays: lhs[n] is the instance suffix and
	 * rhs[n] the value from the same returned line. Both are reset to null before parsing, so they
	 * stay null when the walk returns nothing.
	 */
	public String[] 		lhs,rhs ;
	/**
	 * Readers of a started process, laid out as executeProgram does: index 0 is standard output
	 * and index 1 is standard error. cleanup closes them.
	 */
	public BufferedReader[] rd ;
	/**
	 * Standard SNMP agent port, passed after -p in every argument layout.
	 */
	private String 			snmpPortNo = "161";
	/**
	 * Process started by executeProgram; cleanup destroys it.
	 */
	private Process 		process;
	/**
	 * Either tcp or udp, chosen from the DataOverTcp setting, and always the last argument passed
	 * to snmpgetsubtree.
	 */
	public String           transportLayer ="";
	private IniFile 		testIniFile = null;
	String 					iniFileName,iniFile_dir;
	/**
	 * Selects the 22-argument v3 layout with -x/-X. Once true, it is cleared only by the second
	 * overload, when the credential's flag is no.
	 */
	public boolean 			isEncryptionEnabled=false;
	
	private String snmpVersion,username,authPass;
	private String authType,encryptType,encryptflag,encryptPass,dataOverTCp,str_Context;
	/**
	 * Retry count handed to snmpgetsubtree. An unparsable value resets it to 0, while a missing
	 * one keeps the previous value.
	 */
	private int discRetries=0;
	
	
	/**
	 * Walks oid on targetHost with the given community and a timeout in milliseconds. Version,
	 * transport, retries and v3 credentials are read from eg_services.ini. Returns true only when
	 * at least one returned line starts with oid and contains '='.
	 */
	public boolean runSnmpCmdForOid(String oid, String targetHost,int timeout,String comm) 
	{			
		// A trailing .0 is dropped so the whole subtree is walked, e.g. 1.3.6.1.2.1.1.5.0 becomes
		// 1.3.6.1.2.1.1.5. The same stripped oid is later used to match and cut the returned
		// lines.
		if (oid.endsWith(".0")) 
		{
			int index = oid.lastIndexOf(".0");
			oid = oid.substring(0, index);
		}
		// Whole seconds rounded down, plus one: 5000 ms gives 6 and 500 ms gives 1, so any
		// non-negative timeout yields at least 1.
		int i = timeout/1000;
		i++;
			String community = comm;
			iniFileName	= "eg_services.ini";
			// The ini file is reread on every call, so edits to it are picked up by the next call.
			iniFile_dir = EgInstallInfo.getInstallDir() + "/manager/config/"; 	
			testIniFile	= new IniFile(iniFile_dir + iniFileName);
			
			
		
			dataOverTCp 	= testIniFile.getValue("MISC_ARGS", "DataOverTcp");
			snmpVersion 	= testIniFile.getValue("MISC_ARGS","DiscoverySNMPVersion");
			String retries = testIniFile.getValue("MISC_ARGS", "DiscRetries");
			if (retries != null && retries.trim().length() > 0) {
				try {
					discRetries = Integer.parseInt(retries);
				}
				catch (Exception ne) {
					discRetries = 0;
					ne.printStackTrace();
				}
			}
			// No configured version means v1.
			if (snmpVersion == null || snmpVersion.length() <=0) {
				snmpVersion = "v1";
			}
			
			
			// These credentials are read only for v3; for v1/v2 the fields keep whatever an
			// earlier call left in them.
			if (snmpVersion.equalsIgnoreCase("v3"))
			{
				username		= testIniFile.getValue("MISC_ARGS", "SnmpUserName");
				authPass 		= testIniFile.getValue("MISC_ARGS","SnmpUserPass");
				authType 		= testIniFile.getValue("MISC_ARGS","SnmpAuthType");
				str_Context 	= testIniFile.getValue("MISC_ARGS","SnmpMgrContext");
				encryptflag 	= testIniFile.getValue("MISC_ARGS", "EncType");
			}
			if(dataOverTCp!=null && dataOverTCp.trim().equalsIgnoreCase("yes"))
				transportLayer = "tcp";
			else
				transportLayer = "udp";
		
			// Only the first null in this chain gets a default: when username is null, authPass
			// and authType are left as they are.
			if (username == null) 
			{
				username = "none";
			}
			else if (authPass == null) 
			{
				authPass = "none";
			}
			else if (authType == null) 
			{
				authType = "md5";
			}
			
			// Encryption settings are read only when EncType is yes.
			if(encryptflag != null && encryptflag.equalsIgnoreCase("yes"))
			{
				encryptType 	= testIniFile.getValue("MISC_ARGS","SnmpEncAuth");
				encryptPass 	= testIniFile.getValue("MISC_ARGS","SnmpEncPass");	
				isEncryptionEnabled=true;
			}
			if (encryptType == null) 
			{
				encryptType = "des";
			}
			else if (encryptPass == null) 
			{
				encryptPass = "none";
			}
			// A missing context, or the word none, becomes an empty string, which is still passed
			// after -n.
			if (str_Context == null || str_Context.length() == 0 || str_Context.equalsIgnoreCase("none"))
			{
				str_Context = "";
			}
		String[] args = null;
		// v1/v2 layout: port, community, -o, the version digit, then host, oid and transport. Any
		// version other than v1 or v2 falls through to the v3 layouts below.
		if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2"))
		{
			args = new String[10];		
			args[0] = "-p";
			args[1] =  ""+snmpPortNo;
			args[2] = "-c";
			args[3] = community;
			args[4] = "-o";
			args[5] = "-v";
			if (snmpVersion.equalsIgnoreCase("v1"))
				args[6] = "1";
			else 
				args[6] = "2";
			args[7] = targetHost;
			args[8] = oid;
			args[9] = transportLayer ;
		}
		else
		if(!isEncryptionEnabled)
		{
			// v3 without privacy: user, auth type and auth password, then host and oid, then -n
			// context and transport.
			args = new String[18]; 
			args[0] = "-o";
			args[1] = "-w";
			args[2] = "2";
			args[3] = "-v";
			args[4] = "3";
			args[5] = "-p";
			args[6] = ""+snmpPortNo;
			args[7] = "-u";
			args[8] = username;
			args[9] = "-a";
			args[10] = authType;
			args[11] = "-A";
			args[12] = authPass;
			args[13] = targetHost;
			args[14] = oid;
			args[15] = "-n";
			args[16] = str_Context;
			args[17] = transportLayer;
		}
		else
		{
			// v3 with privacy adds -x type and -X password before the host, which moves host, oid,
			// -n, context and transport to indexes 17 to 21.
			args = new String[22]; 
			args[0] = "-o";
			args[1] = "-w";
			args[2] = "2";
			args[3] = "-v";
			args[4] = "3";
			args[5] = "-p";
			args[6] = ""+snmpPortNo;
			args[7] = "-u";
			args[8] = username;
			args[9] = "-a";
			args[10] = authType;
			args[11] = "-A";
			args[12] = authPass;
			args[13] = "-x";
			args[14] = encryptType;
			args[15] = "-X";
			args[16] = encryptPass;
			args[17] = targetHost;
			args[18] = oid;
			args[19] = "-n";
			args[20] = str_Context;
			args[21] = transportLayer;
		}
		
		// i is the seconds value computed above. The walk's lines come back as strings.
		snmpgetsubtree subTreeObj = new snmpgetsubtree(args, i, discRetries);
		ArrayList subTree         = subTreeObj.getSubTree();
		lhs   = null;
		rhs   = null;
		ArrayList tempRhs = new ArrayList();
		ArrayList tempLhs = new ArrayList();
		if(subTree != null && subTree.size() > 0)
		{
			int noOfLines = subTree.size();
			int r = 0;
			for(int k=0;k < noOfLines;k++)
			{
				String temp = ((String)subTree.get(k)).trim();
				// Lines that do not start with the stripped oid are skipped, as are lines without
				// '='.
				if (temp.startsWith(oid))
				{
					int sep = temp.indexOf('=');
					if (sep >= 0) 
					{		
						String instanceOid = temp.substring(0, sep);
						String rhsInstance = temp.substring(sep+1);

						// getting oid instance here
						String instance = replace(instanceOid,oid,"");
						// replace removes oid from the left side, leaving the suffix with its
						// leading dot, which is then cut. With oid 1.3.6.1.2.1.2.2.1.2 and left
						// side 1.3.6.1.2.1.2.2.1.2.3, the instance is 3.
						if(instance.length() > 0)
						{
							instance = new String(instance.substring(1));
						}
						// A quoted value may span several lines. While no quote beyond index 0 is
						// found, the next line is appended after a space, and k advances so the
						// outer loop skips that line. For "eth0" the last quote is at 5, and
						// substring(1,5) gives eth0.
						if (rhsInstance.startsWith("\"")) 
						{
							r = rhsInstance.lastIndexOf("\"");
							while (r <= 0) 
							{
								if (k+1 < noOfLines) 
								{
									String line = (String)subTree.get(++k);
									if (line == null) 
									{
										break;
									}
									rhsInstance = rhsInstance + " " + line;
								}
								else 
								{
									break;
								}
								r = rhsInstance.lastIndexOf("\"");
							}
							// If no closing quote is ever found, r stays 0 and everything after the
							// opening quote is kept.
							rhsInstance = (new String(r > 0 ? rhsInstance.substring(1, r) : rhsInstance.substring(1)));
						}
						tempRhs.add(rhsInstance);
						tempLhs.add(instance);
					}
				} 		
			}
			// Copies the collected lists into the public arrays, with one entry per accepted line,
			// in walk order.
			Object[] tempObjArr = tempRhs.toArray();
			rhs = new String[tempObjArr.length];
			for(int u = 0;u < tempObjArr.length;u++)
			{
				rhs[u] = tempObjArr[u].toString();
			}
			
			tempObjArr = tempLhs.toArray();
			
			lhs = new String[tempObjArr.length];
			for(int u = 0;u < tempObjArr.length;u++)
			{
				lhs[u] = tempObjArr[u].toString();
			}	
		}
		else
		{
			return false;				
		}

		// Reached only when the walk returned lines; returns false if none of them matched.
		if(lhs.length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
		/**
		 * Same walk as the first overload, but version, retries and credentials come from the
		 * arguments. cred is split on #eghash#. For v1/v2, exactly 2 tokens give community and
		 * DataOverTcp. For v3, exactly 10 tokens give user, encrypted auth password, auth type,
		 * context, DataOverTcp, encryption flag, type and encrypted password at indexes 1 to 8. An
		 * empty cred or ver returns false at once.
		 */
		public boolean runSnmpCmdForOid(String oid, String targetHost,int timeout,String cred,String ver,String retries) 
	{
		
		if (oid.endsWith(".0"))
		{
			int index = oid.lastIndexOf(".0");
			oid = oid.substring(0, index);
		}
		int i = timeout/1000;
		i++;
		if (retries != null && retries.trim().length() > 0) {
			try {
				discRetries = Integer.parseInt(retries);
			}
			catch (Exception nE) {
				discRetries = 0;
				nE.printStackTrace();
			}
		}
		// Used when a v1/v2 cred has no separator or the wrong token count.
		String community="public";
		if(cred==null || cred.trim().length() <=0) {
			System.out.println("[EgSnmpDiscovery]Agent Discovery Credential is empty So No output for the oid:"+oid+",Credential:"+cred+",targetHost:"+targetHost);
			return false;
		}
		if(ver==null || ver.trim().length() <=0) 
			return false;

		if (ver.equalsIgnoreCase("v3"))
		{
			if (cred.trim().indexOf("#eghash#")>-1)
			{
				ArrayList lv	= myTokenizer(cred,"#eghash#");
				// A wrong token count leaves every v3 field as earlier calls set it.
				if(lv!=null && lv.size()==10)
				{
					username		= (String)lv.get(1);
					authPass		= (String)lv.get(2);
					// Both passwords arrive encrypted and pass through EgCrypt.decrypt before use.
					authPass 		= EgCrypt.decrypt(authPass);
					authType 		= (String)lv.get(3);
					str_Context 	= (String)lv.get(4);
					dataOverTCp=(String)lv.get(5);
					encryptflag 	= (String)lv.get(6);
					if(encryptflag!=null&& encryptflag.equalsIgnoreCase("yes"))
					{
						encryptType 	= (String)lv.get(7);
						encryptPass 	= (String)lv.get(8);
						encryptPass 	= EgCrypt.decrypt(encryptPass);						
						isEncryptionEnabled=true;
					}
					
					// A flag other than yes or no leaves isEncryptionEnabled unchanged.
					if(encryptflag!=null&& encryptflag.equalsIgnoreCase("no"))
					{
						isEncryptionEnabled=false;
					}
				}
			}
		}else if((ver.equalsIgnoreCase("v1") || ver.equalsIgnoreCase("v2")))
		{
			if (cred.trim().indexOf("#eghash#")>-1)
			{
				ArrayList lv	= myTokenizer(cred,"#eghash#");
				if(lv!=null && lv.size()==2)
				{
					community		= (String)lv.get(0);
					dataOverTCp=(String)lv.get(1);
				}
			}
		}	
		
		// dataOverTCp may still hold a value from an earlier call when cred was not parsed.
		if(dataOverTCp!=null && dataOverTCp.trim().equalsIgnoreCase("yes"))
			transportLayer = "tcp";
		else
			transportLayer = "udp";
			
		if (str_Context == null || str_Context.length() == 0 || str_Context.equalsIgnoreCase("none"))
		{
			str_Context = "";
		}
			
		
		String[] args = null;
		// The argument layouts match the first overload.
		if(ver.equalsIgnoreCase("v1") || ver.equalsIgnoreCase("v2"))
		{
			args = new String[10];			
			args[0] = "-p";
			args[1] =  ""+snmpPortNo;
			args[2] = "-c";
			args[3] = community;
			args[4] = "-o";
			args[5] = "-v";
			if (ver.equalsIgnoreCase("v1"))
				args[6] = "1";
			else
				args[6] = "2";
			args[7] = targetHost;
			args[8] = oid;
			args[9] = transportLayer ;
		}
		else
		if(!isEncryptionEnabled)
		{
			args = new String[18]; 
			args[0] = "-o";
			args[1] = "-w";
			args[2] = "2";
			args[3] = "-v";
			args[4] = "3";
			args[5] = "-p";
			args[6] = ""+snmpPortNo;
			args[7] = "-u";
			args[8] = username;
			args[9] = "-a";
			args[10] = authType;
			args[11] = "-A";
			args[12] = authPass;
			args[13] = targetHost;
			args[14] = oid;
			args[15] = "-n";
			args[16] = str_Context;
			args[17] = transportLayer;
		}
		else
		{
			args = new String[22]; 
			args[0] = "-o";
			args[1] = "-w";
			args[2] = "2";
			args[3] = "-v";
			args[4] = "3";
			args[5] = "-p";
			args[6] = ""+snmpPortNo;
			args[7] = "-u";
			args[8] = username;
			args[9] = "-a";
			args[10] = authType;
			args[11] = "-A";
			args[12] = authPass;
			args[13] = "-x";
			args[14] = encryptType;
			args[15] = "-X";
			args[16] = encryptPass;
			args[17] = targetHost;
			args[18] = oid;
			args[19] = "-n";
			args[20] = str_Context;
			args[21] = transportLayer;
		}
		
		// Parsing from here on matches the first overload line for line.
		snmpgetsubtree subTreeObj = new snmpgetsubtree(args, i, discRetries);
		ArrayList subTree         = subTreeObj.getSubTree();
		lhs   = null;
		rhs   = null;
		ArrayList tempRhs = new ArrayList();
		ArrayList tempLhs = new ArrayList();
		
		if(subTree != null && subTree.size() > 0)
		{
			int noOfLines = subTree.size();
			int r = 0;
			for(int k=0;k < noOfLines;k++)
			{
				String temp = ((String)subTree.get(k)).trim();
				if (temp.startsWith(oid))
				{
					int sep = temp.indexOf('=');
					if (sep >= 0) 
					{			
						String instanceOid = temp.substring(0, sep);
						String rhsInstance = temp.substring(sep+1);

						// getting oid instance here
						String instance = replace(instanceOid,oid,"");
						if(instance.length() > 0)
						{
							instance = new String(instance.substring(1));
						}

						if (rhsInstance.startsWith("\"")) 
						{
							r = rhsInstance.lastIndexOf("\"");
							while (r <= 0) 
							{
								if (k+1 < noOfLines       ) 
								{
									String line = (String)subTree.get(++k);
									if (line == null) 
									{
										break;
									}
									rhsInstance = rhsInstance + " " + line;
								}
								else 
								{
									break;
								}
								r = rhsInstance.lastIndexOf("\"");
							}
							rhsInstance = (new String(r > 0 ? rhsInstance.substring(1, r) : rhsInstance.substring(1)));
						}
						tempRhs.add(rhsInstance);
						tempLhs.add(instance);
					}
				} 		
			}
			Object[] tempObjArr = tempRhs.toArray();
			rhs = new String[tempObjArr.length];
			for(int u = 0;u < tempObjArr.length;u++)
			{
				rhs[u] = tempObjArr[u].toString();
			}
			
			tempObjArr = tempLhs.toArray();
			
			lhs = new String[tempObjArr.length];
			for(int u = 0;u < tempObjArr.length;u++)
			{
				lhs[u] = tempObjArr[u].toString();
			}			
		
		}
		else
		{
			return false;				
		}
		if(lhs.length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Splits line at every occurrence of seperator and trims each piece. Empty pieces are kept, so
	 * a#eghash##eghash#b gives three tokens: a, an empty string and b. A string without the
	 * separator gives one token, and null or empty input returns an empty list.
	 */
	private ArrayList myTokenizer(String line, String seperator)
	{
		ArrayList tokens  = new ArrayList();
		if (line ==null || line.length() == 0)
		{
			return tokens;
		}
		int found  = -1;
		int sepLen =  seperator.length();
		int index   = 0;
		while ((found = line.indexOf(seperator, index)) >= 0) 
		{

			tokens.add((line.substring(index, found)).trim());
			index = found + sepLen;

		}
		tokens.add( (line.substring(index)).trim() );
		return tokens;
	}
	
	/**
	 * Replaces every non-overlapping occurrence of search, scanning left to right. Null arguments
	 * or an empty search return source unchanged. Example: replace("1.3.6.1.2.3", "1.3.6.1.2", "")
	 * gives ".3".
	 */
	public String replace(String source, String search, String replacement) 
	{
		if (source == null || search == null || search.length() == 0 || replacement == null) 
		{
			return source;
		}

		// do a quick search to find the first match.
		int start = 0, end = source.indexOf(search, start);
		if (end < 0) 
		{ 
			// if none is found just return the original String.
			return source; 
		}
		
		int len = search.length();
		int increase = replacement.length() - len;
		// Growth per match is floored at 0, so equal-length or shorter replacements reserve just
		// the source length.
		increase = (increase < 0 ? 0 : increase);
		// leave room for up to 16 replacements that make the text longer
		StringBuilder buf = new StringBuilder(source.length() + increase * 16);
		while (end >= 0) {
			buf.append(source, start, end).append(replacement);
			start = end + len;
			end = source.indexOf(search, start);
		}

		// now include the remainder of the original String after the last match.
		buf.append(source, start, source.length());

		return buf.toString();
	}
	
	
	/**
	 * Starts cmd with Runtime.exec, which splits the string on whitespace, and keeps the Process
	 * in the field. Returns readers with standard output at index 0 and standard error at index 1.
	 * On any exception it prints the trace and returns null.
	 */
	public BufferedReader[] executeProgram (String cmd) {
		BufferedReader[] bufRead;
		Runtime runtime = Runtime.getRuntime();
		bufRead  = new BufferedReader[2];
		try {	
			process = runtime.exec (cmd);
			bufRead[1] = new BufferedReader (new InputStreamReader (process.getErrorStream()));
			bufRead[0]  = new BufferedReader (new InputStreamReader (process.getInputStream	()));
			return bufRead;	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads to end of stream and then closes. Errors from either step are ignored, and a null
	 * reader does nothing.
	 */
	public void closeReader(BufferedReader reader) {
		if (reader == null) {
			return;
		}
        // Drain whatever is left in the pipe before closing it
		try {
			String nullString;
			while((nullString = reader.readLine()) != null);
		}
		catch (Exception ne) {}

		try {
			reader.close();
		}
		catch (Exception ne) {}
	}



	/**
	 * Closes both readers in rd, then destroys the process. rd and process are set to null, so a
	 * repeated call does nothing more.
	 */
	private void cleanup() {
		if (rd != null && rd.length >= 2) {
			closeReader(rd[0]);
			closeReader(rd[1]);
		}
		rd = null;
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
	


}
