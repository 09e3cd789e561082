/*
 * Loads a tables configuration INI file into static, process-wide state and answers lookups over
 * its sections: component-to-layer levels, measure-to-layer lists, measure units, alert texts and
 * total-measure names. The first constructor call picks the agent or manager config directory from
 * its entity argument, parses the file and precomputes in-use layers, table layers, associated
 * tests and host-level tests; later instances reuse that state. Most public lookups first call
 * checkForUpdate, which rebuilds every cache when the file's modification time or size changes or
 * the super manager has flagged it, then consult a per-query ConcurrentHashMap before reading the
 * IniFile. Reads of the IniFile and writes to the caches are done while holding the
 * measureUnitsTable string as a shared lock.
 */
package com.eg;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgTablesInfo {
	/**
	 * Cache from "table:variable" keys to unit strings; only non-empty units are stored.
	 */
	static private ConcurrentHashMap unitTestMap = new ConcurrentHashMap();
	/**
	 * Cache from a trimmed test name to the Vector of every measure column listed for it, before
	 * any hidden-measure filtering.
	 */
	static private ConcurrentHashMap measuresTestMap = new ConcurrentHashMap();
	/**
	 * Modification time and size of the tables file at the last load, compared by checkForUpdate
	 * to detect a changed file.
	 */
	static private long lastModifiedTime;
	static private long lastSize;
	static private String compLayerTable = "COMPONENT_LAYER_TABLE";
	static private String measureLayerTable = "MEASUREMENT_LAYER_TABLE";
	/**
	 * Besides naming the units section, this String object is the monitor that every synchronized
	 * block in the class locks, so loads, reloads and cache writes are serialized on it.
	 */
	static private String measureUnitsTable = "MEASUREMENT_UNITS_TABLE";
	static private String measureAlertsTable = "MEASUREMENT_ALERTS_TABLE";
	static private String totalMeasureTable = "MEASUREMENT_TOTALS";
	/**
	 * Cached results of getComponentNames and getMeasurementNames; null means not yet computed
	 * since the last load.
	 */
	static private String[] allComps = null;
	static private String[] allMeasures = null;
	static private ConcurrentHashMap measureAlertsMap = new ConcurrentHashMap();
	/**
	 * Cache from "component:measure:layer" keys to Boolean results of isMeasureInLayer; both true
	 * and false are stored.
	 */
	static private ConcurrentHashMap measureLayerMap = new ConcurrentHashMap();
	/**
	 * Cache from "layer:component" keys to level strings found in the component-layer section.
	 */
	static private ConcurrentHashMap levelLayerMap = new ConcurrentHashMap();
	/**
	 * Cache from a measurement key to the deduplicated, trimmed String[] of its layers.
	 */
	static private ConcurrentHashMap layerMeasureMap = new ConcurrentHashMap();
	/**
	 * Per-layer Boolean caches for port and site relevance; both are cleared when the specs file
	 * changes as well as on a tables reload.
	 */
	static private ConcurrentHashMap portRelevantLayer = new ConcurrentHashMap();
	static private ConcurrentHashMap siteRelevantLayer = new ConcurrentHashMap();
	/**
	 * Cache from component name to whether all Host_system layers are among its layers.
	 */
	static private ConcurrentHashMap hostSystemInComponent = new ConcurrentHashMap();
	/**
	 * Cache from "component:layer" to the Boolean answer of isLayerRelevantForComponent.
	 */
	static private ConcurrentHashMap serverLayerMap = new ConcurrentHashMap();
	/**
	 * Two caches from layer name to server lists; the second serves the two-argument
	 * getServersForLayer, which does not skip Host_system rows, so the results kept apart can
	 * differ.
	 */
	static private ConcurrentHashMap serversForLayer = new ConcurrentHashMap();
	static private ConcurrentHashMap serversForLayer1 = new ConcurrentHashMap();
	/**
	 * Cache from component name (with any "Agg_" prefix removed) to the Vector of its layers;
	 * sortedLayerCompMap holds the level-ordered variant.
	 */
	static private ConcurrentHashMap layerCompMap = new ConcurrentHashMap();
	static private ConcurrentHashMap sortedLayerCompMap = new ConcurrentHashMap();
	/**
	 * Distinct layer names taken from the part after ':' in the component-layer section keys.
	 */
	static private Vector inUseLayers = new Vector();
	static private ArrayList tableLayers = new ArrayList();
	static private ArrayList assocTests = new ArrayList();
	/**
	 * Cache from layer name to the Vector of tests measuring that layer, already filtered for
	 * aggregation support but not for hidden tests.
	 */
	static private ConcurrentHashMap layerTestMap = new ConcurrentHashMap();
	/**
	 * Null until the first load finishes and again while checkForUpdate rebuilds; the constructor
	 * tests it both outside and inside the lock so only one thread performs the initial load.
	 */
	static private String inited = null;
	/**
	 * Distinct tests for all layers of the Host_System component, rebuilt by setHostTests on each
	 * load.
	 */
	static private ArrayList hostTests = new ArrayList();
	/**
	 * Cache from test name to the raw layer value of the first matching measure in testVars.
	 */
	static private ConcurrentHashMap testLayerMap = new ConcurrentHashMap();
	/**
	 * Keys and values of the measure-layer section as parallel sequences: testVals.get(i) is the
	 * layer list for testVars[i].
	 */
	static private String [] testVars = null;
	static private Vector testVals = new Vector();
	static private String tablesFileName = null;
	/**
	 * Parsed tables file; replaced on every reload and read only while holding the
	 * measureUnitsTable lock.
	 */
	static IniFile tablesFilePtr;
	/**
	 * Specs data used for port, site and server relevance; lastSpecsModTime records its
	 * modification time so relevance caches can be cleared when it changes.
	 */
	private static EgSpecsInfo specsInfo;
	private static long lastSpecsModTime = 0;
	/**
	 * Per-instance entity name, passed on to EgAggregateInfo; the tables file path itself is
	 * chosen only by the instance that performs the first load.
	 */
	private String entity;

	/**
	 * Builds the shared state on first use; an "agent" entity reads the tables file from the agent
	 * config directory, any other value from the manager directory.
	 */
	public EgTablesInfo(String entitybean) {
		entity = entitybean;
		// Double-checked test of inited: the unlocked check skips the lock once loading is done,
		// and the second check under the lock stops a second thread that waited from loading
		// again.
		if (inited == null)
			synchronized (measureUnitsTable) {
				if (inited == null) {
					specsInfo = new EgSpecsInfo(entity);
					lastSpecsModTime = specsInfo.lastModified();
					unitTestMap = new ConcurrentHashMap();
					measuresTestMap = new ConcurrentHashMap();
					measureLayerMap = new ConcurrentHashMap();
					measureAlertsMap = new ConcurrentHashMap();
					levelLayerMap = new ConcurrentHashMap();
					layerMeasureMap = new ConcurrentHashMap();
					portRelevantLayer = new ConcurrentHashMap();
					siteRelevantLayer = new ConcurrentHashMap();
					layerCompMap = new ConcurrentHashMap();
					sortedLayerCompMap = new ConcurrentHashMap();
					inUseLayers = new Vector();
					tableLayers = new ArrayList();
					layerTestMap = new ConcurrentHashMap();
					testLayerMap = new ConcurrentHashMap();
					allComps = null;
					allMeasures = null;
					if (entity.equals("agent"))
						tablesFileName = new String(EgConfigInfo.egAgentConfigDir +
								EgConfigInfo.egTablesConfigFile);
					else
						tablesFileName = new String(EgConfigInfo.egMgrConfigDir +
								EgConfigInfo.egTablesConfigFile);
					// The time and size snapshot is taken before the file is parsed, so a change
					// made during parsing still differs from the snapshot and triggers a reload on
					// the next checkForUpdate.
					lastModifiedTime = lastModified();
					lastSize = lastSize();
					tablesFilePtr = new IniFile(tablesFileName);
					hostSystemInComponent = new ConcurrentHashMap();
					serverLayerMap = new ConcurrentHashMap();
					serversForLayer = new ConcurrentHashMap();
					serversForLayer1 = new ConcurrentHashMap();
					// Precomputation order: in-use layers and table layers come only from the
					// file, while setHostTests relies on getLayersForComponent and
					// getTestsForLayer, which fill their caches as a side effect; testVars and
					// testVals are loaded last, and getLayerForTest needs them.
					setInUseLayers();
					setLayersFromTables();
					setAssociatedTests();
					setHostTests();
					getLayersForComponent("Host_system", false);
					getDetailsFromMeasureLayerSection();
					// Marks loading complete; set last so the unlocked check in other constructors
					// waits until every cache is ready.
					inited = "done";
				}
			}
	}

	 /**
	  * Delegates to IniFile for the tables file's modification time.
	  */
	 public long lastModified() {
		return IniFile.getLastModified(tablesFileName);
	 }

	 public long lastSize() {
		return IniFile.getLastSize(tablesFileName);
	 }

	 /* reloads the tables when the supermanager has flagged eg_tables.ini
	    as modified, otherwise only when the file's modification time or
	    size has changed */
	 public boolean checkForUpdate() {
		// Set to 1 when this process is the super manager and eg_tables.ini is on its list of
		// modified INI files, which forces a reload even if time and size are unchanged.
		int superManagerUpdate = 0;

		if (EgInstallInfo.isSuperManager && 
			SmIniFile.modifyIniList.contains("eg_tables.ini"))
			superManagerUpdate = 1;

		long modTime = lastModified();
		long currSize = lastSize();
		// Cheap unlocked comparison first; the values are read again under the lock because
		// another thread may already have reloaded while this one waited.
		if (superManagerUpdate != 0 || modTime != lastModifiedTime || 
					currSize != lastSize) {
			synchronized (measureUnitsTable) {
				modTime = lastModified();
				currSize = lastSize();
				// A super-manager flag is consumed by removing the file name from the list, so
				// each flag causes exactly one reload here.
				if (superManagerUpdate != 0)
					SmIniFile.modifyIniList.remove("eg_tables.ini");
				else if (modTime == lastModifiedTime && currSize == lastSize)
					return false;
				// Clears the loaded marker and replaces every cache with a fresh map, then
				// reparses the file and recomputes the derived lists in the same locked block, so
				// other threads waiting on the lock see only a fully rebuilt state.
				inited = null;
				unitTestMap = new ConcurrentHashMap();
				measuresTestMap = new ConcurrentHashMap();
				measureLayerMap = new ConcurrentHashMap();
				levelLayerMap = new ConcurrentHashMap();
				layerMeasureMap = new ConcurrentHashMap();
				layerCompMap = new ConcurrentHashMap();
				sortedLayerCompMap = new ConcurrentHashMap();
				tableLayers = new ArrayList();
				inUseLayers = new Vector();
				layerTestMap = new ConcurrentHashMap();
				measureAlertsMap = new ConcurrentHashMap();
				testLayerMap = new ConcurrentHashMap();
				portRelevantLayer = new ConcurrentHashMap();
				siteRelevantLayer = new ConcurrentHashMap();
				hostSystemInComponent = new ConcurrentHashMap();
				allComps = null;
				allMeasures = null;
				serverLayerMap = new ConcurrentHashMap();
				serversForLayer = new ConcurrentHashMap();
				serversForLayer1 = new ConcurrentHashMap();
				lastModifiedTime = modTime;
				lastSize = currSize;
				tablesFilePtr = new IniFile(tablesFileName);
				setInUseLayers();
				setLayersFromTables();
				setAssociatedTests();
				setHostTests();
				getDetailsFromMeasureLayerSection();
				getLayersForComponent("Host_system", false);
				inited = "done";
				// Returns true only when a reload happened; callers mostly ignore the result and
				// just rely on the refreshed state.
				return true;
			}
		}
		return false;

	}

	/**
	 * Collects the distinct test names that appear before the first ':' in measure-layer keys,
	 * e.g. "CpuTest:Util", "CpuTest:Idle" and "DiskTest:Busy" give CpuTest and DiskTest; keys
	 * without ':' are skipped and the final order comes from a HashSet.
	 */
	private ArrayList setAssociatedTests() {
		assocTests = new ArrayList();
		String[] vars = null;
		ArrayList allTests = new ArrayList();


		synchronized (measureUnitsTable) {
			vars = (String[]) tablesFilePtr.getVariables(measureLayerTable);
		}

                // On an empty section assocTests stays the empty list assigned above.
                if (vars == null || vars.length == 0)
                        return allTests;

		int idx = 0;
		String testTableName = null;

		for (int i = 0; i < vars.length; i ++) {
			idx = vars[i].indexOf(':');
			if (idx < 0) continue;

			testTableName =  vars[i].substring(0, idx);
			allTests.add(testTableName);
		}
		ArrayList finalLayerList = removeDuplicates (allTests); 
		assocTests = finalLayerList;
		return finalLayerList;
	}


	/**
	 * Returns the shared assocTests list itself, so changes a caller makes to it are seen by every
	 * other caller until the next reload.
	 */
	public  ArrayList getAssociatedTests() {
                checkForUpdate();
		return assocTests;
        }

        public String getLayerForTest(String testTableName) {
        	return getLayerForTest(testTableName, true);
        }

	/**
	 * Finds the raw layer value of the first measure-layer key that starts with "test:"; for
	 * "CpuTest:Util" mapped to "Cpu, Os", getLayerForTest("CpuTest") returns "Cpu, Os" unsplit.
	 * Returns null when no key matches.
	 */
	public String getLayerForTest(String testTableName, boolean refresh) {
		String layer = null;
		if (refresh)
			checkForUpdate();
		if ((layer = (String)testLayerMap.get(testTableName)) != null)
			return layer;

		// Works on a copy of the key array so a concurrent reload that replaces testVars does not
		// change the array mid-scan.
		String[] vars = testVars == null ? null : (String[]) testVars.clone();

                if (vars == null || vars.length == 0)
                        return null;

		String test = testTableName + ':';
		for (int i = 0, len = vars.length; i < len; i++) {
			if (vars[i].startsWith(test)) {
				synchronized (measureUnitsTable) {
				    // The value is taken by the same index as the key, relying on testVars and
				    // testVals being parallel.
				    layer = (String)testVals.get(i);
				    testLayerMap.put(testTableName, layer);
				}
				return layer;
			}
		}
		return null;
	} 

	/**
	 * Loads the measure-layer section keys and values as the parallel testVars and testVals used
	 * by getLayerForTest.
	 */
	private void getDetailsFromMeasureLayerSection() {
		synchronized (measureUnitsTable) {
			testVars = (String[]) tablesFilePtr.getVariables(measureLayerTable);
			testVals = (Vector) tablesFilePtr.getAllValues(measureLayerTable);
		}
	}


	/**
	 * Lists each distinct unit value in the units section, comparing trimmed values
	 * case-insensitively and keeping the first spelling: "Percent", "percent " and "MB" give
	 * Percent and MB.
	 */
	public ArrayList getAllUnitsSubModule() {
		checkForUpdate();
		ArrayList units = new ArrayList();
		String[] vars = null;
		String value = null;
		String val = null;
		Vector valVect = null;
		synchronized (measureUnitsTable) {
			vars = (String[]) tablesFilePtr.getVariables(measureUnitsTable);
        		valVect = (Vector) tablesFilePtr.getAllValues(measureUnitsTable);
		}

                if (vars == null || vars.length == 0 || valVect == null)
                        return units;

                ArrayList lastUnits = new ArrayList();
                for (int i=0; i < vars.length; i++) {
			// A value index past the end of the Vector throws and that row is skipped rather than
			// failing the whole listing.
			try{
                       		val = (String) valVect.get(i);
			}
			catch(Exception e){
				continue;
			}
                        val = val.trim();
                      	value = val.toLowerCase();
                        	if(!lastUnits.contains(value)) {
	                            	units.add(val);
					lastUnits.add(value);
				}
               	}
               	return units;
	}

	/**
	 * Recomputes tableLayers on every call after the update check and returns the shared list.
	 */
	public ArrayList getLayersForTables() {
		checkForUpdate();
		setLayersFromTables();
		return tableLayers;
	}

	/**
	 * Splits each measure-layer value on commas and keeps the distinct, trimmed, non-empty layer
	 * names; "Cpu, Os" and "Os,,Net" give Cpu, Os and Net in HashSet order.
	 */
	private ArrayList setLayersFromTables() {
		tableLayers = new ArrayList();
		String[] vars = null;
		String val = null;
		ArrayList tokens = null;
		ArrayList allLayers = new ArrayList();
		String layer = new String();
		Vector valVect = null;

	
		synchronized (measureUnitsTable) {
			vars = (String[]) tablesFilePtr.getVariables(measureLayerTable);
        		valVect = (Vector) tablesFilePtr.getAllValues(measureLayerTable);
		}
               	if (vars == null || vars.length == 0 || valVect == null)  {
			tableLayers = allLayers;
                       	return allLayers;
		}
	
		for (int i = 0; i < vars.length; i++) {
			try{
				val = (String) valVect.get(i);		
			}catch(Exception e) {
				continue;
			}
			if (val == null || val.length() == 0)
                                continue;
			
			tokens = myTokenizer(val, ",");
                        int len = tokens.size();
			if(len != 0) {
				for(int j = 0; j < len; j++) {
                                	layer = (String)tokens.get(j);
 	                               	layer = layer.trim();
                                	if (!layer.equals("")) {
                               			allLayers.add(layer);
					}
				}
			}
		}
		ArrayList finalLayerList = removeDuplicates (allLayers);
		tableLayers = finalLayerList;
		return finalLayerList;

	}

	/**
	 * Takes the part after the first ':' of each component-layer key, so "Web:Http" contributes
	 * Http; duplicates are dropped and first-seen order is kept.
	 */
	private Vector setInUseLayers() {
		String[] vars = null;
		synchronized (measureUnitsTable) {
			vars = (String[]) tablesFilePtr.getVariables(compLayerTable);
		}
		inUseLayers = new Vector();

		if (vars == null || vars.length == 0)
			return inUseLayers;
		String layer = null;
		int idx = 0;

		for (int i = 0; i < vars.length; i++) {
			idx = vars[i].indexOf(':');
			if (idx < 0) continue;
			layer = vars[i].substring(idx+1);
			if (!inUseLayers.contains(layer))
				inUseLayers.add(layer);
		}

		return inUseLayers;

	}
	

	/**
	 * Uses exact, case-sensitive Vector membership.
	 */
	public boolean isLayerInUse(String layerName) {
		checkForUpdate();
		return (inUseLayers.contains(layerName));
	}

        public String getUnitForMeasure(String tableName, String variableName) {
		return getUnitForMeasure(tableName, variableName, true);
	
        }

        /**
         * Looks up the unit for the key "table:variable" in the units section, caching only
         * non-empty results so a missing unit is looked up again on every call; checkForUpdate
         * runs on every call.
         */
        public String getUnitForMeasure(String tableName, String variableName, boolean refresh) {
                checkForUpdate();
		String variableValue = null;
		StringBuffer buff = new StringBuffer(128);

		synchronized(buff) {
			buff.append(tableName);
			buff.append(":");
			buff.append(variableName);
		}
		String testKey = buff.toString();

		if(( variableValue = (String) unitTestMap.get(testKey)) != null)
			return variableValue;

                synchronized (measureUnitsTable) {
                        variableValue = tablesFilePtr.getValue(measureUnitsTable, testKey);
                }
                if (variableValue == null || variableValue.length() == 0) {
                        return variableValue;
		}

		synchronized (measureUnitsTable) {
			unitTestMap.put(testKey, variableValue);
		}

                return variableValue;

	}

	/**
	 * Returns the keys of the component-layer section, or null when the file has no such section;
	 * on the super manager they are sorted through a TreeSet, which also drops duplicates. The
	 * array is cached until the next reload and the same array is returned to every caller.
	 */
	public String[] getComponentNames() {
		checkForUpdate();

		if (allComps != null)
			return allComps;
                int tableIndex = -1;
                String[] sections = null;
                synchronized (measureUnitsTable) {
                        sections = (String[]) tablesFilePtr.getSubjects();
                }

                for (int i = 0, len = sections.length; i < len; i++) {
                        if (sections[i].equals(compLayerTable)) {
                                tableIndex = i;
                                break;
                        }
                }

                if (tableIndex < 0)
                        return null;

                String[] vars = null;
                synchronized (measureUnitsTable) {
                        vars = (String[]) tablesFilePtr.getVariables(sections[tableIndex]);
                        if(EgInstallInfo.isSuperManager && vars != null && vars.length > 1){
                                Set sortedSet = new TreeSet();
                                sortedSet.addAll(Arrays.asList(vars));
                                vars = (String[]) sortedSet.toArray(new String[sortedSet.size()]);
                        }
                        allComps = vars;
                }
                return vars;
	}

        /**
         * Plain uncached lookup of componentName as a key in the component-layer section.
         */
        public String getLevelForComponent(String componentName) {
                checkForUpdate();

		String value = null;
		synchronized (measureUnitsTable) {
                	value = tablesFilePtr.getValue(compLayerTable, componentName);
		}

                return value;
        }

        /**
         * Same procedure as getComponentNames, applied to the measure-layer section keys and
         * cached in allMeasures.
         */
        public String[] getMeasurementNames() {
                checkForUpdate();

		if (allMeasures != null)
			return allMeasures;

                int sectionIndex = -1;
                String[] sections = null;
                synchronized (measureUnitsTable) {

                        sections = (String[]) tablesFilePtr.getSubjects();
                }

                for (int i = 0, len = sections.length; i < len; i++) {
                        if (sections[i].equals(measureLayerTable)) {
                                sectionIndex = i;
                                break;
                        }
                }

                if (sectionIndex < 0)
                        return null;

                String[] vars = null;
                synchronized (measureUnitsTable) {
                	vars = (String[]) tablesFilePtr.getVariables(sections[sectionIndex]);
			if(EgInstallInfo.isSuperManager && vars != null && vars.length > 1){
                                Set sortedSet = new TreeSet();
                                sortedSet.addAll(Arrays.asList(vars));
                                vars = (String[]) sortedSet.toArray(new String[sortedSet.size()]);
                        }
			allMeasures = vars;
		}


                return vars;

        }

	/**
	 * Reads the layer list stored under "component:measure" in the measure-layer section and
	 * checks whether layer equals one of its trimmed comma tokens; "CpuTest:Util" = "Cpu, Os" with
	 * layer "Os" gives true. A missing key yields no tokens and therefore false.
	 */
	public boolean isMeasureInLayer(String componentName, String measurementName, String layer) {

                checkForUpdate();
		StringBuffer sbf = new StringBuffer(128);

		synchronized(sbf) {
			sbf.append(componentName);
			sbf.append(":");
			sbf.append(measurementName);
		}
		String compMeasKey = sbf.toString();

		// The same buffer is extended so that the lookup key "component:measure" and the cache key
		// "component:measure:layer" share their prefix.
		synchronized(sbf) {
			sbf.append(":");
			sbf.append(layer);
		}
		String key = sbf.toString();

		Boolean tmp = null;
		if ((tmp = (Boolean)measureLayerMap.get(key)) != null) 
			return tmp.booleanValue();

		String layers = null;

		synchronized (measureUnitsTable) {
                	layers = tablesFilePtr.getValue(measureLayerTable, compMeasKey);
		}

        	boolean val = false;
        	ArrayList allLayers = myTokenizer (layers, ",");
        	int len = allLayers.size() ;

        	for (int i = 0; i < len; i++)
                	if (((String) allLayers.get(i)).trim().equals(layer)) {
                     		val = true;
                     		break;
                	}
		synchronized (measureUnitsTable) {
			measureLayerMap.put(key, new Boolean(val));
		}

        	return val;
        }


	public String getLevelForLayer(String layer, String componentName) {
		return getLevelForLayer(layer, componentName, true);
	}

	/**
	 * Looks up the key "layer:component" in the component-layer section; a layer starting with
	 * "Agg_" is cut after its first underscore, so "Agg_Web" and "Web" share a key. Only non-null
	 * results are cached.
	 */
	public String getLevelForLayer(String layer, String componentName, boolean refresh) {
		if (refresh)
			checkForUpdate();
		if (layer != null && layer.startsWith("Agg_"))
			layer = layer.substring(layer.indexOf("_") + 1);
		StringBuffer buff = new StringBuffer(128);

		synchronized(buff) {
			buff.append(layer);
			buff.append(":");
			buff.append(componentName);
		}
		String key = buff.toString();
		String value = null;
		if (((String)(value = (String)levelLayerMap.get(key))) != null) 
			return value;
                synchronized (measureUnitsTable) {
                        value = tablesFilePtr.getValue(compLayerTable, key);
			if (value != null)
				levelLayerMap.put(key, value);
                }

        	return value;
		
	}

        public String[] getLayerForMeasurement(String measurementName) {
        	return getLayerForMeasurement(measurementName, true);
        }


        /**
         * Splits the stored value for measurementName into trimmed, deduplicated layers in
         * first-seen order, e.g. "Os, Cpu,Os" gives Os and Cpu; a missing value gives and caches
         * an empty array. The cached array is returned directly to callers.
         */
        public String[] getLayerForMeasurement(String measurementName, boolean refresh) {
                if (refresh)
                        checkForUpdate();

		String[] layers = null;

		if((layers = (String[]) layerMeasureMap.get(measurementName)) != null)
			return layers;

		String rawLayer = null;
                synchronized (measureUnitsTable) {
                	rawLayer = tablesFilePtr.getValue(measureLayerTable,measurementName);
		}
		boolean getLayer = true;
		ArrayList uniqueLayers = myTokenizer(rawLayer, ",", getLayer);
		layers = (String[]) uniqueLayers.toArray(new String[uniqueLayers.size()]);

		synchronized (measureUnitsTable) {
			layerMeasureMap.put(measurementName, layers);
		}

                return layers;

        }

	public boolean isPortRelevantForLayer(String layerName) {
		return isPortRelevantForLayer(layerName, true);
	}

	/**
	 * A layer named "HOST" (any case) returns false before any refresh or lookup.
	 */
	public boolean isPortRelevantForLayer(String layerName, boolean refresh) {

        	if(layerName.equalsIgnoreCase("HOST"))
                	return false;
		if (refresh)
        		checkForUpdate();
		Boolean val = null;

        	// When the specs file has changed, both relevance caches are dropped and the answer is
        	// recomputed; only when it has not changed is a cached Boolean used.
        	if ((lastSpecsModTime != specsInfo.lastModified()) || specsInfo.checkForUpdate()) {
			synchronized (measureUnitsTable) {
                		portRelevantLayer = new ConcurrentHashMap();
                		siteRelevantLayer = new ConcurrentHashMap();
                		lastSpecsModTime = specsInfo.lastModified();
			}
        	}
		else if ((val = (Boolean)portRelevantLayer.get(layerName)) != null)
			return val.booleanValue();

        	String[] tableVars = null;
		Vector tableVals = null;

		synchronized (measureUnitsTable) {
			tableVars = (String[])tablesFilePtr.getVariables(measureLayerTable);
			tableVals =  (Vector)tablesFilePtr.getAllValues(measureLayerTable);
		}
        	int len = tableVars.length;

        	boolean isRelevant = false;
        	// Scans every measure-layer row whose layer list contains layerName ignoring case and
        	// asks the specs for that row's test; the scan stops at the first test reported port
        	// relevant, so the result is true if any matching test is port relevant and false
        	// otherwise.
        	for (int i = 0; i < len; i++) {
                	String layer = null;
			try{
                		layer = (String) tableVals.get(i);
			}
			catch(Exception e){
			     	continue;
			}
                	boolean gotLay = false;
			ArrayList layList = myTokenizer(layer, ",");
			for(int n = 0; n < layList.size(); n++){
                        	if (((String) layList.get(n)).trim().equalsIgnoreCase(layerName)) {
					// The test name is the text before the first ':' of the row key, e.g. CpuTest
					// from "CpuTest:Util".
					ArrayList comptList = myTokenizer(tableVars[i], ":");
					if (!comptList.isEmpty()) {
                                	String testName = (String)comptList.get(0);
					isRelevant = specsInfo.isPortRelevantForTest(testName, false);
					if (isRelevant) {
						gotLay = true;
						break;
					}
				}
			}
			}
			if (gotLay)
				break;

        	}
		synchronized (measureUnitsTable) {
			portRelevantLayer.put(layerName, new Boolean(isRelevant));
		}
		return isRelevant;
       }


	public boolean isPortRelevantForLayer(String componentName, String layerName) {
		return isPortRelevantForLayer(componentName, layerName, true);
	}

	/**
	 * componentName is not consulted; relevance depends only on the layer.
	 */
	public boolean isPortRelevantForLayer(String componentName, String layerName, boolean refresh) {
		return isPortRelevantForLayer(layerName, refresh);
	}

	public boolean isSiteRelevantForLayer(String layerName) {
		return isSiteRelevantForLayer(layerName, true);
	}

	/* the computed relevance is cached, but every layer is reported as site relevant */
	public boolean isSiteRelevantForLayer(String layerName, boolean refresh) {
		if (refresh)
        		checkForUpdate();
		Boolean val = null;
        	if ((lastSpecsModTime != specsInfo.lastModified()) || specsInfo.checkForUpdate()) {
			synchronized (measureUnitsTable) {
                		portRelevantLayer = new ConcurrentHashMap();
                		siteRelevantLayer = new ConcurrentHashMap();
                		lastSpecsModTime = specsInfo.lastModified();
			}
        	}
		else if ((val = (Boolean)siteRelevantLayer.get(layerName)) != null)
			return val.booleanValue();
        	String[] tableVars = null;
		Vector tableVals = null;

		synchronized (measureUnitsTable) {
			tableVars = (String[])tablesFilePtr.getVariables(measureLayerTable);
			tableVals =  (Vector)tablesFilePtr.getAllValues(measureLayerTable);
		}
        	int len = tableVars.length;

        	// Defaults to true when no row lists the layer; otherwise the stored value is the site
        	// relevance of the first matching row's test, since the scan stops at the first match.
        	boolean isRelevant = true;
        	for (int i = 0; i < len; i++) {
                	String layer = null;
			try{
                		layer = (String) tableVals.get(i);
			}
			catch(Exception e){
			     	continue;
			}
                	boolean gotLay = false;
			ArrayList layList = myTokenizer(layer, ",");
			for(int n = 0; n < layList.size(); n++){
                        	if (((String) layList.get(n)).trim().equalsIgnoreCase(layerName)) {
					ArrayList comptList = myTokenizer(tableVars[i], ":");
					if (!comptList.isEmpty()) {
                                		String testName = (String)comptList.get(0);
						isRelevant = specsInfo.isSiteRelevantForTest(testName, false);
						gotLay = true;
						break;
					}
				}
			}
			if (gotLay)
				break;

        	}
		synchronized (measureUnitsTable) {
			siteRelevantLayer.put(layerName, new Boolean(isRelevant));
		}
        	return true;
       }

	public boolean isSiteRelevantForLayer(String componentName, String layerName) {
		return isSiteRelevantForLayer(componentName, layerName, true);
	}

	/**
	 * componentName is not consulted; relevance depends only on the layer.
	 */
	public boolean isSiteRelevantForLayer(String componentName, String layerName, boolean refresh) {
		return isSiteRelevantForLayer(layerName, refresh);
	}


	public String getMeasureAlert(String measurementName) {
		return getMeasureAlert(measurementName, true);

	}

	/**
	 * Reads the alert text for measurementName from the alerts section; only non-empty texts are
	 * cached, so empty or missing ones are read from the file again on each call.
	 */
	public String getMeasureAlert(String measurementName, boolean refresh) {
		if (refresh)
			checkForUpdate();
		String alert = (String) measureAlertsMap.get(measurementName);
		if (alert == null) {
			synchronized (measureUnitsTable) {
				alert = tablesFilePtr.getValue(measureAlertsTable, measurementName);
				if (alert != null && alert.length() > 0)
					measureAlertsMap.put(measurementName, alert);
			}
		}
		return alert;
	}
 
	public String getMeasureAlert(String measurementName, String language) {
		return getMeasureAlert(measurementName, language, new Hashtable());
	}

	/**
	 * Builds the alert text through com.eg.EgMappingInfo, loaded by reflection from the context
	 * class loader, constructed with the language and called as getMeasureAlert(String,
	 * Hashtable). A null or empty language is replaced by DEFAULT_LANGUAGE/defaultLanguage from
	 * the manager's eg_ui.ini.
	 */
	public String getMeasureAlert(String measurementName, String language, Hashtable varValMap) {
		
		Object instance = null;
		Object ret = null;
		IniFile uiIniFile = null;
		if (language == null || language.equals("")) {
			uiIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_ui.ini");
			language = uiIniFile.getValue("DEFAULT_LANGUAGE", "defaultLanguage");
		}
		try {
			Class cls = Thread.currentThread().getContextClassLoader().loadClass("com.eg.EgMappingInfo"); 
			Constructor ctor = cls.getConstructor(Class.forName("java.lang.String")); 
			Object[] arguments = new Object[1];
			arguments[0] = new String(language);
			instance = ctor.newInstance(arguments);
			if (instance == null)
				throw new InstantiationException("Cannot instantiate com.eg.EgMappingInfo");
                        Class[] parameters = new Class[2]; 
                        parameters[0] = Class.forName("java.lang.String"); 
                        parameters[1] = Class.forName("java.util.Hashtable"); 
			Method methods = cls.getMethod("getMeasureAlert",parameters); 
                        Object[] args = new Object[2]; 
                        args[0] = measurementName; 
                        args[1] = varValMap; 
			ret = methods.invoke(instance, args);
		}
		catch(ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		catch(InstantiationException exe) {
			exe.printStackTrace();
		}
		catch(IllegalAccessException ae) {
			ae.printStackTrace();
		}
		catch(NoSuchMethodException noe) {
			noe.printStackTrace();
		}
		catch(InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reflection failures are only printed, so when any step fails ret is still null here and
		// toString throws a NullPointerException; the same happens if the invoked method returns
		// null.
		return ret.toString();
	}

        /**
         * Same reflective path as getMeasureAlert, but calls the one-argument
         * getCustomMeasureAlert(String) on EgMappingInfo; a failure or null result again ends in a
         * NullPointerException from ret.toString().
         */
        public String getCustomMeasureAlert(String measurementName, String language) {
                Object instance = null;
                Object ret = null;
                IniFile uiIniFile = null;
                if (language == null || language.equals("")) {
                        uiIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_ui.ini");
                        language = uiIniFile.getValue("DEFAULT_LANGUAGE", "defaultLanguage");
                }
                try {
                        Class cls = Thread.currentThread().getContextClassLoader().loadClass("com.eg.EgMappingInfo");
                        Constructor ctor = cls.getConstructor(Class.forName("java.lang.String"));
                        Object[] arguments = new Object[1];
                        arguments[0] = new String(language);
                        instance = ctor.newInstance(arguments);
                        if (instance == null)
                                throw new InstantiationException("Cannot instantiate com.eg.EgMappingInfo");
                        Class[] parameters = new Class[1];
                        parameters[0] = Class.forName("java.lang.String");
                        Method methods = cls.getMethod("getCustomMeasureAlert",parameters);
                        Object[] args = new Object[1];
                        args[0] = measurementName;
                        ret = methods.invoke(instance, args);
                }
                catch(ClassNotFoundException ex) {
                        ex.printStackTrace();
                }
                catch(InstantiationException exe) {
                        exe.printStackTrace();
                }
                catch(IllegalAccessException ae) {
                        ae.printStackTrace();
                }
                catch(NoSuchMethodException noe) {
                        noe.printStackTrace();
                }
                catch(InvocationTargetException e) {
                        e.printStackTrace();
                }

                return ret.toString();
        }


         /**
          * Lists the components mapped to layerName in the component-layer section, skipping
          * Host_system rows; a component with an aggregate type "Agg_" + name is preceded by that
          * aggregate name. With rows "Web:Http" and "Db:Http" and aggregate types [Agg_Web], the
          * result is Agg_Web, Web, Db.
          */
         public ArrayList getServersForLayer (String layerName) {
                 checkForUpdate();

		 ArrayList servers = null;
                 // An empty cached list is treated as a miss, and empty results are never stored,
                 // so layers without servers are rescanned on every call.
                 if ((servers = (ArrayList) serversForLayer.get(layerName)) != null
			 && !servers.isEmpty())
			 return servers;

                 String[] vars = null;
                 synchronized (measureUnitsTable) {
                         vars = (String[]) tablesFilePtr.getVariables(compLayerTable);
                 }
                 if (vars == null || vars.length == 0)
                         return (new ArrayList());

		EgAggregateInfo aggregateInfoPtr = new EgAggregateInfo(entity);
		Vector aggLayers = aggregateInfoPtr.getAggregateTypes();
		     String existLayer = null;
                 int idx = 0;
		 servers = new ArrayList();
                 for (int i = 0; i < vars.length; i++) {
			if (vars[i].startsWith("Host_system:")) continue;
                        idx = vars[i].indexOf(':');
                        if (idx < 0) continue;
			 existLayer = vars[i].substring(0, idx);
                         if (vars[i].substring(idx + 1).equals(layerName)
                             && servers.indexOf(existLayer) < 0) {
                                 String aggLayer = "Agg_" + existLayer;
                                 if (aggLayers != null && aggLayers.contains(aggLayer))
                                         servers.add(aggLayer);
                                 servers.add(existLayer);
                         }
                 }
		 if (servers != null && !servers.isEmpty()) {
			synchronized (measureUnitsTable) {
                 		serversForLayer.put(layerName, servers);
			}
		}
                 return servers;
         }


	/**
	 * Same as the one-argument form except that Host_system rows are included and results are
	 * cached in serversForLayer1; disable is not consulted.
	 */
	public ArrayList getServersForLayer(String layerName, boolean disable) {
        	checkForUpdate();
		ArrayList servers = null;
        	if ((servers = (ArrayList) serversForLayer1.get(layerName)) != null
                              && !servers.isEmpty())
                              return servers;
        	String[] vars = null;
        	synchronized (measureUnitsTable) {
                	vars = (String[]) tablesFilePtr.getVariables(compLayerTable);
        	}
        	if (vars == null || vars.length == 0)
                	return (new ArrayList());

		EgAggregateInfo aggregateInfoPtr = new EgAggregateInfo(entity);
        	Vector aggLayers = aggregateInfoPtr.getAggregateTypes();
		String existLayer = null;
        	int idx = 0;
		servers = new ArrayList();
        	for (int i = 0; i < vars.length; i++) {
                	idx = vars[i].indexOf(':');
                	if (idx < 0) continue;
                	existLayer = vars[i].substring(0, idx);
                	if (vars[i].substring(idx + 1).equals(layerName)
                                  && servers.indexOf(existLayer) < 0) {
                       		String aggLayer = "Agg_" + existLayer;
                        	if (aggLayers != null && aggLayers.contains(aggLayer))
                              		servers.add(aggLayer);
                        	servers.add(existLayer);
                	}
        	}
		if (servers != null && !servers.isEmpty()) {
			synchronized (measureUnitsTable) {
                		serversForLayer1.put(layerName, servers);
			}
		}
        	return servers;
	}

	public boolean isLayerRelevantForComponent(String componentName, String layer) {
		return isLayerRelevantForComponent(componentName, layer, true);
	}

	/**
	 * Caches true or false per "component:layer" key, computed as membership in
	 * getLayersForComponent, which matches component names ignoring case and strips an "Agg_"
	 * prefix.
	 */
	public boolean isLayerRelevantForComponent(String componentName, String layer, boolean refresh) {
		if (refresh)
			checkForUpdate();

		Boolean itsTrue = null;
		String hashKey = componentName + ':' + layer;
		if ((itsTrue = (Boolean) serverLayerMap.get(hashKey)) != null)
			return itsTrue.booleanValue();

		ArrayList allLayers = getLayersForComponent(componentName, false);
		if (allLayers == null)
			return false;
		if (allLayers.contains(layer)) {
			synchronized (measureUnitsTable) {
				serverLayerMap.put(hashKey, new Boolean(true));
			}
			return true;
		}
		synchronized (measureUnitsTable) {
			serverLayerMap.put(hashKey, new Boolean(false));
		}
		return false;
	}

	/**
	 * Keeps those tests of the layer that the specs mark relevant for serverName, preserving their
	 * order; a null layer or server gives an empty list.
	 */
	public ArrayList getTestsForLayer(String layer, String serverName) {
		ArrayList testsForServer = new ArrayList();

		if (layer == null || serverName == null)
			return testsForServer;

		String testName = null;
		ArrayList rawTests = getTestsForLayer(layer);

		if (rawTests != null && !rawTests.isEmpty()) {
			int len = rawTests.size();
			for (int i = 0; i < len; i++) {
				testName = (String) rawTests.get(i);
				if (specsInfo.isTestRelevantForServer(serverName, testName,
							false))
					testsForServer.add(testName);
			}
		}

		return testsForServer;
	}

	
	/**
	 * Returns the tests whose measure-layer rows list layerName. Tests whose value under
	 * Hide_Measures_UI in the manager's eg_dashboardConfig.ini is "All" are hidden, and tests
	 * ending in "_ag" or "_agx" are kept only when aggregation is supported; the super manager
	 * sees every test. The dashboard file is read on each call, even on cache hits.
	 */
	public ArrayList getTestsForLayer(String layerName) {
                String pFile = "eg_dashboardConfig.ini";
                String dashConfigFile = EgInstallInfo.getInstallDir() +
                                     "/manager/config/" + pFile;
                IniFile dashboardIniFile = new IniFile(dashConfigFile);

		ArrayList hiddenTestMeasures = new ArrayList();
                String[] hiddenTestMeasuresVars = null;
                Vector hiddenTestMeasuresVals = null;
                hiddenTestMeasuresVars = (String[])dashboardIniFile.getVariables("Hide_Measures_UI");
                hiddenTestMeasuresVals = (Vector)dashboardIniFile.getAllValues("Hide_Measures_UI");

                if (hiddenTestMeasuresVars != null && hiddenTestMeasuresVars.length > 0 ) {
                    for (int i = 0; i < hiddenTestMeasuresVars.length; i++) {
                        String testMeasuresVal = (String)hiddenTestMeasuresVals.get(i);
                        if (testMeasuresVal != null && testMeasuresVal.equalsIgnoreCase("All")) {
                            hiddenTestMeasures.add(hiddenTestMeasuresVars[i]);
                        }
                    }
                }
		checkForUpdate();
		Vector vIsRelevant = null;
		// On a cache hit the stored Vector is copied into a new list, so callers can change the
		// result without touching the cache.
		if((vIsRelevant = (Vector) layerTestMap.get(layerName)) != null &&
								  !vIsRelevant.isEmpty()) {
			ArrayList isRelevant = new ArrayList();
			if (EgInstallInfo.isSuperManager) {
				isRelevant.addAll(vIsRelevant);
			}
			else {
				for(int i = 0; i < vIsRelevant.size(); i++) {
					// With hidden tests present, each cached test is dropped if hidden and
					// otherwise subject to the aggregation check; the second branch applies only
					// the aggregation check when nothing is hidden.
					if (hiddenTestMeasures != null && !hiddenTestMeasures.isEmpty()) {
						if (!hiddenTestMeasures.contains(vIsRelevant.get(i))) {
							if (vIsRelevant.get(i).toString().endsWith("_ag") || vIsRelevant.get(i).toString().endsWith("_agx")) {
								if (EgInstallInfo.isAggregationSupported())
									isRelevant.add(vIsRelevant.get(i));
							}
							else
								isRelevant.add(vIsRelevant.get(i));
						}
					}
					else if (hiddenTestMeasures != null && hiddenTestMeasures.isEmpty()) {
						if (vIsRelevant.get(i).toString().endsWith("_ag") || vIsRelevant.get(i).toString().endsWith("_agx")) {
							if (EgInstallInfo.isAggregationSupported())
								isRelevant.add(vIsRelevant.get(i));
						}
						else
							isRelevant.add(vIsRelevant.get(i));
					}
				}
			}
			return isRelevant;
		}
		Vector tests = new Vector();
		String[] vars = null;
		Vector vals = null;

                synchronized (measureUnitsTable) {
                        vars = (String[]) tablesFilePtr.getVariables(measureLayerTable);
                        vals = (Vector) tablesFilePtr.getAllValues(measureLayerTable);
                }
		if(vars == null || vals == null){
			return new ArrayList();
		}

		int varLen = vars.length;

		for (int i = 0; i < varLen; i++) {
			String value = null;

			try{
				value = (String) vals.get(i);
			}catch(Exception e){
				continue;
			}

			if(value == null || value.length() <= 0)
				continue;
			// This is a quick substring filter. Exact matching is done on the trimmed comma tokens
			// below.
			if(value.indexOf(layerName) < 0)
				continue;
			ArrayList layersList = myTokenizer(value, ",");
			for(int index=0;index<layersList.size();index++){
				// Exact match on the trimmed token: for a row "CpuTest:Util" = "Cpu, Os", layer
				// "Os" adds CpuTest; the inner loop stops at the first match so a row contributes
				// its test at most once.
				if(((String)layersList.get(index)).trim().equals(layerName)){
					int separator = vars[i].indexOf(":");
					if(separator < 0){
						continue;
					}
					String testName = vars[i].substring(0, separator);

					if(tests.indexOf(testName) < 0) {
						if (EgInstallInfo.isSuperManager)
							tests.add(testName);
						else if ((testName.endsWith("_ag") || testName.endsWith("_agx")) ) {
							if (EgInstallInfo.isAggregationSupported())
						    		tests.add(testName);
						}
						else
							tests.add(testName);
					}
					break;
				}
			}
		}
		// Only non-empty results are cached, so a layer with no tests is rescanned on every call;
		// the cache holds the list before hidden tests are removed.
		if (tests != null && !tests.isEmpty())
			synchronized (measureUnitsTable) {
				layerTestMap.put(layerName, tests);
			}
		else
			return new ArrayList();
 		// Hidden tests are removed only from the returned copy, which keeps the cached Vector
 		// valid when the dashboard settings change.
 		ArrayList deepCopyTests = new ArrayList();
		for(int i = 0; i < tests.size(); i++)
			if (EgInstallInfo.isSuperManager || !hiddenTestMeasures.contains(tests.get(i)))
				deepCopyTests.add(tests.get(i));
		return deepCopyTests;
	}

	/**
	 * Unions the layers of every component and removes duplicates, so the order of the result
	 * comes from a HashSet rather than from the input.
	 */
	public ArrayList getLayersForComponents(String[] components) {
		if (components == null || components.length == 0)
			return new ArrayList();
		checkForUpdate();
		ArrayList allLayers = new ArrayList();
		for (int i = 0; i < components.length; i++) {
			ArrayList layers = getLayersForComponent(components[i], false);
			if (layers == null || layers.isEmpty()) continue;
			for (int j = 0; j < layers.size(); j++) 
				allLayers.add((String)layers.get(j));
		}
		allLayers = removeDuplicates (allLayers);
		return allLayers;

	}

        public ArrayList getLayersForComponent(String componentName) {
        	return getLayersForComponent(componentName, true);
        }

        /**
         * Collects the distinct layers after ':' in component-layer keys whose component part
         * equals componentName ignoring case, with a leading "Agg_" removed first; rows "Web:Http"
         * and "web:Os" give Http and Os for "Web". Every key in the section must contain ':'.
         */
        public ArrayList getLayersForComponent(String componentName, boolean refresh) {
		if (refresh)
			checkForUpdate();
		if (componentName.startsWith("Agg_"))
			componentName = componentName.substring(4);
		Vector vIsRelevant = null;

		// The cache key is the name as passed after stripping, so names differing only in case are
		// cached separately even though they match the same rows.
		if((vIsRelevant = (Vector) layerCompMap.get(componentName)) != null) {
			ArrayList isRelevant = new ArrayList();
			if (EgInstallInfo.isSuperManager)
				isRelevant.addAll(vIsRelevant);
			else {
				for(int i = 0; i < vIsRelevant.size(); i++)
					isRelevant.add(vIsRelevant.get(i));
			}
			return isRelevant;
		}
		Vector layers = new Vector();
		String[] vars = null;
                synchronized (measureUnitsTable) {
                        vars = (String[]) tablesFilePtr.getVariables(compLayerTable);
                }

		String layer = null;
		int idx = -1;

		for(int i=0; i < vars.length; i++){
			idx = vars[i].indexOf(':');
			if(vars[i].substring(0, idx).equalsIgnoreCase(componentName)){
				layer = vars[i].substring(idx+1);
				if(!layers.contains(layer))
					layers.add(layer);
			}
		}
		// An empty result is returned as a new list and not cached; a non-empty one is cached and
		// a copy is returned.
		if (layers != null && !layers.isEmpty())
			synchronized (measureUnitsTable) {
				layerCompMap.put(componentName, layers);
			}
		else
			return new ArrayList();
 		ArrayList layerList = new ArrayList();
		int len = layers.size();
		for(int i = 0; i < len; i++)
			layerList.add(layers.get(i));
		return layerList;
	}

        /**
         * Orders a component's layers by the integer level stored under "component:layer" in the
         * component-layer section, ascending unless reqOrder is "desc"; layers sharing a level
         * keep their getLayersForComponent order. For Os=1, Web=3 and Net=1 this gives Os, Net,
         * Web, or Web, Os, Net for "desc".
         */
        public ArrayList getSortedLayersForComponent(String componentName,String reqOrder) {
		if (componentName.startsWith("Agg_"))
			componentName = componentName.substring(4);
         	ArrayList sortedlayerList = new ArrayList();
                ArrayList layerList = new ArrayList();
                TreeMap layerMap = new TreeMap();
                try {
                    if(componentName != null && componentName.trim().length() > 0){
                        Vector vIsRelevant = null;
                        if((vIsRelevant = (Vector) sortedLayerCompMap.get(componentName)) != null) {
				layerList = new ArrayList();
                                int len = vIsRelevant.size();
				for (int i = 0; i < len; i++)
                               		layerList.add(vIsRelevant.get(i));
                                return layerList;
                        }

                		Vector tmpLayers = new Vector();
                		layerList = getLayersForComponent(componentName);
                        if(layerList != null && !layerList.isEmpty()) {
                    		int len = layerList.size();
                    		for(int i = 0; i < len; i++) {
					String alayer = (String)layerList.get(i);
					String lvl = "";
					synchronized(measureUnitsTable) {
						lvl = tablesFilePtr.getValue(compLayerTable, componentName +  ":" + alayer);
					}
					// Layers with no level value are left out; a value that is not an integer
					// throws NumberFormatException, which the outer catch turns into an empty
					// result.
					if ( lvl != null && lvl.trim().length() >0){
						Integer Lvl = new Integer(Integer.parseInt(lvl));
				    		if(!layerMap.isEmpty()){
				        		ArrayList layerNames = (ArrayList)layerMap.get(Lvl);
				        		if(layerNames != null) {
				            			layerNames.add(alayer);
				        		}
				        		else {
                				ArrayList newlayerNames = new ArrayList();
				        			newlayerNames.add(alayer);
				        			layerMap.put(Lvl,newlayerNames);
				        		}
			    		 	}
			    		 	else{
			    			 	ArrayList newlayerNames = new ArrayList();
			    			 	newlayerNames.add(alayer);
			    			 	layerMap.put(Lvl,newlayerNames);
			    	 		}
					}
                    		}
                                if(reqOrder != null && reqOrder.equalsIgnoreCase("desc") ) {
					if (!layerMap.isEmpty()) {
						Set set = layerMap.keySet();
                        			ArrayList objList = new ArrayList();
                        			objList.addAll(set);
						// Walks the TreeMap keys from the highest level down to produce descending
						// order.
						for(int n = layerMap.size() - 1 ;n >= 0; n--) {
			    				Object obj1 = objList.get(n);
			    				ArrayList alayerName = (ArrayList)layerMap.get(obj1);
			    				if(alayerName != null && !alayerName.isEmpty())
                                        			tmpLayers.addAll(alayerName);
                                    		}
					}
                                }
                                else {
					if (!layerMap.isEmpty()) {
                            			Set set = layerMap.keySet();
                            			Iterator lvlIter = set.iterator();
		    			 	while(lvlIter.hasNext()) {
		    			 		Object obj1 = (Object)lvlIter.next();
		    			 		ArrayList alayerName = (ArrayList)layerMap.get(obj1);
		    			 		if(alayerName != null && !alayerName.isEmpty())
		    			 			tmpLayers.addAll(alayerName);
		    			 	}
					}
                                }
			}
			// Only a non-empty ordering is cached, and callers get a copy of it.
			if (tmpLayers != null && !tmpLayers.isEmpty())
				synchronized (measureUnitsTable) {
					sortedLayerCompMap.put(componentName, tmpLayers);
				}
			else
				return sortedlayerList;

			int len = tmpLayers.size();
			for (int i = 0; i < len; i++)
				sortedlayerList.add(tmpLayers.get(i));
		}
            }catch(Throwable e){
                e.printStackTrace();
                return sortedlayerList;
            }
            return sortedlayerList;
        }

	/**
	 * Returns the measure columns listed for testName in the measure-layer section, leaving out
	 * those named in Hide_Measures_UI for that test unless its value is "All". With keys
	 * "CpuTest:Util" and "CpuTest:Idle" and hidden "Idle", it returns Util while caching Util and
	 * Idle. A blank test name gives an empty Vector; an empty section or a test with no measures
	 * gives null.
	 */
	public Vector getMeasuresForTest(String testName) {

		String pFile = "eg_dashboardConfig.ini";
		String dashConfigFile =	EgInstallInfo.getInstallDir() +
	  				     "/manager/config/" + pFile;
		IniFile dashboardIniFile = new IniFile(dashConfigFile);

		String testMeasures = null;
		ArrayList hiddenTestMeasures = new ArrayList();
		testMeasures = dashboardIniFile.getValue("Hide_Measures_UI", testName);
		if(testMeasures != null && testMeasures.trim().length() > 0 && !testMeasures.equalsIgnoreCase("All")) {
			// Hidden names are the raw comma tokens, untrimmed, compared exactly with the trimmed
			// measure names.
			hiddenTestMeasures = myTokenizer(testMeasures, ",");
		}

		String[] vars = null;
		Vector tmpMList = new Vector();

		if(testName == null || testName.trim().length() <= 0){
			return tmpMList;
		}

		testName = testName.trim();
		checkForUpdate();

		// The cache holds the unfiltered list, so the hidden filter is applied again on each hit;
		// when nothing is hidden the cached Vector itself is returned.
		if ((tmpMList = (Vector) measuresTestMap.get(testName)) != null){
			if (hiddenTestMeasures != null && !hiddenTestMeasures.isEmpty() ) {
				Vector tmpoList = new Vector();
				for (int i = 0; i < tmpMList.size(); i++) {
					String measureName = (String)tmpMList.get(i);
					if (measureName != null && !hiddenTestMeasures.contains(measureName))
					tmpoList.add(measureName);
				}
			return tmpoList;
			}
			return tmpMList;
		}
		synchronized (measureUnitsTable) {
			vars = (String[]) tablesFilePtr.getVariables(measureLayerTable);
        	}

		if(vars == null || vars.length == 0)
			return null;

                tmpMList = new Vector();
                Vector retVect = new Vector();
                String nameString = (String)testName + ':';

		for(int i = 0; i < vars.length; i++) {
			if(vars[i].startsWith(nameString)) {	
				String tableName = vars[i];
				if(tableName != null) {
                    
					tableName = tableName.trim();
					if(tableName.length() > 0) {
						int separator = tableName.indexOf(":");
						if (separator > -1) {
							String tName = tableName.substring(0, separator);
							String colName = tableName.substring(separator + 1);
	
							if(testName.equals(tName)) {
								colName = colName.trim();
								if(!tmpMList.contains(colName))
									tmpMList.addElement(colName);
								// A column joins the returned list when it is not hidden, or when
								// no measures are hidden at all; tmpMList gets every column
								// regardless.
								if(colName != null && hiddenTestMeasures != null && !hiddenTestMeasures.isEmpty() && !hiddenTestMeasures.contains(colName)) {
									if(!retVect.contains(colName))
										retVect.addElement(colName);
								}
								else if(colName != null && hiddenTestMeasures != null && hiddenTestMeasures.isEmpty()) {
									if(!retVect.contains(colName))
										retVect.addElement(colName);
								}
							}
						}
					}						
				}
			}
		}
		if (tmpMList != null && !tmpMList.isEmpty())
			synchronized (measureUnitsTable) {
				measuresTestMap.put(testName, tmpMList);
				retVect = (Vector) retVect.clone();
			}
		else
			return null;
		return retVect;
	}

	/**
	 * Returns true only when every layer of Host_system is also a layer of componentName; a host
	 * with Os and Cpu and a component with Os, Cpu and Http gives true. The answer is cached per
	 * component name.
	 */
	public boolean isHostSystemInComponent(String componentName) {
		checkForUpdate();

		Boolean val = null;
		if ((val = (Boolean) hostSystemInComponent.get(componentName)) != null)
			return val.booleanValue();
		ArrayList compLayers = getLayersForComponent(componentName, false);
		ArrayList hostLayers = getLayersForComponent("Host_system");
		if (compLayers == null || hostLayers == null)
			return false;
		for (int i = 0, len = hostLayers.size(); i < len; i++)
			if (!compLayers.contains((String)hostLayers.get(i))) {
				synchronized(measureUnitsTable) {
					hostSystemInComponent.put(componentName, new Boolean(false));
				}
				return false;
			}
		synchronized(measureUnitsTable) {
			hostSystemInComponent.put(componentName, new Boolean(true));
		}
		return true;
	}

        /**
         * Returns the first of the component's layers in which isMeasureInLayer finds the parent
         * component and measure; if none matches it returns the last layer checked, and null when
         * the component has no layers.
         */
        public String getRelevantLayer(String component, String parentCompName, String parentMeasName) {
                String compLayer = null;
                ArrayList list = getLayersForComponent(component);
                Iterator itr = list.iterator();
                while(itr.hasNext()) {
                     compLayer = (String)itr.next();
                     if(isMeasureInLayer (parentCompName, parentMeasName, compLayer))
                             break;
                }
                return compLayer;
        }

         /*
                 returns the name of the measure which holds the total for the
                 specified table and measure
         */
         public String getTotalMeasureName (String table, String measureName) {
                 // Uncached lookup of "table:measure" in the totals section.
                 checkForUpdate();
		 String totMeas = null;
		 synchronized (measureUnitsTable) {
                 	totMeas = tablesFilePtr.getValue(totalMeasureTable, table + ':'
                                                   + measureName);
		 }
                 return totMeas;
         }


	/**
	 * Narrows the caller's allowedLayers in place to the layers that tableKey (matched ignoring
	 * case) has in the component-layer section, and returns that same Vector. Every key in the
	 * section must contain ':'.
	 */
	public Vector getLayersRelevantForHost_system(String tableKey, Vector allowedLayers) {
		
		checkForUpdate();
		String layer = "";
		Vector finalLayers = new Vector();
		String[] vars = null;
		
		synchronized(measureUnitsTable) {
			vars = (String[])tablesFilePtr.getVariables(compLayerTable);
		}

		for(int i=0;i<vars.length;i++) {
			if (vars[i].substring(0, vars[i].indexOf(':')).equalsIgnoreCase(tableKey)) {
				layer = vars[i].substring(vars[i].indexOf(':')+1);
				if(!finalLayers.contains(layer)) {
					finalLayers.add(layer);
				}
			}
		}
		
		for(int n = 0; n < allowedLayers.size(); n++) {
			if(!finalLayers.contains(allowedLayers.get(n))) {
				allowedLayers.removeElementAt(allowedLayers.indexOf(allowedLayers.get(n)));
				// Stepping n back after a removal keeps the element that shifted into position n
				// from being skipped.
				n--;
			}
		}
		return allowedLayers;
	}
		


	/**
         * <code>getMeasureAlert</code> obtains value specified
         * for key, @var measurementName.
         *
         * Prepares the variable mapping table and calls the overloaded method
         *
         * @param measurementName measure for which the alert text has to be constructed
         * @param descriptor measure descriptor
	 * @param lang local language
         * @return      the computed measure alert text as String object
         */
        public String getMeasureAlert(String measurementName,
                                       String descriptor, String lang) {
		return  getMeasureAlert (measurementName, descriptor, lang, 
					 new Hashtable());
	}

        /**
         * <code>getMeasureAlert</code> obtains value specified
         * for key, @var measurementName.
         *
         * Prepares the variable mapping table and calls the overloaded method
         *
         * @param measurementName meausre name for which the alert text has to be constructed
         * @param descriptor measure descriptor
	 * @param lang local language
         * @param varValHashMap variable values mapped to variables in the measure alert
         * @return      the computed measure alert text as String object
         */
        public String getMeasureAlert(String measurementName,
                                            String descriptor, String lang, Hashtable varValHashMap) {
		// A non-empty variable map is passed through unchanged; otherwise a descriptor longer than
		// one trimmed character is supplied as "$info" in the given map, which must then be
		// non-null; failing both, the plain language lookup is used.
		checkForUpdate();
		String measureAlert = null;
		StringBuffer measureAlertBuf = new StringBuffer();

		if (varValHashMap != null && !varValHashMap.isEmpty())
	    		measureAlert = getMeasureAlert(measurementName, lang, varValHashMap);
		else if (descriptor != null && descriptor.trim().length () > 1) {
			varValHashMap.put("$info", descriptor);
	    		measureAlert = getMeasureAlert(measurementName, lang, varValHashMap);
		}
		else  
	    		measureAlert = getMeasureAlert(measurementName, lang);

		// A blank alert falls back to the text after the first ':' of measurementName, e.g. Util
		// for "CpuTest:Util", or the whole name when it has no ':'.
		if (isNull(measureAlert))
			measureAlert = measurementName.substring(measurementName.indexOf(':')+1);

		measureAlertBuf.append(measureAlert);

		// descriptor must be non-null here; a leading "+" is removed before it is shown.
		if (descriptor.startsWith("+"))
			descriptor = descriptor.substring(1);
		String hide = "false";
		// Text after a "~!~" marker is read as the hide flag; without the marker hide stays
		// "false". The marker itself stays in the returned text.
		int hideIndex = measureAlert.indexOf("~!~");
		if (hideIndex != -1) 
			hide = measureAlert.substring(hideIndex+3);
		
		
		// The descriptor is appended as " {descriptor}" only when it is non-empty, not already in
		// the alert, the alert has none of the $info, $desktop, $descriptor or $user placeholders,
		// and hide is "false"; "High CPU" with "+disk1" gives "High CPU {disk1}".
		if (descriptor.length() > 0 && measureAlert.indexOf(descriptor) == -1 &&
		    measureAlert.indexOf("$info") == -1 && measureAlert.indexOf("$desktop") == -1 && 
			measureAlert.indexOf("$descriptor") == -1 && measureAlert.indexOf("$user") == -1) {
			if (hide != null && hide.equalsIgnoreCase("false")) {
				measureAlertBuf.append(" {");
				measureAlertBuf.append(descriptor);
				measureAlertBuf.append("}");
			}
		}

		return measureAlertBuf.toString();
	}

        /**
         * <code>getCustomMeasureAlert</code> obtains custom alert text specified
         * for key, @var measurementName, uses the descriptor param appended to the
         * measure alert.
         *
         * @param measurementName measure for which the alert text has to be constructed
         * @param descriptor measure descriptor
	 * @param lang local language
         * @return      the computed measure alert text as String object
         */
        public String getCustomMeasureAlert(String measurementName,
                                       String descriptor, String lang) {
                checkForUpdate();
                String measureAlert = null;
                StringBuffer measureAlertBuf = new StringBuffer();

        measureAlert = getCustomMeasureAlert(measurementName, lang);

                if (isNull(measureAlert))
                        measureAlert = measurementName.substring(measurementName.indexOf(':')+1);

                measureAlertBuf.append(measureAlert);

                // The descriptor is appended only when the alert has no "$info" placeholder and
                // the descriptor is not just "+"; "+disk1" becomes " {disk1}", while a descriptor
                // that is empty after the "+" is removed adds nothing.
                if (measureAlert != null && measureAlert.indexOf("$info") == -1 && descriptor != null && !descriptor.trim().equals("+")) {
                        if (descriptor.startsWith("+"))
                                descriptor = descriptor.substring(1);

                        if (descriptor.length() > 0) {
                                measureAlertBuf.append(" {");
                                measureAlertBuf.append(descriptor);
                                measureAlertBuf.append("}");
                        }

                }

                return measureAlertBuf.toString();
        }


	/**
         * <code>isNull</code> validates the parameter is null or spaces .
         *
         * @param text text that has to be validated
         * @return      true if text is null or blank.
	 * false otherwise.
         */

        public static final boolean isNull(String text) {
                return (text == null || text.trim().length() == 0);
        }

	/**
	 * Splits on every occurrence of del, keeping empty tokens and untrimmed text: "a,,b" gives a,
	 * "" and b, and "a," gives a and "". The next search starts one character after each match, so
	 * del is expected to be a single character. Null or empty input gives an empty list.
	 */
	private static ArrayList myTokenizer (final String inputStr, final String del) {
		if (inputStr == null || inputStr.length() == 0)
			return new ArrayList();
		ArrayList tokens = new ArrayList();
		String token = null;
		int start = 0;
		int end = 0;
		
		start = 0;
		end = inputStr.indexOf(del);
		while (end >= 0) {
			token = inputStr.substring (start, end);
			tokens.add(token);
			start = end + 1;
			end = inputStr.indexOf(del, start);
		}
		token = inputStr.substring(start);
		tokens.add(token);

		return tokens;
	}

	/**
	 * Like the two-argument form but trims each token and keeps only its first occurrence, so "a,
	 * b ,a" gives a and b; checkVal is not read.
	 */
	private static ArrayList myTokenizer (final String inputStr, final String del, boolean checkVal) {
		if (inputStr == null || inputStr.length() == 0)
			return new ArrayList();
		ArrayList tokens = new ArrayList();
		String token = null;
		int start = 0;
		int end = 0;
		
		start = 0;
		end = inputStr.indexOf(del);
		while (end >= 0) {
			token = (inputStr.substring (start, end)).trim();
			if (!tokens.contains(token))
				tokens.add(token);
			start = end + 1;
			end = inputStr.indexOf(del, start);
		}
		token = (inputStr.substring(start)).trim();
		if (!tokens.contains(token))
			tokens.add(token);

		return tokens;
	}


	/**
	 * Gathers the distinct tests of every layer that the Host_System component has, using
	 * getTestsForLayer, so hidden tests and unsupported aggregation tests are already excluded.
	 * Both calls fill their caches as a side effect of loading.
	 */
	private void setHostTests() {
		hostTests = new ArrayList();

		ArrayList layerList = getLayersForComponent("Host_System");
		if (layerList == null)
			return;
		
		String layer = null;
		ArrayList tests = null;
		int n = layerList.size();
		String test = null;
		for (int i = 0; i < n; i++) {
			layer = (String)layerList.get(i);
			tests = getTestsForLayer(layer);
			int m = tests.size();
			for (int j = 0; j < m; j++) {
				test = (String)tests.get(j);
				if (!hostTests.contains(test))
					hostTests.add(test);
			}
		}
	}

	/**
	 * Returns the shared hostTests list itself after the update check.
	 */
	public ArrayList getHostLevelTests() {
		checkForUpdate();
		return hostTests;
	}

	public boolean isHostLevelTest(String table) {
		return isHostLevelTest(table, true);
	}

	public boolean isHostLevelTest(String table, boolean refresh) {
		if (refresh) checkForUpdate();
		return (hostTests.contains(table));
	}

	/**
	 * Deduplicates the given list in place through a HashSet and returns that same list, so the
	 * original element order is lost; null or empty input is returned unchanged.
	 */
	static ArrayList removeDuplicates(ArrayList arr) {
		if (arr == null || arr.isEmpty())
			return arr;
		HashSet h = new HashSet(arr);
		arr.clear();
		arr.addAll(h);
		return arr;
	}
}
