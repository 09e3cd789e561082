package zenrero.reporter;

import com.eg.EgDbInfo;
import com.eg.EgReportInfo;
import com.eg.EgTesterInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

// Oracle queries that list VM guests and fetch ESX datastore and host measurement data.
public class OracleEsxVMDAO		extends EgEsxVMDAO {
	ErUtils erutil = new ErUtils();
	ErEsxVMutils esxutils = new ErEsxVMutils();
	EgDbInfo dbInfo = new EgDbInfo("manager");
	EgTesterInfo testerInfo = new EgTesterInfo("manager");
	EgReportInfo reportinfo = new EgReportInfo("manager");
	ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
	public String logValue = reportinfo.getValue("MISC", "VmdbLog");
	boolean log = false;

	public OracleEsxVMDAO(){
		if(logValue!=null && (logValue.equalsIgnoreCase("Yes") || logValue.equalsIgnoreCase("true")))
		log=true;
	}
	
	public ArrayList buildVMGuest(String testName,String compType,String compNames,String infoFilter){
		 return buildVMGuest(testName,compType,compNames,infoFilter,false);	
	}
	//Get VM names as unique value
		public ArrayList buildVMGuest(String testName,String compType,String compNames,String infoFilter,boolean minusCondtition){
			String condition="";
			ArrayList list=new ArrayList();
			String testnameinfo="";
			String showUMethod = reportinfo.getValue("MISC","showUnmanagedComp");
			if( testName!=null && testName.trim().length()>0){
				if(testName.indexOf(",")==-1)
				testnameinfo=" AND test_name='"+testName+"' ";
				else
				testnameinfo=" AND test_name IN ("+testName+") ";
			}
			if(infoFilter!=null && !infoFilter.equals("")){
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
	
	
			}catch(Exception e) {
				System.out.println("Error in Executing EgEsxVMDAO.buildVMGuest() ");
				e.printStackTrace();
				
	
			}finally{
			    releaseConnection();
			}
			try{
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
			return list;
		}
		
		//Get value for measure esx 	
		public HashMap buildDataFromEsxDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String WeekEndUnWeekEnd, String fromTime, String toTime, String periodFromMetaTest, String periodToMetaTest,String avgMaxMin,String trimmedInfoValuesString){
			HashMap datavalues = new HashMap();
			String timeFrame="";
			String weekEndCond="";
			String starTime="";
			String groupBy="";
			String trgtHostCondition="";
			String measureNameActual=dbInfo.getColumnForMeasure(measureName,infomeasureName);
			String newMeasureName="";
			HashMap hostNameTokens=new HashMap();
			StringTokenizer st=new StringTokenizer(hostName,",");
			if(st.countTokens()>0) {while(st.hasMoreTokens()){ String temp=st.nextToken().replaceAll("'","");hostNameTokens.put(temp,temp);}}
			trgtHostCondition="AND trgt_host in("+hostName+")";
			
			if(hostNameTokens !=null) { trgtHostCondition=""; }
			String spikeUnspikeFlag ="";
			if (spikeUnpikeFlag != null && spikeUnpikeFlag.equalsIgnoreCase("Yes")) {
				if(!disabledTrendTest.contains(measureName)){
				measureName = measureName + "_" + "trend";
				spikeUnspikeFlag = " AND (period ='HS') ";
				measureNameActual=measureNameActual+"_MIN";
			}
			}
			trimmedInfoValuesString=trimmedInfoValuesString.trim();
			timeFrame=getTimeFrame(periodFromMetaTest,periodToMetaTest);
			weekEndCond=getExcudeWeekEnd(WeekEndUnWeekEnd);
				starTime = "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
		
			if (toTime != null && !toTime.equals("-1")) {
				starTime = starTime + "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
			}
		
		if(avgMaxMin.indexOf("Min")>-1) 
			newMeasureName="min("+measureNameActual+"),";
		if(avgMaxMin.indexOf("Avg")>-1) 
			newMeasureName=newMeasureName+"Avg("+measureNameActual+"),";
		if(avgMaxMin.indexOf("Max")>-1) 
			newMeasureName=newMeasureName+"max("+measureNameActual+"),";
		
		if(newMeasureName.length()>1)
			newMeasureName=newMeasureName.substring(0,newMeasureName.length()-1);
		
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
		    int colCnt =rs.getMetaData().getColumnCount();
		
		    while(rs.next()){
		    	if(colCnt >1){
		    	    ArrayList measureList = new ArrayList();
		    	    ArrayList measureListTemp = new ArrayList();
		    	    String minMeasure="";
		    	    String avgMeasure = "";
		    	    String tempHostName =  rs.getString("TRGT_HOST");
		    	    String tempPortNo = rs.getString("PORT_NO");
					if(hostNameTokens!=null && hostNameTokens.get(tempHostName)==null)
					continue;
		    	    for(int count=2; count<colCnt ; count++){ 
		    	    	measureList.add(new Float(erutil.round(rs.getDouble(count+1),2)));  
		    		}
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
			return buildEsxDataStoreDAO(hostName,measureName,infomeasureName,spikeUnpikeFlag,WeekEndUnWeekEnd,fromTime,toTime,periodFromMetaTest, periodToMetaTest, avgMaxMin, vmfsFlag, trimmedInfoValuesString, null);
		}
		
		public HashMap buildEsxDataStoreDAO(String hostName, String measureName,String infomeasureName, String spikeUnpikeFlag, String WeekEndUnWeekEnd, String fromTime, String toTime, String periodFromMetaTest, String periodToMetaTest,String avgMaxMin,String vmfsFlag, String trimmedInfoValuesString,String dataStoreValues){
	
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
			String tf=getTimeFrame(periodFromMetaTest,periodToMetaTest);
			
			String wd= getExcudeWeekEnd(WeekEndUnWeekEnd);
	
			String starTime = "  MSMT_TIME >= TO_DATE('"+fromTime+"','DD-MM-YYYY HH24:MI:SS') ";
		if (toTime != null && !toTime.equals("-1")) {
				starTime = starTime + "  AND MSMT_TIME < TO_DATE('"+toTime+"','DD-MM-YYYY HH24:MI:SS') ";
			}
	
			String query="";
			String extra="";
			if(vmfsFlag != null)
			extra=" AND INFO like '%vmfs/volumes%'";
			
			if(dataStoreValues!=null){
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
		    		for(int count=3; count<colCnt ; count++){
						temp = rs.getDouble(count+1);
						if(infomeasureName!=null && infomeasureName.equalsIgnoreCase("No_of_vms"))
						temp=Math.ceil(temp);
						if(infomeasureName!=null && gbMeasureList.contains(infomeasureName)) temp = temp / 1024;
		    		measureList.add(new Float(erutil.round(temp,2)));
		    		}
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
			return buildEsxCurrentDataStoreDAO(hostName,measureName,infomeasureName,spikeUnpikeFlag,vmfsFlag,null);
	
				
	}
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
	
							if(!tempiNFO.equalsIgnoreCase("")){
								if(tempiNFO.indexOf("vmware-vmkauthd") > -1 ) { continue; }
							}
		    	    double temp ;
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
		
}
