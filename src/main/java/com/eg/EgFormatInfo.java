/*
 * Reads detailed-diagnosis settings from eg_format.ini in the manager config directory and answers
 * lookups about them: which tests are detailed-diagnosis tests, their fields, infos, date formats,
 * cleanup periods, BLOB column types, external and excluded tables, and hidden or special-handled
 * tests. All state is static, so every instance shares one parsed file. The constructor opens the
 * file once per process and fills the eagerly loaded maps. Most getters first call checkForUpdate,
 * which compares the file's modification time and size with the stored baseline and reloads when
 * either changed. Many getters then fill their caches lazily from formatFilePtr under the lock
 * held in dddSection.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgFormatInfo
{
    /**
     * Besides naming a section, the String object held here is the monitor for every synchronized
     * block in the class, so it must stay the same object for the locking to cover all readers and
     * reloaders of formatFilePtr.
     */
    public static String dddSection = "DDD_TESTS";
    public static String dddInfosSection = "DDD_INFOS";
    public static String dddDatesSection = "DDD_DATE";
    public static String dddCleanupSection = "DDD_CLEANUP";
    public static String externalInfoDDSection = "EXTERNAL_DD_TESTS_MAPPING";
    public static final String BLOB_SUPPORT = "BLOB_SUPPORT";
    public static final String DDD_BLOB_TABLES = "DDD_BLOB_TABLES";
    public static String externalInfoDDTableSection = "EXTERNAL_DD_TESTS_TABLE_MAPPING";
    public static String excludedDDTableSection = "EXCLUDED_DD_TABLE_MAPPING";
    public static String noMsmtHostDDDTest = "NO_MSMTHOST_DDD_TESTS";
    public static String imageTestSection = "IMAGE_TABLE_DELETE";
    public static String dumpTestSection = "DUMP_TABLE_DELETE";
    public static final String EXTERNAL_TABLE_MISC = "EXTERNAL_TABLE_MISC";
    public static final String IGNORE_SEQNO_FOR_TABLES = "IgnoreSequenceNumberForTables";
    public static final String COMMON_DDTEST_MAPPING = "COMMON_DDTEST_MAPPING";
    /**
     * Stays null until the first constructor runs, and serves as the once-only guard inside the
     * constructor's lock.
     */
    private static String formatFileName = null;
    /**
     * Volatile so that the unlocked check in the constructor sees the true value written under the
     * lock by another thread.
     */
    private static volatile boolean formatInfoReady = false;
    private static IniFile formatFilePtr;
    /**
     * Together with lastSize, this is the baseline checkForUpdate compares against; a change in
     * either value triggers a reload.
     */
    private static long lastModifiedTime = 0L;
    private static long lastSize = 0L;
    /**
     * Holds the variable names of the DDD_TESTS section; dddTests() clears and refills this same
     * vector on each reload.
     */
    private static Vector dddTests = new Vector();
    /**
     * Memo of isDDDTest answers keyed by test name, holding Boolean true or false; it is cleared
     * on reload.
     */
    private static ConcurrentHashMap dddTestHash = new ConcurrentHashMap();
    /**
     * Cache of split field lists, keyed either by test name or by "test:table", both taken from
     * DDD_TESTS.
     */
    private static ConcurrentHashMap dddFields = new ConcurrentHashMap();
    private static ConcurrentHashMap dddInfos = new ConcurrentHashMap();
    /**
     * Keyed exactly as the DDD_DATE variable names, which getDDDDateFormat looks up in the form
     * "test:format".
     */
    private static ConcurrentHashMap dddDates = new ConcurrentHashMap();
    /**
     * Memo of isDdEnabled results keyed by "test:info", including false results.
     */
    private static ConcurrentHashMap ddTestMeasureMap = new ConcurrentHashMap();
    /**
     * Maps a test to a comma-separated list of table names, read from EXTERNAL_DD_TESTS_MAPPING by
     * the constructor.
     */
    private static ConcurrentHashMap externalDDTestMeasureMap = new ConcurrentHashMap();
    private static ConcurrentHashMap BLOBTestMeasureMap = new ConcurrentHashMap();
    private static ConcurrentHashMap dddBLOBTableTypeMap = new ConcurrentHashMap();
    private static Hashtable externalDDTestTableMap = new Hashtable();
    private static ConcurrentHashMap excludedDDTableMap = new ConcurrentHashMap();
    /**
     * Used as a set: each table name is stored as both key and value.
     */
    private static Hashtable ignoredSeqNoExternalTables = new Hashtable();
    private static Vector noMsmtHostDDDTestes = new Vector();
    /**
     * This list and the lists below are lazy caches; an empty collection means "not read yet", so
     * the getters read the file again.
     */
    private static ArrayList excludeDDTestList = new ArrayList();
    private static HashMap excludeDDTypeAndTestList = new HashMap();
    private static ArrayList ssTestList = new ArrayList();
    private static ArrayList imageTestList = new ArrayList();
    private static ArrayList dumpTestList = new ArrayList();
    /**
     * Maps a test name to its allowed infos in lower case; it is filled on demand by
     * readDDDAllowedInfoHash.
     */
    private static ConcurrentHashMap allowedInfoHash = new ConcurrentHashMap();
    /**
     * Maps a test name, with any text after a colon stripped, to its common test name, also
     * stripped.
     */
    private static Hashtable common_dd_test_mapping_hash = new Hashtable();

    public static void main( String[] args )
    {
        // Prints each detailed-diagnosis test with its fields, infos and cleanup period, then the
        // maximum DD length.
        EgFormatInfo formatInfo = new EgFormatInfo("manager");
        Vector tests = formatInfo.getDDDTests();
        for (int i = 0; i < tests.size(); i++)
        {
            String test = (String) tests.get(i);
            String[] fields = formatInfo.getFieldsForDDDTest(test);
            // A test listed in DDD_TESTS with a blank value has no fields, so getFieldsForDDDTest
            // returns null and "[]" is printed.
            System.out.println(test + " fields=" + (fields == null ? "[]" : Arrays.asList(fields).toString())
                + " infos=" + formatInfo.getInfosForDDDTest(test) + " cleanup=" + formatInfo.getDDDCleanup(test));
        }
        System.out.println("DDMaxLength=" + formatInfo.getDDMaxLength());
    }

    /**
     * Returns a clone so that callers who add to or remove from the result do not change the
     * shared static vector.
     */
    public Vector getDDDTests()
    {
        if ( dddTests == null )
            return new Vector();
        return (Vector)dddTests.clone();
    }

    //constructor
    public EgFormatInfo(String launchProc)
    {
        // Double-checked setup: formatInfoReady is tested once without the lock and formatFileName
        // again inside it, so the file is opened and the static tables are filled only once per
        // process, however many instances are created.
        if (!formatInfoReady)
        {
            synchronized (dddSection)
            {
                if (formatFileName == null)
                {
                    // The path is built by plain concatenation, so egMgrConfigDir must already end
                    // with a path separator.
                    formatFileName = EgConfigInfo.egMgrConfigDir+"eg_format.ini";
                    // The baseline is taken when loading, so the first checkForUpdate only reloads
                    // if the file changes after this point.
                    lastModifiedTime = lastModified();
                    lastSize = lastSize();
                    // formatFilePtr must be assigned before the calls below, because each of them
                    // reads from it.
                    formatFilePtr = new IniFile(formatFileName, false);
                    dddFields.clear();
                    dddInfos.clear();
                    dddDates.clear();
                    ddTestMeasureMap.clear();
                    // dddTests() refills the static vector in place and returns it, so this
                    // assignment keeps the same object.
                    dddTests = dddTests();
                    getAllDates();
                    setExternalDDTestTableNames();
                    setExternalDDTestMeasures();
                    setBLOBTestMeasureMap();
                    setDDDBLOBTableTypeMap();
                    setExcludedDDTableNames();
                    setSeqNoIgnoredExternalTables();
                    dddTestHash.clear();
                    getNoMsmtDDDTest();
                    excludeDDTestList.clear();
                    excludeDDTypeAndTestList.clear();
                    ssTestList.clear();
                    allowedInfoHash.clear();
                    imageTestList.clear();
                    common_dd_test_mapping_hash.clear();
                    setCommonDDTestMappingHash();
                }
                // Set even when another thread already did the loading, so later constructors skip
                // the lock entirely.
                formatInfoReady = true;
            }
        }
    }

    /**
     * For each entry in COMMON_DDTEST_MAPPING, text from the first colon onward is cut from both
     * name and value; for example "ABC:x = DEF:y" stores ABC -> DEF. Any exception ends the loop
     * and leaves the entries already stored.
     */
    private void setCommonDDTestMappingHash()
    {
        try
        {
            String[] valuesKey = null;
            
            Vector valuesAll = null;
            
            // Only the reads from formatFilePtr are locked; Hashtable synchronizes its own put
            // calls.
            synchronized (dddSection)
            {
                valuesKey = formatFilePtr.getVariables(COMMON_DDTEST_MAPPING);
                valuesAll = formatFilePtr.getAllValues(COMMON_DDTEST_MAPPING);
            }
            if (valuesKey != null)
            {
                for (int i = 0; i < valuesKey.length; i++)
                {
                    String key = valuesKey[i];
                    // Assumes getAllValues returns values in the same order and number as
                    // getVariables, pairing the i-th name with the i-th value.
                    String value = (String) valuesAll.get(i);
                    if (key.indexOf(":") != -1)
                        key = key.substring(0, key.indexOf(":"));
                    if (value.indexOf(":") != -1)
                        value = value.substring(0, value.indexOf(":"));
                    common_dd_test_mapping_hash.put(key, value);
                }
            }
        } catch (Exception err)
        {

        }
    }
    /**
     * Returns the mapped common test name, or the argument itself when there is no mapping.
     * Hashtable.get(null) throws NullPointerException, which the catch turns into returning null.
     * This method does not call checkForUpdate, so it sees the map from the last reload.
     */
    public String getCommonDDTestMappedTest(String test)
    {
        try
        {
            String mappedTest = (String)common_dd_test_mapping_hash.get(test);
            if (mappedTest != null)
                return mappedTest;
            else
                return test;
        } catch (Exception e)
        {
            return test;
        }
    }
    /**
     * Refills the shared vector in place with the variable names of NO_MSMTHOST_DDD_TESTS; the
     * values of those entries are ignored.
     */
    private Vector getNoMsmtDDDTest()
    {

        noMsmtHostDDDTestes.clear();
        String[] values = null;

        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables(noMsmtHostDDDTest);
        }
        if (values == null)
        {
            return noMsmtHostDDDTestes;
        }
        for (int i = 0; i < values.length; i++)
        {
            noMsmtHostDDDTestes.add(values[i]);
        }
        return noMsmtHostDDDTestes;
    }

    /**
     * Stores each DDD_DATE entry under its variable name exactly as written, with no parsing.
     */
    private void getAllDates()
    {
        dddDates.clear();
        String[] values = null;
        Vector valueSet = null;
        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables(dddDatesSection);
            valueSet = formatFilePtr.getAllValues(dddDatesSection);
        }
        if (values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                dddDates.put(values[i], (String)valueSet.get(i));
            }
        }
    }

    /**
     * Clears the shared vector and refills it with the DDD_TESTS variable names; when the section
     * is missing, it returns the emptied vector.
     */
    private Vector dddTests()
    {
        dddTests.clear();
        String[] values = null;
        String dd_faults = null;
        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables(dddSection);
            dd_faults = formatFilePtr.getValue("DD_FAULTS", "DD_FAULT");
        }
        if (values == null)
        {
            return dddTests;
        }
        for (int i = 0; i < values.length; i++)
        {
            dddTests.add(values[i]);
        }
        if ( dd_faults != null &&
            ( dd_faults.equalsIgnoreCase("yes") ||
            dd_faults.equalsIgnoreCase("true") ) )
        {
            System.exit(0);
        }
        return dddTests;
    }

    /**
     * Answers from the memo first. On a miss it checks dddTests under the lock and memoizes the
     * result. The match is exact and case-sensitive, so "abc" and "ABC" are cached separately.
     */
    public boolean isDDDTest(String baseTestName)
    {
        checkForUpdate();
        Boolean isDDDTest = (Boolean)dddTestHash.get(baseTestName);
        if (isDDDTest != null)
        {
            return isDDDTest.booleanValue();
        }

        if (dddTests == null)
        {
            return false;
        }

        synchronized (dddSection)
        {
            if (dddTests.contains(baseTestName))
            {
                dddTestHash.put(baseTestName, new Boolean(true));
                return true;
            }
            else
            {
                dddTestHash.put(baseTestName, new Boolean(false));
                return false;
            }
        }
    }

    /**
     * Reads the period fresh from DDD_CLEANUP on every call. "30" returns 30, while a missing,
     * blank or non-numeric value returns -1. parseLong gets the untrimmed value, so " 30" fails
     * and also returns -1.
     */
    public long getDDDCleanup(String testName)
    {
        checkForUpdate();
        long cleanup = -1;
        String value = null;
        synchronized (dddSection)
        {
            value = formatFilePtr.getValue(dddCleanupSection, testName);
        }
        if (value == null || value.trim().length() == 0 )
            return -1L;
        try{
            cleanup = Long.parseLong(value);
        }catch(Exception e){cleanup = -1L;}
        return cleanup;
    }

    public String getDDDDateFormat(String testName, String format)
    {
        checkForUpdate();
        // Adding a char to a String concatenates it, giving, for example, "MyTest:fmt1".
        String key = testName + ':' + format;
        String dateFormat = null;
        synchronized (dddSection)
        {
            dateFormat = (String)dddDates.get(key);
        }
        return dateFormat;
    }

    /**
     * Checks the cache without the lock, then again under the lock before reading DDD_INFOS. The
     * cached list itself is returned and shared, so callers must not change it. A missing entry
     * returns null and is not cached, so each such call reads the file again.
     */
    public ArrayList getInfosForDDDTest(String testName)
    {
        checkForUpdate();
        ArrayList infoArray = null;
        if (dddInfos != null)
        {
            infoArray = (ArrayList)dddInfos.get(testName);
            if (infoArray != null)
            {
                return infoArray;
            }
        }
        synchronized (dddSection)
        {
            if (dddInfos != null)
            {
                infoArray = (ArrayList)dddInfos.get(testName);
                if (infoArray != null)
                {
                    return infoArray;
                }
            }
            String infoListAsString = formatFilePtr.getValue(dddInfosSection, testName);
            if (infoListAsString != null)
            {
                // myTokenizer keeps empty pieces, so "a,,b" gives ["a", "", "b"].
                infoArray = myTokenizer(infoListAsString, ',');
                if (dddInfos == null)
                {
                    dddInfos = new ConcurrentHashMap();
                }
                if (infoArray != null)
                {
                    dddInfos.put(testName, infoArray);
                }
                return infoArray;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Null or empty input returns false before any reload check. Otherwise the command must
     * exactly match a variable name in NO_MSMTHOST_DDD_TESTS.
     */
    public boolean isNoMsmtHostTestCol(String command)
    {
        if (command == null || command.equals(""))
        {
            return false;
        }
        this.checkForUpdate();
        if (noMsmtHostDDDTestes.contains(command))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Splits the DDD_TESTS value for the test on commas, with no trimming, and caches the
     * resulting array. An empty or missing value returns null and is not cached. The returned
     * array is the cached instance shared by all callers.
     */
    public String[] getFieldsForDDDTest(String testName)
    {
        checkForUpdate();
        if (dddFields != null)
        {
            String[] fieldsArray = (String[])dddFields.get(testName);
            if (fieldsArray != null)
            {
                return fieldsArray;
            }
        }
        synchronized (dddSection)
        {
            if (dddFields != null)
            {
                String[] fieldsArray = (String[])dddFields.get(testName);
                if (fieldsArray != null)
                {
                    return fieldsArray;
                }
            }
            String fieldListAsString = formatFilePtr.getValue(dddSection, testName);
            if (fieldListAsString != null && fieldListAsString.length() > 0)
            {
                ArrayList fieldList = myTokenizer(fieldListAsString, ',');
                String[] fieldArray = (String[])fieldList.toArray(new String[fieldList.size()]);
                if (dddFields == null)
                {
                    dddFields = new ConcurrentHashMap();
                }
                dddFields.put(testName, fieldArray);
                return fieldArray;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Looks up a variable named "test:table" in DDD_TESTS and caches it in the same dddFields map
     * as the one-argument form. Only the colon keeps the two kinds of keys apart.
     */
    public String[] getFieldsForDDDTest(String testName, String tableName)
    {
        checkForUpdate();
        String key = testName + ":" + tableName;
        if (dddFields != null)
        {
            String[] fieldsArray = (String[])dddFields.get(key);
            if (fieldsArray != null)
            {
                return fieldsArray;
            }
        }
        synchronized (dddSection)
        {
            if (dddFields != null)
            {
                String[] fieldsArray = (String[])dddFields.get(key);
                if (fieldsArray != null)
                {
                    return fieldsArray;
                }
            }
            String fieldListAsString = formatFilePtr.getValue(dddSection, key);
            if (fieldListAsString != null && fieldListAsString.length() > 0)
            {
                ArrayList fieldList = myTokenizer(fieldListAsString, ',');
                String[] fieldArray = (String[])fieldList.toArray(new String[fieldList.size()]);
                if (dddFields == null)
                {
                    dddFields = new ConcurrentHashMap();
                }
                dddFields.put(key, fieldArray);
                return fieldArray;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Before the first constructor runs, formatFileName is null and is passed through as is.
     */
    public long lastModified()
    {
        return IniFile.getLastModified(formatFileName);
    }

    public long lastSize()
    {
        return IniFile.getLastSize(formatFileName);
    }

    /**
     * Unlike StringTokenizer, this splitter keeps empty pieces and does not trim: "a,,b," gives
     * ["a", "", "b", ""], and "a" gives ["a"]. A null or empty input returns null rather than an
     * empty list.
     */
    private ArrayList myTokenizer(String inString, char sep)
    {
        if (inString == null || inString.length() == 0)
            return null;
        ArrayList outArrayList = new ArrayList();
        String next = null;

        int i1 = 0;
        int i2 = 0;
        i2 = inString.indexOf(sep);
        while (i2 >= 0)
        {
            next = inString.substring(i1, i2);
            outArrayList.add(next);
            i1 = i2 + 1;
            i2 = inString.indexOf(sep, i1);
        }
        next = inString.substring(i1);
        outArrayList.add(next);
        return outArrayList;
    }

    /**
     * Returns true when "test:info" has a non-empty value in FORMAT or, failing that, in
     * COMMON_DD_MAPPING, and memoizes both true and false results. An exception returns false
     * without caching it, so the next call tries again.
     */
    public boolean isDdEnabled(String testName, String info)
    {
        checkForUpdate();
        StringBuffer fKey = new StringBuffer(32);
        fKey.append(testName);
        fKey.append(":");
        fKey.append(info);
        String key = fKey.toString();
        if ( ddTestMeasureMap != null)
        {
            Boolean val = (Boolean)ddTestMeasureMap.get(key);
            if (val != null)
            {
                return val.booleanValue();
            }
        }
        synchronized (dddSection)
        {
            try
            {
                String measureKey = formatFilePtr.getValue("FORMAT", key);
                if (measureKey != null && measureKey.length() > 0)
                {
                    if ( ddTestMeasureMap != null)
                        ddTestMeasureMap.put(key, new Boolean(true));
                    return true;
                }
                // If we don't find it in the normal section, check the
                // common mapping section.
                String commonMeasureKey =
                    formatFilePtr.getValue("COMMON_DD_MAPPING", key);
                if (commonMeasureKey != null && commonMeasureKey.length() > 0)
                {
                    if ( ddTestMeasureMap != null)
                        ddTestMeasureMap.put(key, new Boolean(true));
                    return true;
                }
                else
                {
                    if ( ddTestMeasureMap != null)
                        ddTestMeasureMap.put(key, new Boolean(false));
                    return false;
                }
            } catch (Exception ex)
            {
                return false;
            }
        }
    }

    /**
     * Read fresh on every call without caching. A missing, blank or non-integer
     * DD_SETTINGS/DDMaxLength gives 1000, so "abc" yields 1000 and "500" yields 500.
     */
    public int getDDMaxLength()
    {
        checkForUpdate();
        int maxLength = 1000;
        synchronized (dddSection)
        {
            try
            {
                String extkey = formatFilePtr.getValue("DD_SETTINGS", "DDMaxLength");
                if (extkey != null && extkey.length() > 0)
                {
                    maxLength = Integer.parseInt(extkey);
                }
                else
                {
                    maxLength = 1000;
                }
            } catch (Exception ex)
            {
                maxLength = 1000;
            }
        }
        return maxLength;
    }

    /**
     * The mapped value is split on commas, and StringTokenizer skips empty pieces. Each piece must
     * equal tableName exactly: with "T1, T2", the piece " T2" does not match "T2". The map is
     * filled only by the constructor, and this method does not call checkForUpdate.
     */
    public boolean isExternalDDTableTest(String testName, String tableName)
    {
        boolean ret = false;

        String key = (String)externalDDTestMeasureMap.get(testName);

        if (key != null && key.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(key,",");
            while (st.hasMoreElements())
            {
                String tmp = (String)st.nextElement();
                if (tmp != null)
                {
                    if (tmp.equals(tableName))
                    {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Splits the BLOB_SUPPORT value for "test:measure" into an array sized by the token count, so
     * "A,B" gives ["A", "B"]. The result is null when there is no entry.
     */
    public String[] getBLOBColumType(String testName, String measureName)
    {
        String[] colType = null;
        String keyNew = testName + ":" + measureName;
        String key = (String)BLOBTestMeasureMap.get(keyNew);

        if (key != null && key.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(key,",");
            int counttokens = st.countTokens();
            colType = new String[counttokens];
            int ii = 0;
            while(ii < counttokens)
            {
                String tmp = st.nextToken();
                if (tmp != null && tmp.length() > 0)
                    colType[ii] = tmp;
                ii++;
            }
        }
        return colType;
    }


    /**
     * Same splitting as the overload above, but keyed by table name in DDD_BLOB_TABLES.
     */
    public String[] getBLOBColumType(String tableName)
    {
        String[] colType = null;
        String keyNew = tableName;
        String key = (String)dddBLOBTableTypeMap.get(keyNew);

        if (key != null && key.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(key,",");
            int counttokens = st.countTokens();
            colType = new String[counttokens];
            int ii = 0;
            while(ii < counttokens)
            {
                String tmp = st.nextToken();
                if (tmp != null && tmp.length() > 0)
                    colType[ii] = tmp;
                ii++;
            }
        }
        return colType;
    }

    /**
     * True only when the value for "test:table" equals "true" ignoring case; a value of "yes"
     * gives false.
     */
    public boolean isExcludedDDTableTest(String testName, String tableName)
    {
        boolean ret = false;

        String key = (String)excludedDDTableMap.get(testName + ":" + tableName);

        if (key != null && key.equalsIgnoreCase("true"))
            ret = true;

        return ret;
    }


    /**
     * This loader and the ones below add to their maps without clearing them, and only the
     * constructor calls them.
     */
    private void setExternalDDTestMeasures()
    {
        synchronized (dddSection)
        {
            String[] values = formatFilePtr.getVariables(externalInfoDDSection);
            if (values != null)
            {
                Vector valueSet = formatFilePtr.getAllValues(externalInfoDDSection);
                for (int i = 0; i < values.length; i++)
                {
                    externalDDTestMeasureMap.put(values[i], (String)valueSet.get(i));
                }
            }
        }
    }
    private void setBLOBTestMeasureMap()
    {
        String[] values = null;
        Vector valueSet = null;

        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables(BLOB_SUPPORT);
            valueSet = formatFilePtr.getAllValues(BLOB_SUPPORT);
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    BLOBTestMeasureMap.put(values[i], (String)valueSet.get(i));
                }
            }
        }
    }
    private void setDDDBLOBTableTypeMap()
    {
        String[] values = null;
        Vector valueSet = null;

        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables(DDD_BLOB_TABLES);
            valueSet = formatFilePtr.getAllValues(DDD_BLOB_TABLES);
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    dddBLOBTableTypeMap.put(values[i], (String)valueSet.get(i));
                }
            }
        }
    }
    /**
     * Tokens are stored without trimming, so " T2" in the list is kept with its leading space;
     * pieces that are only blanks are skipped.
     */
    private void setSeqNoIgnoredExternalTables()
    {
        String tmp = null;
        //  adding Sequence numbers no to be checked for tables

        synchronized (dddSection)
        {
            tmp = formatFilePtr.getValue(EXTERNAL_TABLE_MISC, IGNORE_SEQNO_FOR_TABLES);

            if (tmp != null && tmp.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(tmp, ",");
                while ( st.hasMoreTokens() )
                {
                    String sequnceCheckIgnoreTableName = st.nextToken();
                    if ( sequnceCheckIgnoreTableName != null && sequnceCheckIgnoreTableName.trim().length() > 0 )
                    {
                        ignoredSeqNoExternalTables.put(sequnceCheckIgnoreTableName, sequnceCheckIgnoreTableName );
                    }
                }
            }
        }
    }
    /**
     * Hashtable.containsKey throws NullPointerException for a null table name.
     */
    public boolean isIgnoreSeqNo(String tableName)
    {
        return ignoredSeqNoExternalTables.containsKey(tableName);
    }


    /**
     * Returns the EXTERNAL_DD_TESTS_TABLE_MAPPING value stored under "test:measure", or null.
     */
    public String getExternalDDTableName(String testName, String measure)
    {
        String key = testName + ":" + measure;
        return (String)externalDDTestTableMap.get(key);
    }

    /**
     * Returns the raw stored value, so a key such as "test:table" gives a string like "true", or
     * null.
     */
    public String getExcludedDDTableName(String flag)
    {
        return (String)excludedDDTableMap.get(flag);
    }

    /**
     * Returns the live shared table itself, not a copy.
     */
    public Hashtable getExternalDDTableMap()
    {
        return externalDDTestTableMap;
    }
    /**
     * Returns a snapshot copy, so changes to it do not reach the shared map.
     */
    public Hashtable getExcludedDDTableMap()
    {
        Hashtable tmp = new Hashtable();
        tmp.putAll(excludedDDTableMap);
        return tmp;
    }

    private void setExternalDDTestTableNames()
    {
        Vector valueSet = null;

        synchronized (dddSection)
        {
            String[] values = formatFilePtr.getVariables(externalInfoDDTableSection);
            valueSet = formatFilePtr.getAllValues(externalInfoDDTableSection);
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    externalDDTestTableMap.put(values[i], (String)valueSet.get(i));
                }
            }
        }
    }
    private void setExcludedDDTableNames()
    {
        Vector valueSet = null;

        synchronized (dddSection)
        {
            String[] values = formatFilePtr.getVariables(excludedDDTableSection);
            valueSet = formatFilePtr.getAllValues(excludedDDTableSection);
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    excludedDDTableMap.put(values[i], (String)valueSet.get(i));
                }
            }
        }
    }
    /**
     * Compares the modification time and size without the lock, then repeats the comparison under
     * it. This way only one thread reloads, and only that thread returns true. For example, an
     * edit that keeps the size but changes the modification time still reloads. The reload
     * refreshes the caches listed here. The external, BLOB, excluded and sequence-number tables,
     * and dumpTestList, keep their contents from construction.
     */
    public boolean checkForUpdate()
    {
        long currentModified = lastModified();
        long currentSize = lastSize();
        if (currentModified != lastModifiedTime || currentSize != lastSize)
        {
            synchronized (dddSection)
            {
                currentModified = lastModified();
                currentSize = lastSize();
                if (currentModified != lastModifiedTime || currentSize != lastSize)
                {
                    dddFields.clear();
                    dddInfos.clear();
                    dddDates.clear();
                    ddTestMeasureMap.clear();
                    lastModifiedTime = currentModified;
                    lastSize = currentSize;
                    // The new IniFile must be in place before the readers that follow, since each
                    // reads formatFilePtr.
                    formatFilePtr = new IniFile(formatFileName, false);
                    getAllDates();
                    dddTests = dddTests();
                    dddTestHash.clear();
                    getNoMsmtDDDTest();
                    excludeDDTestList.clear();
                    excludeDDTypeAndTestList.clear();
                    ssTestList.clear();
                    allowedInfoHash.clear();
                    imageTestList.clear();
                    common_dd_test_mapping_hash.clear();
                    setCommonDDTestMappingHash();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * An empty cache is treated as not loaded, so when Hide_DD_Tests/Tests is missing or blank,
     * every call reads the file again and returns null. Tokens are kept untrimmed. A non-empty
     * result is the shared cached list.
     */
    public ArrayList getHideDDTestList()
    {
        checkForUpdate();
        if ( excludeDDTestList != null && excludeDDTestList.size() > 0 )
            return excludeDDTestList;
        ArrayList excludeTestList = new ArrayList();
        String values = null;
        synchronized (dddSection)
        {
            values = formatFilePtr.getValue("Hide_DD_Tests", "Tests");
        }
        if ( values != null && values.trim().length() > 0 )
        {
            StringTokenizer st = new StringTokenizer(values,",");
            while ( st.hasMoreTokens() )
            {
                String ss = st.nextToken();
                if ( ss != null && ss.trim().length() > 0 )
                {
                    excludeTestList.add(ss);
                }
            }
        }
        if (excludeTestList != null && excludeTestList.size() > 0 )
        {
            excludeDDTestList = new ArrayList();
            excludeDDTestList = (ArrayList)excludeTestList.clone();
            if ( excludeDDTestList!= null && excludeDDTestList.size()>0 )
                return excludeDDTestList;
        }
        return null;
    }
    /**
     * Collects the IMAGE_TABLE_DELETE entries whose value is yes or true, ignoring case, with
     * names in upper case; "myTest = Yes" adds "MYTEST". The shared list is returned. If no entry
     * qualifies it stays empty, and the next call scans again.
     */
    public ArrayList getImageTestList()
    {
        checkForUpdate();
        if ( imageTestList != null && imageTestList.size() > 0 )
            return imageTestList;

        String[] key = null;
        Vector valueSet = null;

        synchronized (dddSection)
        {
            key = formatFilePtr.getVariables("IMAGE_TABLE_DELETE");
            valueSet = formatFilePtr.getAllValues("IMAGE_TABLE_DELETE");
            if (key != null && key.length > 0)
            {
                for (int i = 0; i < key.length; i++)
                {
                    String testName = key[i];
                    String status = (String)valueSet.get(i);
                    if ( testName != null && testName.trim().length() > 0 &&
                         status != null && status.trim().length() > 0 )
                    {
                        if ( status.equalsIgnoreCase("yes") ||
                             status.equalsIgnoreCase("true") )
                        {
                            imageTestList.add(testName.toUpperCase());
                        }
                    }
                }
            }
        }
        return imageTestList;
    }
    /**
     * Same rules as getImageTestList, applied to DUMP_TABLE_DELETE.
     */
    public ArrayList getDumpTestList()
    {
        checkForUpdate();
        if ( dumpTestList != null && dumpTestList.size() > 0 )
            return dumpTestList;
        String[] key = null;
        Vector valueSet = null;
        synchronized (dddSection)
        {
            key = formatFilePtr.getVariables("DUMP_TABLE_DELETE");
            valueSet = formatFilePtr.getAllValues("DUMP_TABLE_DELETE");
            if (key != null && key.length > 0)
            {
                for (int i = 0; i < key.length; i++)
                {
                    String testName = key[i];
                    String status = (String)valueSet.get(i);
                    if ( testName != null && testName.trim().length() > 0 &&
                         status != null && status.trim().length() > 0 )
                    {
                        if ( status.equalsIgnoreCase("yes") ||
                             status.equalsIgnoreCase("true") )
                        {
                            dumpTestList.add(testName.toUpperCase());
                        }
                    }
                }
            }
        }
        return dumpTestList;
    }

    /**
     * Each DDD_Allowed_Infos value is split on commas and lower-cased, so "Ab,CD" stores ["ab",
     * "cd"]; blank values are skipped. Entries are added without clearing first.
     */
    public void readDDDAllowedInfoHash()
    {
        Vector valueSet = null;
        synchronized (dddSection)
        {
            String[] testArray = formatFilePtr.getVariables("DDD_Allowed_Infos");
            valueSet = formatFilePtr.getAllValues("DDD_Allowed_Infos");
            if (testArray == null)
            {
                return;
            }
            else
            {
                for (int i = 0; i < testArray.length; i++)
                {
                    String infoList = (String)valueSet.get(i);
                    if ( infoList == null || infoList.trim().length() == 0 )
                        continue;
                    try
                    {
                        ArrayList infosList = new ArrayList();
                        StringTokenizer st = new StringTokenizer(infoList,",");
                        while( st.hasMoreTokens() )
                        {
                            String infoName = st.nextToken();
                            infosList.add(infoName.toLowerCase());
                        }
                        allowedInfoHash.put(testArray[i], infosList);
                    }catch(Exception e){}
                }
            }
        }
    }

    /**
     * Loads the allowed infos on first use, or after a reload emptied them, and returns a clone so
     * callers cannot change the cache. The result is null when the test has no entry.
     */
    public ArrayList getAllowedInfosList(String dddTestName)
    {
        checkForUpdate();
        ArrayList allowedInfosList = null;
        ArrayList tmpList = null;
        if ( allowedInfoHash.size() == 0 )
            readDDDAllowedInfoHash();
        tmpList = (ArrayList)allowedInfoHash.get(dddTestName);
        if ( tmpList != null )
            allowedInfosList = (ArrayList)tmpList.clone();
        return allowedInfosList;
    }

    /**
     * Same lazy pattern as getHideDDTestList, reading SS_handled/Tests; it returns null when no
     * names are listed.
     */
    public ArrayList getSSHandledTestsList()
    {
        checkForUpdate();
        if ( ssTestList != null && ssTestList.size() > 0 )
            return ssTestList;
        ArrayList tmpSSList = new ArrayList();
        String values = null;
        synchronized (dddSection)
        {
            values = formatFilePtr.getValue("SS_handled", "Tests");
        }
        if ( values != null && values.trim().length() > 0 )
        {
            StringTokenizer st = new StringTokenizer(values,",");
            while ( st.hasMoreTokens() )
            {
                String ss = st.nextToken();
                if ( ss != null && ss.trim().length() > 0 )
                {
                    tmpSSList.add(ss);
                }
            }
        }
        if (tmpSSList != null && tmpSSList.size() > 0 )
        {
            ssTestList = new ArrayList();
            ssTestList = (ArrayList)tmpSSList.clone();
            if ( ssTestList != null && ssTestList.size()>0 )
                return ssTestList;
        }
        return null;
    }

    public boolean isSSHandledTest(String testName)
    {
        boolean flag = false;
        try
        {
            if ( testName == null )
                return flag;
            // This local variable hides the static field of the same name; the list comes from the
            // getter, so it may be null.
            ArrayList ssTestList = getSSHandledTestsList();
            if (ssTestList != null && ssTestList.contains(testName))
            {
                flag = true;
            }
        }catch(Exception e){}
        return flag;
    }

    /**
     * Each Hide_DD_Based_On_Type variable is a type and its value a comma list of tests, so "typeA
     * = t1,t2" maps typeA to [t1, t2]. Entries with a blank name or value are skipped. The result
     * is null when nothing qualifies, and the file is then read again on the next call.
     */
    public HashMap getHideDDTypeAndTestList()
    {
        checkForUpdate();
        if ( excludeDDTypeAndTestList != null && excludeDDTypeAndTestList.size() > 0 )
            return excludeDDTypeAndTestList;
        HashMap tmpMap = new HashMap();
        ArrayList testList = new ArrayList();
        String[] values = null;
        Vector valueSet = null;
        synchronized (dddSection)
        {
            values = formatFilePtr.getVariables("Hide_DD_Based_On_Type");
            valueSet = formatFilePtr.getAllValues("Hide_DD_Based_On_Type");
        }
        if ( values != null && values.length > 0 )
        {
            for ( int i=0; i<values.length; i++ )
            {
                String type = values[i];
                String tmpList = (String)valueSet.get(i);
                if ( type != null && type.trim().length() > 0 && tmpList != null && tmpList.trim().length() > 0 )
                {
                    testList = new ArrayList();
                    StringTokenizer st = new StringTokenizer(tmpList,",");
                    while ( st.hasMoreTokens() )
                    {
                        String ss = st.nextToken();
                        if ( ss != null && ss.trim().length() > 0 )
                        {
                            testList.add(ss);
                        }
                    }
                    tmpMap.put(type, testList);
                }
            }
        }
        if ( tmpMap != null && tmpMap.size() > 0 )
        {
            excludeDDTypeAndTestList = new HashMap();
            excludeDDTypeAndTestList = (HashMap)tmpMap.clone();
            if ( excludeDDTypeAndTestList != null && excludeDDTypeAndTestList.size() > 0 )
               return excludeDDTypeAndTestList;
        }
        return null;
    }
}
