package zenrero.reporter;

import com.eg.EgDbInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

// Builds and runs the Oracle ESX/VM queries for time line charts, top lists, min/max counts,
// grouped info data and VM movement.
public class OracleEsxVMDAO extends EgEsxVMDAO {

EgDbInfo           dbInfo = new EgDbInfo("manager");
ArrayList          disabledTrendTest = testerInfo.getDisabledTrendTests();
boolean log = false;

    /**
     *  Runs the time line chart query and returns the data per info together with
     *  the record count, the total of the values and the value range.
     */
    public HashMap getClusterEsxTimeLineChartQuery (String host, String tableName, String columnName, String fromDate, String toDate, String trendReq, String weekEnd, String minutesList, String hoursList , String chartType, boolean topBottom, String infoList, boolean omitNegative, double[] omitBO) {

        HashMap timeLineData = new HashMap();
        HashMap mainTimeLineTestData = new HashMap();
        StringBuffer query = new StringBuffer();
        String tb_name = tableName;
        String period = "";
        String trgt_host = "";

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
        if(!omitNegative)
            negativeValues =  " AND "+columnName+" > -5";

        if ( chartType!= null && (chartType.equals("Graph"))){

            query.append("SELECT info, TO_CHAR(MSMT_TIME, 'mm/dd/yyyy hh24:mi:ss') || '|' || ");
            query.append(columnName+" FROM "+tb_name);
            query.append(" WHERE ");
            query.append(msmtTimeQuery + timeQuery + excudeWeekEnd + period );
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
                    


                    if( info!= null && info.startsWith("+")) {
                        info = info.substring(1,info.length());
                    }
                    if( info == null || info.equals("") || info.length() <= 1){
                        info = "DATA";
                    }

                   double doubleValue = new Double(value.substring(value.indexOf("|")+1,value.length()).trim()).doubleValue();

                    if(doubleValue > highBO )
                        highBO = doubleValue;
                    else if(doubleValue < lowBO )
                        lowBO = doubleValue;

                    totalValues += doubleValue;
                    totalRecordsFetched++;

                    if(mainTimeLineTestData.isEmpty()){
                        mainTimeLineTestData.put(info,value);
                    }else{
                        if(mainTimeLineTestData.containsKey(info)){
                            String senderValues = (String)mainTimeLineTestData.get(info);
                            senderValues += "," + value;
                            mainTimeLineTestData.put(info,senderValues);
                        }else{
                            mainTimeLineTestData.put(info,value);
                        }
                    }
                }
                
                timeLineData.put("TotalRecords",new Integer(totalRecordsFetched));
                timeLineData.put("HostTestData",mainTimeLineTestData);
                timeLineData.put("TotalValues",new Double(totalValues));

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

        if(groupFlag != null ){
        	if(groupFlag.indexOf(",") > -1){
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

        query.append("SELECT COUNT(DISTINCT ("+info+")),");
        query.append("MIN("+mthd_columnName+"), MAX("+mthd_columnName+") ");
        query.append("FROM "+tableName+" WHERE");
        query.append(msmtTimeQuery+tf+excudeWeekEnd);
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

    public HashMap getClusterEsxInfoData (String host, String tableName, String columnName, String fromDate, String toDate, String weekEnd, String trendReq, String minutesList,String hoursList, String list, String bounsReq,boolean omitNegative, double[] omitBO) {

        HashMap mainTestData = new HashMap();
        StringBuffer query = new StringBuffer();
        String trgt_host = "";
        String tb_name = tableName;
        String period = "";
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
                    if( info!= null && info.startsWith("+")) {
                        info = info.substring(1,info.length());
                    }
                   if( info == null || info.equals("") || info.length() <= 1){
                        info = "DATA";
                    }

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
        String msmtTimeQuery=" MSMT_TIME  >=TO_DATE('"+fromDate+"','dd/mm/yyyy hh24:mi:ss')";
        if(toDate != null && !toDate.equals("-1"))
        msmtTimeQuery  += " AND MSMT_TIME <=TO_DATE('"+toDate+"','dd/mm/yyyy hh24:mi:ss')";

        query.append("select MEASURE,VMNAME,TRGT_HOST,MSMT_TIME,SOURCEHOST,TARGETHOST,SOURCECLUSTER,TARGETCLUSTER,SOURCERP,TARGETRP,CPU,MEMORY_ALLOCATED,DISK_CAPACITY,DATASTORE from "+tableName+"_DDD where"+msmtTimeQuery+timeQuery);
        query.append(" AND TRGT_HOST IN");
        query.append("("+hostList+")");
        if(columnName!=null&&!columnName.equalsIgnoreCase("All"))
        query.append("AND MEASURE='"+columnName+"'");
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
                    data.add(new Float(cpu1));
                    data.add(new Float(memoryAllocated1));
                    data.add(new Float(diskCapacity1));
                    data.add(datastore1);
                     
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
