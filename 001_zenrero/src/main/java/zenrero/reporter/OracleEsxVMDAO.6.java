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

	EgDbInfo dbInfo = new EgDbInfo("manager");

	EgReportInfo reportinfo = new EgReportInfo("manager");
	ArrayList disabledTrendTest = testerInfo.getDisabledTrendTests();

	boolean log = false;

	/**
	 * Returns, per instance, the percentage of measurements in which the
	 * virtual machine was powered on, wrapped in a three-element list.
	 */
	public HashMap getClusterVMPoweredon(String instaceValues,
			String configValue, String measureName, String devInfoTrend,
			String startTime, String endTime, String totalVC, String excWeek,
			String trendSelect, String timeFrameFrom, String timeFrameTo,
			String selectedInstanceString) {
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
		String showUnmanagedComp = reportinfo.getValue("MISC",
				"showUnmanagedComp");

		ArrayList list = new ArrayList();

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
		HashMap measureVCDataMap = new HashMap();

		String memIDTemp = memID;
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
			String tempVm = vmName + ":";
			if (memIDTemp != null && memIDTemp.equalsIgnoreCase("NutClusComputeTest"))
				tempVm = vmName;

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
						if (timePeriodName == null || timePeriodName.equals("Virtual Machines")) {
							String hostNameVal = rs.getString(3);
							if (hostMembers != null && hostMembers.get(hostNameVal) == null)
								continue;
						}

						allSortedlist.add(timeStampVal
								.substring(timeStampVal.indexOf("|") + 1));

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
			String excludeHrsFrom, String excludeHrsTo, String uselessName,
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

}
