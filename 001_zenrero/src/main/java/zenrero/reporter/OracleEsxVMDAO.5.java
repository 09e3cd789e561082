package zenrero.reporter;

import com.eg.EgDbInfo;
import com.eg.EgReportInfo;

import zenrero.EgEsxVMDAO;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class OracleEsxVMDAO extends EgEsxVMDAO {

	ErUtils erutil = new ErUtils();
	ErEsxVMutils esxutils = new ErEsxVMutils();
	EgDbInfo dbInfo = new EgDbInfo("manager");
	EgReportInfo reportinfo = new EgReportInfo("manager");
	ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();
	boolean log = false;

	public String[] getVirtualCountMinMax(String nodes, String host, String testName, String measure, String startDate,
			String endDate, String excpWKEND, String trendY, String frType, String frName, String mode) {
		String[] logData = null;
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
					logData = new String[3];
					logData[0] = host_cnt;
					logData[1] = min_cnt;
					logData[2] = max_cnt;
				}
			}
		} catch (Exception e) {
			System.out.println("Error in Executing EgEsxVMDAO.getVirtualCountMinMax() ");
			e.printStackTrace();
		} finally {
			releaseConnection();
		}
		return logData;
	}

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

		String trgt_hostCond = getTrgtHostCondition(host, "");

		String exclude_resourcePools = reportinfo.getValue("VIRTUAL_CLUSTER", "ExcludeResourcePools");
		String includeResourcePools = reportinfo.getValue("VIRTUAL_CLUSTER", "UseResourcePoolsFilter");
		String excludeMonitorFilter = null;
		String includeMonitorFilter = null;
		boolean incFlag = false;
		if (includeResourcePools != null
				&& (includeResourcePools.equalsIgnoreCase("Yes") || includeResourcePools.equalsIgnoreCase("True"))) {
			incFlag = true;
		}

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
		if (host != null && host.indexOf(",") > -1 && index02 != null && index02.equals("--All--") && index01 != null
				&& index01.equals("--All--")) {
			perHost = true;
			if (incFlag) {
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
							resource = inst + ":" + resource.substring(resource.indexOf("+") + 1);
						}
						vc_res_data.put(resource, stats);
					}
				} else {
					while (res.next()) {
						ArrayList stats = new ArrayList();
						String inst = res.getString("info");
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

}
