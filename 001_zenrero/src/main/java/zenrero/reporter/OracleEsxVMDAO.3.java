package zenrero.reporter;

import com.eg.EgDbInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class OracleEsxVMDAO extends EgEsxVMDAO {

    ErUtils erutil = new ErUtils();
    ErEsxVMutils esxutils = new ErEsxVMutils();
    EgDbInfo dbInfo = new EgDbInfo("manager");
    ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
    boolean log = false;

    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

	/**return avg measure value for guest */

	public Float getVmSummaryInformation(String VmgId,String TestId,String msmtName,String StartTime,String EndTime
			,String par4,String QmonRep,String Trnd, String WeekN,String WeekD,String TargetList,String performanceData)
 {

		ArrayList infoValue=new ArrayList();

		String columnName=dbInfo.getColumnForMeasure(TestId,msmtName);
		String cond=getExcudeWeekEnd(QmonRep);
		String tableName=TestId;
		String tcond="";
		String SearchInfo=VmgId;
		double cnt=-5;
		double sum=0;
		String fcond=getTimeFrame(WeekN ,WeekD );

		if(Trnd!=null && Trnd.equalsIgnoreCase("Yes")&& !disabledTrendTest.contains(tableName) ){
		tableName=TestId+"_trend";
		tcond=" AND (period ='HS') ";
		columnName=columnName+"_MIN";
		}

		String tcond1=" MSMT_TIME > TO_DATE('"+escapeQuotes(StartTime)+"','DD-MM-YYYY HH24:MI:SS') ";

		if(EndTime!=null && !EndTime.equals("-1") ){
		tcond1=tcond1+"  AND MSMT_TIME < TO_DATE('"+escapeQuotes(EndTime)+"','DD-MM-YYYY HH24:MI:SS') " ;
		}

		String tempSearchInfo=SearchInfo;

		if(tempSearchInfo!=null && tempSearchInfo.indexOf("+")>-1){
		 tempSearchInfo=tempSearchInfo.substring((tempSearchInfo.indexOf("+")+1));
		}

		String Query="";

		if(esxutils.isLikeTest(TestId)){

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


		Float F1=new Float(erutil.round(cnt,2));

		return F1;
	}

	/*** calculate time in use  by host  */
	public HashMap getTimeinuseprecent(String GuestName,String TargetList,String tName,String msmtName,String StartTime,String EndTime,String QmonRep,String Trnd,String WeekN,String WeekD)
 	{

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

		if(GuestName.indexOf("+")>-1){
		GuestName=GuestName.substring(1,GuestName.length());
		}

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

		if(msmtName!=null && msmtName.equals("Uptime"))
		{

		Query= "SELECT TRGT_HOST,PORT_NO,MSMT_TIME,"+colName+
		       " FROM "+tableName+" where "+tcond1+fcond+cond+tcond+
		       " AND ("+
		       "  UPPER(INFO) = UPPER('"+escapeQuotes(VmgId)+"') OR UPPER(INFO) like UPPER('%_on_"+escapeQuotes(tempSearchInfo)+"'))"+
		       " AND TRGT_HOST IN("+TargetList+")"+
		       " Order By MSMT_TIME";

		}else if(esxutils.isLikeTest(Test_id)){

		if(Test_id!=null && Test_id.equals("VmgDiskSpaceTest")){

		VmgId=VmgId+":Total";

		}
		else if(Test_id!=null && (Test_id.equalsIgnoreCase("VmgSystemTest") ||
		Test_id.equalsIgnoreCase("VmgDiskActivityTest") || Test_id.equalsIgnoreCase("VmgWinNetTrafficTest")))
		{
		VmgId=VmgId+":";
		}

		String tempSearchInfo1=VmgId;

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


public HashMap getVmGraphData(String info, String testid, String msmtName, String StartTime,
						 String EndTime, String MinVal, String QmonRep,
						 String Trnd,String WeekN,String WeekD,String TargetList,boolean trendGraph){

  return getVmGraphData( info,  testid,  msmtName,  StartTime,  EndTime,  MinVal,  QmonRep,Trnd,WeekN,WeekD,TargetList, trendGraph,"false");
}

}
