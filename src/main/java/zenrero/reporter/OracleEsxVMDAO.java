/*
 * Builds Oracle SQL text for virtual machine, host, cluster, resource pool and datastore reports,
 * runs it through the inherited getConnection, executeQuery and releaseConnection calls, and folds
 * the rows into maps or lists, mostly keyed as "host:port" or "host:port|info". Most query methods
 * take the same path: they look up the column for a test and measure through dbInfo, and when
 * trend data is requested they switch to the "_trend" table with an HS period filter and a "_MIN"
 * column. They then add an MSMT_TIME window plus the clauses from getTimeFrame and
 * getExcudeWeekEnd. Each method opens a connection, reads the result set and releases the
 * connection in a finally block, so calls do not depend on one another. Errors are caught and
 * printed, and whatever has been collected so far is returned. The fields hold only helper objects
 * and settings that are read when the instance is built.
 */
package zenrero.reporter;

import com.eg.EgDbInfo;
import com.eg.EgReportInfo;
import com.eg.EgTesterInfo;
import com.eg.EgTablesInfo;
import com.zenrero.util.StringUtils;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

// Oracle queries that list VM guests and fetch ESX datastore and host measurement data.
public class OracleEsxVMDAO		extends EgEsxVMDAO {
	/**
	 * Helper objects shared by every method. erutil.round(value, 2) produces the text from which
	 * each stored Float or Double is built. esxutils supplies the like-test check, the list of
	 * measures divided by 1024, the convert-measure flag and the temp-file logger.
	 */
	ErUtils erutil = new ErUtils();
	ErEsxVMutils esxutils = new ErEsxVMutils();
	/**
	 * dbInfo maps a test name and a measure name to the table column that holds it, and formats
	 * values for getClusterEsxInfoData. testerInfo and reportinfo read the manager settings that
	 * the next fields and several methods consult.
	 */
	EgDbInfo dbInfo = new EgDbInfo("manager");
	EgTesterInfo testerInfo = new EgTesterInfo("manager");
	EgReportInfo reportinfo = new EgReportInfo("manager");
	/**
	 * Tests in this list have no trend table. Every trend switch below checks the list before it
	 * appends _trend to the table name, adds the period 'HS' filter and appends _MIN to the
	 * column.
	 */
	ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
	/**
	 * Read while the instance is being built. Field initialisers run before the constructor body,
	 * so the constructor can already test this value.
	 */
	public String logValue = reportinfo.getValue("MISC", "VmdbLog");
	/**
	 * When true, the methods write their SQL text, and some also write timings or result maps,
	 * through ErEsxVMutils.logToTempFile.
	 */
	boolean log = false;

	/**
	 * Turns logging on when the MISC VmdbLog setting is Yes or true, in any letter case. Any other
	 * value, or a missing value, leaves logging off.
	 */
	public OracleEsxVMDAO(){
		if(logValue!=null && (logValue.equalsIgnoreCase("Yes") || logValue.equalsIgnoreCase("true")))
		log=true;
	}
	
	/**
	 * Delegates with minusCondtition false. Names then come back as stored in info, instead of
	 * being rewritten to '+' followed by the text after _on_.
	 */
	public ArrayList buildVMGuest(String testName,String compType,String compNames,String infoFilter){
		 return buildVMGuest(testName,compType,compNames,infoFilter,false);	
	}
	//Get VM names as unique value
		public ArrayList buildVMGuest(String testName,String compType,String compNames,String infoFilter,boolean minusCondtition){
			// Collects distinct guest names from metatest. When the MISC showUnmanagedComp setting
			// is Yes, it also collects them from unmanagedmetatest and merges both passes into one
			// list without duplicates. compNames, and a testName that contains a comma, are placed
			// inside IN ( ) exactly as given, so the caller passes them already quoted, e.g.
			// "'T1','T2'". A single testName is wrapped in quotes here.
			String condition="";
			ArrayList list=new ArrayList();
			String testnameinfo="";
			String showUMethod = reportinfo.getValue("MISC","showUnmanagedComp");
			// A testName containing a comma is treated as a ready-made list. Otherwise it is
			// compared with = as one quoted value.
			if( testName!=null && testName.trim().length()>0){
				if(testName.indexOf(",")==-1)
				testnameinfo=" AND test_name='"+testName+"' ";
				else
				testnameinfo=" AND test_name IN ("+testName+") ";
			}
			// Single quotes in the filter are doubled so that it can sit inside the quoted LIKE
			// patterns of both passes.
			infoFilter = escapeQuotes(infoFilter);
			if(infoFilter!=null && !infoFilter.equals("")){
				// With minusCondtition set, the SQL CASE rewrites any info containing the literal
				// text _on_ to '+' followed by the text after it. The underscores are escaped so
				// LIKE does not treat them as wildcards. For example, 'vm7_on_hostA' becomes
				// '+hostA', and other info passes through unchanged.
				if(minusCondtition)
				condition="SELECT DISTINCT(CASE WHEN info like '%\\_on\\_%' ESCAPE '\\' THEN '+'||SUBSTR(info,  (INSTR(info,'_on_')+4),LENGTH(info)) ELSE info END ) INFO from metatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' ' AND  (INFO like '%"+infoFilter+"%'  OR  INFO like '"+infoFilter+"%' OR  INFO like '%"+infoFilter+"')  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
				else
				condition="SELECT DISTINCT(info) from metatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' ' AND  (INFO like '%"+infoFilter+"%'  OR  INFO like '"+infoFilter+"%' OR  INFO like '%"+infoFilter+"')  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
			}else{
				if(minusCondtition)
				condition="SELECT DISTINCT(CASE WHEN info like '%\\_on\\_%' ESCAPE '\\' THEN '+'||SUBSTR(info,  (INSTR(info,'_on_')+4),LENGTH(info)) ELSE info END ) INFO from metatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' '  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
				else
				condition="SELECT DISTINCT(info) from metatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' '  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
			}
			if(log)
			ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.buildVMGuest] GuestLists    : "+condition);
			try{
			    // The first pass opens its own connection and releases it in finally. The
			    // unmanaged pass below then opens a fresh one.
			    getConnection();
				ResultSet rs=executeQuery(condition);
				if(rs!=null ){
					while(rs.next()){
					    String guestName=rs.getString("INFO");
					    // Entries whose name contains the literal tested on this line are left out
					    // of the list.
					    if(guestName.indexOf("vmware-vmkauthd") > -1 ) { continue; }
					    // When a name contains '+', its first character is dropped, so '+hostA'
					    // becomes 'hostA'. The text from the first ':' onward is then cut, so
					    // 'vm1:C' becomes 'vm1'.
					    if(guestName.indexOf("+")>-1)
						guestName= guestName.substring(1,guestName.length());
						if(guestName.indexOf(":")>-1)
						guestName =guestName.substring(0,guestName.indexOf(":")) ;
					    	// List.contains keeps each name once, across both the managed and the
					    	// unmanaged passes.
					    	if(!list.contains(guestName))
							list.add(guestName);
	
					}
	
				}
	
	
			}catch(Exception e) {
				System.out.println("Error in Executing EgEsxVMDAO.buildVMGuest() ");
				e.printStackTrace();
				
	
			}finally{
			    releaseConnection();
			}
			try{
				// The second pass runs only when the setting is Yes (any case). It repeats the
				// same four query shapes against unmanagedmetatest and appends names not yet in
				// the list.
				if(showUMethod!=null && showUMethod.equalsIgnoreCase("Yes")){
					if(infoFilter!=null && !infoFilter.equals("")){
						if(minusCondtition)
						condition="SELECT DISTINCT(CASE WHEN info like '%\\_on\\_%' ESCAPE '\\' THEN '+'||SUBSTR(info,  (INSTR(info,'_on_')+4),LENGTH(info)) ELSE info END ) INFO from unmanagedmetatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' ' AND  (INFO like '%"+infoFilter+"%'  OR  INFO like '"+infoFilter+"%' OR  INFO like '%"+infoFilter+"')  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
						else
						condition="SELECT DISTINCT(info) from unmanagedmetatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' ' AND  (INFO like '%"+infoFilter+"%'  OR  INFO like '"+infoFilter+"%' OR  INFO like '%"+infoFilter+"')  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
					}else{
						if(minusCondtition)
						condition="SELECT DISTINCT(CASE WHEN info like '%\\_on\\_%' ESCAPE '\\' THEN '+'||SUBSTR(info,  (INSTR(info,'_on_')+4),LENGTH(info)) ELSE info END ) INFO from unmanagedmetatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' '  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
						else
						condition="SELECT DISTINCT(info) from unmanagedmetatest where COMP_TYPE='"+compType+"' AND SITE_NAME >' '  "+testnameinfo+" AND COMP_NAME in("+compNames+")";
					}
					
				    getConnection();
					ResultSet rs=executeQuery(condition);
					if(rs!=null ){
					    while(rs.next()){
					        String guestName=rs.getString("INFO");
					        if(guestName.indexOf("vmware-vmkauthd") > -1 ) { continue; }
					        if(guestName.indexOf("+")>-1)
					        guestName= guestName.substring(1,guestName.length());
							if(guestName.indexOf(":")>-1)
					        guestName =guestName.substring(0,guestName.indexOf(":")) ;
					        if(!list.contains(guestName))
								list.add(guestName);

						}

					}

				}
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
			    releaseConnection();
			}	
			// Names keep the order in which they were first read, with managed entries ahead of
			// unmanaged ones.
			return list;
		}
		
		//Get value for measure esx 	
		public HashMap buildDataFromEsxDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String WeekEndUnWeekEnd, String fromTime, String toTime, String periodFromMetaTest, String periodToMetaTest,String avgMaxMin,String trimmedInfoValuesString){
			// Returns one entry per "host:port" holding the requested aggregates of a measure over
			// the time window. hostName is a comma list of quoted names such as "'h1','h2'".
			// trimmedInfoValuesString is an extra WHERE fragment appended exactly as given, so it
			// must begin with its own AND.
			HashMap datavalues = new HashMap();
			String timeFrame="";
			String weekEndCond="";
			String starTime="";
			String groupBy="";
			String trgtHostCondition="";
			// Column for the measure. It gains _MIN when the trend table is chosen below.
			String measureNameActual=dbInfo.getColumnForMeasure(measureName,infomeasureName);
			String newMeasureName="";
			HashMap hostNameTokens=new HashMap();
			StringTokenizer st=new StringTokenizer(hostName,",");
			// Quotes and blanks are stripped from each host, so the map holds bare names such as
			// h1. These match what TRGT_HOST returns for each row.
			if(st.countTokens()>0) {while(st.hasMoreTokens()){ String temp=st.nextToken().replaceAll("'","").trim();hostNameTokens.put(temp,temp);}}
			trgtHostCondition="AND trgt_host in("+hostName+")";
			
			// hostNameTokens is always non-null at this point, so the SQL carries no host clause.
			// Rows for hosts outside the caller's list are dropped while reading instead.
			if(hostNameTokens !=null) { trgtHostCondition=""; }
			String spikeUnspikeFlag ="";
			// Trend switch: when the flag is Yes and the test is not in disabledTrendTest, the
			// query reads <test>_trend, keeps only period 'HS' rows and uses the <column>_MIN
			// column.
			if (spikeUnpikeFlag != null && spikeUnpikeFlag.equalsIgnoreCase("Yes")) {
				if(!disabledTrendTest.contains(measureName)){
				measureName = measureName + "_" + "trend";
				spikeUnspikeFlag = " AND (period ='HS') ";
				measureNameActual=measureNameActual+"_MIN";
			}
			}
			// trim is called directly, so trimmedInfoValuesString must not be null. Pass an empty
			// string when there is no extra filter.
			trimmedInfoValuesString=trimmedInfoValuesString.trim();
			timeFrame=getTimeFrame(periodFromMetaTest,periodToMetaTest);
			weekEndCond=getExcudeWeekEnd(WeekEndUnWeekEnd);
				// The lower bound is inclusive and is parsed as DD-MM-YYYY HH24:MI:SS text. An
				// upper bound that is null or "-1" leaves the window open at the top.
				starTime = "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
		
			if (toTime != null && !toTime.equals("-1")) {
				starTime = starTime + "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
			}
		
		// Aggregates are added in the fixed order min, Avg, max, whatever their order inside
		// avgMaxMin. For example, "Max,Min" gives "min(c),max(c)" once the trailing comma is cut.
		// With none of the three present, the select list ends in a comma, the query fails into
		// the catch, and the map comes back empty.
		if(avgMaxMin.indexOf("Min")>-1) 
			newMeasureName="min("+measureNameActual+"),";
		if(avgMaxMin.indexOf("Avg")>-1) 
			newMeasureName=newMeasureName+"Avg("+measureNameActual+"),";
		if(avgMaxMin.indexOf("Max")>-1) 
			newMeasureName=newMeasureName+"max("+measureNameActual+"),";
		
		if(newMeasureName.length()>1)
			newMeasureName=newMeasureName.substring(0,newMeasureName.length()-1);
		
		// Rows with a negative measure are excluded, and results are grouped per host and port, so
		// each pair gives one row.
		String query="SELECT TRGT_HOST,PORT_NO,"+newMeasureName+" from "+measureName+" where "+starTime+spikeUnspikeFlag+timeFrame+""+weekEndCond+trimmedInfoValuesString+" AND "+measureNameActual+" >=0 "+trgtHostCondition+" group by trgt_host,port_no";    	    				
			
		if(log)
		ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.buildDataFromEsxDAO] ForEsx :"+query);
		try{
		    getConnection();
		long st1=System.currentTimeMillis();	
		    ResultSet rs=executeQuery(query);
		if(log)
		ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.buildDataFromEsxDAO] ForEsx time  :"+(System.currentTimeMillis()-st1));	
		    if(rs!=null ){
		    // Columns 1 and 2 are TRGT_HOST and PORT_NO. The loop reads columns 3 to colCnt, one
		    // per requested aggregate; with all three aggregates requested that is columns 3, 4
		    // and 5.
		    int colCnt =rs.getMetaData().getColumnCount();
		
		    while(rs.next()){
		    	if(colCnt >1){
		    	    ArrayList measureList = new ArrayList();
		    	    ArrayList measureListTemp = new ArrayList();
		    	    String minMeasure="";
		    	    String avgMeasure = "";
		    	    String tempHostName =  rs.getString("TRGT_HOST");
		    	    String tempPortNo = rs.getString("PORT_NO");
					// The host filter is applied here instead of in the SQL. A row whose host is
					// not among the caller's tokens is skipped.
					if(hostNameTokens!=null && hostNameTokens.get(tempHostName)==null)
					continue;
		    	    for(int count=2; count<colCnt ; count++){ 
		    	    	measureList.add(new Float(erutil.round(rs.getDouble(count+1),2)));  
		    		}
		    	    // The GROUP BY yields one row per host and port, so each key is written once.
		    	    datavalues.put(tempHostName+":"+tempPortNo,measureList);
		    	}
		    }
		    }
		}catch(Exception e){
		System.out.println("Error in Executing EgEsxVMDAO.buildDataFromEsxDAO() ");
		e.printStackTrace();
		
		}finally{
		    releaseConnection();
		}
		
		return datavalues;
		}

		//Get value for measure esx 	
		public HashMap buildEsxDataStoreDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String WeekEndUnWeekEnd, String fromTime, String toTime, String periodFromMetaTest, String periodToMetaTest,String avgMaxMin,String vmfsFlag, String trimmedInfoValuesString){
			// Delegates with no omitted datastores, so no Info NOT IN clause is added to the
			// query.
			return buildEsxDataStoreDAO(hostName,measureName,infomeasureName,spikeUnpikeFlag,WeekEndUnWeekEnd,fromTime,toTime,periodFromMetaTest, periodToMetaTest, avgMaxMin, vmfsFlag, trimmedInfoValuesString, null);
		}
		
		/**
		 * Returns min, Avg and max of a measure per "host:port|info" over the window.
		 * dataStoreValues, when given, is a comma list of store names that setOmittedValues turns
		 * into an Info NOT IN ('+name', ...) clause. Any non-null vmfsFlag keeps only info
		 * containing vmfs/volumes. hostName goes into IN ( ) as given and must be quoted.
		 */
		public HashMap buildEsxDataStoreDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String WeekEndUnWeekEnd, String fromTime, String toTime, String periodFromMetaTest, String periodToMetaTest,String avgMaxMin,String vmfsFlag, String trimmedInfoValuesString,String dataStoreValues){
	
			if(dataStoreValues!=null)
			dataStoreValues = setOmittedValues(dataStoreValues);
			HashMap datavalues = new HashMap();
			// Measures named in this list have each of their values divided by 1024 while the rows
			// are read.
			ArrayList gbMeasureList=esxutils.getGBconvertmeasure();
			String newMeasureName=measureName;
			String groupBy="";
			String trgtHostCondition="";
			
			String measureNameActual=dbInfo.getColumnForMeasure(measureName,infomeasureName);
			String spikeUnspikeFlag ="";
			if (spikeUnpikeFlag != null && spikeUnpikeFlag.equalsIgnoreCase("Yes")) {
				if(!disabledTrendTest.contains(measureName)){
				measureName = measureName + "_" + "trend";
				spikeUnspikeFlag = " AND (period ='HS') ";
				measureNameActual=measureNameActual+"_MIN";
			}
			}
			String tf=getTimeFrame(periodFromMetaTest,periodToMetaTest);
			
			String wd= getExcudeWeekEnd(WeekEndUnWeekEnd);
	
			String starTime = "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
		if (toTime != null && !toTime.equals("-1")) {
				starTime = starTime + "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
			}
	
			String query="";
			String extra="";
			// Only whether vmfsFlag is null matters; its value is never inspected.
			if(vmfsFlag != null)
			extra=" AND INFO like '%vmfs/volumes%'";
			
			if(dataStoreValues!=null){
			// The omitted-store clause follows the vmfs filter directly. Both pieces begin with a
			// space, so they join cleanly onto the time window.
			query="SELECT  TRGT_HOST,PORT_NO,INFO,min("+measureNameActual+") ,Avg("+measureNameActual+") ,max("+measureNameActual+") from "+measureName+" where "+starTime+extra+""+dataStoreValues+spikeUnspikeFlag+tf+""+wd+" AND "+measureNameActual+" >= 0 AND trgt_host in("+hostName+")  group by trgt_host,port_no,INFO";
			}else{
			query="SELECT  TRGT_HOST,PORT_NO,INFO,min("+measureNameActual+") ,Avg("+measureNameActual+") ,max("+measureNameActual+") from "+measureName+" where "+starTime+extra+""+spikeUnspikeFlag+tf+""+wd+" AND "+measureNameActual+" >= 0 AND trgt_host in("+hostName+")  group by trgt_host,port_no,INFO";
			}
			
		if(log)
		ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.buildDataStoreFromEsxDAO]  :"+query);
		try{
		    getConnection();
	    ResultSet rs=executeQuery(query);
	
		
		    if(rs!=null ){
		    int colCnt =rs.getMetaData().getColumnCount();
		
		    while(rs.next()){
		    	if(colCnt >1){
		    	    ArrayList measureList = new ArrayList();
		    	    String minMeasure="";
		    	    String avgMeasure = "";
		    	    String maxmeasure="";
		    	    String tempHostName =  rs.getString("TRGT_HOST");
		    	    String tempPortNo = rs.getString("PORT_NO");
					String tempiNFO = rs.getString("INFO");
					double temp ;
		    		// Columns 4 to 6 hold min, Avg and max. For No_of_vms each value is rounded up
		    		// first, so 4.2 becomes 5.0. For measures in the GB list the value is then
		    		// divided by 1024, so 3072 becomes 3.0, before rounding to two places.
		    		for(int count=3; count<colCnt ; count++){
						temp = rs.getDouble(count+1);
						if(infomeasureName!=null && infomeasureName.equalsIgnoreCase("No_of_vms"))
						temp=Math.ceil(temp);
						if(infomeasureName!=null && gbMeasureList.contains(infomeasureName)) temp = temp / 1024;
		    		measureList.add(new Float(erutil.round(temp,2)));
		    		}
		    		// The key joins host, port and the datastore info, e.g. "h1:NULL|+store1", so
		    		// each datastore gets its own entry.
		    		datavalues.put(tempHostName+":"+tempPortNo+"|"+tempiNFO,measureList);
		    	}
		    }
		    }
		}catch(Exception e){
		System.out.println("Error in Executing EgEsxVMDAO.buildEsxDataStoreDAO() ");
		e.printStackTrace();
		
		}finally{
		    releaseConnection();
		}
		
		
		return datavalues;
		}
		
		//Get value for measure esx 	
		public HashMap buildEsxCurrentDataStoreDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String vmfsFlag){
			// Delegates without omitted datastores.
			return buildEsxCurrentDataStoreDAO(hostName,measureName,infomeasureName,spikeUnpikeFlag,vmfsFlag,null);
	
				
	}
	/**
	 * Returns the latest value of a measure per "host:port|info", one value per list. The inner
	 * query takes the newest msmt_time per host among positive readings. The outer query keeps
	 * positive rows of the listed hosts whose time equals any of those newest times.
	 */
	public HashMap buildEsxCurrentDataStoreDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String vmfsFlag,String dataStoreValues){
	
	
			if(dataStoreValues!=null)
			dataStoreValues = setOmittedValues(dataStoreValues);
	
			HashMap datavalues = new HashMap();
			ArrayList gbMeasureList=esxutils.getGBconvertmeasure();
			String newMeasureName=measureName;
			String groupBy="";
			String trgtHostCondition="";
			
			String measureNameActual=dbInfo.getColumnForMeasure(measureName,infomeasureName);
			String spikeUnspikeFlag ="";
			if (spikeUnpikeFlag != null && spikeUnpikeFlag.equalsIgnoreCase("Yes")) {
				if(!disabledTrendTest.contains(measureName)){
				measureName = measureName + "_" + "trend";
				spikeUnspikeFlag = " AND (period ='HS') ";
				measureNameActual=measureNameActual+"_MIN";
			}
			}
	
			String query="";
			String extra="";
	
				if(vmfsFlag != null)
					extra=" AND INFO like '%vmfs/volumes%'";
	
			// The vmfs and omitted-store filters apply only inside the subquery that picks the
			// newest times, not to the outer rows.
			if(dataStoreValues!=null)
			 query="select  trgt_host,info,PORT_NO,"+measureNameActual+" from "+measureName+" where msmt_time in (select max(msmt_time) from "+measureName+" where trgt_host in("+hostName+")"+extra+dataStoreValues+" AND "+measureNameActual+"> 0 group by trgt_host) AND trgt_host in("+hostName+") AND "+measureNameActual+"> 0 ";
			else
			query="select  trgt_host,info,PORT_NO,"+measureNameActual+" from "+measureName+" where msmt_time in (select max(msmt_time) from "+measureName+" where trgt_host in("+hostName+")"+extra+" AND "+measureNameActual+"> 0 group by trgt_host) AND trgt_host in("+hostName+") AND "+measureNameActual+"> 0 ";
		if(log)
		ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.buildEsxCurrentDataStoreDAO]: "+query.toString());
		try{
		    getConnection();
		    ResultSet rs=executeQuery(query);
		    if(rs!=null ){
		    int colCnt =rs.getMetaData().getColumnCount();
		    while(rs.next()){
		    	if(colCnt >1){
		    	    ArrayList measureList = new ArrayList();
		    	    String minMeasure="";
		    	    String avgMeasure = "";
		    	    String maxmeasure="";                
		    	    String tempHostName =  rs.getString("TRGT_HOST");
		    	    String tempPortNo = rs.getString("PORT_NO");
		    	    String tempiNFO = rs.getString("INFO");
	
							// Non-empty info containing the literal tested on the next line is
							// dropped before any value is read.
							if(!tempiNFO.equalsIgnoreCase("")){
								if(tempiNFO.indexOf("vmware-vmkauthd") > -1 ) { continue; }
							}
		    	    double temp ;
		    		// The query returns four columns, so this loop reads only column 4, the
		    		// measure itself. Measures in the GB list are divided by 1024 before rounding.
		    		for(int count=3; count<colCnt ; count++){
		    			temp = rs.getDouble(count+1);
							
						if(infomeasureName!=null && gbMeasureList.contains(infomeasureName)) temp = temp / 1024;
							
		    		    	    measureList.add(new Float(erutil.round(temp,2)));
		    		}
		    		datavalues.put(tempHostName+":"+tempPortNo+"|"+tempiNFO,measureList);
		    	}
		    }
		    }
		}catch(Exception e){
			System.out.println("Error in Executing EgEsxVMDAO.buildEsxCurrentDataStoreDAO():");
			e.printStackTrace();
	
		}finally{
		    releaseConnection();
		}
		
		
		return datavalues;
		} 
		

/**
 * Aggregates sum, count, min and max of a measure per guest name. With stackedTables "No", rows
 * are grouped by INFO alone and keyed by the normalised name. Otherwise they are grouped by host,
 * port and INFO and keyed "host:port|name". appnsSwitch is a comma list of name patterns; a guest
 * is kept only if its name matches at least one of them.
 */
public HashMap buildDataFromEsxGuestDAO( String hostConstr,  String actualTestName,  String actualMsmtName,
			 String packConfig,  String rWeekEnd, 
			 String rStartTime,  String rEndTime,  String rTimeFrameStart,  String rTimeFrameEnd,  String msmtSuiteType,
			 String stackedTables,  String appnsSwitch) {
    	HashMap vmstats = new HashMap();
    	   

	String testClass = actualTestName;	
	String testName = "";
	String testCategory = "";
	String testClassName = "";
	String measureClassName = "";
	String actualMsmtCol = dbInfo.getColumnForMeasure(actualTestName,actualMsmtName);
	
	StringTokenizer st = new StringTokenizer(rWeekEnd,",");
	String addPeriod = "";
	// Pattern list for the name filter below. An empty list, or a list with an element equal to
	// "*", turns the filter off.
	ArrayList busTransList = StringUtils.egTokenizer( appnsSwitch, ",", false, false, true );

    // Same trend switch as the datastore queries: the _trend table, the HS period and the _MIN
    // column.
    if(packConfig != null && packConfig.equalsIgnoreCase("Yes") && !disabledTrendTest.contains(actualTestName)){
	    actualTestName = actualTestName + "_trend" ;
	    addPeriod = " AND (period ='HS') ";
	    actualMsmtCol =actualMsmtCol+"_MIN";
   	}

    
    String timeFrame = getTimeFrame(rTimeFrameStart,rTimeFrameEnd);
	String exclWkEnd = getExcudeWeekEnd(rWeekEnd);
	// The host list is re-quoted, and the start and end times have their quotes doubled, before
	// they go into the SQL text. For example, "h1, 'h2'" becomes "'h1','h2'".
	hostConstr = quoteHostList(hostConstr);
	rStartTime = escapeLiteral(rStartTime);
	rEndTime = escapeLiteral(rEndTime);
	
    String timeCol = "  MSMT_TIME >= TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
    	timeCol +=  "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";
			
String query = "";
// The non-stacked result has five columns: INFO, sum, count, min and max. The stacked result adds
// TRGT_HOST and PORT_NO in front, giving seven.
if(stackedTables != null && stackedTables.equals("No"))
   query = "SELECT "+" INFO,sum("+actualMsmtCol+"),count("+actualMsmtCol+"),min("+actualMsmtCol+"),max("+actualMsmtCol+")" + " from "+actualTestName+" where "+timeCol+ addPeriod+ timeFrame+exclWkEnd+ " AND "+actualMsmtCol+" >= 0  AND trgt_host in("+hostConstr+")  group by INFO";
else
query = "SELECT "+" TRGT_HOST,PORT_NO,INFO,sum("+actualMsmtCol+"),count("+actualMsmtCol+"),min("+actualMsmtCol+"),max("+actualMsmtCol+")" +
     " from "+actualTestName+" where "+timeCol+ addPeriod+ timeFrame+exclWkEnd+ " AND "+actualMsmtCol+" >= 0 " +
	 " AND trgt_host in("+hostConstr+")  group by trgt_host,port_no,INFO";
	if(log) ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.buildDataFromEsxGuestDAO]   : "+query);

	try {
	getConnection();
	ResultSet rs = executeQuery(query);

	// A null result set is treated as no rows. The return still passes through finally, which
	// releases the connection.
	if(rs == null)
	return vmstats;
		    		  
	int cols = rs.getMetaData().getColumnCount();
	while (rs.next()) {
		if(cols > 1){
		ArrayList value = new ArrayList();
		String key = "";
   		String port = "";
   		
		key = rs.getString("INFO");
		if(key.indexOf("vmware-vmkauthd") > -1)
			continue;
		
		// Info of the form 'vm_on_host' is renamed '+host'. Several raw info values can therefore
		// map to one key and are merged below.
		if(key != null && key.indexOf("_on_") > -1 )
         		key = "+"+key.substring(key.indexOf("_on_")+4);
		
		// For tests whose name starts with Vmg, including their _trend tables, the text from the
		// first ':' onward is dropped, so 'vm1:C' becomes 'vm1'.
		if(actualTestName != null && actualTestName.startsWith("Vmg") &&
		   key != null && key.indexOf(":") > -1)
         		key = key.substring(0,key.indexOf(":"));
		
		
		boolean doesExist = false;
		
		// doesExist is tested against the bare key. cols is 5 or 7 for the two query shapes, so
		// the column check always passes.
		if(key != null && vmstats.containsKey(key) && cols > 4)
		     doesExist = true;
		
		
		// keep only the names matching one of the wildcard patterns
		boolean hasFocus = true;
		    
			// Patterns are lower-cased and matched against the lower-cased name with its leading
			// '+' removed. '*abc*' means the name contains abc, '*abc' means it ends with abc,
			// 'abc*' means it starts with the text before the first '*', and a plain word means it
			// contains that word. For example, the patterns "web*,*db" keep '+WebSrv1' and
			// 'orders-db' but drop 'mail1'.
			if(    busTransList != null && busTransList.size() > 0   && !busTransList.contains("*") ){

			String key1 = key;
			if(key.startsWith("+"))
				key1 = key.substring(1);
			    
			hasFocus = false;
			for(int k=0; k<busTransList.size(); k++)
			{
			    String BT = (String)busTransList.get(k);
			    BT = BT.toLowerCase();
			  if(BT.startsWith("*") && BT.endsWith("*")){
			    String subBT = BT.substring(1);
			    subBT = subBT.substring(0,subBT.indexOf("*"));
			    if(key1.toLowerCase().indexOf(subBT) > -1){
				hasFocus = true;
				break;
			    }
			  }  
			  else
			  {
			      if(BT.startsWith("*")) {
				    BT = BT.substring(1);
				    if(key1.toLowerCase().endsWith(BT)){
					hasFocus = true;
					break;
				    }
			      }		 
			      else if(BT.endsWith("*")) {
				    BT = BT.substring(0,BT.indexOf("*"));
				    if(key1.toLowerCase().startsWith(BT)){
					hasFocus = true;
					break;
				    }				
			    }
			    else if(key1.toLowerCase().indexOf(BT) > -1){
				    hasFocus = true;
				    break;
				}
			 }
		      }
			}

			// Rows whose name matches no pattern are skipped before any value is stored or merged.
			if(!hasFocus){
			    continue;
			}
		
		if( stackedTables != null && stackedTables.equals("No")){
		// sum and count are added up, then the min and the max are kept
		for(int i=1; i<cols; i++)
		{
		    // Columns 2 to 5 map to list slots 0 to 3. A worked merge: the stored list [10, 2, 3,
		    // 7] and a new row [6, 1, 2, 9] give [16, 3, 2, 9].
		    float q= Float.parseFloat(erutil.round(rs.getDouble(i+1),2));
		    if ( doesExist )
		    {
		        float r = ((Float)((ArrayList)vmstats.get(key)).get(i-1)).floatValue();
			     if(i <= 2)
			    	q = q + r;
                else if   (i == 3)
                {
                    if(  r < q)
                    {
                        q = r;
                    }
                }
		else
		{
		  if(r > q)
                    {
                        q = r;
                    }

		}
		    value.add(new Float(q));
		    }    
		    else
		    { 
                      value.add(new Float(q));
		    
		    }
		}
		// The merged list replaces the stored one. Each value went through erutil.round(…, 2)
		// before merging, so sums add figures that are already rounded.
		vmstats.put(key,value);
		}
		else {
		
   		String host = "";
		host= rs.getString("TRGT_HOST");
   		port = rs.getString("PORT_NO");
		// Columns 4 to 7 (sum, count, min, max) are read. When doesExist is true, the list stored
		// under the bare key supplies slot i-1, and the same rules apply by position: add for i up
		// to 4, keep the smaller for 5, keep the larger otherwise.
		for(int i=3; i<cols; i++){
		float q= Float.parseFloat(erutil.round(rs.getDouble(i+1),2));

			if ( doesExist )
			{
		    float r = ((Float)((ArrayList)vmstats.get(key)).get(i-1)).floatValue();
			if(i <= 4)
			    
			q = q + r;
                else if   (i == 5)
                {
                    if(  r < q)
                    {
                        q = r;
                    }
                }
        else        
        {
          if(r > q)
                    {
                        q = r;
                    }

        }
			value.add(new Float(q));
			}
			else
			{ 
		    value.add(new Float(q));
			}
		}
		// Stacked results are keyed per source as "host:port|name", for example "h1:NULL|+hostA".
		vmstats.put(host+":"+port+"|"+key,value);
		
		}
		}
	}
	} 
	catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.buildDataFromEsxGuestDAO() ");
	e.printStackTrace();
	}finally {
		releaseConnection();
	}
	
	return vmstats;
}

/**
 * Counts the readings of a measure that are above zero, per guest. When stackedTables is "Yes" the
 * key is "host:port|name"; otherwise it is the name alone. Names are normalised and filtered by
 * pattern the same way as in buildDataFromEsxGuestDAO. Counts are kept as strings, and merged
 * counts are sums written with String.valueOf(double).
 */
public HashMap getPoweredOnCount( String hostConstr,  String actualTestName,  String actualMsmtName,  String packConfig, 
		    String rWeekEnd, 
		    String rStartTime,  String rEndTime,  String rTimeFrameStart,  String rTimeFrameEnd,  String msmtSuiteType,
		     String stackedTables,  String appnsSwitch)
{
	String testCategory = "";
	String testClassName = "";
	String testClassAlias = "";
	String measureClassName = "";
	
	HashMap pc = new HashMap();
	// Hosts are re-quoted and the times have their quotes doubled, as in buildDataFromEsxGuestDAO.
	hostConstr = quoteHostList(hostConstr);
	rStartTime = escapeLiteral(rStartTime);
	rEndTime = escapeLiteral(rEndTime);
	String actualMsmtCol = dbInfo.getColumnForMeasure(actualTestName,actualMsmtName);
	
	
	StringTokenizer st = new StringTokenizer(rWeekEnd,",");
	
	String addPeriod = "";
	ArrayList busTransList = StringUtils.egTokenizer( appnsSwitch, ",", false, false, true );
		String countQuery;
		
		// server list
		HashMap sl = null;
		// hostConstr is now a list of quoted names. Splitting on commas and cutting the first and
		// last characters gives the bare names that TRGT_HOST returns; for example, "'h1','h2'"
		// gives h1 and h2.
		String[] shl = hostConstr.split(",");
		String hstcl = "";
		// with several hosts the rows are filtered against the server list, otherwise in the query
		if(shl.length > 1){
		    sl = new HashMap();
		    for(int i=0; i<shl.length; i++){
			String hst = shl[i];
			hst = hst.substring(1,hst.length()-1);
			sl.put(hst,"1");
		    }
		}
		else {
		    // For a single host the clause reads, for example, " AND trgt_host='h1'".
		    hstcl = " AND trgt_host="+hostConstr;
		}
		
		
              if(packConfig != null && packConfig.equalsIgnoreCase("Yes") && !disabledTrendTest.contains(actualTestName)) {
	            actualTestName = actualTestName + "_trend" ;
	            addPeriod = " AND (period ='HS') ";
	            actualMsmtCol =actualMsmtCol+"_MIN";
                }

	    	
            String timeFrame = getTimeFrame(rTimeFrameStart,rTimeFrameEnd);
				
		String exclWkEnd = getExcudeWeekEnd(rWeekEnd);
		
    String timeCol = "  MSMT_TIME >= TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
      timeCol +=   "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";
			
    // The stacked query appends hstcl, which is empty when there are several hosts. It then
    // returns rows for every host, and sl drops the unwanted ones. The other shape filters hosts
    // with IN inside a nested select and counts only values above zero.
    if(stackedTables != null && stackedTables.equals("Yes"))
 countQuery =
    "SELECT  TRGT_HOST,PORT_NO,INFO,count("+actualMsmtCol+") from "+actualTestName+" where "+actualMsmtCol+" > 0  AND "+
      timeCol+ addPeriod+ timeFrame+exclWkEnd+" "+hstcl+"  group by trgt_host,port_no,INFO";
    else 
   countQuery =
    "SELECT INFO,count("+actualMsmtCol+") from ( SELECT INFO,"+actualMsmtCol +" from " +
    "(SELECT trgt_host,INFO,"+actualMsmtCol +" from "+
    actualTestName+" where "+
      timeCol+ addPeriod+ timeFrame+exclWkEnd+") b where b.trgt_host in("+hostConstr+")) a where "+
      actualMsmtCol+" > 0 group by INFO";
	    
	if(log)ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.getPoweredOnCount] ForHost  : "+countQuery);
	
	    try {
		getConnection();
		ResultSet rsTmp = executeQuery(countQuery);
		
		    if(rsTmp == null)
		      return pc;
			        
		    int cols = rsTmp.getMetaData().getColumnCount();
		    while (rsTmp.next()) {
			if(cols > 1){
			  String testName1 = rsTmp.getString("INFO");
			if(testName1.indexOf("vmware-vmkauthd") > -1)
			  continue;
			if(testName1 != null && testName1.indexOf("_on_") > -1 )
				testName1 = "+"+testName1.substring(testName1.indexOf("_on_")+4);
			
		    if(actualTestName != null && actualTestName.startsWith("Vmg") &&
		       testName1 != null && testName1.indexOf(":") > -1)
         		testName1 = testName1.substring(0,testName1.indexOf(":"));

		  // keep only the names matching one of the wildcard patterns
		  boolean hasFocus = true;
			if(    busTransList != null && busTransList.size() > 0   && !busTransList.contains("*") ){
			String testName2 = testName1;
			if(testName1.startsWith("+"))
			    testName2 = testName1.substring(1);
			    
			hasFocus = false;
			for(int k=0; k<busTransList.size(); k++)
			{
			    String BT = (String)busTransList.get(k);
			    BT = BT.toLowerCase();
			  if(BT.startsWith("*") && BT.endsWith("*")){
			    String subBT = BT.substring(1);
			    subBT = subBT.substring(0,subBT.indexOf("*"));
			    if(testName2.toLowerCase().indexOf(subBT) > -1){
				hasFocus = true;
				break;
			    }
			  }  
			  else
			  {
			      if(BT.startsWith("*")) {
				    BT = BT.substring(1);
				    if(testName2.toLowerCase().endsWith(BT)){
					hasFocus = true;
					break;
				    }
			      }		 
			      else if(BT.endsWith("*")) {
				    BT = BT.substring(0,BT.indexOf("*"));
				    if(testName2.toLowerCase().startsWith(BT)){
					hasFocus = true;
					break;
				    }				
			    }
			    else if(testName2.toLowerCase().indexOf(BT) > -1){
				    hasFocus = true;
				    break;
				}
			 }
		      }
			}

			if(!hasFocus){
			    continue;
			}
		  
		  
				if(stackedTables != null && stackedTables.equals("Yes")){
			      String host = rsTmp.getString("TRGT_HOST");
				if(sl != null)
					if(sl.get(host) == null)
						continue;

					
				String port = rsTmp.getString("PORT_NO");

				// Column 4 is the count. The first reading for a key is stored as returned, e.g.
				// "3". A later one is added as doubles, so "3" plus "4" is stored as "7.0".
				String d = rsTmp.getString(4);
			       if(!pc.containsKey(host+":"+port+"|"+testName1)){
				// first source reading - put single value
				  pc.put(host+":"+port+"|"+testName1,d);
				  continue;
			       }
			  // source exists - add to the stored count
			  String ld  = (String)pc.get(host+":"+port+"|"+testName1);
			  // If the stored string is empty, nothing is written, and the new count is not added.
			  if(ld != null && ld.length() > 0){
					double a = Double.parseDouble(ld);
					double e = Double.parseDouble(d);
					    a +=e;
				
					pc.put(host+":"+port+"|"+testName1, String.valueOf(a));
				  }
			     continue;		  
			}
			else
			{
			// In the non-stacked shape the count is column 2, and it follows the same string-sum
			// rule, keyed by the name alone.
			String count = rsTmp.getString(2);
					
			    if(!pc.containsKey(testName1)){
				pc.put(testName1,count);
				continue;
				}
				// not the first reading - add to the stored count

			   String ld  = (String)pc.get(testName1);
			    if(ld != null && ld.length() > 0){
						double a = Double.parseDouble(ld);
						double b = Double.parseDouble(count);
						pc.put(testName1, String.valueOf( a + b));		
				}
			}
			}
		    }			
		}
		catch (Exception e) {
				System.out.println("Error in Executing EgEsxVMDAO.getPoweredOnCount() ");
		    e.printStackTrace();
		}		finally {
		    releaseConnection();
		}
	return pc;
	
	

   }
/**
 * Counts readings per guest, in the same two shapes and with the same name handling as
 * getPoweredOnCount. The difference is the counting rule: the stacked form counts every MSMT_TIME
 * whose value is not -5.0, and the non-stacked form counts values above -1, instead of values
 * above zero.
 */
public HashMap getMsmtonCount( String hostConstr,  String actualTestName,  String actualMsmtName,  String packConfig, 
		    String rWeekEnd, 
		    String rStartTime,  String rEndTime,  String rTimeFrameStart,  String rTimeFrameEnd,  String msmtSuiteType,
		    String stackedTables,  String appnsSwitch)
{
	
	String testCategory = "";
	String testClassName = "";
	String testClassAlias = "";
	String measureClassName = "";	
	String addPeriod = "";

	HashMap msmtoncount = new HashMap();
	hostConstr = quoteHostList(hostConstr);
	rStartTime = escapeLiteral(rStartTime);
	rEndTime = escapeLiteral(rEndTime);
	
	
	String actualMsmtCol = dbInfo.getColumnForMeasure(actualTestName,actualMsmtName);
	
	
	StringTokenizer st = new StringTokenizer(rWeekEnd,",");
	
	ArrayList busTransList = StringUtils.egTokenizer( appnsSwitch, ",", false, false, true );
		String countQuery;
		// server list
		HashMap sl = null;
		String[] shl = hostConstr.split(",");
		String hstcl = "";
		// with several hosts the rows are filtered against the server list, otherwise in the query
		if(shl.length > 1){
		    sl = new HashMap();
		    for(int i=0; i<shl.length; i++){
			String hst = shl[i];
			hst = hst.substring(1,hst.length()-1);
			sl.put(hst,"1");
		    }
		}
		else {
		    hstcl = " AND trgt_host="+hostConstr;
		}
	    if(packConfig != null && packConfig.equalsIgnoreCase("Yes") && !disabledTrendTest.contains(actualTestName)) {
	        actualTestName = actualTestName + "_trend" ;
	        addPeriod = " AND (period ='HS') ";
	        actualMsmtCol =actualMsmtCol+"_MIN";
            }

	    	
	    String timeFrame = getTimeFrame(rTimeFrameStart,rTimeFrameEnd);
	    	
			String exclWkEnd = getExcudeWeekEnd(rWeekEnd);
			
    String timeCol = "  MSMT_TIME >= TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
   timeCol +=   " AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";
			
// The stacked shape groups by host, port and INFO. When there are several hosts, it relies on sl
// to drop rows of other hosts while reading.
if(stackedTables != null && stackedTables.equals("Yes"))
 countQuery =
    "SELECT  TRGT_HOST,PORT_NO,INFO,count(MSMT_TIME) from "+actualTestName+" where "+
     timeCol+ addPeriod+ timeFrame+exclWkEnd+" AND "+actualMsmtCol+" !='-5.0' "+hstcl+"   group by trgt_host,port_no,INFO";
else
 countQuery =
    "SELECT INFO,count("+actualMsmtCol+") from (SELECT INFO,"+actualMsmtCol +" from " +
    "(SELECT trgt_host,INFO,"+actualMsmtCol +" from "+
    actualTestName+" where "+
     timeCol+ addPeriod+ timeFrame+exclWkEnd+") b where b.trgt_host in("+hostConstr+")) a where "+
     actualMsmtCol+" > -1 group by INFO";
	    
	if(log)ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.getMsmtonCount] Poweredon   : "+countQuery);

	    try {
		
	    		getConnection();
			executeQuery(countQuery);
			ResultSet rsTmp = executeQuery(countQuery);
			// A null result set returns the empty map, and finally still releases the connection.
			if(rsTmp == null)
				return msmtoncount;
			    
				
				int cols = rsTmp.getMetaData().getColumnCount();
				while (rsTmp.next()) {
				  if(cols > 1){
				String testName1 = rsTmp.getString("INFO");
				if(testName1.indexOf("vmware-vmkauthd") > -1)
			  	continue;
				if(testName1 != null && testName1.indexOf("_on_") > -1 )
					testName1 = "+"+testName1.substring(testName1.indexOf("_on_")+4);
				
                if(actualTestName != null && actualTestName.startsWith("Vmg") &&
	    		   testName1 != null && testName1.indexOf(":") > -1)
             		testName1 = testName1.substring(0,testName1.indexOf(":"));

    		  // keep only the names matching one of the wildcard patterns
    		  boolean hasFocus = true;
	    		if(    busTransList != null && busTransList.size() > 0   && !busTransList.contains("*") ){
	    		String testName2 = testName1;
	    		if(testName1.startsWith("+"))
	    		    testName2 = testName1.substring(1);
	    		    
	    		hasFocus = false;
	    		for(int k=0; k<busTransList.size(); k++)
	    		{
	        		String BT = (String)busTransList.get(k);
	        		BT = BT.toLowerCase();
	              if(BT.startsWith("*") && BT.endsWith("*")){
	                String subBT = BT.substring(1);
	                subBT = subBT.substring(0,subBT.indexOf("*"));
	                if(testName2.toLowerCase().indexOf(subBT) > -1){
	            	hasFocus = true;
	            	break;
	                }
	              }  
	              else
	              {
	        	      if(BT.startsWith("*")) {
	        		    BT = BT.substring(1);
	        		    if(testName2.toLowerCase().endsWith(BT)){
	        			hasFocus = true;
	        			break;
	        		    }
	        	      }		 
	        	      else if(BT.endsWith("*")) {
	        		    BT = BT.substring(0,BT.indexOf("*"));
	        		    if(testName2.toLowerCase().startsWith(BT)){
	        			hasFocus = true;
	        			break;
	        		    }				
	                }
	                else if(testName2.toLowerCase().indexOf(BT) > -1){
	                        hasFocus = true;
	                        break;
	                    }
	                 }
	              }
	    		}

	    		if(!hasFocus){
	    		    continue;
	    		}
			  
			  
                    if(stackedTables != null && stackedTables.equals("Yes")){
		      String host = rsTmp.getString("TRGT_HOST");

			if(sl != null)
				if(sl.get(host) == null)
					continue;
				String port = rsTmp.getString("PORT_NO");

				// Column 4 is count(MSMT_TIME). Repeated keys are summed as doubles and stored as
				// text, so "5" followed by "2" becomes "7.0".
				String d = rsTmp.getString(4);
			       if(!msmtoncount.containsKey(host+":"+port+"|"+testName1)){
				// first source reading - put single value
			msmtoncount.put(host+":"+port+"|"+testName1,d);
			  continue;
			       }
		  // source exists - add to the stored count
		  String ld  = (String)msmtoncount.get(host+":"+port+"|"+testName1);
		  if(ld != null && ld.length() > 0){
			double a = Double.parseDouble(ld);
				double e = Double.parseDouble(d);
				    a +=e;
			
			msmtoncount.put(host+":"+port+"|"+testName1, String.valueOf(a));
				  }
			     continue;		  
			}
				else
				{
				    // Non-stacked rows are keyed by name only. Raw info values that normalise to
				    // the same name are therefore summed together.
				    String count = rsTmp.getString(2);
					
			    if(!msmtoncount.containsKey(testName1)){
				msmtoncount.put(testName1,count);
				continue;
				}
			    // not the first reading - add to the stored count

			   String ld  = (String)msmtoncount.get(testName1);
			    if(ld != null && ld.length() > 0){
						double a = Double.parseDouble(ld);
						double b = Double.parseDouble(count);
						msmtoncount.put(testName1, String.valueOf( a + b));		
				}
				}
				}
			    }
								    	
		}
		catch (Exception e) {
			System.out.println("Error in Executing EgEsxVMDAO.getMsmtonCount() ");
		    e.printStackTrace();
		}		finally {
		    releaseConnection();
		}
		
	return msmtoncount;
	
}
/**
 * Returns Avg and max of a measure per "host:port" for one guest. It matches info that equals
 * testName1, or that fits the LIKE pattern '%_on_' followed by the name without its '+'. In LIKE,
 * each '_' stands for any single character.
 */
public HashMap getPhysicalVMResourceInformation( String testName1,  String actualTestName,
    String actualMsmtName,  String rStartTime,  String rEndTime,  String appnsSwitch, 
    String rWeekEnd,  String packConfig,  String rTimeFrameStart, 
     String rTimeFrameEnd,  String hostConstr)
{
    	HashMap vmstats = new HashMap();
    	
    	String actualMsmtCol = dbInfo.getColumnForMeasure(actualTestName,actualMsmtName);
    	
    	String exclWkEnd = getExcudeWeekEnd(rWeekEnd);
    	hostConstr = quoteHostList(hostConstr);
    	rStartTime = escapeLiteral(rStartTime);
    	rEndTime = escapeLiteral(rEndTime);
    	// testName1 has its quotes doubled before tmpTestName1 is derived from it, so both forms
    	// are ready for the SQL literals.
    	testName1 = escapeLiteral(testName1);
    	String addPeriod = "";
    	String timeFrame = getTimeFrame(rTimeFrameStart,rTimeFrameEnd);
            if(packConfig != null && packConfig.equalsIgnoreCase("Yes") &&
		!disabledTrendTest.contains(actualTestName))
   	{
	    actualTestName = actualTestName + "_trend" ;
	    addPeriod = " AND (period ='HS') ";	                        	 
	    actualMsmtCol =actualMsmtCol+"_MIN";
   	}

    // This window uses a strict lower bound (MSMT_TIME >), unlike the >= used by the datastore and
    // host queries above.
    String timeCol = " MSMT_TIME > TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
    	timeCol +=   "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";		
			
		// Everything up to and including the first '+' is dropped, so '+vm1' gives 'vm1'.
		String tmpTestName1  = testName1;
		if(tmpTestName1 != null && tmpTestName1.indexOf("+") > -1)
		     tmpTestName1 = tmpTestName1.substring(tmpTestName1.indexOf("+")+1);

  String q="SELECT TRGT_HOST,PORT_NO,"+
             "Avg("+actualMsmtCol+")"+",max("+actualMsmtCol+") "+
             " from "+actualTestName+
	      " where "+timeCol+
	      timeFrame+exclWkEnd+addPeriod+" AND (INFO ='"+testName1+
		"' OR INFO like '%_on_"+tmpTestName1+"' )"+
		" AND "+actualMsmtCol+
		" >= 0  AND TRGT_HOST IN("+hostConstr+")"+		
	      " group by TRGT_HOST,PORT_NO";
	      if(log)ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.getPhysicalVMResourceInfo..]: "+q);
	try {
	getConnection();
	ResultSet rs = executeQuery(q);

		if(rs == null)
			return vmstats;
		int cols = rs.getMetaData().getColumnCount();
		while (rs.next()) {
		if(cols > 1){
		 ArrayList value = new ArrayList();
   		String host = rs.getString("trgt_host");
   		String port = rs.getString("port_no");
		// Columns 3 and 4, Avg and max, fill the list in that order.
		for(int i=2; i<cols; i++)
			value.add(new Float(erutil.round(rs.getDouble(i+1),2)));
		vmstats.put(host+":"+port,value);
		}
		}
		} catch (Exception e) {
			System.out.println("Error in Executing EgEsxVMDAO.getPhysicalVMResourceInformation() ");
		    e.printStackTrace();
		}
		finally {
			releaseConnection();
		}

	return vmstats;
}

/**
 * Doubles every single quote, so it's becomes it''s and can sit inside a quoted SQL literal. A
 * null value stays null.
 */
private static String escapeLiteral(String value) {
	if (value == null)
		return null;
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < value.length(); i++) {
		char c = value.charAt(i);
		if (c == '\'')
			sb.append('\'');
		sb.append(c);
	}
	return sb.toString();
}

/**
 * Rebuilds a comma list of host names as quoted literals. Each entry is trimmed, one pair of
 * enclosing quotes is removed, inner quotes are doubled, and the entry is wrapped again. For
 * example, " h1,'h2' " becomes "'h1','h2'". A null list stays null, and an empty middle entry
 * becomes ''.
 */
private static String quoteHostList(String hostConstr) {
	if (hostConstr == null)
		return null;
	String[] hosts = hostConstr.split(",");
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < hosts.length; i++) {
		String h = hosts[i].trim();
		if (h.length() >= 2 && h.startsWith("'") && h.endsWith("'"))
			h = h.substring(1, h.length() - 1);
		if (i > 0)
			sb.append(",");
		sb.append("'").append(escapeLiteral(h)).append("'");
	}
	return sb.toString();
}


    /**
     * Same quote doubling as escapeLiteral, done with String.replace. A null value stays null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	/**return avg measure value for guest */

	public Float getVmSummaryInformation(String VmgId,String TestId,String msmtName,String StartTime,String EndTime
			,String par4,String QmonRep,String Trnd, String WeekN,String WeekD,String TargetList,String performanceData)
 {

		// Returns the average of a measure for one guest, or -5 when nothing usable is found. Like
		// tests, as decided by esxutils.isLikeTest, match info containing the name, with a
		// test-specific suffix. The other tests match info exactly, or ending in _on_ plus the
		// name, with one group per info. TargetList goes into IN ( ) as given.
		ArrayList infoValue=new ArrayList();

		String columnName=dbInfo.getColumnForMeasure(TestId,msmtName);
		String cond=getExcudeWeekEnd(QmonRep);
		String tableName=TestId;
		String tcond="";
		String SearchInfo=VmgId;
		// cnt starts at -5 and later holds the result, so when no rows come back the method
		// returns -5.
		double cnt=-5;
		double sum=0;
		String fcond=getTimeFrame(WeekN ,WeekD );

		if(Trnd!=null && Trnd.equalsIgnoreCase("Yes")&& !disabledTrendTest.contains(tableName) ){
		tableName=TestId+"_trend";
		tcond=" AND (period ='HS') ";
		columnName=columnName+"_MIN";
		}

		// StartTime and EndTime have their quotes doubled before they go into the TO_DATE
		// literals.
		String tcond1=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		tcond1=tcond1+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		String tempSearchInfo=SearchInfo;

		// Text up to and including the first '+' is removed for the _on_ pattern, so '+vm1'
		// becomes 'vm1'.
		if(tempSearchInfo!=null && tempSearchInfo.indexOf("+")>-1){
		 tempSearchInfo=tempSearchInfo.substring((tempSearchInfo.indexOf("+")+1));
		}

		String Query="";

		if(esxutils.isLikeTest(TestId)){

		// Disk space info is matched on its Total entry, and the three named tests on the name
		// followed by ':'. For example, vm1 becomes 'vm1:Total' or 'vm1:' before the LIKE match.
		if(TestId!=null && TestId.equals("VmgDiskSpaceTest")){
		VmgId=VmgId+":Total";
		}
		else if(TestId!=null && (TestId.equalsIgnoreCase("VmgSystemTest") ||
		TestId.equalsIgnoreCase("VmgDiskActivityTest") || TestId.equalsIgnoreCase("VmgWinNetTrafficTest")))
		{
		VmgId=VmgId+":";
		}

		Query= "select sum("+columnName+"),count("+columnName+") from "+tableName+" where "+tcond1+fcond+cond+tcond+
		" AND ( UPPER(INFO) like UPPER('%"+escapeQuotes(VmgId)+"%') OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"%')) "+
		" AND "+columnName +" >= 0 "+
		" AND TRGT_HOST IN("+TargetList+") ";

		}else{

		// Grouping by INFO can return several rows. Each row overwrites the previous result, so
		// the last row read decides the returned value.
		Query= "select sum("+columnName+"),count("+columnName+") from "+tableName+" where "+tcond1+fcond+cond+tcond+
		" AND (UPPER(INFO) = UPPER('"+escapeQuotes(VmgId)+"') "+
		" OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"')) "+
		" AND "+columnName +" >= 0 "+
		" AND TRGT_HOST IN("+TargetList+") group by INFO" ;
		}



if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVmSummaryInformation]    : "+Query);

		try{
		getConnection();
		ResultSet RS=executeQuery(Query);
		if(RS!=null)
		{

		ResultSetMetaData metaColumn=RS.getMetaData();
		int colMax=metaColumn.getColumnCount();

		while(RS.next()) {

		if (colMax > 1)
		{

		sum =RS.getDouble(1);
		cnt =RS.getDouble(2);

		// Worked results: a sum of 150 over a count of 4 gives 37.5. A zero sum with at least one
		// reading gives 0. A negative sum, or a count of zero, gives -5.
		if(sum==0 && cnt >0){
		cnt =0 ;
		}else if(sum >0 && cnt >0){
		cnt =sum / cnt;
		}else{
		cnt =-5 ;
		}

		}

		}

		}
		}
        catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.buildDataFromEsxDAO() ");
		e.printStackTrace();
		} finally {
		releaseConnection();
		}


		// The result passes through erutil.round(…, 2) before it is wrapped as a Float.
		Float F1=new Float(erutil.round(cnt,2));

		return F1;
	}

	/*** calculate time in use  by host  */
	public HashMap getTimeinuseprecent(String GuestName,String TargetList,String tName,String msmtName,String StartTime,String EndTime,String QmonRep,String Trnd,String WeekN,String WeekD)
 	{

         // Returns, per "host:port", the percentage of distinct measurement times at which the
         // guest appears, out of all distinct times for the measure. Both counts are read from the
         // <tName>_DDD table for the same window and filters.
         HashMap HS=new HashMap();
         String TestId="";
         String PortNo="";
         float TimeInUse=0;
         String tableName=tName;
         String tfor=getTimeFrame(WeekN ,WeekD );
         String cond1=getExcudeWeekEnd(QmonRep);

         String tcond1=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		tcond1=tcond1+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		// When the name contains '+', its first character is dropped, so '+vm1' becomes 'vm1'
		// before it is compared with GUESTNAME, ignoring case.
		if(GuestName.indexOf("+")>-1){
		GuestName=GuestName.substring(1,GuestName.length());
		}

		// Subquery a counts the times at which the guest appears, and subquery b counts all times
		// per host and port. The join pairs them on host and port. For example, 30 of 120 times
		// gives 25. Hosts with no guest row do not appear in the result.
		String Query="select a.trgt_host,b.port_no,(a.guest_count *100/ b.trgt_count ) timeinuse_percent from "+
					 "(select trgt_host,guestname,port_no,count(distinct(MSMT_TIME)) guest_count from "+tName+"_DDD"+
					 " where  "+tcond1+tfor+cond1+
					 " AND measure ='"+escapeQuotes(msmtName)+"'"+
					 " AND UPPER(GUESTNAME) = UPPER('"+escapeQuotes(GuestName)+"')"+
					 " AND  TRGT_HOST IN("+TargetList+") group by trgt_host,port_no,guestname"+
					 " ) a,"+
					 "(select trgt_host,port_no,count(distinct(MSMT_TIME)) trgt_count from "+tName+"_DDD where "+
					 tcond1+tfor+cond1+
					 " AND measure ='"+escapeQuotes(msmtName)+"'"+
					 " AND  TRGT_HOST IN("+TargetList+") group by trgt_host,port_no)"+
					 " b  where a.trgt_host=b.trgt_host and a.port_no=b.port_no";



if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getTimeinuseprecent] IGuest : "+Query);

		try{
		getConnection();
		ResultSet qs =executeQuery(Query);

			if(qs!=null) {

				while(qs.next()) {
                    TestId=qs.getString("TRGT_HOST");
                    PortNo=qs.getString("PORT_NO");
                    TimeInUse=qs.getFloat("TIMEINUSE_PERCENT");
                    HS.put(TestId+":"+PortNo,new Float(TimeInUse) );
                }
            }
        }
        catch (Exception e) {
            System.out.println("Error in Executing EgEsxVMDAO.getTimeinuseprecent() ");
            e.printStackTrace();
			return HS;

		} finally {
			releaseConnection();
		}

		return HS;

	}

/**return server with percent count by vm name list*/

	public HashMap getVMPoweredonWithServers(String VmgId,String Test_id,String msmtName,String StartTime,String EndTime
			,String par4,String QmonRep,String Trnd,String WeekN,String WeekD,String TargetList)
 {

		// Computes, per "host:port", the integer percentage of readings above zero among all
		// readings for the VM. It runs two queries whose results meet in one map.
		String colName=dbInfo.getColumnForMeasure(Test_id,msmtName);
		String cond=getExcudeWeekEnd(QmonRep);
		String tableName=Test_id;
		String tcond="";
		String SearchInfo=VmgId;

		if(Trnd!=null && Trnd.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)){
		tableName=Test_id+"_trend";
		tcond=" AND (period ='HS') ";
		colName=colName+"_MIN";
		}

		String fcond=getTimeFrame(WeekN ,WeekD );
		HashMap hs=new HashMap();

		String initialCond=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		initialCond=initialCond+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		String tempSearchInfo=SearchInfo;

		if(tempSearchInfo!=null && tempSearchInfo.indexOf("+")>-1){
		 tempSearchInfo=tempSearchInfo.substring((tempSearchInfo.indexOf("+")+1));
		}

		// First pass: the count of readings above zero, stored as a Long under "host:port".
		String Query= "SELECT  TRGT_HOST,PORT_NO,count("+colName+") from "+tableName+" where "+initialCond+fcond+cond+tcond+
		" AND "+colName +" >0 "+
		" AND (INFO = '"+escapeQuotes(VmgId)+"' OR INFO like '%_on_"+escapeQuotes(tempSearchInfo)+"')"+
		" AND TRGT_HOST IN("+TargetList+")"+
		" group by   trgt_host,port_no";

if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVMPoweredonWithServers]  : "+Query);

		try{
		getConnection();
		ResultSet RS=executeQuery(Query);

		if(RS!=null)
		{
		while(RS.next()) {

		String TestId =RS.getString("trgt_host");
		String PortNo =RS.getString("port_no");
		String TimeInUse = RS.getString(3);
		hs.put(TestId+":"+PortNo,new Long(TimeInUse));

		}


		}
		}
        catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.getVMPoweredonWithServers() ");
		e.printStackTrace();
		} finally {
		releaseConnection();
		}

		// The second pass counts all readings for the same VM, window and filters. Keys found in
		// the first pass are replaced with a Float of the percentage.
		String Query1= "SELECT  trgt_host,port_no,count(MSMT_TIME) from "+tableName+" where "+initialCond+fcond+cond+tcond+
		" AND (INFO = '"+escapeQuotes(VmgId)+"' OR INFO like '%_on_"+escapeQuotes(tempSearchInfo)+"')"+
		" AND  TRGT_HOST IN("+TargetList+")"+
		" group by  trgt_host,port_no";



if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVMPoweredonWithSer..] Cnt: "+Query1);

		try{
		getConnection();
		ResultSet RS1=executeQuery(Query1);

		if(RS1!=null){

		while(RS1.next()) {
		String TestId =RS1.getString("trgt_host");
		String PortNo =RS1.getString("port_no");
		String TotalTimeInUse = RS1.getString(3);
		if(hs!=null && hs.containsKey(TestId+":"+PortNo))
		{
		Long timeInUse = (Long) hs.get(TestId+":"+PortNo);
		if(timeInUse!=null){
		// Long division truncates: 45 of 60 gives 75, and 50 of 60 gives 83.
		long min_Tot = (timeInUse.longValue() * 100)/Long.parseLong(TotalTimeInUse);
		hs.put(TestId+":"+PortNo,new Float(min_Tot));
		}
		}
		}
		}

		}
        catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.getVMPoweredonWithServers(count) ");
		e.printStackTrace();
		} finally {
		releaseConnection();
		}

		return hs;

	}
	/* getAddedRemovedVMCount: return target host:port as key with the matching row count as value */

	public HashMap getAddedRemovedVMCount(String VmgId,String TargetList,String Test_id,String msmtName,String StartTime,String EndTime
			,String QmonRep,String Trnd,String WeekN,String WeekD,boolean isGuest)
 {
		// Counts matching rows per "host:port" and stores them as Float values. When isGuest is
		// false, the count comes from the test table, with values above zero. When it is true, it
		// comes from <Test_id>_DDD for the given measure and guest name.
		HashMap hs=new HashMap();

		String colName=dbInfo.getColumnForMeasure(Test_id,msmtName);
		String cond=getExcudeWeekEnd(QmonRep);
		String tableName=Test_id;
		String tcond="";
		String SearchInfo=VmgId;

		if(Trnd!=null && Trnd.equalsIgnoreCase("yes")&& !disabledTrendTest.contains(tableName) ){
		tableName=Test_id+"_trend";
		tcond=" AND (period ='HS') ";
		colName=colName+"_MIN";
		}

		String fcond=getTimeFrame(WeekN ,WeekD );
		HashMap VMhs=new HashMap();

		String initialCond=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		initialCond=initialCond+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		String Query="";
		// The non-guest form matches info exactly, or through the _on_ pattern, ignoring case,
		// after the trend switch has been applied.
		if(!isGuest){

		String tempSearchInfo=SearchInfo;

		if(tempSearchInfo!=null && tempSearchInfo.indexOf("+")>-1){
		tempSearchInfo=tempSearchInfo.substring((tempSearchInfo.indexOf("+")+1));
		}

		Query= "select TRGT_HOST,PORT_NO,count(*) from "+tableName +" where "+
			   initialCond+fcond+cond+tcond+" AND  ( UPPER(INFO) = UPPER('"+escapeQuotes(VmgId)+"')"+
			   " OR  UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"') )"+
			   " AND  "+ colName+" > 0"+
			   " AND  TRGT_HOST IN("+TargetList+")  group by TRGT_HOST,PORT_NO";

		}else{

		// The guest form drops the first character when the name contains '+'. It reads
		// <Test_id>_DDD directly, so the trend table and period filter are not used here.
		if(VmgId!=null && VmgId.indexOf("+")>-1){
		VmgId=VmgId.substring(1,VmgId.length());
		}

		Query= "select TRGT_HOST,PORT_NO,count(*) from "+Test_id+"_DDD where MEASURE='"+escapeQuotes(msmtName)+"'"+" AND "+
				initialCond+fcond+cond+
			   " AND  UPPER(GUESTNAME) = UPPER('"+escapeQuotes(VmgId)+"')  "+
			   " AND  TRGT_HOST IN("+TargetList+") group by TRGT_HOST,PORT_NO";
		}

if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getAddedRemovedVMCount] : "+Query);

		try{
		getConnection();
		ResultSet RS3=executeQuery(Query);

		if(RS3!=null){
		while(RS3.next()) {

		String TestId =RS3.getString("trgt_host");
		String PortNo =RS3.getString("port_no");
		String TimeInUse = RS3.getString(3);
		// count(*) is read as text and parsed into a Float, so "12" becomes 12.0.
		hs.put(TestId+":"+PortNo, new Float(TimeInUse) );
		}
		}
		}
		 catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.getAddedRemovedVMCount() ");
		e.printStackTrace();
		return hs;
		} finally {
		releaseConnection();
		}

		return hs;

	}

	/*** Calculating  time in use report detail*/
	public ArrayList getVMTimeinUseDetails(String GuestName,String TargetList,String tName,String msmtName,String StartTime,
			String EndTime,String QmonRep,String Trnd,String WeekN,String WeekD)
 	{

         // Lists, in time order, each "host:port|time" at which the guest is recorded under the
         // Guests_powered_on measure in <tName>_DDD.
         ArrayList infoValue=new ArrayList();
         dbInfo.getColumnForMeasure(tName,msmtName);
         String Host="";
         String PortNo="";
         String cond=getExcudeWeekEnd(QmonRep);
         String tableName=tName;
         String tcond="";
         String tfor=getTimeFrame(WeekN ,WeekD );
         HashMap VMhs=new HashMap();

         String tempStartTime=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		tempStartTime=tempStartTime+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		if(GuestName.indexOf("+")>-1){
		GuestName=GuestName.substring(1,GuestName.length());
		}

		// The measure is fixed to Guests_powered_on in the SQL, and GUESTNAME is compared ignoring
		// case.
		String Query="SELECT MSMT_TIME,TRGT_HOST,PORT_NO from "+tName+"_DDD "+
					 " where "+tempStartTime+tfor+cond+tcond+
					 "AND MEASURE='Guests_powered_on'"+
					 " AND UPPER(GUESTNAME) = UPPER('"+escapeQuotes(GuestName)+"') "+
					 " AND TRGT_HOST IN("+TargetList+")"+
					 " order by MSMT_TIME";


if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVMTimeinUseDetails] msmt : "+Query);

		try{
		getConnection();
		ResultSet rs =executeQuery(Query);

			if(rs!=null) {

				while(rs.next()) {
                    String currentTime =rs.getString("MSMT_TIME");
                    Host=rs.getString("TRGT_HOST");
                    PortNo=rs.getString("PORT_NO");
                    infoValue.add(Host+":"+PortNo  +"|"+currentTime);
                }
            }
        }
        catch (Exception e) {
            System.out.println("Error in Executing EgEsxVMDAO.buildDataFromEsxDAO() ");
            e.printStackTrace();
			return infoValue;

		} finally {
			releaseConnection();
		}

		return infoValue;

	}

 /**
  * return avg and max values per target host, or the uptime series for the Uptime measure,
  * for histogram graph
  * @return  HashMap
  */

	public HashMap getGuestResourceMap(String VmgId,String Test_id,String msmtName,String StartTime,String EndTime
		,String par4,String QmonRep,String Trnd,String WeekN,String WeekD,String TargetList){

		HashMap infoValue=new HashMap();
		String MeasureName="";
		String colName=dbInfo.getColumnForMeasure(Test_id,msmtName);
		String tableName=Test_id;
		String tcond="";

		if(Trnd!=null && Trnd.equalsIgnoreCase("yes")&& !disabledTrendTest.contains(tableName) ){
		tableName=Test_id+"_trend";
		tcond=" AND (period ='HS') ";
		colName=colName+"_MIN";
		}

		String SearchInfo=VmgId;

		String tempSearchInfo=SearchInfo;

		if(tempSearchInfo!=null && tempSearchInfo.indexOf("+")>-1){
		tempSearchInfo=tempSearchInfo.substring((tempSearchInfo.indexOf("+")+1));
		}

		String fcond=getTimeFrame(WeekN ,WeekD );

		String cond=getExcudeWeekEnd(QmonRep);

		String tcond1=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		tcond1=tcond1+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		String Query="";

		// The Uptime query has no lower limit on the value. It is ordered by time, so both inner
		// lists grow in time order.
		if(msmtName!=null && msmtName.equals("Uptime"))
		{

		Query= "SELECT TRGT_HOST,PORT_NO,MSMT_TIME,"+colName+
		       " FROM "+tableName+" where "+tcond1+fcond+cond+tcond+
		       " AND ("+
		       "  UPPER(INFO) = UPPER('"+escapeQuotes(VmgId)+"') OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"'))"+
		       " AND TRGT_HOST IN("+TargetList+")"+
		       " Order By MSMT_TIME";

		}else if(esxutils.isLikeTest(Test_id)){

		// Disk space and the three named tests get the same suffix rule as in
		// getVmSummaryInformation.
		if(Test_id!=null && Test_id.equals("VmgDiskSpaceTest")){

		VmgId=VmgId+":Total";

		}
		else if(Test_id!=null && (Test_id.equalsIgnoreCase("VmgSystemTest") ||
		Test_id.equalsIgnoreCase("VmgDiskActivityTest") || Test_id.equalsIgnoreCase("VmgWinNetTrafficTest")))
		{
		VmgId=VmgId+":";
		}

		String tempSearchInfo1=VmgId;

		// The _on_ pattern uses the suffixed name with its '+' removed, so '+vm1' becomes 'vm1:'
		// before the match.
		if(tempSearchInfo1!=null && tempSearchInfo1.indexOf("+")>-1){
		tempSearchInfo1=tempSearchInfo1.substring((tempSearchInfo1.indexOf("+")+1));
		}

		Query= "SELECT TRGT_HOST,PORT_NO,Avg("+colName+"),max("+colName+") from "+tableName+" where "+tcond1+
		fcond+cond+tcond+" AND (UPPER(INFO) like UPPER('%"+escapeQuotes(VmgId)+"%') OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo1)+"%'))"+
		" AND "+colName +" >= 0 AND TRGT_HOST IN("+TargetList+")  group by TRGT_HOST,PORT_NO";

		}else{

		Query= "SELECT TRGT_HOST,PORT_NO,Avg("+colName+"),max("+colName+") from "+tableName+" where "+tcond1+
		fcond+cond+tcond+" AND ( UPPER(INFO) = UPPER('"+escapeQuotes(VmgId)+"') OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"') )"+
		" AND " +colName +" >= 0 AND TRGT_HOST IN("+TargetList+")  group by TRGT_HOST,PORT_NO";

		}

if(log)
    	ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getGuestResourceMap]        : "+Query);

		try{
		getConnection();

		ResultSet RS =executeQuery(Query);

		if(RS!=null)
		{

		ResultSetMetaData metaColumn=RS.getMetaData();
		int colMax=metaColumn.getColumnCount();

		while(RS.next()) {

		if (colMax > 1)
		{
		String TrgtHost=RS.getString("trgt_host");
		String PortNo=RS.getString("port_no");

		if(msmtName!=null && msmtName.equals("Uptime")){

		String msmt_time=RS.getString("MSMT_TIME");
		// For Uptime, each "host:port" maps to two lists. The first holds every measurement time;
		// the second holds only the uptime values above zero, so the two can differ in length.
		double upTimeVmg=RS.getDouble(colName);
			if(!infoValue.containsKey(TrgtHost+":"+PortNo)){

			ArrayList arrList=new ArrayList();
			ArrayList upTimeList=new ArrayList();
			ArrayList timeList=new ArrayList();

			timeList.add(msmt_time);
			if(upTimeVmg > 0){
			upTimeList.add(new Double(upTimeVmg));
			}
			arrList.add(timeList);
			arrList.add(upTimeList);

			infoValue.put(TrgtHost+":"+PortNo ,arrList);

			}else{

			ArrayList arrList=(ArrayList)infoValue.get(TrgtHost+":"+PortNo);
			ArrayList timeList=(ArrayList)arrList.get(0);
			ArrayList upTimeList=(ArrayList)arrList.get(1);

			timeList.add(msmt_time);
			if(upTimeVmg > 0){
			upTimeList.add(new Double(upTimeVmg));
			}

			infoValue.put(TrgtHost+":"+PortNo,arrList);
			}

		}else{

		ArrayList arrList=new ArrayList();
		// Columns 3 and 4 hold Avg and max, stored in that order.
		for(int i=2;i<colMax;i++)
		{
		   arrList.add(new Float(erutil.round(RS.getDouble(i+1),2)));
		}

		infoValue.put(TrgtHost+":"+PortNo,arrList);

		}

		}//ifcolMax

		}//RS.next
		}
		}
		catch (Exception e) {
		System.out.println("Error in Executing EgEsxVMDAO.getGuestResourceMap() ");
		e.printStackTrace();
		return infoValue;
		} finally {
		releaseConnection();
		}

		return infoValue;

		}


/**
 * Adapter. It passes info as vmname, TargetList as hosts, QmonRep as dateFilter and Trnd as
 * trendflag. WeekN and WeekD become the time-of-day bounds, and MinVal becomes tname1. orderBy is
 * "false", so results are grouped per host key.
 */
public HashMap getVmGraphData(String info, String testid, String msmtName, String StartTime,
						 String EndTime, String MinVal, String QmonRep,
						 String Trnd,String WeekN,String WeekD,String TargetList,boolean trendGraph){

  return getVmGraphData( info,  TargetList,  testid,  msmtName,  StartTime,  EndTime,  QmonRep,Trnd,WeekN,WeekD,MinVal, trendGraph,"false");
}


  
  /**
   * Returns a map with two entries. "allSortedData" holds the measured values as sorted text.
   * "measureMap" holds comma-joined "mm/dd/yyyy hh24:mi:ss|value" entries per host key. With
   * orderBy "true", all entries go into one string under the key of the last row read. hosts is a
   * quoted list; a single entry without "','" is compared with =.
   */
  public HashMap getVmGraphData(String vmname,String hosts,String testname,String measurename,String fromTime, String toTime,String dateFilter,String trendflag,String fromTimeOfDay,String toTimeOfDay,String tname1, boolean trend, String orderBy) {
		String  query = "";
		HashMap measureMap = new HashMap();
		String measuretype=dbInfo.getColumnForMeasure(testname,measurename);
		String firstHost="";
		String checkForNegative = "";
		// Negative values are filtered only when trend is false. The check is rebuilt after the
		// trend switch so that it names the _MIN column.
		if(!trend) checkForNegative = (" AND "+ measuretype +" >= 0");
		ArrayList sortedList= new ArrayList();
  	String hostDesc = "";  	
  	String rl = "";
  	// The default order is host then time, so each per-host string comes out in time order. With
  	// orderBy "true" the rows are ordered by time only.
  	String groupBy = " order by trgt_host, msmt_time  " ;	
  	if(orderBy != null && orderBy.equalsIgnoreCase("true"))
  		groupBy = " order by msmt_time ";
  	String tableSuffix = testname;
  	String trend_period = "" ;
  	if(trendflag != null && trendflag.equalsIgnoreCase("yes") && 
  			!disabledTrendTest.contains(tableSuffix)) {
  		tableSuffix = testname +"_trend";
  		trend_period = " AND (period ='HS') ";
      measuretype=  measuretype +"_MIN";
      if(!trend) checkForNegative = (" AND "+ measuretype +" >= 0");
  		
  	}
  	String timeInDay = getTimeFrame(fromTimeOfDay,toTimeOfDay) ;
  	String weekEndDays = getExcudeWeekEnd(dateFilter);
  	vmname = escapeQuotes(vmname);
  	String duration =  " MSMT_TIME > TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration+= "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	boolean isLikeTest = esxutils.isLikeTest(testname);	
  	if(isLikeTest){		//if like test
  		// The :Summary suffix is added only when the untrended table is used, because tableSuffix
  		// becomes VmgSystemTest_trend after the trend switch.
  		if(tableSuffix!=null && tableSuffix.equals("VmgSystemTest"))
  		  vmname =vmname +":Summary";
  		// A host list without "','" is one quoted name and is compared with =. For example, "'h1'"
  		// is compared with =, while "'h1','h2'" goes inside IN ( ).
  		if(hosts!=null && hosts.indexOf("','")==-1)
        query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host,info from "+tableSuffix+" where " +
            " ( UPPER(INFO)like UPPER('%_on_"+vmname+"%') OR UPPER(INFO)like UPPER('+"+vmname+"%') OR UPPER(INFO)like UPPER('%+"+vmname+"')) "+
            "AND trgt_host ="+hosts+" AND "+duration +timeInDay + weekEndDays+trend_period+
            checkForNegative + groupBy;
  		else
        query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host,info from "+tableSuffix+" where " +
            " ( UPPER(INFO)like UPPER('%_on_"+vmname+"%') OR UPPER(INFO)like UPPER('+"+vmname+"%') OR UPPER(INFO)like UPPER('%+"+vmname+"')) "+
            "AND "+duration +timeInDay + weekEndDays+trend_period +checkForNegative+
            " AND trgt_host in("+hosts+") "+groupBy;
  	} else {
  		if(tableSuffix!=null && tableSuffix.equals("VmgSystemTest"))
  		  vmname =vmname +":Summary";
  		if(hosts!=null && hosts.indexOf("','")==-1)
        query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from "+tableSuffix+" where " +
            "( UPPER(INFO)=UPPER('+"+vmname+"') OR UPPER(INFO) like UPPER('%_on_"+vmname+"') ) AND trgt_host = "+hosts+
            " AND "+duration +timeInDay + weekEndDays+trend_period +checkForNegative+ groupBy ;
  		else
        query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from "+tableSuffix+" where " +
            "( UPPER(INFO)=UPPER('+"+vmname+"') OR UPPER(INFO) like UPPER('%_on_"+vmname+"')) AND "+duration +timeInDay +weekEndDays+
            trend_period+checkForNegative+" AND trgt_host in("+hosts+") "+ groupBy ;
  	} 		
		if(log)
			ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVmGraphData] GuestGraph  : "+query);
		
		try{
		 	getConnection();
    	ResultSet rs = executeQuery(query);
    	if(rs!= null){
    	  String showBy = reportinfo.getValue("MISC", "ShowBy");
				while(rs.next()){
					String valueList=rs.getString(1);
					String hostname=rs.getString(2);
					firstHost = hostname;
					String hostkey = hostname;		
					if(isLikeTest){ 
						 hostDesc = rs.getString(3);
						// Like-test info is reduced to its instance part. If it ends in ':', the
						// text after the first ':' is kept; otherwise the text after the last ':'.
						// One trailing ':' is then dropped. For example, '+vm1:C:' gives 'C', and
						// '+vm1:eth0' gives 'eth0'.
						if (hostDesc !=null && hostDesc.indexOf(":")!=-1) {
							if(hostDesc.endsWith(":")) {
								hostDesc = hostDesc.substring(hostDesc.indexOf(":")+1);
							}else {
								hostDesc = hostDesc.substring(hostDesc.lastIndexOf(":")+1);
							}
							if(hostDesc.endsWith(":")) {
								hostDesc = hostDesc.substring(0,hostDesc.length()-1);
							}
							// When the MISC ShowBy setting is "info", the instance alone is the
							// key. Otherwise the key is "host/instance".
							if(showBy != null && showBy.equalsIgnoreCase("info")){
							  hostkey = hostDesc;
								firstHost = hostDesc;
							}else {
								hostkey = hostname +"/"+hostDesc;
								firstHost = hostname +"/"+hostDesc;
							}
						}					
					}
					// sortedList collects only the value part after '|', as text.
					sortedList.add(valueList.substring(valueList.indexOf("|")+1));
					if(orderBy != null && orderBy.equalsIgnoreCase("true")) {
						rl+=valueList+",";
					}else {						
						if(!measureMap.containsKey(hostkey)){
						  measureMap.put(hostkey,valueList);
						}else{
						  String tempList=(String)measureMap.get(hostkey);
						  measureMap.put(hostkey,tempList+","+valueList);
						}  
					}
				}
				// The trailing comma is cut before the single combined string is stored under
				// firstHost.
				if(orderBy != null && orderBy.equalsIgnoreCase("true")) {
					if(rl.endsWith(","))
						rl = rl.substring(0,rl.length()-1);
					measureMap.put(firstHost,rl);
				}
      }
		}
    catch(Exception e){System.out.println("Error in Executing EgEsxVMDAO.getVmGraphData() ");
       e.printStackTrace(); 
    }
    finally{releaseConnection();}
   // sort the measurement values in the list
		Collections.sort(sortedList);
		
	  // The sorted values are strings, so the order is lexicographic: '10.5' comes before '9.2'.
	  HashMap addRecords = new HashMap();
	  addRecords.put("allSortedData",sortedList);
	  addRecords.put("measureMap",measureMap);
	  
	  return addRecords;
	}

  
  /**
   * Builds a clause that leaves out the listed week days. For example, "Saturday,Sunday" becomes "
   * AND rtrim(to_char (MSMT_TIME,'DAY')) NOT IN ('SATURDAY','SUNDAY')". rtrim removes the blank
   * padding Oracle adds to DAY names, and upper-casing matches the upper-case names that DAY
   * produces. A single token No in any case, or an empty string, gives no clause. A null argument
   * throws NullPointerException from StringTokenizer.
   */
  public String getExcudeWeekEnd(String dateFilter){
  	String dateTypes="";
    String range1="";
    StringTokenizer excludeTokens=new StringTokenizer(dateFilter,",");
    if(excludeTokens.countTokens()>0) {
    	while(excludeTokens.hasMoreTokens()){
    		if(dateTypes.equals("")) {
    			dateTypes = "'"+excludeTokens.nextToken() +"'";
    		}else {
    			dateTypes=dateTypes+",'"+excludeTokens.nextToken() +"'";
    		}
    	}
    } else {
     dateTypes = "";
    }    
    if(!dateTypes.equalsIgnoreCase("'No'") && !dateTypes.equals(""))
    	range1 += " AND rtrim(to_char (MSMT_TIME,'DAY')) NOT IN ("+dateTypes.toUpperCase()+")";
    return range1;  
  }
  public String getTimeFrame(String fromTimeOfDay,String toTimeOfDay){
    String range2="";
    // The times are compared as HH24:MI:SS text, which is fixed-width and zero-padded, so text
    // order matches clock order. With 08:00:00 to 18:00:00, both inclusive bounds apply. 00:00:00
    // to 18:00:00 gives only the upper bound, and 08:00:00 to 23:59:59 gives only the lower one.
    // 00:00:00 to 23:59:59 gives no clause.
    if(!fromTimeOfDay.equals("00:00:00") && !toTimeOfDay.equals("00:00:00") && !toTimeOfDay.equals("23:59:59")){
      range2 = " AND (TO_CHAR(MSMT_TIME,'HH24:MI:SS')) >= '"+fromTimeOfDay+"' AND "+
        "(TO_CHAR(MSMT_TIME,'HH24:MI:SS')) <=  '"+toTimeOfDay+"'";
    }
    else if(fromTimeOfDay.equals("00:00:00") && !toTimeOfDay.equals("23:59:59")){
      range2 = " AND (TO_CHAR(MSMT_TIME,'HH24:MI:SS')) <=  '"+toTimeOfDay+"'";
    } else if (!fromTimeOfDay.equals("00:00:00")){
      range2 = " AND (TO_CHAR(MSMT_TIME,'HH24:MI:SS')) >= '"+fromTimeOfDay+"'";
    }
    return range2;
  }
  
  /**
   * Groups the guest rows of <type>_DDD by measurement time. Each time maps to a list of
   * [guestname, guest_ip] pairs, one per matching row. hosts here is one bare host name, quoted
   * inside the SQL, and TEST_NAME must equal type.
   */
  public HashMap getAddedRemovedVms(String hosts,String vmname,String type,String measurename,String fromTime, String toTime,
			String dateFilter,String tempFile,String fromTimeOfDay,String toTimeOfDay){	
		HashMap measureMap = new HashMap();
		String query="";
		dbInfo.getColumnForMeasure(type,measurename);
		String excudeDays=getExcudeWeekEnd(dateFilter);
  	String tableSuffix = type;
  	String trend_period = "" ;	
  	String timeInDay = getTimeFrame(fromTimeOfDay,toTimeOfDay) ;	  	
  	HashMap vmHosts = new HashMap();  	
  	String duration =  " MSMT_TIME > TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration += "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	String type2 = "";
  	// trend_period stays empty, so the _DDD table is read without the trend switch. Names and the
  	// measure have their quotes doubled.
  	query="SELECT TRGT_HOST,MSMT_TIME,GUESTNAME,GUEST_IP,GUEST_OS from "+type+"_DDD"+" where "+duration +timeInDay +
        excudeDays+ trend_period + " AND UPPER(GUESTNAME) = UPPER('"+escapeQuotes(vmname)+"') AND  measure ='"+escapeQuotes(measurename)+
        "' AND TEST_NAME='"+type+"' AND trgt_host ='"+escapeQuotes(hosts)+"'";
		if(log)
		  ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getAddedRemovedVms]GuestInfo: "+query);
		try{
		  getConnection();
    	ResultSet rs = executeQuery(query);
    	if(rs!= null){
				while(rs.next()){
					String msmt_time = rs.getString("MSMT_TIME");
					String guestname = rs.getString("GUESTNAME");
					String guest_ip = rs.getString("GUEST_IP");
					rs.getString("GUEST_OS");			
					ArrayList guestInfoList = new ArrayList();
					guestInfoList.add(guestname); //0
					guestInfoList.add(guest_ip); //1
					if(!measureMap.containsKey(msmt_time)){
						ArrayList oneTestList = new ArrayList();
					  oneTestList.add(guestInfoList);
					  measureMap.put(msmt_time,oneTestList);
					}else{
						ArrayList tempVmList = (ArrayList)measureMap.get(msmt_time);
						tempVmList.add(guestInfoList);
					}  
				}
      }
		}
    catch(Exception e){System.out.println("Error in Executing [EsxDAO.getAddedRemovedVms] GuestInfo ");
       e.printStackTrace();
      
    }
    finally{releaseConnection();}
		return measureMap;
	}  
  
  /**
   * Lists "time:rebooted" entries for one guest on one host where the measure is above zero.
   * vmname must match info '+vmname' exactly, ignoring case, and hosts is one bare name.
   */
  public ArrayList getRebootedInfo(String vmname,String hosts,String type,String measurename,String fromTime, 
  																	String toTime,String dateFilter,String trendflag,String fromTimeOfDay,String toTimeOfDay)
    															{
		ArrayList rebootedList = new ArrayList();
		String measuretype=dbInfo.getColumnForMeasure(type,measurename);
		String excudeDays=getExcudeWeekEnd(dateFilter);
  	String tableSuffix = type;
  	String trend_period = "" ;
  	if(trendflag != null && trendflag.equalsIgnoreCase("yes") && 
  			!disabledTrendTest.contains(tableSuffix)) {
  		tableSuffix = type +"_trend";
  		trend_period = " AND (period ='HS') ";
      measuretype= measuretype +"_MIN";
  	}  	
  	String timeInDay = getTimeFrame(fromTimeOfDay,toTimeOfDay) ;	  	
  	HashMap vmHosts = new HashMap();  	
  	String duration =  " MSMT_TIME > TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration+= "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";  	
  	
  	String query ="select MSMT_TIME,REBOOTED from "+ tableSuffix +" where  "+duration +timeInDay 
  	+excudeDays +trend_period+" AND TRGT_HOST = '"+hosts+"' AND " +
  			" UPPER(INFO) = UPPER('+"+vmname+"') AND "+measuretype+" > 0 ";
		
  	if(log)
  	  ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getRebootedInfo] ForGuestVm : "+query);
		
		try{
		 	getConnection();
    	ResultSet rs = executeQuery(query);
    	if(rs!= null){
				while(rs.next()){
					String date_msmt = rs.getString("MSMT_TIME");
					String rebooted = rs.getString("REBOOTED");
					rebootedList.add(date_msmt+":"+rebooted);
				}
      }
		}
    catch(Exception e){System.out.println("Error in Executing [EsxDAO.getRebootedInfo] ForGuestVm ");
       e.printStackTrace();
    }
    finally{releaseConnection();}
		return  rebootedList;	
	}
  
	public HashMap getVmGraphData(String vmname,String hosts,String type2,String measurename,String fromTime, 
			String toTime,String dateFilter,String trendflag,String fromTimeOfDay,String toTimeOfDay,String tempFile,double minvalue, double maxvalue, boolean trend) {	 
		HashMap measureMap = new HashMap();
		String list="";
		ArrayList sortedList = new ArrayList();
		String measuretype = dbInfo.getColumnForMeasure(type2,measurename);
		
  	String tableSuffix = type2;
  	String trend_period = "" ;
  	if(trendflag != null && trendflag.equalsIgnoreCase("yes") && 
  			!disabledTrendTest.contains(tableSuffix)) {
  		tableSuffix = type2 +"_trend";
  		trend_period = " AND (period ='HS') ";
      measuretype=  measuretype +"_MIN";
  	}  	
  	String timeInDay = getTimeFrame(fromTimeOfDay,toTimeOfDay) ;
  	String excudeDays=getExcudeWeekEnd(dateFilter);
  	String duration =  "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration+= "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";  	
		
		String query = "";
		// Like tests match info containing '+' followed by the name. Other tests match '+name'
		// exactly, or the _on_ pattern. A single host without "','" is compared with =.
		if(esxutils.isLikeTest(type2)){
			if(hosts!= null && !hosts.equals("") && hosts.indexOf("','")==-1)
	  		query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from  "+
	  		tableSuffix+" where  ( UPPER(INFO)like UPPER('%+"+vmname+"%') OR UPPER(INFO)like UPPER('+"+vmname+"%') OR " +
	  				"UPPER(INFO)like UPPER('%+"+vmname+"')) AND trgt_host = " +hosts+" AND " +duration +timeInDay 
	  				+excudeDays+ trend_period +" AND "+measuretype+" >= "+minvalue+" and "+measuretype+" < ="+maxvalue+" order by trgt_host";
      else
	  		query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from  "+
	  		tableSuffix+" where  ( UPPER(INFO)like UPPER('%+"+vmname+"%') OR UPPER(INFO)like UPPER('+"+vmname+"%') OR " +
	  				"UPPER(INFO)like UPPER('%+"+vmname+"')) AND "+duration +timeInDay +excudeDays+trend_period+
	  				" AND "+measuretype+" >= "+minvalue+" and "+measuretype+" <="+maxvalue+" AND trgt_host in("+hosts+") order by trgt_host";
		}else{
			if(hosts!= null && !hosts.equals("") && hosts.indexOf("','")==-1)
				query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from "+tableSuffix+" where " +
						"( UPPER(INFO)=UPPER('+"+vmname+"') OR UPPER(INFO) like UPPER('%_on_"+vmname+"') ) " +
								" AND trgt_host = " +hosts+" AND " +duration +timeInDay +excudeDays+trend_period+
	  				" AND "+measuretype+" >= "+minvalue+" and "+measuretype+" <="+maxvalue+"  order by trgt_host";
			else
				query="SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "+measuretype+",trgt_host from  "+
			tableSuffix+" where  ( UPPER(INFO)=UPPER('+"+vmname+"') OR UPPER(INFO) like UPPER('%_on_"+vmname+"') ) "+
	  				" AND "+duration +timeInDay +excudeDays+trend_period+"  AND "+measuretype+" >= "+minvalue+" and "+measuretype
	  				+" <="+maxvalue+"  AND trgt_host in("+hosts+") order by trgt_host";
		}
		if(log)
		  ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVmGraphData] Range Query : "+query);
		try{
		  getConnection();
    	ResultSet rs = executeQuery(query);
    	if(rs!= null){
				while(rs.next()){
					String valueList=rs.getString(1);
					String hostname = rs.getString(2);		
					// Values are split off after '|' for the sorted list. measureMap keeps the
					// full "time|value" entries, comma-joined per host, in host order.
					sortedList.add(valueList.substring(valueList.indexOf("|")+1));
					if(!measureMap.containsKey(hostname)){
					  measureMap.put(hostname,valueList);
					}else{
					  String tempList=(String)measureMap.get(hostname);
					  measureMap.put(hostname,tempList+","+valueList);
					}  
				}
      }
		}
    catch(Exception e){System.out.println("Error in Executing [EsxDAO.getVmGraphData] Range Query ");
       e.printStackTrace(); 
    }
    finally{releaseConnection();}
    // sort the measurement values in the list
		Collections.sort(sortedList);
	  HashMap addRecords = new HashMap();
	  addRecords.put("allSortedData",sortedList);
	  addRecords.put("measureMap",measureMap);
		return addRecords;
	}
	
	/**
	 * Returns up to best host names, ranked by their maximum value for the VM: ascending when
	 * order_by is true, descending otherwise.
	 */
	public ArrayList getVmGraphData(String vmname,String hosts,String type2,String measurename,String fromTime, 
			String toTime,String dateFilter,String trendflag,String fromTimeOfDay,String toTimeOfDay,
			String tempFile,boolean order_by,int best,boolean trend){
		ArrayList measureList = new ArrayList();
		String measuretype = dbInfo.getColumnForMeasure(type2,measurename);
		String query="";
  	String tableSuffix = type2;
  	String trend_period = "" ;
  	if(trendflag != null && trendflag.equalsIgnoreCase("yes") && 
  			!disabledTrendTest.contains(tableSuffix)) {
  		tableSuffix = type2 +"_trend";
  		trend_period = " AND (period ='HS') ";
      measuretype=  measuretype +"_MIN";
  	}  	
  	String timeInDay = getTimeFrame(fromTimeOfDay,toTimeOfDay) ;
  	String excudeDays=getExcudeWeekEnd(dateFilter);
  	String duration =  "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration+= "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') "; 
  	boolean isLikeTest = esxutils.isLikeTest(type2);
  	if(isLikeTest){		//if like test
  		// ROWNUM is applied outside the ordered subquery because Oracle assigns ROWNUM before
  		// ORDER BY within one query block. This way the cut keeps the first best hosts after
  		// sorting.
  		query="SELECT trgt_host from (SELECT trgt_host ,max("+measuretype+") from "+	
	  		tableSuffix+" where  ( UPPER(INFO)like UPPER('%+"+vmname+"%') OR UPPER(INFO)like UPPER('+"+vmname+"%') OR " +
	  				"UPPER(INFO)like UPPER('%+"+vmname+"')) AND "+duration +timeInDay +excudeDays +trend_period+
	  				" AND trgt_host in("+hosts+") group by trgt_host order by 2"+(order_by? " ASC ":" DESC")+" ) where rownum <="+best;
  	} else {
  		query="SELECT  trgt_host from (SELECT trgt_host,max("+measuretype+") from "+	
  				tableSuffix+" where  ( UPPER(INFO)=UPPER('+"+vmname+"') OR UPPER(INFO) like UPPER('%_on_"+vmname+"') )" +
          		" AND "+duration +timeInDay +excudeDays+trend_period+" AND trgt_host in("+hosts+") group by trgt_host " +
  				" order by 2 "+(order_by? " ASC ":" DESC")+" ) where rownum <="+best;
  	} 
  	if(log)
  	  ErEsxVMutils.logToTempFile(new java.util.Date()+" [EsxDAO.getVmGraphData] OrderBy     : "+query);
		try{
		 	getConnection();
    	ResultSet rs = executeQuery(query);
    	if(rs!= null){
				while(rs.next()){
					String hostname = rs.getString("trgt_host");
					measureList.add(hostname);
				}
      }
		}
    catch(Exception e){System.out.println("Error in Executing [EsxDAO.getVmGraphData] OrderBy ");
       e.printStackTrace();
    }
    finally{releaseConnection();}
		return measureList;
	}
  
	


	/**
	 * Returns {host count, min, max} as strings for one VM across nodes, which go into IN ( ) as
	 * given. An aggregate query without GROUP BY returns exactly one row even when nothing
	 * matches, with count 0 and null min and max. The array is therefore null only when the query
	 * fails or no result set comes back.
	 */
	public String[] getVirtualCountMinMax(String nodes, String host, String testName, String measure, String startDate,
			String endDate, String excpWKEND, String trendY, String frType, String frName, String mode) {
		String[] countMinMax = null;
		ArrayList al = new ArrayList();
		String selectCol = "";
		String measure_col = dbInfo.getColumnForMeasure(testName, measure);
		String tableName = testName;
		String periodCond = "";
		if (trendY != null && trendY.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)) {
			tableName = testName + "_trend";
			periodCond = " AND (period ='HS') ";
			measure_col = measure_col + "_MIN";
		}
		String timeFrCond = getTimeFrame(frType,frName);
		String ExpWeekend = getExcudeWeekEnd(excpWKEND);
		String query = "";
		String whereCond="  MSMT_TIME >= TO_DATE('"+startDate+"','DD-MM-YYYY HH24:MI:SS') ";
		if(endDate!=null && !endDate.equals("-1")){
			whereCond=whereCond+"  AND MSMT_TIME < TO_DATE('"+endDate+"','DD-MM-YYYY HH24:MI:SS') ";
			
		}
		
		// Like tests match info containing '+name' anywhere. Other tests need info equal to
		// '+name', ignoring case.
		if (esxutils.isLikeTest(testName)) {
			query = "select count(distinct(trgt_host))," + "MIN(" + measure_col + ")," + "MAX(" + measure_col
					+ ") FROM " + tableName + " where  ( UPPER(INFO)like UPPER('%+" + host + "%') OR "
					+ "UPPER(INFO)like UPPER('+" + host + "%') OR " + "UPPER(INFO)like UPPER('%+" + host + "'))  AND "
					+ whereCond+ timeFrCond + ExpWeekend + periodCond + "AND " + measure_col
					+ " >=0 AND trgt_host in(" + nodes + ")";
		} else {

			query = "select count(distinct(trgt_host))," + "MIN(" + measure_col + ")," + "MAX(" + measure_col
					+ ") FROM " + tableName + " where  UPPER(INFO)=UPPER('+" + host + "') AND "
					+ whereCond+ timeFrCond + ExpWeekend + periodCond + "AND " + measure_col
					+ " >=0  AND trgt_host in(" + nodes + ")";
		}
		if(log){
			ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.getVirtualCountMinMax] Host : "+query);
		}
		try {
			getConnection();
			ResultSet res = executeQuery(query);
			if (res != null) {
				while (res.next()) {
					String host_cnt = res.getString(1);
					String min_cnt = res.getString(2);
					String max_cnt = res.getString(3);
					countMinMax = new String[3];
					countMinMax[0] = host_cnt;
					countMinMax[1] = min_cnt;
					countMinMax[2] = max_cnt;
				}
			}
		} catch (Exception e) {
			System.out.println("Error in Executing EgEsxVMDAO.getVirtualCountMinMax() ");
			e.printStackTrace();
		} finally {
			releaseConnection();
		}
		return countMinMax;
	}

	/**
	 * Returns [min, Avg, max] per "host:port" in the Default and System modes, or per
	 * "host:port|info" in Virtual_Cluster mode. For any other mode the query text stays empty.
	 */
	public HashMap buildVirtualCluster(String testName, String esxVmMetric_ctr_val, String startDate, String endDate,
			String hostList, String monitorList, String excpWKEND, String trendY, String frType, String frName,
			String mode) {
		HashMap componentDataMap = new HashMap();
		String selectClause = "";
		String measure_col = dbInfo.getColumnForMeasure(testName, esxVmMetric_ctr_val);
		String tableName = testName;
		String periodCond = "";
		if (trendY != null && trendY.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)) {
			tableName = testName + "_trend";
			periodCond = " AND (period ='HS') ";
			measure_col = measure_col + "_MIN";
		}
		String timeFrCond = getTimeFrame(frType,frName);
		String ExpWeekend = getExcudeWeekEnd(excpWKEND);
		String query = "";
		
		String whereCond="  MSMT_TIME >= TO_DATE('"+startDate+"','DD-MM-YYYY HH24:MI:SS') ";
		if(endDate!=null && !endDate.equals("-1")){
			whereCond=whereCond+"  AND MSMT_TIME < TO_DATE('"+endDate+"','DD-MM-YYYY HH24:MI:SS') ";
			
		}
		if ((mode != null && mode.equals("Default")) || (mode != null && mode.equals("System"))) {
			query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/" + " trgt_host,port_no," + "min("
					+ measure_col + ")," + "Avg(" + measure_col + ")," + "Max(" + measure_col + ") from " + tableName
					+ " where " + whereCond + timeFrCond
					+ ExpWeekend + periodCond + " AND " + measure_col + " >=0  AND trgt_host in(" + hostList
					+ ") group by trgt_host,port_no";
		}
		if (mode != null && mode.equals("Virtual_Cluster")) {
			query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/" + " trgt_host,port_no,info,"
					+ "min(" + measure_col + ")," + "Avg(" + measure_col + ")," + "Max(" + measure_col + ") from "
					+ tableName + " where " + whereCond + timeFrCond
					+ ExpWeekend + periodCond + " AND " + measure_col + " >=0  AND trgt_host in(" + hostList
					+ ") group by trgt_host,port_no,info";
		}
		
		if(log){
			ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildVirtualCluster]        : ["+mode+"]___"+query);
		}
		try {
			getConnection();
			ResultSet res = executeQuery(query);
			if(log){
				ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildVirtualCluster]        : Execution Done For "+query);
			}
			if (res != null) {
				ResultSetMetaData rsmd = res.getMetaData();
				int colCount = rsmd.getColumnCount();
				while (res.next()) {
					if (colCount > 1) {
						ArrayList stats = new ArrayList();
						ArrayList timeList = new ArrayList();
						String inst = "";
						String portNo = "";
						String id = "";
						if ((mode != null && mode.equals("Default")) || (mode != null && mode.equals("System"))) { // Defaultmode
							inst = res.getString("TRGT_HOST");
							String port_no = res.getString("PORT_NO");
							// Columns 3 to 5 in the host modes, and 4 to 6 in the info mode, hold
							// min, Avg and max.
							for (int count = 2; count < colCount; count++) {
								Float val = new Float(erutil.round(res.getDouble(count + 1), 2));
								stats.add(val);
							}
							componentDataMap.put(inst + ":" + port_no, stats);
						} else if ((mode != null && mode.equals("Virtual_Cluster"))) { // Virtual
																						// Clustser
							inst = res.getString("TRGT_HOST");
							String port_no = res.getString("PORT_NO");
							String resource = res.getString("INFO");
							for (int count = 3; count < colCount; count++) {
								Float val = new Float(erutil.round(res.getDouble(count + 1), 2));
								stats.add(val);
								
							}
							componentDataMap.put(inst + ":" + port_no + "|" + resource, stats);
						}
					}
				}
			}
			if(log){
				ErEsxVMutils.logToTempFile(new Date()+" buildVirtualCluster componentDataMap : "+componentDataMap);
			}
		} catch (Exception e) {
			System.out.println("Error in Executing in EgEsxVMDAO.java - buildVirtualCluster");
			e.printStackTrace();
		} finally {
			releaseConnection();
		}
		return componentDataMap;
	}

	/**
	 * Returns the chosen aggregates per info over the listed hosts. Mode "--All--" takes every
	 * info; any other mode takes only those in instanceData, a quoted list placed in IN ( ) as
	 * given.
	 */
	public HashMap buildDataForVCVM(String instanceData, String hosts, String testName, String measure, String startDate,
			String endDate, String stat_list, String excpWKEND, String trendY, String frType, String frName,
			String mode) {
		String measure_col = dbInfo.getColumnForMeasure(testName, measure);
		HashMap vc_vm_data = new HashMap();
		String selectClause = "";
		String resourcePool_cond_str = "";
		String periodCond = "";
		String prefix = "";
		String tableName = testName;
		// Aggregates are added in the fixed order min, Avg, max, and the trailing comma is cut
		// afterwards.
		if (stat_list.indexOf("Min") > -1) {
			prefix = prefix + "min(" + measure_col + "),";
		}
		if (stat_list.indexOf("Avg") > -1) {
			prefix = prefix + "Avg(" + measure_col + "),";
		}

		if (stat_list.indexOf("Max") > -1) {
			prefix = prefix + "max(" + measure_col + "),";
		}

		if (prefix.length() > 1) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}

		if (trendY != null && trendY.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)) {
			tableName = testName + "_trend";
			periodCond = " AND (period ='HS') ";
			// prefix was built from the plain column, so the trend switch rewrites each "(col)" to
			// "(col_MIN)". For example, "min(c),Avg(c)" becomes "min(c_MIN),Avg(c_MIN)".
			prefix = prefix.replace("(" + measure_col + ")", "(" + measure_col + "_MIN)");
			measure_col = measure_col + "_MIN";
		}
		String timeFrCond = getTimeFrame(frType,frName);
		String ExpWeekend = getExcudeWeekEnd(excpWKEND);
		String query = "";
		String whereCond=" MSMT_TIME >= TO_DATE('"+startDate+"','DD-MM-YYYY HH24:MI:SS') ";
		if(endDate!=null && !endDate.equals("-1")){
			whereCond=whereCond+"  AND MSMT_TIME < TO_DATE('"+endDate+"','DD-MM-YYYY HH24:MI:SS') ";
			
		}
		if (mode != null && mode.equals("--All--")) {
			query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName
					+ " where " + whereCond+ timeFrCond
					+ ExpWeekend + periodCond + " AND " + measure_col + " >= 0 " + "AND trgt_host in(" + hosts
					+ ")  group by info ";
		} else {
			query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName
					+ " where " + whereCond+ timeFrCond
					+ ExpWeekend + periodCond + " AND " + measure_col + " >= 0 " + "AND trgt_host in(" + hosts
					+ ") AND info in(" + instanceData + ") group by info ";
		}
		if(log){
			ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildDataForVCVM] InCluster : "+query);
		}
		try {
			getConnection();
			ResultSet res = executeQuery(query);
			if(log){
				ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildDataForVCVM] InCluster : Execution Done For "+query);
			}
			if (res != null) {
				ResultSetMetaData rsmd = res.getMetaData();
				int colCount = rsmd.getColumnCount();
				while (res.next()) {
					ArrayList stats = new ArrayList();
					String inst = res.getString("info");

					// Column 1 is info, so columns 2 onward hold the aggregates in min, Avg, max
					// order.
					for (int count = 1; count < colCount; count++) {
						Float val = new Float(erutil.round(res.getDouble(count + 1), 2));
						stats.add(val);
					}
					vc_vm_data.put(inst, stats);
				}
			}
		} catch (Exception e) {
			System.out.println("Error in Executing [OracleEsxVMDAO.buildDataForVCVM]");
			e.printStackTrace();
		} finally {
			releaseConnection();
		}
		return vc_vm_data;

	}

	/**
	 * Returns aggregates per resource for one cluster host and port, in four shapes. First,
	 * several hosts with both indexes --All-- (perHost, keyed "host:resource"). Second, index01
	 * containing --All--, which takes every info of the host. Third, index02 --All--, which takes
	 * info starting with index01 and ':'. Otherwise, a single info equal to index02.
	 */
	public HashMap buildDataForVCResource(String host, String portNumber, String index01, String index02,
			String testName, String measure, String startDate, String endDate, String agg, String excpWKEND,
			String trendY, String frType, String frName) {
		String measure_col = dbInfo.getColumnForMeasure(testName, measure);
		HashMap vc_res_data = new HashMap();
		String selectClause = "";
		String tableName = testName;
		String periodCond = "";
		String prefix = "";
		String where = "";
		boolean perHost = false;
		int count = 1;
		// convertMeasure is used only by the perHost branch, where it rounds values up instead of
		// rounding to two places.
		boolean convertMeasure = esxutils.isConvertMeasure("VIRTUAL_CLUSTER", "convertMeasures", measure);

		if (trendY != null && trendY.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)) {
			tableName = testName + "_trend";
			periodCond = " AND (period ='HS') ";
			measure_col = measure_col + "_MIN";
		}
		String timeFrCond = getTimeFrame(frType,frName);
		String ExpWeekend = getExcudeWeekEnd(excpWKEND);
		String query = "";
		String whereCond="  MSMT_TIME >= TO_DATE('"+startDate+"','DD-MM-YYYY HH24:MI:SS') ";
		if(endDate!=null && !endDate.equals("-1")){
			whereCond=whereCond+"  AND MSMT_TIME < TO_DATE('"+endDate+"','DD-MM-YYYY HH24:MI:SS') ";
			
		}

		if (agg.indexOf("Min") > -1) {
			prefix = prefix + "min(" + measure_col + "),";
		}
		if (agg.indexOf("Avg") > -1) {
			prefix = prefix + "Avg(" + measure_col + "),";
		}

		if (agg.indexOf("Max") > -1) {
			prefix = prefix + "max(" + measure_col + "),";
		}

		if (prefix.length() > 1) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}

		// hostInfo is empty, so getTrgtHostCondition quotes each token. For example, "h1,h2" gives
		// " AND trgt_host IN ('h1','h2')".
		String trgt_hostCond = getTrgtHostCondition(host, "");

		String exclude_resourcePools = reportinfo.getValue("VIRTUAL_CLUSTER", "ExcludeResourcePools");
		String includeResourcePools = reportinfo.getValue("VIRTUAL_CLUSTER", "UseResourcePoolsFilter");
		String excludeMonitorFilter = null;
		String includeMonitorFilter = null;
		boolean incFlag = false;
		// The pool filters take effect only when UseResourcePoolsFilter is Yes or True, in any
		// case.
		if (includeResourcePools != null
				&& (includeResourcePools.equalsIgnoreCase("Yes") || includeResourcePools.equalsIgnoreCase("True"))) {
			incFlag = true;
		}

		// Configured pool names are wrapped as '+name', so "PoolA,PoolB" gives
		// "'+PoolA','+PoolB'". A setting of NONE, in any case, leaves the list null.
		if (exclude_resourcePools != null && !exclude_resourcePools.equalsIgnoreCase("NONE")) {
			StringTokenizer st = new StringTokenizer(exclude_resourcePools, ",");
			while (st.hasMoreTokens()) {
				if (excludeMonitorFilter == null) {
					excludeMonitorFilter = "'+" + st.nextToken() + "'";
				} else {
					excludeMonitorFilter = excludeMonitorFilter + "," + "'+" + st.nextToken() + "'";
				}
			}
		}

		String includeMonitors = reportinfo.getValue("VIRTUAL_CLUSTER", "IncludeResourcePools");
		if (includeMonitors != null && !includeMonitors.equalsIgnoreCase("NONE")) {
			StringTokenizer st = new StringTokenizer(includeMonitors, ",");
			while (st.hasMoreTokens()) {
				if (includeMonitorFilter == null) {
					includeMonitorFilter = "'+" + st.nextToken() + "'";
				} else {
					includeMonitorFilter = includeMonitorFilter + "," + "'+" + st.nextToken() + "'";
				}
			}
		}
		// The perHost shape needs a comma in host and both indexes exactly --All--. Only this
		// shape groups by trgt_host as well as info.
		if (host != null && host.indexOf(",") > -1 && index02 != null && index02.equals("--All--") && index01 != null
				&& index01.equals("--All--")) {
			perHost = true;
			if (incFlag) {
				// When both lists are configured, the exclude list wins. The include list applies
				// only when no exclude list exists.
				if (excludeMonitorFilter != null) {
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ trgt_host,info," + prefix + " from " + tableName + " where  " + whereCond
							+ timeFrCond + ExpWeekend + periodCond + trgt_hostCond + " AND port_no='" + portNumber
							+ "' " + " AND info  NOT IN(" + excludeMonitorFilter + ")  AND " + measure_col
							+ " >= 0 group by trgt_host,info order by trgt_host,info";
				} else if (includeMonitorFilter != null) {
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ trgt_host,info," + prefix + " from " + tableName + " where  " + whereCond
							+ timeFrCond + ExpWeekend + periodCond + trgt_hostCond + " AND port_no='" + portNumber
							+ "' AND info  IN(" + includeMonitorFilter + ")  AND " + measure_col
							+ " >= 0 group by trgt_host,info order by trgt_host,info";
				} else { // in case exlclude_monitor filter is not applicable..
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ trgt_host,info," + prefix + " from " + tableName + " where  " + whereCond
							+ timeFrCond + ExpWeekend + periodCond + trgt_hostCond + " AND port_no='" + portNumber + "' AND "
							+ measure_col + " >= 0 group by trgt_host,info order by trgt_host,info";
				}
			}

			else {
				query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ trgt_host,info," + prefix + " from " + tableName + " where  " + whereCond
						+ timeFrCond + ExpWeekend + periodCond + trgt_hostCond + " AND port_no='" + portNumber + "' AND "
						+ measure_col + " >= 0 group by trgt_host,info order by trgt_host,info";
			}

		} else if (index02 != null && index02.equals("--All--") && index01 != null
				&& index01.indexOf("--All--") > -1) { // Summarized At Cluster
														// Level
			if (incFlag) {
				if (excludeMonitorFilter != null) {

					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' " + " AND info  NOT IN(" + excludeMonitorFilter
							+ ") AND " + measure_col + " >= 0" + " group by info";
				} else if (includeMonitorFilter != null) {
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' " + " AND info  IN(" + includeMonitorFilter
							+ ") AND " + measure_col + " >= 0" + " group by info";
				} else { // in case exlclude_monitor filter is not applicable..
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' AND " + measure_col + " >= 0" + " group by info";

				}
			}

			else {
				query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
						+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
						+ "' AND port_no='" + portNumber + "' AND " + measure_col + " >= 0" + " group by info";
			}
		} else if (index02 != null && index02.equals("--All--")) {

			if (incFlag) {
				if (excludeMonitorFilter != null) {
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' " + " AND info like '" + index01 + ":%' "
							+ " AND info  NOT IN(" + excludeMonitorFilter + ") AND " + measure_col + " >= 0"
							+ " group by info";
				} else if (includeMonitorFilter != null) {
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' " + " AND info like '" + index01 + ":%'"
							+ " AND info  IN(" + includeMonitorFilter + ") AND " + measure_col + " >= 0"
							+ " group by info";
				} else { // in case exlclude_monitor filter is not applicable..
					query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
							+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
							+ "' AND port_no='" + portNumber + "' " + " AND info like '" + index01 + ":%' AND "
							+ measure_col + " >= 0" + " group by info";

				}
			}

			else {
				query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where "
						+ whereCond + timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host
						+ "' AND port_no='" + portNumber + "' " + " AND info like '" + index01 + ":%' AND "
						+ measure_col + " >= 0" + " group by info";

			}
		} else {
			query = "select /*+ INDEX(" + tableName + " IDX_" + tableName + ")*/ info," + prefix + " from " + tableName + " where  " + whereCond
					+ timeFrCond + ExpWeekend + periodCond + " AND trgt_host='" + host + "' " + "AND port_no='"
					+ portNumber + "' AND info ='" + index02 + "' " + "AND " + measure_col + " >= 0"
					+ " group by info";
		}
		if(log){
			ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildDataForVCResource]     : "+query);
		}
		try {
			getConnection();
			ResultSet res = executeQuery(query);
			if(log){
				ErEsxVMutils.logToTempFile(new Date()+" [EsxDAO.buildDataForVCResource]     : EXECUTION DONE FOR "+query);
			}
			if (res != null) {
				ResultSetMetaData rsmd = res.getMetaData();
				int colCount = rsmd.getColumnCount();
				if (perHost) {
					while (res.next()) {
						ArrayList stats = new ArrayList();
						String inst = res.getString("trgt_host");
						String resource = res.getString("info");
						for (int countIndex = 2; countIndex < colCount; countIndex++) {

							if (convertMeasure) {
								stats.add(new Float(Math.ceil(res.getDouble(countIndex + 1))));
							} else {
								Float val = new Float(erutil.round(res.getDouble(countIndex + 1), 2));
								stats.add(val);
							}

						}
						if (inst != null && inst.length() > 0) {
							// The part after the first '+' is kept. With no '+', indexOf gives -1
							// and the whole text stays. For example, host h1 and '+PoolA' give the
							// key 'h1:PoolA'.
							resource = inst + ":" + resource.substring(resource.indexOf("+") + 1);
						}
						vc_res_data.put(resource, stats);
					}
				} else {
					while (res.next()) {
						ArrayList stats = new ArrayList();
						String inst = res.getString("info");
						// Non-perHost rows start with info, so columns 2 onward are the
						// aggregates.
						for (int countIndex = 1; countIndex < colCount; countIndex++) {
							Float val = new Float(erutil.round(res.getDouble(countIndex + 1), 2));
							stats.add(val);
						}
						vc_res_data.put(inst, stats);
					}

				}
			}
		} catch (Exception e) {
			System.out.println("Exception in Executing [EsxDAO.buildDataFromEsxDAO]");
			e.printStackTrace();
		} finally {
			releaseConnection();
		}
		return vc_res_data;

	}



	/**
	 * Returns, per instance, the percentage of measurements in which the
	 * virtual machine was powered on, wrapped in a three-element list.
	 */
	public HashMap getClusterVMPoweredon(String instaceValues,
			String configValue, String measureName, String devInfoTrend,
			String startTime, String endTime, String totalVC, String excWeek,
			String trendSelect, String timeFrameFrom, String timeFrameTo,
			String selectedInstanceString) {
		// A first query counts readings above zero per info, and a second counts all readings per
		// info. The percentage uses long division, so 30 of 40 gives 75 and 2 of 3 gives 66. Infos
		// with no positive reading get [-5, -5, -5].
		String columnName = dbInfo.getColumnForMeasure(measureName, devInfoTrend);

		ResultSet rs = null;

		HashMap measureVCDataMap = new HashMap();
		HashMap allDataMap = new HashMap();

		String measureTable = measureName;

		String trendQueryValue = "";
		if (trendSelect != null && trendSelect.equalsIgnoreCase("yes")
				&& !disabledTrendTest.contains(measureTable)) {
			measureTable = measureName + "_trend";
			trendQueryValue = " AND (period ='HS') ";
			columnName = columnName + "_MIN";

		}

		String excludeHrs = getTimeFrame(timeFrameFrom, timeFrameTo);
		String excludeWeek = getExcudeWeekEnd(excWeek);

		String timeQuery = "  MSMT_TIME >= TO_DATE('" + startTime
				+ "','DD-MM-YYYY HH24:MI:SS') ";
		if (endTime != null && !endTime.equals("-1"))
			timeQuery += "  AND MSMT_TIME < TO_DATE('" + endTime
					+ "','DD-MM-YYYY HH24:MI:SS') ";

		String query;
		// "--All--" drops the info filter. Otherwise instaceValues is a quoted list placed in IN (
		// ) as given.
		if (selectedInstanceString != null
				&& selectedInstanceString.equals("--All--")) {
			query = "select info,count(*) powered_on from "
					+ measureTable + " where  " + timeQuery + excludeHrs
					+ excludeWeek + trendQueryValue
					+ " AND trgt_host in(" + configValue + ") AND " + columnName + " > 0"
					+ " group by info ";
		} else {
			query = "select info,count(*) powered_on from " + measureTable
					+ " where " + timeQuery + excludeHrs + excludeWeek
					+ trendQueryValue + " AND trgt_host in(" + configValue + ")" + " AND info in("
					+ instaceValues + ")" + " AND " + columnName + " > 0"
					+ " group by info ";

		}

		if (log) {
			ErEsxVMutils.logToTempFile(new Date()
					+ " [EsxDAO.getClusterVMPoweredon]      : " + query);
		}


		try {
			getConnection();
			rs = this.executeQuery(query);

			if (log) {
				ErEsxVMutils.logToTempFile(new Date()
						+ " [EsxDAO.getClusterVMPoweredon]      : EXECUTION DONE FOR " + query);
			}

			if (rs != null) {
				rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String infoVal = rs.getString("info");
					String msmt = rs.getString("powered_on");
					measureVCDataMap.put(infoVal, new Long(msmt));

				}
			}

		} catch (Exception ex) {
			System.out.println("Error in Executing [EsxVMDAO.getClusterVMPoweredon]");
			ex.printStackTrace();

		}finally{
			releaseConnection();
		}


		// The total count uses the same window, filters and info selection as the first query,
		// without the value condition.
		if (selectedInstanceString != null && selectedInstanceString.equals("--All--"))
			query = "select info,count(*) msmtcount from " + measureTable
					+ " where  " + timeQuery + excludeHrs + excludeWeek
					+ trendQueryValue + " AND trgt_host in(" + configValue + ") group by info ";
		else
			query = "select info,count(*) msmtcount from " + measureTable
					+ " where  " + timeQuery + excludeHrs + excludeWeek
					+ trendQueryValue + "AND trgt_host in(" + configValue + ")"
					+ " AND info in(" + instaceValues + ")" + " group by info ";



		if (log) {
			ErEsxVMutils.logToTempFile(new Date()
					+ " [getClusterVMPoweredon.COUNT]: " + query);
		}
		try {
			getConnection();
			rs = this.executeQuery(query);

			if (rs != null) {
				rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String infoVal = rs.getString("info");
					String totalMsmt = rs.getString("msmtcount");


					if(measureVCDataMap != null && measureVCDataMap.containsKey(infoVal)) {
						Long poweredOn = (Long)measureVCDataMap.get(infoVal);
						if(poweredOn != null) {
							long poweredonInPercent = (poweredOn.longValue()*100)/Long.parseLong(totalMsmt);

							ArrayList poweredOnList = new ArrayList();
							poweredOnList.add(new Float(-5));
							poweredOnList.add(new Float(poweredonInPercent));
							poweredOnList.add(new Float(-5));

							allDataMap.put(infoVal, poweredOnList);
						}
					} else {
						// An info missing from the first query had no reading above zero, so all
						// three slots get -5.
						ArrayList poweredOnList = new ArrayList();
						poweredOnList.add(new Float(-5));
						poweredOnList.add(new Float(-5));
						poweredOnList.add(new Float(-5));
						allDataMap.put(infoVal, poweredOnList);
					}

				}
			}
		} catch (Exception ex) {
			System.out.println("Error Executing in [EsxVMDAO.getClusterVMPoweredon]");
			ex.printStackTrace();

		} finally{
			releaseConnection();
		}
		return allDataMap;
	}

	/**
	 * Returns the names of the components of the given type that report the
	 * given test for the given info, including unmanaged ones if configured.
	 */
	public ArrayList getEsxHostOfVirtualmachine(String info, String testName,
			String compType) {
		// The metatest lookup matches info containing the text. The unmanaged lookup needs info
		// equal to '+' followed by the text. Both run on one connection, and the second adds only
		// names not yet listed.
		String showUnmanagedComp = reportinfo.getValue("MISC",
				"showUnmanagedComp");

		ArrayList list = new ArrayList();

		// The doubled quotes carry into both the LIKE pattern and the '+info' comparison.
		info = escapeQuotes(info);
		String query = "select distinct(COMP_NAME) from metatest where COMP_TYPE ='"
				+ compType + "' AND SITE_NAME > ' ' AND TEST_NAME='" + testName
				+ "'" + " AND  info like '%" + info + "%'";

		if(log) {
			ErEsxVMutils.logToTempFile(new Date()
					+ " [EsxDAO.getEsxHostOfVirtualmachine] : " + query);
		}
		try {
			getConnection();
			ResultSet rs = this.executeQuery(query);

			if (rs != null) {
				rs.getMetaData().getColumnCount();
				while (rs.next()) {
					list.add(rs.getString("COMP_NAME"));
				}
			}

			// The unmanaged lookup runs only when the MISC showUnmanagedComp setting is Yes, in
			// any case.
			if (showUnmanagedComp != null
					&& showUnmanagedComp.equalsIgnoreCase("Yes")) {

				query = "select distinct(COMP_NAME) from unmanagedmetatest where COMP_TYPE ='"
						+ compType
						+ "' AND SITE_NAME > ' ' AND  info='+"
						+ info
						+ "' AND TEST_NAME='" + testName + "'";

				rs = this.executeQuery(query);

				if (rs != null) {
					rs.getMetaData().getColumnCount();
					while (rs.next()) {
						String unmanageEsxName = rs.getString("COMP_NAME");
						if (list != null
								&& unmanageEsxName != null
								&& !list.contains(unmanageEsxName))
							list.add(unmanageEsxName);
					}
				}
			}



		} catch (Exception ex) {
			System.out.println("Error in[Executing in MsSqlEsxVMDAO.getEsxHostOfVirtualmachine()]");
			ex.printStackTrace();

		} finally{
			releaseConnection();
		}
		return list;
	}


	/**
	 * Returns the measurements of the given range, grouped per info (or per
	 * host), together with all measured values sorted.
	 */
	public HashMap getVmVCGraphData(String hostList, String vmName,
			String memID, String devInfoTrend,
			String startTime, String endTime, String excWeek, String trend,
			String excludeHrsFrom, String excludeHrsTo, String apphostList,
			String timePeriodName, boolean isInverseList) {
		// The SQL shape depends on timePeriodName. Pool, cluster and datastore views key by info
		// for one host. Physical Servers keys by host. Any other value keys by info and, when
		// there are several hosts, filters hosts while reading.
		HashMap measureVCDataMap = new HashMap();

		String memIDTemp = memID;
		// memIDTemp keeps the test name, which is used as the table name, while memID becomes the
		// column.
		memID = dbInfo.getColumnForMeasure(memID, devInfoTrend);

		// Array to store the timestamp to be sorted at the end
		ArrayList allSortedlist = new ArrayList();

		String trendVal = "";

		if (trend != null && trend.equalsIgnoreCase("yes") && !disabledTrendTest.contains(memIDTemp)) {
			memIDTemp = memIDTemp + "_trend";

			trendVal = " AND (period ='HS') ";
			memID = memID + "_MIN";

		}

		String excludeHrs = getTimeFrame(excludeHrsFrom, excludeHrsTo);
		String excludeWeek = getExcudeWeekEnd(excWeek);


		// query first holds only the time window. It is then replaced by the full statement that
		// embeds it.
		String query = " MSMT_TIME > TO_DATE('" + startTime
				+ "','DD-MM-YYYY HH24:MI:SS') ";
		if (endTime != null && !endTime.equals("-1"))
			query += "  AND MSMT_TIME < TO_DATE('" + endTime
					+ "','DD-MM-YYYY HH24:MI:SS') ";

		String excludeResourcePools = reportinfo.getValue("VIRTUAL_CLUSTER",
				"ExcludeResourcePools");
		String filter = reportinfo.getValue("VIRTUAL_CLUSTER",
				"UseResourcePoolsFilter");
		boolean useFilter = false;
		String exculeResourePools = null;
		String includeResourcePools = null;
		if (filter != null
				&& (filter.equalsIgnoreCase("Yes") || filter
						.equalsIgnoreCase("True"))) {
			useFilter = true;
		}

		if (excludeResourcePools != null
				&& !excludeResourcePools.equalsIgnoreCase("NONE")) {
			// split the values and append it.
			StringTokenizer st1 = new StringTokenizer(excludeResourcePools, ",");
			while (st1.hasMoreTokens()) {
				if (exculeResourePools == null)
					exculeResourePools = "'+" + st1.nextToken() + "'";
				else
					exculeResourePools += ",'+" + st1.nextToken() + "'";
			}

		}

		String includeResourePools = reportinfo.getValue("VIRTUAL_CLUSTER",
				"IncludeResourcePools");
		if (includeResourePools != null
				&& !includeResourePools.equalsIgnoreCase("NONE")) {
			// split the values and append it.
			StringTokenizer st1 = new StringTokenizer(includeResourePools, ",");
			while (st1.hasMoreTokens()) {
				if (includeResourcePools == null)
					includeResourcePools = "'+" + st1.nextToken() + "'";
				else
					includeResourcePools += ",'+" + st1.nextToken() + "'";
			}
		}

		HashMap hostMembers = null;
		if (timePeriodName != null
				&& (timePeriodName.equals("Resources Pools")
						|| timePeriodName.equals("Virtual_Cluster") || timePeriodName
						.equals("Data_Store"))) {
			// Info is matched as containing the name followed by ':', except for
			// NutClusComputeTest, where the bare name is used.
			String tempVm = vmName + ":";
			if (memIDTemp != null && memIDTemp.equalsIgnoreCase("NutClusComputeTest"))
				tempVm = vmName;

			// With the filter on, the exclude list wins over the include list, as in
			// buildDataForVCResource. Pool names are wrapped as '+name'.
			if (useFilter) {
				if (exculeResourePools != null)
					query = "SELECT "
							+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
							+ memID
							+ ",info from "
							+ memIDTemp
							+ " where  "
							+ query
							+ excludeHrs
							+ excludeWeek
							+ trendVal
							+ " AND trgt_host = '"
							+ hostList
							+ "' AND "
							+ memID
							+ " >= 0"
							+ "   AND info like '%"
							+ tempVm
							+ "%' " + " AND INFO NOT IN ("
							+ exculeResourePools + ") order by info,MSMT_TIME";
				else if (includeResourcePools != null)
					query = "SELECT "
							+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
							+ memID
							+ ",info from "
							+ memIDTemp
							+ " where  "
							+ query
							+ excludeHrs
							+ excludeWeek
							+ trendVal
							+ " AND trgt_host = '"
							+ hostList
							+ "' AND "
							+ memID
							+ " >= 0"
							+ "   AND info like '%"
							+ tempVm
							+ "%'" + " AND INFO IN ("
							+ includeResourcePools + ") order by info,MSMT_TIME";
				else
					query = "SELECT "
							+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
							+ memID
							+ ",info from "
							+ memIDTemp
							+ " where  "
							+ query
							+ excludeHrs
							+ excludeWeek
							+ trendVal
							+ " AND trgt_host = '"
							+ hostList
							+ "' AND "
							+ memID
							+ " >= 0"
							+ "   AND info like '%"
							+ tempVm
							+ "%' order by info,MSMT_TIME";

			} else {
				query = "SELECT "
						+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
						+ memID
						+ ",info from "
						+ memIDTemp
						+ " where  "
						+ query
						+ excludeHrs
						+ excludeWeek
						+ trendVal
						+ " AND trgt_host = '"
						+ hostList
						+ "' AND "
						+ memID
						+ " >= 0"
						+ "   AND info like '%"
						+ tempVm
						+ "%' order by info,MSMT_TIME";
			}

		} else if (timePeriodName != null
				&& timePeriodName.equals("Physical Servers")) {
			query = "SELECT "
					+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
					+ memID + ",trgt_host from " + memIDTemp + " where  "
					+ query
					+ excludeHrs + excludeWeek + trendVal
					+ " AND trgt_host in(" + hostList + ") AND " + memID
					+ " >= 0 " + "  order by trgt_host,MSMT_TIME";

		} else {
			// Entries are expected to be quoted names. The first and last characters are cut, so
			// "'h1'" gives h1.
			String[] tempHostList = (hostList).split(",");
			String trgtHostClause = "";
			if(tempHostList.length >1) {
				// several hosts: rows are filtered by host while reading the result
				hostMembers = new HashMap();
				for(int ind=0;ind <tempHostList.length;ind++) {
					String entry = tempHostList[ind];
					hostMembers.put(entry.substring(1, entry.length()-1),"1");
				}
			} else {
				// A single host is compared in SQL, so hostList must already be quoted.
				trgtHostClause = " AND trgt_host=" + hostList;
			}


			query = "SELECT "
					+ " TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
					+ memID + ",info,trgt_host from " + memIDTemp + " where  "
					+ query
					+ excludeHrs + excludeWeek + trendVal +
					trgtHostClause + " AND " + memID
					+ " >= 0 " + "  order by info,MSMT_TIME";

		}

		if (log) {
			ErEsxVMutils.logToTempFile(new Date()
					+ " [EsxDAO.getVmVCGraphData] ForRange  : " + query);
		}


		try {
			getConnection();
			ResultSet rs = this.executeQuery(query);

			if (rs != null) {
					while (rs.next()) {

						String timeStampVal = rs.getString(1);
						String infoVal = rs.getString(2);
						// The host column is read and checked only when timePeriodName is null or
						// Virtual Machines. The Physical Servers shape returns two columns, so
						// there column 2 is the host.
						if (timePeriodName == null || timePeriodName.equals("Virtual Machines")) {
							String hostNameVal = rs.getString(3);
							if (hostMembers != null && hostMembers.get(hostNameVal) == null)
								continue;
						}

						allSortedlist.add(timeStampVal
								.substring(timeStampVal.indexOf("|") + 1));

						// Entries for one key are comma-joined in query order, which is info then
						// time (or host then time).
						if (!measureVCDataMap.containsKey(infoVal)) {
							measureVCDataMap.put(infoVal, timeStampVal);
						} else {
							String memListStr = (String) measureVCDataMap
							.get(infoVal);
							String newTimeStamp = timeStampVal;

							memListStr = memListStr + "," + newTimeStamp;
							measureVCDataMap.put(infoVal, memListStr);
						}

					}

			}

		} catch (Exception ex) {
			System.out.println("Error in[Executing in [EsxVMDAO.getVmGraphData] ");
			ex.printStackTrace();


		} finally {
			releaseConnection();
		}
		Collections.sort(allSortedlist);
		HashMap temp = new HashMap();
		temp.put("allSortedData", allSortedlist);
		temp.put("measureMap", measureVCDataMap);
		return temp;
	}

	/**
	 * Returns the names of the top (or bottom) members by their maximum
	 * measured value, at most topCount of them.
	 */
	public ArrayList getVmVCGraphData(String hostName, String hostList,
			String devParam, String devInfoTrend, String startTime,
			String endTime, String excWeek, String trend, String excludeHrsFrom,
			String excludeHrsTo, String noOfTopVC, String timePeriodName, boolean isAbove,
			int topCount, boolean taskUtil) {
		ArrayList topOrAboveList = new ArrayList();
		String query = "";
		String memInfoTrend = "";
		String memInfoTrendTemp = devParam;
		devParam = dbInfo.getColumnForMeasure(devParam, devInfoTrend);

		// Same trend switch as the other queries: the table name, the HS period and the _MIN
		// column change together.
		if (trend != null && trend.equalsIgnoreCase("yes") && !disabledTrendTest.contains(memInfoTrendTemp)) {
			memInfoTrendTemp = memInfoTrendTemp + "_trend";
			memInfoTrend = " AND (period ='HS') ";
			devParam = devParam + "_MIN";

		}

		String excludeHrs = getTimeFrame(excludeHrsFrom, excludeHrsTo);
		String excludeWeek = getExcudeWeekEnd(excWeek);

		String sql = "  MSMT_TIME >= TO_DATE('" + startTime
				+ "','DD-MM-YYYY HH24:MI:SS') ";
		if (endTime != null && !endTime.equals("-1"))
			sql += "  AND MSMT_TIME < TO_DATE('" + endTime
					+ "','DD-MM-YYYY HH24:MI:SS') ";

		if (timePeriodName != null
				&& (timePeriodName.equals("Resources Pools")
						|| timePeriodName.equals("Virtual_Cluster") || timePeriodName
						.equals("Data_Store"))) {
			// Pool, cluster and datastore views rank infos starting with hostName and ':' on one
			// host. Physical Servers ranks hosts. Other views rank infos over the host list.
			// ROWNUM is applied outside the ordered subquery, so the cut follows the sort.
			query = "SELECT  info from (SELECT info,max("
					+ devParam
					+ ") from "
					+ memInfoTrendTemp
					+ " where  INFO like '" + hostName + ":%'" + " AND "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ " AND trgt_host ='"
					+ hostList
					+ "' AND "
					+ devParam
					+ " >= 0 group by info "
					+ " order by 2 "
					+ (isAbove ? " DESC " : " ASC ")
					+ " ) where rownum <="
					+ topCount;

		} else if (timePeriodName != null
				&& timePeriodName.equals("Physical Servers")) {
			query = "SELECT  trgt_host from (SELECT trgt_host,max("
					+ devParam
					+ ") from "
					+ memInfoTrendTemp
					+ " where   "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ " AND trgt_host in("
					+ hostList
					+ ") AND "
					+ devParam
					+ " >= 0 group by trgt_host "
					+ " order by 2 "
					+ (isAbove ? " DESC  " : " ASC")
					+ " ) where rownum <="
					+ topCount;

		} else {
			query = "SELECT  info from (SELECT info,max("
					+ devParam
					+ ") from "
					+ memInfoTrendTemp
					+ " where  "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ " AND trgt_host in("
					+ hostList
					+ ") AND "
					+ devParam
					+ " >= 0 group by info "
					+ " order by 2 "
					+ (isAbove ? " DESC " : " ASC")
					+ " ) where rownum <="
					+ topCount;
		}
		if(log){
			ErEsxVMutils.logToTempFile(new Date()
					+ " [EsxDAO.getVmVCGraphData] TopN Esx  : " + query);
		}
		try {
			getConnection();
			ResultSet rs = this.executeQuery(query);
			if (rs != null) {
				while (rs.next()) {
					// Physical Servers returns host names. The other views return info values as
					// stored, including any '+' prefix.
					if (timePeriodName != null
							&& timePeriodName.equals("Physical Servers"))
						topOrAboveList.add(rs.getString("trgt_host"));
					else
						topOrAboveList.add(rs.getString("INFO"));
				}
			}

		} catch (Exception ex) {
			System.out.println("Error in Executing EgEsxVMDAO.getVmGraphData( Top Virtual Machine) ");
			ex.printStackTrace();


		} finally {
			releaseConnection();
		}

		return topOrAboveList;
	}


	/**
	 * Returns the measurements lying between minValue and maxValue, grouped
	 * per info (or per host), together with all measured values sorted.
	 */
	public HashMap getVmVCGraphData(String vmName,
			String hostList, String devParam, String devInfoTrend,
			String startTime, String endTime, String excWeek, String trend,
			String excludeHrsFrom, String excludeHrsTo, String noOfTopVC,
			String timePeriodName, double minValue, double maxValue, boolean devExists) {

		HashMap measureVCDataMap = new HashMap();
		String query = "";
		String memInfoTrendTemp = devParam;
		devParam = dbInfo.getColumnForMeasure(devParam, devInfoTrend);

		// Array to store the timestamp to be sorted at the end
		ArrayList allSortedlist = new ArrayList();
		String memInfoTrend = "";

		if (trend != null && trend.equalsIgnoreCase("yes") && !disabledTrendTest.contains(memInfoTrendTemp)) {
			memInfoTrendTemp = memInfoTrendTemp + "_trend";
			memInfoTrend = " AND (period ='HS') ";
			devParam = devParam + "_MIN";

		}

		String excludeHrs = getTimeFrame(excludeHrsFrom, excludeHrsTo);
		String excludeWeek = getExcudeWeekEnd(excWeek);

		String sql = "  MSMT_TIME >= TO_DATE('" + startTime
				+ "','DD-MM-YYYY HH24:MI:SS') ";
		if (endTime != null && !endTime.equals("-1"))
			sql += "  AND MSMT_TIME < TO_DATE('" + endTime
					+ "','DD-MM-YYYY HH24:MI:SS') ";



		// Pool, cluster and datastore views match info containing vmName and ':' on one host. Both
		// value limits are inclusive.
		if (timePeriodName != null
				&& (timePeriodName.equals("Resources Pools")
						|| timePeriodName.equals("Virtual_Cluster") || timePeriodName
						.equals("Data_Store"))) {
			query = "SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
					+ devParam
					+ ",info from  "
					+ memInfoTrendTemp
					+ " where  info like '%"
					+ vmName
					+ ":%' "
					+ " AND "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ "  AND "
					+ devParam
					+ " >= "
					+ minValue
					+ " and "
					+ devParam
					+ " <="
					+ maxValue
					+ "  AND trgt_host ='"
					+ hostList
					+ "' order by info";

		}

		else if (timePeriodName != null
				&& timePeriodName.equals("Physical Servers")) {
			query = "SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
					+ devParam
					+ ",trgt_host from  "
					+ memInfoTrendTemp
					+ " where   "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ "  AND "
					+ devParam
					+ " >= "
					+ minValue
					+ " and "
					+ devParam
					+ " <="
					+ maxValue
					+ "  AND trgt_host in("
					+ hostList
					+ ") order by trgt_host";

		} else {
			query = "SELECT  TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| "
					+ devParam
					+ ",info from  "
					+ memInfoTrendTemp
					+ " where   "
					+ sql
					+ excludeHrs
					+ excludeWeek
					+ memInfoTrend
					+ "  AND "
					+ devParam
					+ " >= "
					+ minValue
					+ " and "
					+ devParam
					+ " <="
					+ maxValue
					+ "  AND trgt_host in("
					+ hostList
					+ ") order by info";
		}

		if(log){
			ErEsxVMutils.logToTempFile(new Date()
					+ " [EsxDAO.getVmVCGraphData]GivenRange :" + query);
		}

		try {
			getConnection();
			ResultSet rs = this.executeQuery(query);

			if (rs != null) {

				while (rs.next()) {
					String timeStampVal = rs.getString(1);
					String infoVal = rs.getString(2);
					// Values are split off after '|' for the sorted list, while measureMap keeps
					// the full "time|value" entries.
					allSortedlist.add(timeStampVal.substring(timeStampVal.indexOf("|") + 1));
					if (!measureVCDataMap.containsKey(infoVal)) {
						measureVCDataMap.put(infoVal, timeStampVal);
					} else {
						String memListStr = (String) measureVCDataMap
								.get(infoVal);
						String newTimeStamp = timeStampVal;

						memListStr = memListStr + "," + newTimeStamp;
						measureVCDataMap.put(infoVal, memListStr);
					}

				}
			}

		} catch (Exception ex) {
			System.out.println("Error in [Executing EsxVMDAO.getVmVCGraphData] ");
			ex.printStackTrace();


		} finally {

			releaseConnection();
		}
		Collections.sort(allSortedlist);
		HashMap temp = new HashMap();
		temp.put("allSortedData", allSortedlist);
		temp.put("measureMap", measureVCDataMap);
		return temp;
	}


	
	/**
	 * Returns the count, min and max value of the given measure.
	 */
	public String [] getClusterCountMinMax(String hosts,String info, String type,String tableName,String measure,String startTime,String endTime,String exculdeWeekEnd,String trend, String timeFrame, String days){
	String[] minMaxValue=null;
	String query = "";
	ArrayList dataList = new ArrayList();
	String columnName="";
	String conditions ="";
	columnName = dbInfo.getColumnForMeasure(tableName, measure);
	String averageTable = tableName;
	if(trend != null && trend.equalsIgnoreCase("yes") && !disabledTrendTest.contains(averageTable)){
		tableName = tableName + "_trend";
		conditions =" AND (period ='HS') ";
		columnName = columnName+"_MIN";
		}
	// Time frame and weekend filters
	String frameCondition= getTimeFrame(timeFrame,days);
	String condition = getExcudeWeekEnd(exculdeWeekEnd);
	// The time-of-day clause, the weekday clause and the trend period are joined once and appended
	// after the window.
	conditions=frameCondition+condition+conditions;
	String   timeCondition = "  MSMT_TIME >= TO_DATE('"+ startTime+"','DD-MM-YYYY HH24:MI:SS') ";
    
    if (endTime != null && !endTime.equals("-1")) {
		timeCondition += "  AND MSMT_TIME < TO_DATE('" + endTime + "','DD-MM-YYYY HH24:MI:SS') ";
	}
	// Pool, cluster and datastore views count distinct info containing the given info and ':' on
	// one host. Physical Servers counts distinct hosts. Other views count distinct info over the
	// host list. Negative values are ignored in all of them.
	if(type !=null && (type.equals("Resources Pools") || type.equals("Virtual_Cluster")||type.equals("Data_Store"))){
		query="select count(distinct(info)),MIN("+columnName+"),MAX("+columnName+") FROM "+tableName +" where  info like '%"+ info+":%' AND "+timeCondition+""+conditions+" AND "+columnName+" >=0 "+ " AND trgt_host ='"+hosts+"'";
	}else if(type !=null && type.equals("Physical Servers")){
		query="select count(distinct(trgt_host)),MIN("+columnName+"),MAX("+columnName+") FROM "+tableName +" where  "+timeCondition+""+conditions+" AND "+columnName+" >=0 "+ " AND trgt_host in("+hosts+")";
	}
	else{
		query="select count(distinct(info)),MIN("+columnName+"),MAX("+columnName+") FROM "+tableName +" where  "+timeCondition+""+conditions+" AND "+columnName+" >=0 "+ " AND trgt_host in("+hosts+")";
	}
	if (log) ErEsxVMutils.logToTempFile(new Date()+ " [ExDAO.getClusterCountMinMax]      : "+query);
	try{
		this.getConnection();
		ResultSet rs=null;
		rs=executeQuery(query);
		if (rs != null) {
		while (rs.next()) {
			// The aggregate query returns one row, so the array holds its count, min and max.
			String count=rs.getString(1);
			String min=rs.getString(2);
			String max=rs.getString(3);
			minMaxValue=new String[] { count,min, max };
		}
		}
	}catch(Exception e){
		System.out.println("Error in Executing EgEsxVMDAO.getVirtualCountMinMax() : ");
	    e.printStackTrace();
	}finally{
		this.releaseConnection();
	}
	return minMaxValue;
	}
	
	/**
	 * Returns aggregates per "host:port|info" for data center, cluster and datastore views.
	 * Data_Center selects info exactly. The other views select every info when info is --All--, or
	 * info starting with info and ':' otherwise. trgtHost is quoted by the caller; a comma
	 * switches the comparison to IN.
	 */
	public HashMap buildVirtualDataCenter(String testName, String measure, String startTime, String endTime, String trgtHost, String portNo, String info,String aggregate,String exculdeWeekEnd,String trend, String timeFrame, String days,String type) {
		ArrayList gbconvertmeasure = esxutils.getGBconvertmeasure();
		String columnName="";
		String query="";
		String averageTable = testName;
		columnName = dbInfo.getColumnForMeasure(testName, measure);
		HashMap serviceData = new HashMap();
		boolean convertMeasure = false;
		int convert=1;
		String aggregateFunction="";
		ResultSet resultSet = null;
        String trendCondition="";
        String trgtHostCondition="";
        EgTablesInfo egTablesInfo = new EgTablesInfo("manager");
        
		if(trend != null && trend.equalsIgnoreCase("yes") && !disabledTrendTest.contains(averageTable)){
			testName = testName + "_trend";
			trendCondition =" AND (period ='HS') ";
			columnName = columnName+"_MIN";
			}
		
		// Aggregates are added in the fixed order min, Avg, max, and the trailing comma is cut
		// afterwards.
		if (aggregate.indexOf("Min") > -1) {
			aggregateFunction=aggregateFunction+"min("+columnName+"),";
		}

		if (aggregate.indexOf("Avg") > -1) {
			aggregateFunction=aggregateFunction+"Avg("+columnName+"),";
		}

		if (aggregate.indexOf("Max") > -1) {
			aggregateFunction=aggregateFunction+"max("+columnName+"),";
		}
		if(aggregateFunction.length()>1)
		aggregateFunction=aggregateFunction.substring(0, aggregateFunction.length() - 1);
		
		// Time frame and weekend filters
		String timeFrames= getTimeFrame(timeFrame,days);
		String condition = getExcudeWeekEnd(exculdeWeekEnd);
		String   timeCondition = "  MSMT_TIME >= TO_DATE('"+ startTime+"','DD-MM-YYYY HH24:MI:SS') ";
	    
	    if (endTime != null && !endTime.equals("-1")) {
			timeCondition += "  AND MSMT_TIME < TO_DATE('" + endTime + "','DD-MM-YYYY HH24:MI:SS') ";
		}
		// The conversion flag comes from the VIRTUAL_CLUSTER section for Virtual_Cluster, and from
		// VIRTUAL_CENTER for any other type.
		if (type != null && type.equals("Virtual_Cluster")) {
			convertMeasure = esxutils.isConvertMeasure("VIRTUAL_CLUSTER", "convertMeasures", measure);
		} else{
			convertMeasure = esxutils.isConvertMeasure("VIRTUAL_CENTER", "convertMeasures", measure);
		}
		
		// A comma means several quoted hosts, so IN is used. Otherwise the single quoted host is
		// compared with =.
		if(trgtHost.indexOf(",") > -1){
			trgtHostCondition=" AND trgt_host in("+trgtHost+")";
		}else{
			trgtHostCondition=" AND trgt_host ="+trgtHost;
		}
		
		if (type != null && type.indexOf("--All--")>-1) {
			if (type != null && type.equals("Data_Center") ) {
				query="select /*+ INDEX("+testName+" IDX_"+testName +")*/ trgt_host,port_no,info,"+aggregateFunction+" from "+testName +" where " +                              
		      	 	  timeCondition +timeFrames +condition +trendCondition+" AND "+columnName+" >=0"+trgtHostCondition+" AND port_no='"+portNo+"' group by trgt_host,port_no,info" ;	
			}else if(type !=null && (type.equals("Virtual_Cluster")||type.equals("Data_Store"))) {
				query="select /*+ INDEX("+testName+" IDX_"+testName +")*/ trgt_host,port_no,info,"+aggregateFunction+" from "+testName +" where " +                              
			      	  timeCondition +timeFrames +condition +trendCondition+" AND "+columnName+" >=0"+ trgtHostCondition+" AND port_no='"+portNo+"' group by trgt_host,port_no,info" ;
			}
			
		} else {
			if (type != null && type.equals("Data_Center")) {
				query="select /*+ INDEX("+testName+" IDX_"+testName +")*/ trgt_host,port_no,info,"+aggregateFunction+" from "+testName +" where "+                             
		  	 	  timeCondition +timeFrames +condition +trendCondition+" AND "+columnName+" >=0"+trgtHostCondition +" AND port_no='"+portNo+"' AND info = '"+info+"' group by trgt_host,port_no,info" ;	
			}else if(type !=null && (type.equals("Virtual_Cluster")||type.equals("Data_Store"))) {
				if (info.equals("--All--")) {
					query="select /*+ INDEX("+testName+" IDX_"+testName +")*/ trgt_host,port_no,info,"+aggregateFunction+" from "+testName +" where "+                              
				  	 	  timeCondition +timeFrames +condition +trendCondition+" AND "+columnName+" >=0"+trgtHostCondition +" AND port_no='"+portNo+"' group by trgt_host,port_no,info" ;	
				} else {
					query="select /*+ INDEX("+testName+" IDX_"+testName +")*/ trgt_host,port_no,info,"+aggregateFunction+" from "+testName +" where "+                              
							timeCondition +timeFrames +condition +trendCondition+" AND "+columnName+" >=0"+trgtHostCondition +" AND port_no='"+portNo+"' AND info like '"+info+":%' group by trgt_host,port_no,info" ;
				}
			}
		}

		if(log) ErEsxVMutils.logToTempFile(new Date()+ " [EsxDAO.buildVirtualDataCenter]     : ["+type+"]___"+query);
		
		try {
			this.getConnection();
			resultSet = this.executeQuery(query);
			if (log) ErEsxVMutils.logToTempFile(new Date()+ " [buildVirtualDataCenter]     : Execution Done For "+query);
			if (resultSet != null) {
				int columnCount = resultSet.getMetaData().getColumnCount();
				while (resultSet.next()) {
					if(columnCount > 1){
					ArrayList data = new ArrayList();
					String minValue="";
					String maxValue="";
					String avgValue="";
					 if(type != null && type.equals("Default") ||  type != null &&  type.equals("System") ){
					    	 String trgtHostValue =resultSet.getString("TRGT_HOST"); 	
							 String port_no=resultSet.getString("PORT_NO"); 
							 for(int i=2;i<columnCount;i++){
								data.add(new Float(erutil.round(resultSet.getDouble(i+1),2))); 
							}
							 serviceData.put(trgtHostValue+":"+port_no,data); 	
					     }
					     else if(type.equals("Data_Store") && gbconvertmeasure.contains(measure)){
					    	String unit =  egTablesInfo.getUnitForMeasure(averageTable, measure);
					    	String trgtHostValue =resultSet.getString("TRGT_HOST");
							String port_no=resultSet.getString("PORT_NO");
							String info1=resultSet.getString("INFO");
							for(int i=3;i<columnCount;i++){
								double usedvalue = resultSet.getDouble(i+1);
								if(usedvalue > 0){
									if(unit!=null && unit.equalsIgnoreCase("MB")){
										usedvalue= usedvalue/1024;
										}
									data.add(new Float(erutil.round(usedvalue,2))); 
								}else{
									data.add(new Float(erutil.round(usedvalue,2))); 
								}
						    }
							 serviceData.put(trgtHostValue+":"+port_no+"|"+info1,data); 
					   }else if(type !=null && (type.equals("Virtual_Cluster")||type.equals("Data_Store"))){
					    	 String trgtHostValue =resultSet.getString("TRGT_HOST"); 	
							 String port_no=resultSet.getString("PORT_NO"); 
							 String info1=resultSet.getString("INFO"); 
							 for(int i=3;i<columnCount;i++){
							 // With convertMeasure set, the value is rounded up to a whole number,
							 // so 3.1 becomes 4.0. Otherwise it is rounded to two places.
							 if(convertMeasure == true)
								 	data.add(new Float(Math.ceil(resultSet.getDouble(i+1)))); 
					    	 else
					    		data.add(new Float(erutil.round(resultSet.getDouble(i+1),2))); 
							}
					    	 serviceData.put(trgtHostValue+":"+port_no+"|"+info1,data); 
					   }
					}
				}
			}
			
			if(log) ErEsxVMutils.logToTempFile(new Date()+ " [EgEsxDAO.buildVirtualDataCenter] Data : "+serviceData);
			
		} catch (Exception e) {
			System.out.println("Exception in executing [buildVirtualDataCenter in MsSqlEsxVMDAO.java]");
			e.printStackTrace();
		}finally{
			this.releaseConnection();
		}

		return serviceData;
	}

	/**
	 * Returns the used value (divided by 1024) at the latest measurement time of each store.
	 */
	public HashMap buildMaxEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime){
		// Delegates with no omitted stores.
		return buildMaxEsxsubStore(hosts, testName, measureName, startTime, endTime, null);
	}
	
	/**
	 * Returns the used value (divided by 1024) at the latest measurement time of each store.
	 */
	public HashMap buildMaxEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime,String omittedStoreInfo) {
		// Only EsxDiskUsageTest, VCDataStoreTest and RHEVMStorageTest get a query. Subquery b
		// finds the latest time with a positive value per info, within the window and hosts. It is
		// joined back to the full table on time and info to fetch the value. hosts is quoted; a
		// comma switches to IN.
		if(omittedStoreInfo!=null)
		 omittedStoreInfo=setOmittedValues(omittedStoreInfo);
		HashMap result =new HashMap();
		ArrayList data = new ArrayList();
		String query="";
		String allValue = "";
		String trgtHost="";
		double Avg=0.0;
		
		 
		String   timeCondition = "  MSMT_TIME >= TO_DATE('"+ startTime+"','DD-MM-YYYY HH24:MI:SS') ";
	    
	    if (endTime != null && !endTime.equals("-1")) {
			timeCondition += "  AND MSMT_TIME < TO_DATE('" + endTime + "','DD-MM-YYYY HH24:MI:SS') ";
		}
		
		
		if(hosts.indexOf(",") > -1){
			allValue=" AND trgt_host in("+hosts+")";
		}else{
			allValue=" AND trgt_host ="+hosts;
		}
		
		if (testName != null
				&& (testName.equalsIgnoreCase("EsxDiskUsageTest") || testName.equalsIgnoreCase("VCDataStoreTest")||testName.equalsIgnoreCase("RHEVMStorageTest"))) {
		
				if (omittedStoreInfo != null) {
					query = "select a.trgt_host,a.port_no,a.info,a."
							+ measureName
							+ " from ( select max(msmt_time) as msmt_time,info from "
							+ testName
							+ " where "+ timeCondition +""
							+ allValue
							+ omittedStoreInfo
							+ " and "
							+ measureName
							+ " > 0 group by info) b, ( select trgt_host, port_no, info,msmt_time, "
							+ measureName + " from " + testName
							+ ") a where a.msmt_time = b.msmt_time and a.info=b.info";
				} else {
					query = "select a.trgt_host,a.port_no,a.info,a."
							+ measureName
							+ " from ( select max(msmt_time) as msmt_time,info from "
							+ testName
							+ " where "+ timeCondition +""
							+ allValue
							+ " and "
							+ measureName
							+ " > 0 group by info) b, ( select trgt_host, port_no, info,msmt_time, "
							+ measureName + " from " + testName
							+ ") a where a.msmt_time = b.msmt_time and a.info=b.info";
				}
		
		}
		
		if(log) ErEsxVMutils.logToTempFile(new Date()+ " [EsxDAO.buildMaxEsxsubStore.MaxUse] : "+query);
		
		try {
			this.getConnection();
			ResultSet rs = this.executeQuery(query);
			
			if (log) ErEsxVMutils.logToTempFile(new Date()+ " [EsxDAO.buildMaxEsxsubStore.MaxUse] : Execution Done For "+query);
			
			if (rs != null) {
				int columnCount = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					if (columnCount >= 1) {
						ArrayList data1 = new ArrayList();
						String value = "";
						String key = "";
						String trgtHostValue = rs.getString("TRGT_HOST");
						String port_no = rs.getString("PORT_NO");
						String hostName=rs.getString("INFO");
						key = trgtHostValue + ":" + port_no + "|" + hostName;
						// Four columns come back, so only column 4 is read. For example, 5120 is
						// stored as 5.0.
						for (int i = 3; i < columnCount; i++) {
							double Used = rs.getDouble(i + 1);
							double v1 = ((double) Used) / 1024;
							result.put(key,new Double(erutil.round(v1, 2)));
							data.add(new Double(erutil.round(v1, 2)));
						}
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}finally{
			this.releaseConnection();
		}
		return result;
	}
	
	/**
	 * Returns the used value (divided by 1024) at the earliest measurement time of each store.
	 */
	
	public HashMap buildMinEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime){
		// Delegates with no omitted stores.
		return buildMinEsxsubStore(hosts, testName, measureName, startTime, endTime, null);
	}
	
	/**
	 * Returns the used value (divided by 1024) at the earliest measurement time of each store.
	 */
	
	public HashMap buildMinEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime,String omittedStoreInfo) {
		// Same as buildMaxEsxsubStore, except that subquery b takes the earliest time with a
		// positive value per info, giving the value at the start of the window.
		if(omittedStoreInfo!=null)
		 omittedStoreInfo=setOmittedValues(omittedStoreInfo);
		HashMap result =new HashMap();
		ArrayList data = new ArrayList();
		String query="";
		String allValue = "";
		String trgtHost="";
		double Min=0.0;
		
		String   timeCondition = " MSMT_TIME >= TO_DATE('"+ startTime+"','DD-MM-YYYY HH24:MI:SS') ";
	    
	    if (endTime != null && !endTime.equals("-1")) {
			timeCondition += "  AND MSMT_TIME < TO_DATE('" + endTime + "','DD-MM-YYYY HH24:MI:SS') ";
		}
		
		if(hosts.indexOf(",") > -1){
			allValue=" AND trgt_host in("+hosts+")";
		}else{
			allValue=" AND trgt_host ="+hosts;
		}
		
		
		if (testName != null && (testName.equalsIgnoreCase("EsxDiskUsageTest") || testName.equalsIgnoreCase("VCDataStoreTest")
				|| testName.equalsIgnoreCase("RHEVMStorageTest"))) {
			
			if (omittedStoreInfo != null) {
				query = "select a.trgt_host,a.port_no,a.info,a."
						+ measureName
						+ " from ( select min(msmt_time) as msmt_time,info from "
						+ testName
						+ " where "+ timeCondition +""
						+ allValue
						+ omittedStoreInfo
						+ " and "
						+ measureName
						+ " > 0 group by info) b, ( select trgt_host, port_no, info,msmt_time, "
						+ measureName + " from " + testName
						+ " ) a  where a.msmt_time = b.msmt_time and a.info=b.info";
			} else {
				query = "select a.trgt_host,a.port_no,a.info,a."
						+ measureName
						+ " from ( select min(msmt_time) as msmt_time,info from "
						+ testName
						+ " where "+ timeCondition +""
						+ allValue
						+ " and "
						+ measureName
						+ " > 0 group by info) b, ( select trgt_host, port_no, info,msmt_time, "
						+ measureName + " from " + testName
						+ " ) a  where a.msmt_time = b.msmt_time and a.info=b.info";
			}
		
		}
		if(log) ErEsxVMutils.logToTempFile(new Date()+ " [EsxDAO.buildMinEsxsubStore.MinUse] : "+query);
		try {
			this.getConnection();
			ResultSet rs = this.executeQuery(query);
			if (log) ErEsxVMutils.logToTempFile(new Date()+ " [EsxDAO.buildMinEsxsubStore.MinUse] : "+query);
			if (rs != null) {

				int columnCount = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					if (columnCount >= 1) {
						ArrayList data1 = new ArrayList();
						String value = "";
						String key = "";
						String trgtHostValue = rs.getString("TRGT_HOST");
						String port_no = rs.getString("PORT_NO");
						String hostName=rs.getString("INFO");
						key = trgtHostValue + ":" + port_no + "|" + hostName;
						// Only column 4 is read, so each key gets its value divided by 1024 and
						// rounded. For example, 1536 becomes 1.5.
						for (int i = 3; i < columnCount; i++) {
							double Used = rs.getDouble(i + 1);
							double v2 = ((double) Used) / 1024;
							data.add(new Double(erutil.round(v2, 2)));
							result.put(key,new Double(erutil.round(v2, 2)));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			this.releaseConnection();
		}
		
		return result;
		
	}
			
	/**
	 * Builds the host clause. ("h1,h2", "h2:pool") gives " AND trgt_host = 'h2'". ("h1,h2", "") or
	 * ("h1,h2", "--All--") gives " AND trgt_host IN ('h1','h2')". ("h1", anything) gives " AND
	 * trgt_host = 'h1'". With a list and a hostInfo that has no ':', the clause is empty. Tokens
	 * are not trimmed.
	 */
	public String getTrgtHostCondition(String trgtHost,String hostInfo){
		String trgtHostCondition = "";
				
		if(trgtHost != null && trgtHost.indexOf(",")>-1){
			if(hostInfo != null && !hostInfo.equals("") && !hostInfo.equals("--All--")){
				if(hostInfo.indexOf(":")>-1){
					String temp = hostInfo.substring(0,hostInfo.indexOf(":"));
					trgtHostCondition = " AND trgt_host = '"+temp+"'";
				}

			}else {
				StringTokenizer tokenTrgtHost = new StringTokenizer(trgtHost,",");
				while(tokenTrgtHost.hasMoreTokens()){
					trgtHostCondition += "'" + tokenTrgtHost.nextToken()+ "',";
				}
				trgtHostCondition = trgtHostCondition.substring(0,trgtHostCondition.length()-1);
				trgtHostCondition = " AND trgt_host IN ("+trgtHostCondition+")";
			}
		}else{
			trgtHostCondition = " AND trgt_host = '" + trgtHost + "'";	
		}
		return trgtHostCondition;
	}
	
	

// Builds and runs the Oracle ESX/VM queries for time line charts, top lists, min/max counts,
// grouped info data and VM movement.

    /**
     *  Runs the time line chart query and returns the data per info together with
     *  the record count, the total of the values and the value range.
     */
    public HashMap getClusterEsxTimeLineChartQuery (String host, String tableName, String columnName, String fromDate, String toDate, String trendReq, String weekEnd, String minutesList, String hoursList , String chartType, boolean topBottom, String infoList, boolean omitNegative, double[] omitBO) {

        // Info loses a leading '+', and an empty or one-character info is filed under DATA.
        // HostTestData maps each info to its comma-joined "time|value" entries. TotalRecords and
        // TotalValues count and add every value. MaxRange and MinRange give the requested bounds
        // for Range, or the observed extremes otherwise.
        HashMap timeLineData = new HashMap();
        HashMap mainTimeLineTestData = new HashMap();
        StringBuffer query = new StringBuffer();
        String tb_name = tableName;
        String period = "";
        String trgt_host = "";

        // The looked-up column replaces columnName only when it is non-empty. Otherwise the given
        // name is used as the column.
        String mthd_columnName = dbInfo.getColumnForMeasure(tableName,columnName);
        if(mthd_columnName != null && !mthd_columnName.equals("")){
            columnName = mthd_columnName ;
        }

        if(trendReq != null && trendReq.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)){
            tb_name = tableName + "_trend";
            period = " AND (period ='HS') ";
            columnName = columnName + "_MIN";
        }
        String timeQuery  = getTimeFrame(minutesList,hoursList);
        String excudeWeekEnd = getExcudeWeekEnd(weekEnd);

        String msmtTimeQuery = " MSMT_TIME >= TO_DATE('"+fromDate+"','DD-MM-YYYY HH24:MI:SS') ";

        if(toDate != null && !toDate.equals("-1"))
            msmtTimeQuery  += "  AND MSMT_TIME < TO_DATE('"+toDate+"','DD-MM-YYYY HH24:MI:SS') ";

        String negativeValues = "";
        // When omitNegative is false, values of -5 and below are left out. When it is true, no
        // such filter is added.
        if(!omitNegative)
            negativeValues =  " AND "+columnName+" > -5";

        if ( chartType!= null && (chartType.equals("Graph"))){

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss') || '|' || ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE ");
            query.append(msmtTimeQuery + timeQuery + excudeWeekEnd + period );
            // port_no is compared with the text 'NULL', so only rows that store that text match.
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'"+negativeValues);
            query.append(" ORDER BY info");
            query.append(",msmt_time");

        } else if ( chartType.equals("Top") ) {

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss') || '|' || ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE "+msmtTimeQuery);
            query.append(timeQuery + excudeWeekEnd + period );
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'");

            if(infoList!=null && !infoList.equals(""))
                query.append(" AND info in ("+infoList+") ");

            query.append(negativeValues);
            query.append(" ORDER BY info ");
            // Top orders by info, descending when topBottom is true. Range keeps values from
            // omitBO[0] to omitBO[1], inclusive at both ends.
            query.append(topBottom ? " DESC" : " ASC ");

        } else if ( chartType.equals("Range") ){

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss')||'|'|| ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE "+msmtTimeQuery);
            query.append(timeQuery + excudeWeekEnd + period );
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'");
            query.append(" AND "+columnName+" >= "+omitBO[0]);
            query.append(" AND "+columnName+" <= "+omitBO[1]);
            query.append(" ORDER BY info,msmt_time");

        }
        if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getEsxHostTimeLineChartQry] : " + query.toString());

        ResultSet queryResult = null ;
        int totalRecordsFetched = 0, colCnt = 0;
        String prevInfo ="", prevValue ="", prevTime="";
        double highBO =0, lowBO = 0, totalValues =0 ;


        try{

            getConnection();
            queryResult = executeQuery(query.toString());

            if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getEsxHostTimeLineChartQry] : Query Execution Done");

            if (queryResult != null) {

                ResultSetMetaData meta = queryResult.getMetaData();
                colCnt = meta.getColumnCount();

                while (queryResult.next()){

                    String info = queryResult.getString(1);
                    String value = queryResult.getString(2);
                    


                    // A leading '+' is removed, so '+vm1' and 'vm1' share one key.
                    if( info!= null && info.startsWith("+")) {
                        info = info.substring(1,info.length());
                    }
                    if( info == null || info.equals("") || info.length() <= 1){
                        info = "DATA";
                    }

                   // The value is the text after '|'. For example, "mm/dd/yyyy hh24:mi:ss|12.5"
                   // gives 12.5.
                   double doubleValue = new Double(value.substring(value.indexOf("|")+1,value.length()).trim()).doubleValue();

                    // highBO and lowBO start at 0, so the reported maximum is never below 0 and
                    // the minimum never above 0. Values 5, -2 and 3 give 5 and -2, while 4 and 7
                    // give 7 and 0.
                    if(doubleValue > highBO )
                        highBO = doubleValue;
                    else if(doubleValue < lowBO )
                        lowBO = doubleValue;

                    totalValues += doubleValue;
                    totalRecordsFetched++;

                    // Entries for one info are comma-joined in query order.
                    if(mainTimeLineTestData.isEmpty()){
                        mainTimeLineTestData.put(info,value);
                    }else{
                        if(mainTimeLineTestData.containsKey(info)){
                            String infoValues = (String)mainTimeLineTestData.get(info);
                            infoValues += "," + value;
                            mainTimeLineTestData.put(info,infoValues);
                        }else{
                            mainTimeLineTestData.put(info,value);
                        }
                    }
                }
                
                timeLineData.put("TotalRecords",new Integer(totalRecordsFetched));
                timeLineData.put("HostTestData",mainTimeLineTestData);
                timeLineData.put("TotalValues",new Double(totalValues));

                // Range reports the requested bounds rather than the observed extremes.
                if(chartType != null && chartType.equals("Range"))
                {
                    timeLineData.put("MaxRange",new Double(omitBO[1]));
                    timeLineData.put("MinRange",new Double(omitBO[0]));
                }
                else
                {
                    timeLineData.put("MaxRange",new Double(highBO));
                    timeLineData.put("MinRange",new Double(lowBO));
                }

            }

        }catch(Exception exc){
            exc.printStackTrace();
            return timeLineData;
        }finally{
            releaseConnection();
        }

        return timeLineData;
    }

    /**
     *  Returns the infos ranked by the maximum value of the measure
     */
    public ArrayList getClusterEsxTopInfosQuery(String host ,String tableName, String columnName, String fromDate, String toDate,String trendRequired, String weekEnd, String minutesList, String hoursList,boolean order, int totalRecords){

        // Returns the infos of one host with the largest maxima above -5 when order is true, or
        // the smallest otherwise, at most totalRecords of them. When the looked-up column is
        // empty, the given name is used as the column.
        ArrayList result = new ArrayList();
        StringBuffer query = new StringBuffer();
        String period = "";
        String mthd_columnName = dbInfo.getColumnForMeasure(tableName,columnName);
        if(mthd_columnName == null || mthd_columnName.equals("")){
            mthd_columnName = columnName ;
        }

        if(trendRequired != null && trendRequired.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)){

            tableName = tableName+"_trend";
            period = " AND (period ='HS') ";
            mthd_columnName = mthd_columnName+"_MIN";

        }
        String timeQuery  = getTimeFrame(minutesList,hoursList);
        String excudeWeekEnd = getExcudeWeekEnd(weekEnd);

        String msmtTimeQuery  = " MSMT_TIME >= TO_DATE('"+fromDate+"','DD-MM-YYYY HH24:MI:SS') ";
        if(toDate != null && !toDate.equals("-1"))
            msmtTimeQuery  += " AND MSMT_TIME < TO_DATE('"+toDate+"','DD-MM-YYYY HH24:MI:SS') ";

        // ROWNUM is applied outside the ordered subquery, so the limit keeps the first
        // totalRecords infos after sorting.
        query.append("SELECT info FROM (");
        query.append(" SELECT info,MAX("+mthd_columnName+")");
        query.append(" FROM "+tableName+" WHERE");
        query.append(msmtTimeQuery + timeQuery + excudeWeekEnd );

        query.append(" AND trgt_host = '"+host+"'");
        query.append(" AND port_no = 'NULL'");

        query.append(" AND "+mthd_columnName+" > -5 GROUP BY info");

        query.append(" ORDER BY 2 ");
        query.append(order ? " DESC" : " ASC ");
        query.append(" ) WHERE ROWNUM <= "+totalRecords);

        if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getClusterEsxTopInfosQuery] : " + query);

        ResultSet queryResult = null ;

        try{

            getConnection();
            queryResult = executeQuery(query.toString());

            if (queryResult != null) {
                while (queryResult.next()){

                   result.add(queryResult.getString(1));
                   }

            }

        }catch(Exception exc){
            System.out.println("Error in Execute EsxVMDAO.getClusterEsxTopInfosQuery");
            exc.printStackTrace();
            return result;
        }finally{
             releaseConnection();
        }

        return result;
    }

    /**
     *  Returns the distinct count, minimum and maximum of the measure, grouped by info or target host
     */
    public String[] getClusterCountMinMax (String host, String tableName, String columnName,String fromDate, String toDate, String weekEnd, String trendReq, String minutesList,String hoursList, String groupFlag ) {

        String result[] = null;
        ArrayList resultList = new ArrayList();
        StringBuffer query = new StringBuffer();
        String trgt_host = "";
        String period = "";

        String info = "info" , hostCheck = "trgt_host";

        // groupFlag picks what is counted and where host is applied. "info" counts distinct info,
        // with host compared against trgt_host. "trgt_host" counts distinct hosts, with host
        // compared against info. A host value with a comma goes into IN ( ) as given; otherwise it
        // is quoted and compared with =. For example, "info" with "h1" gives " AND trgt_host  =
        // 'h1'".
        if(groupFlag != null ){
        	if(host.indexOf(",") > -1){
        		hostCheck = " in ("+ host + ")";
        	}else{
        		hostCheck = " = '"+host+"'";
        	}
        	
            if(groupFlag.equalsIgnoreCase("info")){
                info=groupFlag;
                hostCheck = " AND trgt_host " + hostCheck;
            }else if(groupFlag.equalsIgnoreCase("trgt_host")){
                info = groupFlag ;
                hostCheck = " AND info " + hostCheck;
            }
        }	
        String mthd_columnName = dbInfo.getColumnForMeasure(tableName,columnName);
        if(mthd_columnName == null || mthd_columnName.equals("")){
            mthd_columnName = columnName ;
        }

        if(trendReq != null && trendReq.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)){

            tableName = tableName + "_trend";
            period = " AND (period ='HS') ";
            mthd_columnName = mthd_columnName + "_MIN";
        }
        String tf  = getTimeFrame(minutesList,hoursList);
        String excudeWeekEnd = getExcudeWeekEnd(weekEnd);

        String msmtTimeQuery  = " MSMT_TIME >= TO_DATE('"+fromDate+"','DD-MM-YYYY HH24:MI:SS') ";
        if(toDate != null && !toDate.equals("-1"))
            msmtTimeQuery  += " AND MSMT_TIME < TO_DATE('"+toDate+"','DD-MM-YYYY HH24:MI:SS') ";

        // Only values of 0 and above take part in the count, min and max.
        query.append("SELECT COUNT(DISTINCT ("+info+")),");
        query.append("MIN("+mthd_columnName+"), MAX("+mthd_columnName+") ");
        query.append("FROM "+tableName+" WHERE");
        query.append(msmtTimeQuery+tf+excudeWeekEnd+period);
        query.append(hostCheck);
        query.append(" AND "+mthd_columnName+" >= 0");

        
        if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getClusterCountMinMax] Host : " + query);

        ResultSet queryResult = null ;

        try{

            getConnection();
            queryResult = executeQuery(query.toString());

            if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getClusterCountMinMax] Host : Query Execution Done");

            if (queryResult != null) {
                while (queryResult.next()){
                    String count = queryResult.getString(1);
                    String min = queryResult.getString(2);
                    String max = queryResult.getString(3);
                    // The aggregate query returns one row, so the array holds its count, min and
                    // max as text.
                    result = new String[]{count,min,max};
                }

            }

        }catch(Exception exc){
            exc.printStackTrace();
            return result;
        }finally{
             releaseConnection();
        }
        return result;
    }

    /**
     * Returns each info mapped to a list of "time|value" strings, where the value is formatted by
     * dbInfo.formatValue. The Graph, Top and Range shapes filter the same way as in
     * getClusterEsxTimeLineChartQuery, with Top limited to the infos in list.
     */
    public HashMap getClusterEsxInfoData (String host, String tableName, String columnName, String fromDate, String toDate, String weekEnd, String trendReq, String minutesList,String hoursList, String list, String bounsReq,boolean omitNegative, double[] omitBO) {

        HashMap mainTestData = new HashMap();
        StringBuffer query = new StringBuffer();
        String trgt_host = "";
        String tb_name = tableName;
        String period = "";
        String mthd_columnName = dbInfo.getColumnForMeasure(tableName,columnName);
        // The looked-up column is used only when it is non-empty. Otherwise columnName is taken as
        // given.
        if(mthd_columnName != null && !mthd_columnName.equals("")){
            columnName = mthd_columnName ;
        }

        if(trendReq != null && trendReq.equalsIgnoreCase("yes") && !disabledTrendTest.contains(tableName)){

            tb_name = tableName + "_trend";
            period = " AND (period ='HS') ";
            columnName = columnName + "_MIN";
        }
        String timeQuery  = getTimeFrame(minutesList,hoursList);
        String excudeWeekEnd = getExcudeWeekEnd(weekEnd);

        String msmtTimeQuery = " MSMT_TIME >= TO_DATE('"+fromDate+"','DD-MM-YYYY HH24:MI:SS') ";

        if(toDate != null && !toDate.equals("-1"))
            msmtTimeQuery  += "  AND MSMT_TIME < TO_DATE('"+toDate+"','DD-MM-YYYY HH24:MI:SS') ";

        String negativeValues = "";
        if(!omitNegative)
            negativeValues =  " AND "+columnName+" > -5";

        if ( bounsReq!= null && (bounsReq.equals("Graph"))){

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss'), ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE ");
            query.append(msmtTimeQuery + timeQuery + excudeWeekEnd + period );
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'"+negativeValues);
            query.append(" ORDER BY info");


        } else if ( bounsReq.equals("Top") ) {

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss'), ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE "+msmtTimeQuery);
            query.append(timeQuery + excudeWeekEnd + period );
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'");
            query.append(" AND info in ("+list+")"+negativeValues);
            query.append(" ORDER BY info ");

        }else if ( bounsReq.equals("Range") ){

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss'), ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE ");
            query.append(msmtTimeQuery + timeQuery + excudeWeekEnd + period );
            query.append(" AND trgt_host = '"+host+"'");
            query.append(" AND port_no = 'NULL'");
            query.append(" AND "+columnName+" >= "+omitBO[0]);
            query.append(" AND "+columnName+" <= "+omitBO[1]);
            query.append(" ORDER BY info");

        }
        if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getClusterEsxInfoData] : " + query.toString());

        ResultSet queryResult = null ;
        int colCnt = 0;
        ArrayList bData = new ArrayList();
        String prevInfo ="", prevValue ="", prevTime="";
        try{

            getConnection();
            if (log)ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getEsxHostTimeLineChartQry] : Query Execution Done");
            queryResult = executeQuery(query.toString());

            if (queryResult != null) {

                ResultSetMetaData meta = queryResult.getMetaData();
                colCnt = meta.getColumnCount();

                while (queryResult.next()){

                    String info = queryResult.getString(1);
                    String time = queryResult.getString(2);
                    String value = dbInfo.formatValue(queryResult.getString(3));
                    // A leading '+' is removed, and an empty or one-character info is filed under
                    // DATA.
                    if( info!= null && info.startsWith("+")) {
                        info = info.substring(1,info.length());
                    }
                   if( info == null || info.equals("") || info.length() <= 1){
                        info = "DATA";
                    }

                    // Rows are ordered by info, so all rows of one info arrive together. A known
                    // info appends to bData, which is the list created for the most recent new
                    // info. For example, rows A, A, B give A → [a1, a2] and B → [b1].
                    if(mainTestData.isEmpty()){

                        bData.add(time+"|"+value);
                        mainTestData.put(info,bData);

                    }else{

                        if(mainTestData.containsKey(info)){
                            bData.add(time+"|"+value);
                            mainTestData.put(info,bData);
                        }else{
                            bData = new ArrayList();
                            bData.add(time+"|"+value);
                            mainTestData.put(info,bData);
                        }
                    }
                }
            }
        }catch(Exception exc){
            exc.printStackTrace();
            return mainTestData;
        }finally{
            releaseConnection();
        }
        return mainTestData;
    }

    /**
     * Turns a comma list of names into an exclusion clause. For example, "ds1,ds2" becomes " And
     * Info Not in ('+ds1','+ds2') ". A null or empty input gives an empty string, and tokens are
     * not trimmed.
     */
    public String setOmittedValues(String omittedHosts){

        String hostQuery = "";
        String hosts = "";
        StringTokenizer hostList;

        try{
            if(omittedHosts != null && !omittedHosts.equals("")){
                hostList = new StringTokenizer(omittedHosts,",");
                if(hostList.countTokens() > 0){
                    while(hostList.hasMoreTokens()){
                        if(hosts.equals("")){
                            hosts = "'+"+hostList.nextToken()+"'" ;
                        }else{
                           hosts += "," + "'+"+hostList.nextToken()+"'";
                        }
                    }
                }
                if(!hosts.equals(""))
                    hostQuery = " And Info Not in ("+hosts+") ";
            }
        }catch(Exception exc){
             exc.printStackTrace();
        }
        return hostQuery;
    }
    /**
     * Reads VM movement rows from <tableName>_DDD and groups them per MEASURE. Each entry is a
     * list: VM name, host, time, source and target host, source and target cluster, source and
     * target pool, cpu, memory and disk as Float, then datastore. Dates here use dd/mm/yyyy with
     * slashes, and the upper bound is inclusive.
     */
    public HashMap getVmMovement(String tableName, String columnName, String fromDate, String toDate, String hostList,String minutesList,String hoursList,String time,String filterString){

        StringBuffer query = new StringBuffer();;
        ResultSet queryResult = null ;
        ArrayList tableColumnValues = new ArrayList();
        HashMap vmMovementDetails = new HashMap();
        String trgtHost = "";
        String sourceHost = "";
        String targetHost = "";
        String sourceCluster="";
        String targetCluster="";
        String sourceRp="";
        String targetRp="";
        String cpu="";
        String memoryAllocated="";
        String diskCapacity="";
        String datastore="";
        String timeQuery  = getTimeFrame(minutesList,hoursList);
        // No weekday or trend filter is applied here. Only the window and the time-of-day clause
        // restrict the rows.
        String msmtTimeQuery=" MSMT_TIME  >=TO_DATE('"+fromDate+"','dd/mm/yyyy hh24:mi:ss')";
        if(toDate != null && !toDate.equals("-1"))
        msmtTimeQuery  += " AND MSMT_TIME <=TO_DATE('"+toDate+"','dd/mm/yyyy hh24:mi:ss')";

        query.append("select MEASURE,VMNAME,TRGT_HOST,MSMT_TIME,SOURCEHOST,TARGETHOST,SOURCECLUSTER,TARGETCLUSTER,SOURCERP,TARGETRP,CPU,MEMORY_ALLOCATED,DISK_CAPACITY,DATASTORE from "+tableName+"_DDD where"+msmtTimeQuery+timeQuery);
        query.append(" AND TRGT_HOST IN");
        query.append("("+hostList+")");
        // A columnName of null or All takes every measure. Otherwise MEASURE must equal the given
        // name.
        if(columnName!=null&&!columnName.equalsIgnoreCase("All"))
        query.append("AND MEASURE='"+columnName+"'");
        // The GROUP BY covers every selected column, so each distinct row is returned once.
        query.append(" GROUP BY MEASURE,VMNAME,TRGT_HOST,MSMT_TIME,SOURCEHOST,TARGETHOST,SOURCECLUSTER,TARGETCLUSTER,SOURCERP,TARGETRP,CPU,MEMORY_ALLOCATED,DISK_CAPACITY,DATASTORE");


        if (log) ErEsxVMutils.logToTempFile(new java.util.Date() + " [EsxDAO.getVmMovement query] : "+query.toString());

        try{
            getConnection();

            queryResult = executeQuery(query.toString());
            if (queryResult != null) {
                while (queryResult.next()){
                    ArrayList data=new ArrayList();
                    String measure=queryResult.getString("MEASURE");
                    String vmName=queryResult.getString("VMNAME");
                    String trgtHost1=queryResult.getString("TRGT_HOST");
                    String msmtTime=queryResult.getString("MSMT_TIME");
                    String sourceHost1=queryResult.getString("SOURCEHOST");
                    String targetHost1=queryResult.getString("TARGETHOST");
                    String sourceCluster1=queryResult.getString("SOURCECLUSTER");
                    String targetCluster1=queryResult.getString("TARGETCLUSTER");
                    String sourceRp1=queryResult.getString("SOURCERP");
                    String targetRp1=queryResult.getString("TARGETRP");
                    String cpu1=queryResult.getString("CPU");
                    String memoryAllocated1=queryResult.getString("MEMORY_ALLOCATED");
                    String diskCapacity1=queryResult.getString("DISK_CAPACITY");
                    String datastore1=queryResult.getString("DATASTORE");
                    data.add(vmName);
                    // "-" marks a missing value; store it as -0.5
                    if(cpu1.equals("-"))
                        cpu1="-0.5";
                    if(memoryAllocated1.equals("-"))
                        memoryAllocated1="-0.5";
                    if(diskCapacity1.equals("-"))
                        diskCapacity1="-0.5";
                    data.add(trgtHost1);
                    data.add(msmtTime);
                    data.add(sourceHost1);
                    data.add(targetHost1);
                    data.add(sourceCluster1);
                    data.add(targetCluster1);
                    data.add(sourceRp1);
                    data.add(targetRp1);
                    // Parsing happens after the replacement above, so a '-' never reaches the
                    // Float constructor.
                    data.add(new Float(cpu1));
                    data.add(new Float(memoryAllocated1));
                    data.add(new Float(diskCapacity1));
                    data.add(datastore1);
                     
                    // For Added_vms, the source host, cluster and pool entries are removed; for
                    // Removed_vms, the target ones. This leaves 10 of the 13 entries.
                    // ArrayList.remove(Object) removes the first element equal to the given value.
                    if(columnName!=null&&columnName.equalsIgnoreCase("Added_vms")){
                        data.remove(sourceHost1);                                                
                        data.remove(sourceCluster1);
                        data.remove(sourceRp1);
                    }
                    if(columnName!=null&&columnName.equalsIgnoreCase("Removed_vms")){
                        data.remove(targetHost1);
                        data.remove(targetCluster1);
                        data.remove(targetRp1);
                    }

                    // Rows are appended per measure in query order. The measure key is the MEASURE
                    // value as stored.
                    if(vmMovementDetails.containsKey(measure)){
                        ArrayList measureWiseData=(ArrayList)vmMovementDetails.get(measure); 
                        measureWiseData.add(data);
                        vmMovementDetails.put(measure,measureWiseData);
                    }else{
                        ArrayList measureWiseData=new  ArrayList();
                        measureWiseData.add(data);
                        vmMovementDetails.put(measure,measureWiseData);
                    }
                }

            }


        }catch(Exception exc){
            exc.printStackTrace();
            return vmMovementDetails;
        }finally{
            releaseConnection();
        }


        return vmMovementDetails;

    }

}
