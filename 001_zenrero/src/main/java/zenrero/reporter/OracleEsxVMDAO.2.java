package zenrero.reporter;

import com.eg.EgDbInfo;
import com.zenrero.util.StringUtils;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class OracleEsxVMDAO extends EgEsxVMDAO {

    ErUtils erutil = new ErUtils();
	
     EgDbInfo dbInfo = new EgDbInfo("manager");
	
	ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
	
  boolean log = false;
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
	ArrayList busTransList = StringUtils.egTokenizer( appnsSwitch, ",", false, false, true );

    if(packConfig != null && packConfig.equalsIgnoreCase("Yes") && !disabledTrendTest.contains(actualTestName)){
	    actualTestName = actualTestName + "_trend" ;
	    addPeriod = " AND (period ='HS') ";
	    actualMsmtCol =actualMsmtCol+"_MIN";
   	}

    
    String timeFrame = getTimeFrame(rTimeFrameStart,rTimeFrameEnd);
	String exclWkEnd = getExcudeWeekEnd(rWeekEnd);
	hostConstr = quoteHostList(hostConstr);
	rStartTime = escapeLiteral(rStartTime);
	rEndTime = escapeLiteral(rEndTime);
	
    String timeCol = "  MSMT_TIME >= TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
    	timeCol +=  "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";
			
String query = "";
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
		
		if(key != null && key.indexOf("_on_") > -1 )
         		key = "+"+key.substring(key.indexOf("_on_")+4);
		
		if(actualTestName != null && actualTestName.startsWith("Vmg") &&
		   key != null && key.indexOf(":") > -1)
         		key = key.substring(0,key.indexOf(":"));
		
		
		boolean doesExist = false;
		
		if(key != null && vmstats.containsKey(key) && cols > 4)
		     doesExist = true;
		
		
		// keep only the names matching one of the wildcard patterns
		boolean hasFocus = true;
		    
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

			if(!hasFocus){
			    continue;
			}
		
		if( stackedTables != null && stackedTables.equals("No")){
		// sum and count are added up, then the min and the max are kept
		for(int i=1; i<cols; i++)
		{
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
		vmstats.put(key,value);
		}
		else {
		
   		String host = "";
		host= rs.getString("TRGT_HOST");
   		port = rs.getString("PORT_NO");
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
	hostConstr = quoteHostList(hostConstr);
	rStartTime = escapeLiteral(rStartTime);
	rEndTime = escapeLiteral(rEndTime);
	String actualMsmtCol = dbInfo.getColumnForMeasure(actualTestName,actualMsmtName);
	
	
	StringTokenizer st = new StringTokenizer(rWeekEnd,",");
	
	String addPeriod = "";
	ArrayList busTransList = StringUtils.egTokenizer( appnsSwitch, ",", false, false, true );
		String sumByHost;
		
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
      timeCol +=   "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";
			
    if(stackedTables != null && stackedTables.equals("Yes"))
 sumByHost =
    "SELECT  TRGT_HOST,PORT_NO,INFO,count("+actualMsmtCol+") from "+actualTestName+" where "+actualMsmtCol+" > 0  AND "+
      timeCol+ addPeriod+ timeFrame+exclWkEnd+" "+hstcl+"  group by trgt_host,port_no,INFO";
    else 
   sumByHost =
    "SELECT INFO,count("+actualMsmtCol+") from ( SELECT INFO,"+actualMsmtCol +" from " +
    "(SELECT trgt_host,INFO,"+actualMsmtCol +" from "+
    actualTestName+" where "+
      timeCol+ addPeriod+ timeFrame+exclWkEnd+") b where b.trgt_host in("+hostConstr+")) a where "+
      actualMsmtCol+" > 0 group by INFO";
	    
	if(log)ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.getPoweredOnCount] ForHost  : "+sumByHost);
	
	    try {
		getConnection();
		ResultSet rsTmp = executeQuery(sumByHost);
		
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

				String d = rsTmp.getString(4);
			       if(!pc.containsKey(host+":"+port+"|"+testName1)){
				// first source reading - put single value
				  pc.put(host+":"+port+"|"+testName1,d);
				  continue;
			       }
			  // source exists - add to the stored count
			  String ld  = (String)pc.get(host+":"+port+"|"+testName1);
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
		String sumByHost;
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
			
if(stackedTables != null && stackedTables.equals("Yes"))
 sumByHost =
    "SELECT  TRGT_HOST,PORT_NO,INFO,count(MSMT_TIME) from "+actualTestName+" where "+
     timeCol+ addPeriod+ timeFrame+exclWkEnd+" AND "+actualMsmtCol+" !='-5.0' "+hstcl+"   group by trgt_host,port_no,INFO";
else
 sumByHost =
    "SELECT INFO,count("+actualMsmtCol+") from (SELECT INFO,"+actualMsmtCol +" from " +
    "(SELECT trgt_host,INFO,"+actualMsmtCol +" from "+
    actualTestName+" where "+
     timeCol+ addPeriod+ timeFrame+exclWkEnd+") b where b.trgt_host in("+hostConstr+")) a where "+
     actualMsmtCol+" > -1 group by INFO";
	    
	if(log)ErEsxVMutils.logToTempFile(new Date() + " [EsxDAO.getMsmtonCount] Poweredon   : "+sumByHost);

	    try {
		
	    		getConnection();
			executeQuery(sumByHost);
			ResultSet rsTmp = executeQuery(sumByHost);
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

    String timeCol = " MSMT_TIME > TO_DATE('"+rStartTime+"','DD-MM-YYYY HH24:MI:SS') ";
    if(rEndTime != null && !rEndTime.equals("-1"))
    	timeCol +=   "  AND MSMT_TIME < TO_DATE('"+rEndTime+"','DD-MM-YYYY HH24:MI:SS') ";		
			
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
}
