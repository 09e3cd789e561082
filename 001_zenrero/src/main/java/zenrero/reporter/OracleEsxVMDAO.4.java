package zenrero.reporter;

import com.eg.EgDbInfo;
import com.eg.EgReportInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class OracleEsxVMDAO extends EgEsxVMDAO {
  ErEsxVMutils  esxutils=new ErEsxVMutils();
  EgDbInfo dbInfo= new EgDbInfo("manager");
  EgReportInfo reportinfo = new EgReportInfo("manager");
  ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
  boolean log = false;
  
  public HashMap getVmGraphData(String vmname,String hosts,String testname,String measurename,String fromTime, String toTime,String dateFilter,String trendflag,String fromTimeOfDay,String toTimeOfDay,String tname1, boolean trend, String orderBy) {
		String  query = "";
		HashMap measureMap = new HashMap();
		String measuretype=dbInfo.getColumnForMeasure(testname,measurename);
		String firstHost="";
		String checkForNegative = "";
		if(!trend) checkForNegative = (" AND "+ measuretype +" >= 0");
		ArrayList sortedList= new ArrayList();
  	String hostDesc = "";  	
  	String rl = "";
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
  	String duration =  " MSMT_TIME > TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	if(toTime!= null && !toTime.equals("-1"))
  	  duration+= "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
  	boolean isLikeTest = esxutils.isLikeTest(testname);	
  	if(isLikeTest){		//if like test
  		if(tableSuffix!=null && tableSuffix.equals("VmgSystemTest"))
  		  vmname =vmname +":Summary";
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
						if (hostDesc !=null && hostDesc.indexOf(":")!=-1) {
							if(hostDesc.endsWith(":")) {
								hostDesc = hostDesc.substring(hostDesc.indexOf(":")+1);
							}else {
								hostDesc = hostDesc.substring(hostDesc.lastIndexOf(":")+1);
							}
							if(hostDesc.endsWith(":")) {
								hostDesc = hostDesc.substring(0,hostDesc.length()-1);
							}
							if(showBy != null && showBy.equalsIgnoreCase("info")){
							  hostkey = hostDesc;
								firstHost = hostDesc;
							}else {
								hostkey = hostname +"/"+hostDesc;
								firstHost = hostname +"/"+hostDesc;
							}
						}					
					}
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
		
	  HashMap addRecords = new HashMap();
	  addRecords.put("allSortedData",sortedList);
	  addRecords.put("measureMap",measureMap);
	  
	  return addRecords;
	}

  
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
  	query="SELECT TRGT_HOST,MSMT_TIME,GUESTNAME,GUEST_IP,GUEST_OS from "+type+"_DDD"+" where "+duration +timeInDay +
        excudeDays+ trend_period + " AND UPPER(GUESTNAME) = UPPER('"+vmname+"') AND  measure ='"+measurename+
        "' AND TEST_NAME='"+type+"' AND trgt_host ='"+hosts+"'";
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
  
	
}
