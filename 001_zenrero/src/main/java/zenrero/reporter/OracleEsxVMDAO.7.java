package zenrero.reporter;

import com.eg.EgDbInfo;
import com.eg.EgTablesInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class OracleEsxVMDAO extends EgEsxVMDAO {
	ErUtils erutil = new ErUtils();
	ErEsxVMutils esxutils = new ErEsxVMutils();
	EgDbInfo dbInfo = new EgDbInfo("manager");
	ArrayList disabledTrendTest=testerInfo.getDisabledTrendTests();
	boolean log=false;
	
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
	conditions=frameCondition+condition+conditions;
	String   timeCondition = "  MSMT_TIME >= TO_DATE('"+ startTime+"','DD-MM-YYYY HH24:MI:SS') ";
    
    if (endTime != null && !endTime.equals("-1")) {
		timeCondition += "  AND MSMT_TIME < TO_DATE('" + endTime + "','DD-MM-YYYY HH24:MI:SS') ";
	}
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
		if (type != null && type.equals("Virtual_Cluster")) {
			convertMeasure = esxutils.isConvertMeasure("VIRTUAL_CLUSTER", "convertMeasures", measure);
		} else{
			convertMeasure = esxutils.isConvertMeasure("VIRTUAL_CENTER", "convertMeasures", measure);
		}
		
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
					ArrayList calufrData = new ArrayList();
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
		return buildMaxEsxsubStore(hosts, testName, measureName, startTime, endTime, null);
	}
	
	/**
	 * Returns the used value (divided by 1024) at the latest measurement time of each store.
	 */
	public HashMap buildMaxEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime,String omittedStoreInfo) {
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
		return buildMinEsxsubStore(hosts, testName, measureName, startTime, endTime, null);
	}
	
	/**
	 * Returns the used value (divided by 1024) at the earliest measurement time of each store.
	 */
	
	public HashMap buildMinEsxsubStore(String hosts, String testName, String measureName,String startTime, String endTime,String omittedStoreInfo) {
		if(omittedStoreInfo!=null)
		 omittedStoreInfo=setOmittedValues(omittedStoreInfo);
		HashMap GBtoGLB=new HashMap();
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
	
	
}
