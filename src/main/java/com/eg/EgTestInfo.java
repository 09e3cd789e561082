/*
 * Loads an entity's test-information INI file through IniFile and answers which tests are
 * disabled, excluded or set for hosts, agents and services. Most lookups walk every subject except
 * the three in egSubjects and split variable names of the form "type:field2:service#tests",
 * matching fields by plain string comparison. The setTestInfo methods gather old entries from the
 * local copy, then delete them and write "disabled" entries on a shared IniFile from
 * EgConfigFilesSync, save it, and call checkForUpdate. checkForUpdate compares the file's time and
 * size with the recorded ones and, under the defaultInfo lock, swaps in a fresh IniFile and
 * disabled-test list.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every instance locks on defaultInfo, a string literal; Java interns literals, so one monitor is
 * shared by all instances in the JVM and by any code that synchronizes on an equal literal. Reads
 * of testInfoFilePtr are taken inside that lock so a concurrent checkForUpdate cannot replace the
 * IniFile in the middle of a read.
 */
public class EgTestInfo extends EgConfigInfo {
    /**
     * Name of the entity this object was created for.
     */
    private String entity;
    /**
     * Name of the file where the test information is located
     */
    private String testInfoFileName;
    /**
     * <code>File</code> object representing the file where the test information is saved.
     */
    private File testInfoFile;
    /**
     * An <code>IniFile</code> object representing the file content.
     */
    private IniFile testInfoFilePtr;
    /**
     * Time when this file was last modified
     */
    private long lastModifiedTime;
    /**
     * Size of the file when last read.
     */
    private long lastSize;
    /**
     * Name of the file that contains the agent information.
     */
    private String agentFile;
    /**
     * An <code>IniFile</code> object representing the agent file.
     */
    private IniFile agentFilePtr;
    /**
     * This array holds the subjects that are predefined.
     */
    public static String egSubjects[] = {"Disable_DD", "Disable_Specific_DD", "EXCLUDE_TEST_DESCRIPTORS"};
    /**
     * This array holds the test ids corresponding to the test descriptos that have to be disabled.
     */
    private String disabledTests[] = null;

    /**
     * Host values that are disabled for ops. dba will be folded to this subject.
     */
    private static String specificDisabledSubject = "Disable_Specific_DD";
    
    /**
     * Mainly used for synchronization.
     */
    public static String defaultInfo = "eG_Disable_All";

    /**
     * Prints whether WinProcessTest is listed under Disable_Specific_DD for key "windows119:NULL";
     * the '+' at index 0 of "+js" adds no type suffix to the key.
     */
    public static void main(String args[]) {
        EgTestInfo eg = new EgTestInfo("manager");
        System.out.println(eg.isDDDisabled("windows119","NULL","+js","WinProcessTest"));
    }




    /**
     * Constructor
     * @param entity Name of the entity for which we want to create this object.
     */
    public EgTestInfo(String entity) {
        // Nothing here sets lastModifiedTime or lastSize, so both stay 0 and the first
        // checkForUpdate on an existing file rereads it unless the file reports zero for both.
        this.entity = entity;
        testInfoFileName = getTestInfoFile(entity);
        // The File object is only used by the checkForUpdate methods to test whether the file
        // exists.
        testInfoFile = new File(testInfoFileName);
        testInfoFilePtr = new IniFile(testInfoFileName);
        // The Disable_DD names are cached here and refreshed only by the checkForUpdate methods,
        // so getAllDisableDD sees this snapshot until one of them runs.
        disabledTests = testInfoFilePtr.getVariables("Disable_DD");
    } // EgTestInfo - constructor ends
    
    /**
     * Constructor.
     */
    public EgTestInfo(boolean agent) {
        // Always works on the "manager" entity. Unlike the String constructor it also loads the
        // agents file into agentFilePtr, which both getSubjectsForTest methods read and so every
        // setTestInfo method needs; the String constructor leaves agentFilePtr null.
        this.entity = "manager";
        testInfoFileName = getTestInfoFile(entity);
        testInfoFile = new File(testInfoFileName);
        testInfoFilePtr = new IniFile(testInfoFileName, true);
        agentFile = getAgentsFile(entity);
        agentFilePtr = new IniFile(agentFile);
        disabledTests = testInfoFilePtr.getVariables("Disable_DD");
    }

    /**
     * Loads group file information into Java VM
     */
    public void load() {
        // Double-checked creation: the outer test skips the lock in the common case, and the inner
        // test under defaultInfo keeps two threads that both saw null from each building an
        // IniFile.
        if (testInfoFilePtr == null) {
            synchronized (defaultInfo) {
                if (testInfoFilePtr == null)
                    testInfoFilePtr = new IniFile(testInfoFileName);
            }
        }
    } // load method ends
    
    /**
     * Releases the memory held up by a group file
     */
    public void release() {
    } // release method ends
    
    
    /**
     * Last modification time of the file
     * @return The last modification time of the file.
     */
    public long lastModified() {
        // Asks IniFile by path; checkForUpdate compares the result with lastModifiedTime.
        return IniFile.getLastModified(testInfoFileName);
    } // lastModified method ends
    
    /**
     * Returns the last size of the file
     * @return Last size of the file
     */
    public long lastSize() {
        // Asks IniFile by path; checkForUpdate compares the result with the lastSize field.
        return IniFile.getLastSize(testInfoFileName);
    } // lastSize method

    /**
     * Checks if this file needs to be updated
     */
    public boolean checkForUpdate() {
        // A missing file counts as no change: false is returned and the IniFile and disabled list
        // already loaded keep being used.
        if (!testInfoFile.exists())
            return false;
        
        long currentModified, currentSize;
        currentModified = lastModified();
        currentSize = lastSize();
        // Unlocked fast path: when time and size both equal the recorded values nothing is reread;
        // a change in either one is enough to reload.
        if ((currentModified == lastModifiedTime) && (currentSize == lastSize))
            return false;
        
        // Compared again under the lock because another thread may have reloaded between the first
        // check and taking the monitor; without it several threads that saw the same change would
        // each reread the file.
        synchronized (defaultInfo) {
            currentModified = lastModified();
            currentSize = lastSize();
            if ((currentModified == lastModifiedTime) && (currentSize == lastSize))
                return false;
            
            // The new time and size are stored before the reread, so later calls compare against
            // the state that is being loaded now.
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            // Reread the file
            testInfoFilePtr = new IniFile(testInfoFileName);
            
            // Set the <code>disabledTest</code> member variable appropriately
            disabledTests = testInfoFilePtr.getVariables("Disable_DD");
        }
        // true means this call replaced both testInfoFilePtr and disabledTests.
        return true;
    }// checkForUpdate method ends

    /**
     * Checks if this file needs to be updated
     */
    public boolean checkForUpdate(boolean wait) {
        if (!testInfoFile.exists())
            return false;
        // Make the Threads to wait for a while.
        long waitTime;
        // Math.random() lies in [0, 1), so each caller sleeps 0 to 999 ms before reloading,
        // spreading out callers that arrive together; an interrupt or other exception just ends
        // the sleep early.
        waitTime = (long)(Math.random() * 1000.0d);
        try {
            Thread.sleep(waitTime);
        } catch (Exception ex) {
        }

        // Unlike the no-argument form there is no time or size comparison: once the file exists it
        // is always reread and true is returned.
        synchronized (defaultInfo) {
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            // Reread the file
            testInfoFilePtr = new IniFile(testInfoFileName);
            // Set the <code>disabledTest</code> member variable appropriately
            disabledTests = testInfoFilePtr.getVariables("Disable_DD");
        }
        return true;
    }// checkForUpdate method ends

    /**
     * Checks whether the subject is among the predefined subjects.
     * @param subject Subject to be checked.
     * @return <code>true</code> if it is one of the predefined subject. <code>false</code>
     * otherwise.
     */
    private boolean isEgSubject(String subject) {
        // Exact, case-sensitive comparison. egSubjects is public, static and not final, so any
        // change to it alters which subjects every instance skips.
        if (egSubjects == null || egSubjects.length == 0)
            return false;
        
        int len = egSubjects.length;
        for (int i = 0; i < len; i++) {
            if (egSubjects[i].equals(subject))
                return true;
        }
        return false;
    } // isEgSubject method ends
    
    /**
     * Checks whether the given test is valid for the specified target.
     * @param target Target for which the test info needs to be checked.
     * @return <code>true</code> if the given test is valid. <code>false</code> otherwise.
     */
    public boolean isValidFor(String target) {
        // Returns true as soon as a variable of any subject outside egSubjects begins with target;
        // it is a prefix test, so "Http" also matches a variable starting "HttpTest". No subjects
        // at all gives false.
        String subjects[] = null;
        synchronized (defaultInfo) {
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return false;
        String variables[] = null;
        for (int i = 0; i < subjects.length; i++) {
            if (isEgSubject(subjects[i]))
                continue;
            synchronized (defaultInfo) {
                variables = testInfoFilePtr.getVariables(subjects[i]);
            }
            if ((variables == null) || (variables.length == 0))
                continue;
            for (int j = 0; j < variables.length; j++) {
                if (variables[j].startsWith(target))
                    return true;
            }
        }
        return false;
    } // isValidFor method ends

    /**
     * Gets the tests for port/service
     *
     * @param service
     * @param test
     * @param host
     * @param subType
     * @return
     */
    public ArrayList getInfoForTest(String service,String test,String host,String subType) {
        ArrayList tests = new ArrayList();
        // service must contain ':' or an empty list is returned. sStr is the part before the first
        // ':', so "svc:80" also yields "svc" and a configured service name may match either form.
        int index = service.indexOf(':');
        if (index < 0)
            return tests;
        String str = service;
        String sStr= str.substring(0,index);
        String str1 = null;
        String a[] = null;
        String rest = null;
        String subject=subType;
        int pos = -1;
        String value = null;
        String testName = null;
        String servName = null;
        String temp = null;
        synchronized (defaultInfo) {
            // Only the one subject named by subType is read, not every subject.
            a = testInfoFilePtr.getVariables(subject);
        }

        // A subject with no variables returns null, while a subject whose entries merely fail to
        // match returns an empty list; callers must handle both.
        if ((a == null) || (a.length == 0))
            return null;

        for (int i = 0; i < a.length; i++) {
            pos = a[i].indexOf(':');
            if(pos < 0){
                continue;
            }
            // Each variable splits into type, then the host up to the next ':', then the service
            // up to '#', then the test after '#'; a variable missing any of these separators is
            // skipped.
            str1 = a[i].substring(0,pos);  //Monitor type
            rest = a[i].substring(pos+1);

            pos = rest.indexOf(':');
            if(pos < 0){
                continue;
            }
             value = rest.substring(0,pos); //hostname
                                 // An empty host field matches every host; a non-empty one must
                                 // equal host exactly.
                                 if (value != null && value.length() != 0) {
                                     if (!value.equals(host)) {
                                         continue;
                                     }
                                 }
            rest= rest.substring(pos+1);
            // temp holds the same text as rest, so pos, found in rest, also marks the '#' used to
            // cut the test name out of temp.
            temp=rest;
            pos = rest.indexOf('#');
            if(pos < 0){
                continue;
            }
            servName  =  rest.substring(0,pos); //service name
            if (str1.equals(test)) {
                if(servName.equals(str) || servName.equals(sStr)){
                    testName =  temp.substring(pos+1);
                    if(testName == null || testName.length() == 0){
                        continue;
                    }
                    // Service "svc:80", test "HttpTest", host "hostA" and variable
                    // "HttpTest:hostA:svc#Avail" give servName "svc", equal to sStr, so "+Avail"
                    // is added. Only this overload prefixes '+'; a name already in the list is not
                    // added twice.
                    value = "+"+testName;
                    if (tests.indexOf(value) < 0)
                        tests.add(value);

                }
            }

        }
        return tests;
    }

    /**
     *   Gets the tests for port/service
     * @param service
     * @param test
     * @param host
     * @return test sets
     */
    public ArrayList getInfoForTest(String service,String test,String host) {
        ArrayList tests = new ArrayList();
        // Same parsing as the four-argument form, but every subject outside egSubjects is scanned
        // and the bare test name is returned without '+'. A file with no subjects gives an empty
        // list rather than null.
        int index = service.indexOf(':');
        if (index < 0)
            return tests;
        String str = service;
        String sStr= str.substring(0,index);

        String str1 = null;
        String subjects[] = null;
        String rest = null;
        int pos = -1;
        String value = null;
        String testName = null;
        String servName = null;
        String temp = null;
        synchronized (defaultInfo) {
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return tests;
        String a[] = null;
        for (int k = 0; k < subjects.length; k++) {
            // Subjects listed in egSubjects are never searched for test entries.
            if (isEgSubject(subjects[k]))
                continue;

            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(subjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;

            for (int i = 0; i < a.length; i++) {
                pos = a[i].indexOf(':');
                if(pos < 0){
                    continue;
                }
                str1 = a[i].substring(0,pos);  //Monitor type
                rest = a[i].substring(pos+1);

                pos = rest.indexOf(':');
                if(pos < 0){
                    continue;
                }
                value = rest.substring(0,pos); //hostname
                                 if (value != null && value.length() != 0) {
                                     if (!value.equals(host)) {
                                         continue;
                                     }
                                 }

                rest= rest.substring(pos+1);
                temp=rest;
                pos = rest.indexOf('#');
                if(pos < 0){
                    continue;
                }
                servName  =  rest.substring(0,pos); //service name
                if (str1.equals(test)) {
                    if(servName.equals(str) || servName.equals(sStr)){
                        testName =  temp.substring(pos+1);
                        if(testName == null || testName.length() == 0){
                            continue;
                        }
                        // A test name found under several subjects or variables is listed once, in
                        // first-seen order.
                        if ((tests.indexOf(testName) < 0))
                            tests.add(testName);
                    }
                }

            }
        }
        return tests;
    }



    public  ArrayList getInfoForTest(String service,String test) {
        ArrayList tests = new ArrayList();
        // service must contain ':'; sStr is the part before it and is a second accepted service
        // name.
        int index = service.indexOf(':');
        if (index < 0)
            return tests;
        String str = service;
        String sStr= str.substring(0,index);
        String str1 = null;
        String subjects[] = null;
        String rest = null;
        int pos = -1;
        String testName = null;
        String servName = null;
        synchronized (defaultInfo) {
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return tests;
        String a[] = null;
        for (int k = 0; k < subjects.length; k++) {
            if (isEgSubject(subjects[k]))
                continue;

            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(subjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;

            for (int i = 0; i < a.length; i++) {
                pos = a[i].indexOf(':');
                if(pos < 0){
                    continue;
                }
                str1 = a[i].substring(0,pos);  //Monitor type
                rest = a[i].substring(pos+1);

                // No host filter here: the second field is skipped whatever it holds, so entries
                // for every host are returned.
                pos = rest.indexOf(':');
                if(pos < 0){
                    continue;
                }
                rest= rest.substring(pos+1);
                pos = rest.indexOf('#');
                if(pos < 0){
                    continue;
                }
                // Service "svc:80" and test "HttpTest" with variables "HttpTest:hostA:svc#T1" and
                // "HttpTest:hostB:svc:80#T2" give service names "svc" and "svc:80", matching sStr
                // and service, so the list is [T1, T2].
                servName  =  rest.substring(0,pos); //service name
                if (str1.equals(test)) {
                    if(servName.equals(str) || servName.equals(sStr)){
                        testName =  rest.substring(pos+1);
                        if(testName == null || testName.length() == 0){
                            continue;
                        }
                        if ((tests.indexOf(testName) < 0))
                            tests.add(testName);
                    }
                }

            }
        }

        return tests;
    }

    public ArrayList getSubjectsForTest(String testName) {
        // Reads the agents file, not the test-info file, so agentFilePtr must have been set by the
        // boolean constructor. Each subject outside egSubjects that has a variable exactly equal
        // to testName is listed once; null when the agents file has no subjects.
        String subjects[] = agentFilePtr.getSubjects();
        if ((subjects == null) || (subjects.length == 0))
            return null;
        ArrayList matchingSubjects = new ArrayList();
        String a[] = null;
        for (int i = 0; i < subjects.length; i++) {
            if (isEgSubject(subjects[i]))
                continue;
            a = agentFilePtr.getVariables(subjects[i]);
            if ((a == null) || (a.length == 0))
                continue;
            for (int j = 0; j < a.length; j++) {
                if (a[j].equals(testName)) {
                    matchingSubjects.add(subjects[i]);
                    // One matching variable is enough to list the subject.
                    break;
                }
            }
        }
        return matchingSubjects;
    }

    public void setTestInfo(String testName, ArrayList tests) {
        // nameTestMapping maps a subject to a two-element Vector of parallel Vectors, entry names
        // and their values; subToTestMapping maps a subject to the existing entry names to delete.
        Hashtable nameTestMapping = new Hashtable();
        Hashtable subToTestMapping = new Hashtable();
        // Each subject named in the agents file for testName is also used as a section name in the
        // test-info file, where the new entries go.
        ArrayList subjects = getSubjectsForTest(testName);
        if ((subjects == null) || (subjects.size() == 0))
            return ;

        int n = subjects.size();
        for (int i = 0; i < n; i++) {
            String subject = (String)subjects.get(i);
            if (isEgSubject(subject))
                continue;
            Hashtable hashtable = null;
            // Existing entries under the subject starting with testName + "#", or its short "A::C"
            // form, are only collected here; deletion happens later on the shared instance
            // together with the additions.
            hashtable = deleteBulkInfos(subject, testName);
            if (!hashtable.isEmpty()) {
                subToTestMapping.putAll(hashtable);
            }
            String test = null;
            String item = null;
            int len = tests.size();
            // Each item becomes an entry "testName#item" with value "disabled": testName
            // "HttpTest" and tests [T1, T2] give HttpTest#T1 and HttpTest#T2. An empty tests list
            // still deletes the old entries and adds none.
            for (int k = 0; k < len; k++) {
                item = (String) tests.get(k);
                StringBuffer buffer = new StringBuffer(128);
                synchronized (buffer) {
                    buffer.append(testName);
                    buffer.append("#");
                    buffer.append(item);
                }
                test = buffer.toString();
                // The first item for a subject creates the pair of Vectors; later items append to
                // both, keeping each name and its value at the same position.
                Vector infoVariables = (Vector) nameTestMapping.get(subject);
                if (infoVariables != null) {
                    Vector infoVect = (Vector) infoVariables.get(0);
                    Vector valueVect = (Vector) infoVariables.get(1);
                    infoVect.add(test);
                    valueVect.add("disabled");
                } else {
                    Vector infoVect = new Vector();
                    Vector valueVect = new Vector();
                    infoVect.add(test);
                    valueVect.add("disabled");
                    Vector subjectVect = new Vector();
                    subjectVect.add(infoVect);
                    subjectVect.add(valueVect);
                    nameTestMapping.put(subject, subjectVect);
                }
            }
        }
        // Writes go to the shared IniFile from EgConfigFilesSync for this path, not to
        // testInfoFilePtr; the local copy changes only when checkForUpdate rereads the saved file.
        IniFile sharedInstance = (IniFile) EgConfigFilesSync.getInstance(testInfoFileName);
        boolean modified = false;
        // Deletions run before additions; in the other order an entry that is both old and new
        // would be removed right after being written.
        if (!subToTestMapping.isEmpty()) {
            try {
                // An exception ends this loop without notice: entries already deleted stay
                // deleted, and the additions and save below still run.
                for (Enumeration e = subToTestMapping.keys(); e.hasMoreElements();) {
                    String subject = (String) e.nextElement();
                    Vector infoVect = (Vector) subToTestMapping.get(subject);
                    if (infoVect != null && infoVect.size() > 0) {
                        sharedInstance.deleteValues(subject, infoVect);
                        modified = true;
                    }
                }
            } catch (Exception e) {

            }
        }
        if (!nameTestMapping.isEmpty()) {
            try {
                for (Iterator itr = nameTestMapping.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String subject = (String) entry.getKey();
                    Vector subjectVect = (Vector) entry.getValue();
                        sharedInstance.setValues(subject, (Vector) subjectVect.get(0), (Vector) subjectVect.get(1), false);
                        modified = true;
                }
            } catch (Exception e) {

            }
        }
        // The file is saved only if at least one delete or set call was made on the shared
        // instance.
        if (modified) {
            sharedInstance.saveFile();
        }
        // Released whether or not anything was saved.
        EgConfigFilesSync.releaseInstance(sharedInstance);
        // Reloads testInfoFilePtr and disabledTests if the saved file's time or size changed, so
        // later queries on this object see the new entries.
        checkForUpdate();
    }

    public ArrayList getSubjectsForTest(String testName, String host) {
        // testName needs at least two ':' or null is returned. For testName "X:a:b" and host "H":
        // entityName "a:b", temp "a", hostEntityName "Ha:b", hostTemp "Ha". An agents-file
        // variable "H:z:a:b" becomes "H" joined to "a:b", which is "Ha:b" and matches.
        int index = testName.indexOf(':');
        if (index < 0)
            return null;
        String entityName = testName.substring(index + 1);
        index = entityName.indexOf(':');
        if (index < 0)
            return null;
        String temp= entityName.substring(0,index);
        // host is prepended exactly as a candidate's monitor type is prepended below, so the two
        // sides are compared with host in the monitor-type position.
        String hostEntityName = host + entityName;
        String hostTemp = host + temp;

        String tempEntityName = null;
        // Also reads the agents file, so agentFilePtr must be set.
        String subjects[] = agentFilePtr.getSubjects();
        if ((subjects == null) || (subjects.length == 0))
            return null;
        ArrayList matchingSubjects = new ArrayList();
        String a[] = null;
        for (int i = 0; i < subjects.length; i++) {
            if (isEgSubject(subjects[i]))
                continue;
            a = agentFilePtr.getVariables(subjects[i]);
            if ((a == null) || (a.length == 0))
                continue;
            for (int j = 0; j < a.length; j++) {
                index = a[j].indexOf(':');
                if (index < 0)
                    continue;

                String monitorType = a[j].substring(0, index);
                tempEntityName = a[j].substring(index+1);
                index = tempEntityName.indexOf(':');
                if (index < 0)
                    continue;

                // Monitor type joined with everything after the host part
                tempEntityName = monitorType + tempEntityName.substring(index+1);
                if ((tempEntityName.equals(hostEntityName)) || (tempEntityName.equals(hostTemp))) {

                    // Each result is "subject=" plus the full agents-file variable, e.g.
                    // "sub=H:z:a:b"; only the first match per subject is kept, and the setTestInfo
                    // methods split it back at the first '='.
                    matchingSubjects.add(subjects[i] + "=" + a[j]);
                    break;
                }
            }
        }
        return matchingSubjects;
    }

    
    /**
     * Each element of testUpdates is a Vector holding test name, host and a comma list of tests. All the
     * changes are applied together in one save.
     */
    public void setTestInfo(Vector testUpdates) {
        // Null or empty input returns at once without touching the file.
        if ((testUpdates == null) || (testUpdates.isEmpty()))
            return;
        
        Hashtable nameTestMapping = new Hashtable();
        Hashtable subToTestMapping = new Hashtable();
        for (int l = 0; l < testUpdates.size(); l++) {
            Vector infoVect = (Vector) testUpdates.get(l);
            // Each element is read as a Vector [testName, host, tests], with tests a
            // comma-separated string.
            String testName = (String) infoVect.get(0);
            String host = (String) infoVect.get(1);
            String tests = (String) infoVect.get(2);
            ArrayList subjects = getSubjectsForTest(testName, host);
            // If any element finds no subject, the whole method returns here and nothing is saved,
            // including entries gathered from earlier elements.
            if ((subjects == null) || (subjects.size() == 0))
                return ;
            
            int n = subjects.size();
            for (int i = 0; i < n; i++) {
                String subjectInfoArry = (String)subjects.get(i);
                int index = subjectInfoArry.indexOf('=');
                if (index < 0)
                    continue;
                String subject = subjectInfoArry.substring(0, index);
                String actTestName = subjectInfoArry.substring(index + 1);
                // A match whose agents-file variable does not begin with host is skipped; with
                // host "H", "H:z:a:b" passes.
                if (!(actTestName.startsWith(host)))
                    continue;
                
                tests = tests.trim();
                Hashtable hashtable = null;
                // Old entries for actTestName, the full variable such as "H:z:a:b", are gathered
                // for deletion from the local copy.
                hashtable = deleteBulkInfos(subject, actTestName);
                if (!hashtable.isEmpty()) {
                    subToTestMapping.putAll(hashtable);
                }
                
                // tests "T1, T2,T1" gives [T1, T2]. An empty list skips the additions, but the
                // deletions gathered above stay in place, so the entries are cleared without
                // replacement.
                ArrayList actionsList = tokenizeInfo(tests);
                if ((actionsList == null) || (actionsList.size() == 0))
                    continue;
                
                String item = null;
                int len = actionsList.size();
                for (int k = 0; k < len; k++) {
                    item = (String) actionsList.get(k);
                    Vector buckets = (Vector) nameTestMapping.get(subject);
                    if (buckets != null) {
                        Vector infoVect2 = (Vector) buckets.get(0);
                        Vector valueVect = (Vector) buckets.get(1);
                        // New entry "H:z:a:b#T1" with value "disabled"; entries from all elements
                        // are grouped per subject and written in one save below.
                        infoVect2.add(actTestName + "#" + item);
                        valueVect.add("disabled");
                    } else {
                        Vector infoVect2 = new Vector();
                        Vector valueVect = new Vector();
                        infoVect2.add(actTestName + "#" + item);
                        valueVect.add("disabled");
                        Vector subjectVect = new Vector();
                        subjectVect.add(infoVect2);
                        subjectVect.add(valueVect);
                        nameTestMapping.put(subject, subjectVect);
                    }
                }
            }
        }
        // Same apply step as the other setTestInfo methods: delete gathered entries, set new ones,
        // save only if anything changed, release, then reread.
        IniFile sharedInstance = (IniFile) EgConfigFilesSync.getInstance(testInfoFileName);
        boolean modified = false;
        if (!subToTestMapping.isEmpty()) {
            try {
                for (Enumeration e = subToTestMapping.keys(); e.hasMoreElements();) {
                    String subject = (String) e.nextElement();
                    Vector infoVect = (Vector) subToTestMapping.get(subject);
                    if (infoVect != null && infoVect.size() > 0) {
                        sharedInstance.deleteValues(subject, infoVect);
                        modified = true;
                    }
                }
            } catch (Exception e) {
                
            }
        }
        if (!nameTestMapping.isEmpty()) {
            try {
                for (Iterator itr = nameTestMapping.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String subject = (String) entry.getKey();
                    Vector subjectVect = (Vector) entry.getValue();
                    sharedInstance.setValues(subject, (Vector) subjectVect.get(0), (Vector) subjectVect.get(1), false);
                    modified = true;
                }
            } catch (Exception e) {
                
            }
        }
        if (modified) {
            sharedInstance.saveFile();
        }
        EgConfigFilesSync.releaseInstance(sharedInstance);
        checkForUpdate();
    }

    public void setTestInfo(String testName, String host, String tests) {
        // Single-update version of the Vector method, with the same lookup through
        // getSubjectsForTest but without the check that the matched variable starts with host.
        Hashtable nameTestMapping = new Hashtable();
        Hashtable subToTestMapping = new Hashtable();
        ArrayList subjects = getSubjectsForTest(testName, host);
        if ((subjects == null) || (subjects.size() == 0))
            return ;
        int n = subjects.size();
        for (int i = 0; i < n; i++) {
            String subjectInfoArry = (String)subjects.get(i);
            int index = subjectInfoArry.indexOf('=');
            if (index < 0)
                continue;
            String subject = subjectInfoArry.substring(0, index);
            String actTestName = subjectInfoArry.substring(index + 1);
            
            tests = tests.trim();
            Hashtable hashtable = null;
            hashtable = deleteBulkInfos(subject, actTestName);
            if (!hashtable.isEmpty()) {
                subToTestMapping.putAll(hashtable);
            }
            
            // An empty or all-comma tests string yields no items, so the old entries for the
            // subject are removed and none are added.
            ArrayList actionsList = tokenizeInfo(tests);
            if ((actionsList == null) || (actionsList.size() == 0))
                continue;
            
            String item = null;
            int len = actionsList.size();
            for (int k = 0; k < len; k++) {
                item = (String) actionsList.get(k);
                Vector buckets = (Vector) nameTestMapping.get(subject);
                if (buckets != null) {
                    Vector infoVect = (Vector) buckets.get(0);
                    Vector valueVect = (Vector) buckets.get(1);
                    infoVect.add(actTestName + "#" + item);
                    valueVect.add("disabled");
                } else {
                    Vector infoVect = new Vector();
                    Vector valueVect = new Vector();
                    infoVect.add(actTestName + "#" + item);
                    valueVect.add("disabled");
                    Vector subjectVect = new Vector();
                    subjectVect.add(infoVect);
                    subjectVect.add(valueVect);
                    nameTestMapping.put(subject, subjectVect);
                }
            }
        }
        IniFile sharedInstance = (IniFile) EgConfigFilesSync.getInstance(testInfoFileName);
        boolean modified = false;
        if (!subToTestMapping.isEmpty()) {
            try {
                for (Enumeration e = subToTestMapping.keys(); e.hasMoreElements();) {
                    String subject = (String) e.nextElement();
                    Vector infoVect = (Vector) subToTestMapping.get(subject);
                    if (infoVect != null && infoVect.size() > 0) {
                        sharedInstance.deleteValues(subject, infoVect);
                        modified = true;
                    }
                }
            } catch (Exception e) {
                
            }
        }
        if (!nameTestMapping.isEmpty()) {
            try {
                for (Iterator itr = nameTestMapping.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String subject = (String) entry.getKey();
                    Vector subjectVect = (Vector) entry.getValue();
                    sharedInstance.setValues(subject, (Vector) subjectVect.get(0), (Vector) subjectVect.get(1), false);
                    modified = true;
                }
            } catch (Exception e) {
                
            }
        }
        if (modified) {
            sharedInstance.saveFile();
        }
        EgConfigFilesSync.releaseInstance(sharedInstance);
        checkForUpdate();
    }

    public void setTestInfo(String testName, String host, String tests, boolean remove) {
        // Follows the same steps as the three-argument form: gather old entries, build "disabled"
        // entries from the comma list, then delete, set, save and reread.
        Hashtable nameTestMapping = new Hashtable();
        Hashtable subToTestMapping = new Hashtable();
        ArrayList subjects = getSubjectsForTest(testName, host);
        if ((subjects == null) || (subjects.size() == 0))
            return ;
        int n = subjects.size();
        for (int i = 0; i < n; i++) {
            String subjectInfoArry = (String)subjects.get(i);
            int index = subjectInfoArry.indexOf('=');
            if (index < 0)
                continue;
            String subject = subjectInfoArry.substring(0, index);
            String actTestName = subjectInfoArry.substring(index + 1);
            
            tests = tests.trim();
            Hashtable hashtable = null;
            hashtable = deleteBulkInfos(subject, actTestName);
            if (!hashtable.isEmpty()) {
                subToTestMapping.putAll(hashtable);
            }
            
            ArrayList actionsList = tokenizeInfo(tests);
            if ((actionsList == null) || (actionsList.size() == 0))
                continue;
            
            String item = null;
            int len = actionsList.size();
            for (int k = 0; k < len; k++) {
                item = (String) actionsList.get(k);
                Vector buckets = (Vector) nameTestMapping.get(subject);
                if (buckets != null) {
                    Vector infoVect = (Vector) buckets.get(0);
                    Vector valueVect = (Vector) buckets.get(1);
                    infoVect.add(actTestName + "#" + item);
                    valueVect.add("disabled");
                } else {
                    Vector infoVect = new Vector();
                    Vector valueVect = new Vector();
                    infoVect.add(actTestName + "#" + item);
                    valueVect.add("disabled");
                    Vector subjectVect = new Vector();
                    subjectVect.add(infoVect);
                    subjectVect.add(valueVect);
                    nameTestMapping.put(subject, subjectVect);
                }
            }
        }
        IniFile sharedInstance = (IniFile) EgConfigFilesSync.getInstance(testInfoFileName);
        boolean modified = false;
        if (!subToTestMapping.isEmpty()) {
            try {
                for (Enumeration e = subToTestMapping.keys(); e.hasMoreElements();) {
                    String subject = (String) e.nextElement();
                    Vector infoVect = (Vector) subToTestMapping.get(subject);
                    if (infoVect != null && infoVect.size() > 0) {
                        sharedInstance.deleteValues(subject, infoVect);
                        modified = true;
                    }
                }
            } catch (Exception e) {
                
            }
        }
        if (!nameTestMapping.isEmpty()) {
            try {
                for (Iterator itr = nameTestMapping.entrySet().iterator(); itr.hasNext();) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    String subject = (String) entry.getKey();
                    Vector subjectVect = (Vector) entry.getValue();
                    sharedInstance.setValues(subject, (Vector) subjectVect.get(0), (Vector) subjectVect.get(1), false);
                    modified = true;
                }
            } catch (Exception e) {
                
            }
        }
        if (modified) {
            sharedInstance.saveFile();
        }
        EgConfigFilesSync.releaseInstance(sharedInstance);
        checkForUpdate();
    }

    public void saveTestInfo() {
    }
    
    private void deleteInfos(String subject, String expr) {
        // Deletes straight from the local testInfoFilePtr and saves nothing. Entries match when
        // they start with expr + "#" or with the short form + "#".
        String variables[] = testInfoFilePtr.getVariables(subject);
        if ((variables == null) || (variables.length == 0))
            return ;
        int index = -1;
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].startsWith(expr + "#")) {
                testInfoFilePtr.deleteValue(subject, variables[i]);
            } else {
                int pos = expr.indexOf(':');
                // An expr without ':' or already in the short form "A::C" needs no second try.
                if (pos == -1 || expr.charAt(pos + 1) == ':')
                    continue;
                String left = expr.substring(0, pos);
                String tt = expr.substring(pos + 1);
                // For expr "A:B:C", tt is "B:C", index is 2 and right is "C", giving "A::C"; for
                // "A:B:C:D" it gives "A::C:D"; for "A:B", tt holds no ':', index becomes 0 and the
                // short form is "A::B".
                index = tt.indexOf(":") + 1;
                String right = tt.substring(index);
                String shortExpr = left + "::" + right;
                if (variables[i].startsWith(shortExpr + "#")) {
                    testInfoFilePtr.deleteValue(subject, variables[i]);
                }
            }
        }
    }
    
    private boolean deleteInfos(String subject, String expr, IniFile ptr) {
        // Same matching as the two-argument form, applied to the given IniFile; returns true once
        // at least one entry was deleted.
        boolean modified = false;
        String variables[] = ptr.getVariables(subject);
        if ((variables == null) || (variables.length == 0))
            return modified;
        int index = -1;
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].startsWith(expr + "#")) {
                ptr.deleteValue(subject, variables[i]);
                if (!modified)
                    modified = true;
            } else {
                int pos = expr.indexOf(':');
                if (pos != -1 && expr.charAt(pos + 1) != ':') {
                    String left = expr.substring(0, pos);
                    String tt = expr.substring(pos + 1);
                    index = tt.indexOf(":") + 1;
                    String right = tt.substring(index);
                    String shortExpr = left + "::" + right;
                    if (variables[i].startsWith(shortExpr + "#")) {
                        ptr.deleteValue(subject, variables[i]);
                        if (!modified)
                            modified = true;
                    }
                } else {
                    continue;
                }
            }
        }
        return modified;
    }
    
    private Hashtable deleteBulkInfos(String subject, String expr) {
        // Collects rather than deletes: the result has at most one key, subject, whose Vector
        // lists matching names in file order. No match gives an empty Hashtable, never null, which
        // the setTestInfo methods rely on when they call isEmpty.
        Hashtable bulks = new Hashtable();
        String variables[] = testInfoFilePtr.getVariables(subject);
        if ((variables == null) || (variables.length == 0))
            return bulks;
        int index = -1;
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].startsWith(expr + "#")) {
                Vector infos = (Vector) bulks.get(subject);
                if (infos == null)
                    infos = new Vector();
                infos.add(variables[i]);
                bulks.put(subject, infos);
                
            } else {
                int pos = expr.indexOf(':');
                if (pos == -1 || expr.charAt(pos + 1) == ':')
                    continue;
                String left = expr.substring(0, pos);
                String tt = expr.substring(pos + 1);
                index = tt.indexOf(":") + 1;
                String right = tt.substring(index);
                String shortExpr = left + "::" + right;
                if (variables[i].startsWith(shortExpr + "#")) {
                    Vector infos = (Vector) bulks.get(subject);
                    if (infos == null)
                        infos = new Vector();
                    infos.add(variables[i]);
                    bulks.put(subject, infos);
                }
            }
        }
        return bulks;
    }
    
    
    private ArrayList tokenizeInfo(String tests) {
        ArrayList actionsList = new ArrayList();
        if ((tests == null) || (tests.length() == 0))
            return actionsList;
        // Splits on commas, trims each piece and keeps first occurrences in order; StringTokenizer
        // skips empty pieces between adjacent commas, so "a,,b, a" gives [a, b]. Null or empty
        // input gives an empty list.
        StringTokenizer st = new StringTokenizer(tests, ",");
        int count = st.countTokens();
        if (count < 1)
            return actionsList;
        String item = null;
        while (st.hasMoreTokens()) {
            item = st.nextToken().trim();
            if (actionsList.indexOf(item) < 0)
                actionsList.add(item);
        }
        return actionsList;
    }

    private List getAgents(String agtName) {
        // Builds a fresh EgExternalInfo for the "manager" entity on each call.
        EgExternalInfo extAgentInfo = new EgExternalInfo("manager");
        List agents = new ArrayList();

        Hashtable portMap = extAgentInfo.getInternalAgentMap();
        String agent = "";

        // A remote-based host uses its remote agent; otherwise its agent is looked up, and the
        // host name itself is used when none is found.
        if(extAgentInfo.isRemoteBased(agtName)){
            agent = extAgentInfo.getRemoteAgentForHost(agtName);
        } else {
            agent = extAgentInfo.getAgentFor(agtName);
            if(agent != null){
                // Only an agent present in portMap is replaced by its mapped value; otherwise the
                // agent name stands.
                if (portMap != null && portMap.containsKey(agent)){
                    agent = (String)portMap.get(agent);
                }
            } else{
                agent = agtName;
            }
        }
        agents.add(agent);

        // External agents for the host are appended after the first entry, so the list can hold
        // several agent names.
        if(extAgentInfo.hasExternalAgent(agtName)){
            agents.addAll(Arrays.asList(extAgentInfo.getExternalAgentsForHost(agtName)));
        }

        return agents;
    }

  
    public ArrayList getTestInfoFor(String agentHost, String subject) {
        ArrayList actions = new ArrayList();
        // agentHost must contain ':' or an empty list is returned; sStr, the part before it, picks
        // the agents and is also a service name to match.
        int index = agentHost.indexOf(':');
        if (index < 0)
            return actions;
        String str = agentHost;
        String sStr= str.substring(0,index);
        String subType = null;
        String childSubjects[] = null;
        String rest = null;
        int pos = -1;
        String servName = null;
        String agtName = null;
        List agentsList =  getAgents(sStr);

        synchronized (defaultInfo) {
            childSubjects= testInfoFilePtr.getSubjects();
        }
        if ((childSubjects == null) || (childSubjects.length == 0))
            return actions;
        String a[] = null;
        Hashtable vList = new Hashtable();
        for (int k = 0; k < childSubjects.length; k++) {
            if (isEgSubject(childSubjects[k]))
                continue;
            // Only subjects whose names appear in the agent list are read.
            if(agentsList != null && !agentsList.contains(childSubjects[k])){
                continue;
            }
            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(childSubjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;

            for (int i = 0; i < a.length; i++) {
                pos = a[i].indexOf(':');
                if (pos < 0) {
                    continue;
                }
                subType = a[i].substring(0, pos); //Monitor type

                rest = a[i].substring(pos + 1);
                pos = rest.indexOf(':');
                if (pos < 0) {
                    continue;
                }

                agtName = rest.substring(0, pos); //agent host
                 // The second field must equal subject, or be empty to match any subject.
                 if (agtName != null && agtName.length() != 0) {
                     if (!agtName.equals(subject))
                         continue;
                 }

                rest = rest.substring(pos + 1);
                pos = rest.indexOf('#');
         
                if (pos < 0) {
                    continue;
                }
                servName = rest.substring(0, pos); //service name
                // Service names are cut at their first ':', so "svc:80" compares as "svc"; since
                // agentHost contains ':' and the cut name holds none, matches come through sStr.
                int colon = servName.indexOf(':');
                if (colon > -1)
                    servName = servName.substring(0, colon);
                if ((servName.equals(str)) || (servName.equals(sStr))) {
                    String tname = rest.substring(pos + 1);
                    if (tname == null || tname.length() == 0)
                        continue;
                    // Test names are grouped per monitor type into one comma string; egTokenizer
                    // splits the current string so a name already present is not appended again.
                    // T1, T2, then T1 for type "Http" give "T1,T2".
                    String prevTests  = (String) vList.get(subType);
                    ArrayList commaList =  egTokenizer(prevTests,",");
                    if (prevTests != null) {
                        if(!commaList.contains(tname)){
                            StringBuffer buffer = new StringBuffer(256);
                            synchronized (buffer) {
                                buffer.append(prevTests);
                                buffer.append(",");
                                buffer.append(tname);
                            }
                            vList.put(subType,buffer.toString());
                        }

                    } else {
                        vList.put(subType,tname);
                    }

                }
            }
        }
        // Each group becomes "type=list", e.g. "Http=T1,T2".
        actions = getTestInfo(vList);
        return actions;

    }


    
    public ArrayList getTestInfoFor(String agentHost, String subject,boolean wildCard) {
        ArrayList actions = new ArrayList();
        int index = agentHost.indexOf(':');
        if (index < 0)
            return actions;
        String str = agentHost;
        String sStr= str.substring(0,index);
        String subType = null;
        String childSubjects[] = null;
        String rest = null;
        int pos = -1;
        String servName = null;
        String agtName = null;
        List agentsList =   getAgents(sStr);

        // With wildCard false, sStr becomes agentHost up to its last ':' and service names are
        // compared whole: "hostA:8080:1" gives "hostA:8080", which matches a service field
        // "hostA:8080". With wildCard true, sStr is "hostA" and service names are cut at their
        // first ':'. The agent list was already built from the part before the first ':'.
        if(!wildCard){
            sStr = agentHost.substring(0,agentHost.lastIndexOf(":"));
        }

        synchronized (defaultInfo) {
            childSubjects = testInfoFilePtr.getSubjects();
        }
        if ((childSubjects == null) || (childSubjects.length == 0)){
            return actions;
        }
        String a[] = null;
        Hashtable vList = new Hashtable();
        for (int k = 0; k < childSubjects.length; k++) {
            if (isEgSubject(childSubjects[k]))
                continue;
            if(agentsList != null && !agentsList.contains(childSubjects[k])){
                continue;
            }
            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(childSubjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;

            for (int i = 0; i < a.length; i++) {
                pos = a[i].indexOf(':');
                if (pos < 0) {
                    continue;
                }
                subType = a[i].substring(0, pos); //Monitor type

                rest = a[i].substring(pos + 1);
                pos = rest.indexOf(':');
                if (pos < 0) {
                    continue;
                }

                agtName = rest.substring(0, pos); //hostname
                if (agtName != null && agtName.length() != 0) {
                    if (!agtName.equals(subject))
                        continue;
                }

                rest = rest.substring(pos + 1);
                pos = rest.indexOf('#');
                if (pos < 0) {
                    continue;
                }
                servName = rest.substring(0, pos); //service name
                // Only the wildcard form cuts the service name; otherwise a port or other suffix
                // must match exactly.
                if(wildCard){
                    int colon = servName.indexOf(':');
                    if (colon > -1)
                        servName = servName.substring(0, colon);
                }
                if ((servName.equals(str)) || (servName.equals(sStr))) {
                    String tname =  rest.substring(pos + 1);
                    if (tname == null || tname.length() == 0)
                        continue;
                    String prevTests = (String) vList.get(subType);
                    ArrayList commaList = egTokenizer(prevTests, ",");
                    if (prevTests != null) {
                        if (!commaList.contains(tname)) {
                            StringBuffer buffer = new StringBuffer(256);
                            synchronized (buffer) {
                                buffer.append(prevTests);
                                buffer.append(",");
                                buffer.append(tname);
                            }
                            vList.put(subType, buffer.toString());
                        }

                    } else {
                        vList.put(subType, tname);
                    }

                }
            }
        }
        actions = getTestInfo(vList);
        return actions;
    }

    public ArrayList getTestInfo(String host) {
        ArrayList tests = new ArrayList();
        // Like getTestInfoFor but without the agent list or second-field filter: every subject
        // outside egSubjects is scanned. host must contain ':' or an empty list is returned.
        int index = host.indexOf(':');
        if (index < 0)
            return tests;
        String str = host;
        String sStr= str.substring(0,index);
        String str1 = null;
        String subjects[] = null;
        String rest = null;
        int pos = -1;
        String servName = null;

        synchronized (defaultInfo) {
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return tests;
        String a[] = null;
        Hashtable vList = new Hashtable();
        for (int k = 0; k < subjects.length; k++) {
            if (isEgSubject(subjects[k]))
                continue;
            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(subjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;

            for (int i = 0; i < a.length; i++) {
                pos = a[i].indexOf(':');
                if (pos < 0) {
                    continue;
                }
                str1 = a[i].substring(0, pos);  //Monitor type
                rest = a[i].substring(pos + 1);
                pos = rest.indexOf(':');
                if (pos < 0) {
                    continue;
                }

                rest = rest.substring(pos + 1);
                pos = rest.indexOf('#');
                if (pos < 0) {
                    continue;
                }
                servName = rest.substring(0, pos); //service name
                if ((servName.equals(str)) || (servName.equals(sStr))) {
                    String tname = rest.substring(pos + 1);
                    if (tname == null || tname.length() == 0)
                        continue;
                    // Names are grouped per monitor type into a comma string with no repeats, as
                    // in getTestInfoFor.
                    String prevTests  = (String) vList.get(str1);
                    ArrayList commaList =  egTokenizer(prevTests,",");
                    if (prevTests != null) {
                        if(!commaList.contains(tname)){
                            StringBuffer buffer = new StringBuffer(256);
                            synchronized (buffer) {
                                buffer.append(prevTests);
                                buffer.append(",");
                                buffer.append(tname);
                            }
                            vList.put(str1,buffer.toString());
                        }

                    } else {
                        vList.put(str1,tname);
                    }
                }
            }
        }
        tests = getTestInfo(vList);
        return tests;
    }

    private ArrayList getTestInfo(Hashtable vList){
        // Output order follows Hashtable enumeration, not the order in which types were found; a
        // null or empty table gives an empty list.
        ArrayList tList = new ArrayList();
        if(vList == null || vList.size() == 0){
            return tList;
        }

        for (Enumeration e = vList.keys(); e.hasMoreElements();){
            String subType  =  (String) e.nextElement();
            String value =  (String) vList.get(subType);
            StringBuffer buffer = new StringBuffer(128);
            synchronized (buffer) {
                buffer.append(subType);
                buffer.append("=");
                buffer.append(value);
            }
            tList.add(buffer.toString());
        }
        return tList;
    }

    public ArrayList getTestInfo(String testName, String host) {
    	// The two-argument form passes true for withHost.
    	return getTestInfo(testName, host, true);
    }
    
    public ArrayList getTestInfo(String testName, String host, boolean withHost) {
        String subjects[] = null;
        synchronized (defaultInfo) {
            // Returns null when the file has no subjects, and a possibly empty list otherwise.
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return null;
        ArrayList testList = new ArrayList();
        String a[] = null;
        StringBuffer buffer = new StringBuffer(128);
        String hostTestName = null;
        synchronized (buffer) {
            // testName "HttpTest" and host "svc" give hostTestName "HttpTestsvc" and blankTestName
            // "HttpTestsvc:NULL". Variable "HttpTest:agt:svc#T1" joins to "HttpTestsvc#T1", whose
            // part before '#' matches, so T1 is listed; "HttpTest:agt:svc:NULL#T2" matches the
            // blank form.
            buffer.append(testName);
            buffer.append(host);
        }
        hostTestName = buffer.toString();
        StringBuffer blankBuffer = new StringBuffer(128);
        synchronized (blankBuffer) {
            blankBuffer.append(hostTestName);
            blankBuffer.append(":NULL");
        }
        String blankTestName = blankBuffer.toString(); // Added for blank available in directive
        int index = 0;
        String tName = null;
        for (int k = 0; k < subjects.length; k++) {
            if (isEgSubject(subjects[k]))
                continue;
            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(subjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;
            
            for (int i = 0; i < a.length; i++) {
                index = a[i].indexOf(':');
                if(index < 0){
                    continue;
                }
                String str = a[i].substring(0,index);  //Monitor type
                String rest = a[i].substring(index+1);
                
                index = rest.indexOf(':');
                if(index < 0){
                    continue;
                }
                
                String val = rest.substring(index+1); //host
                // Joins the type with everything after the second field, dropping that field;
                // matches are added without a duplicate check, so a name can repeat.
                String str1 = str + val;
                int index1 = str1.indexOf('#');
                if(index1 < 0){
                    continue;
                }
                String str2 = str1.substring(0, index1);
                if ((str2.equals(hostTestName)) || (str2.equals(blankTestName))) {
                    tName = str1.substring(index1+1);
                    if(tName == null || tName.length() == 0){
                        continue;
                    }
                    testList.add(tName);
                }
            }
        }
        return testList;
    }

    @Override
    public String[] getTestsForTarget(String target) {
        // Refreshes first, so a changed file is reread before the lookup.
        checkForUpdate();
        String subjectName = target;
        String variables[] = null;
        Vector values = null;
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(subjectName);
            if (variables != null)
                values = testInfoFilePtr.getAllValues(subjectName);
        }

        
        // When the exact name yields nothing, subjects are searched ignoring case and the first
        // hit is used, so target "HOSTA" finds a subject "hostA". With no hit subjectName keeps
        // target, the same subject is read again and null is returned.
        if ((variables == null) || (variables.length == 0)) {
            String subjects[] = null;
            synchronized (defaultInfo) {
                subjects = testInfoFilePtr.getSubjects();
            }
            if ((subjects == null) || (subjects.length == 0))
                return null;
            int len = subjects.length;
            for(int i = 0; i < len; i++) {
                if (subjects[i].equalsIgnoreCase(target)) {
                    subjectName = subjects[i];
                    break;
                }
            }
            if (subjectName == null)
                return null;
            synchronized (defaultInfo) {
                variables = testInfoFilePtr.getVariables(subjectName);
                values = testInfoFilePtr.getAllValues(subjectName);
            }
        }
        
        if ((variables == null) || (variables.length == 0))
            return null;
        
        ArrayList testEntries = new ArrayList();
        String value = null;
        for (int i = 0; i < variables.length; i++) {
			// Entries starting with "WebLogicEjbTest" or "WsEjbTest" are left out. Values are
			// paired by position, so getAllValues must list values in the same order as
			// getVariables.
			if(variables[i].startsWith("WebLogicEjbTest") || variables[i].startsWith("WsEjbTest"))
				continue;
            synchronized (defaultInfo) {
                value = (String) values.get(i);
            }
            StringBuffer buffer = new StringBuffer(128);
            synchronized (buffer) {
                buffer.append(variables[i]);
                buffer.append("=");
                buffer.append(value);
            }
            testEntries.add(buffer.toString());
        }

        // Returns "name=value" strings; an empty array when every entry was filtered out, null
        // when the subject had none.
        String array[] = new String[testEntries.size()];
        testEntries.toArray(array);
        return array;
    }
    
    
    @Override
    public String[] getTestsForTarget(String target, String lastTest) {
        // Same lookup as the one-argument form, but checkForUpdate is not called, so the copy
        // already loaded is used.
        String subjectName = target;
        String variables[] = null;
        Vector values = null;
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(subjectName);
            if (variables != null)
                values = testInfoFilePtr.getAllValues(subjectName);
        }
        
        
        if ((variables == null) || (variables.length == 0)) {
            String subjects[] = null;
            synchronized (defaultInfo) {
                subjects = testInfoFilePtr.getSubjects();
            }
            if ((subjects == null) || (subjects.length == 0))
                return null;
            int len = subjects.length;
            for(int i = 0; i < len; i++) {
                if (subjects[i].equalsIgnoreCase(target)) {
                    subjectName = subjects[i];
                    break;
                }
            }
            if (subjectName == null) {
                return null;
            }
            synchronized (defaultInfo) {
                variables = testInfoFilePtr.getVariables(subjectName);
                values = testInfoFilePtr.getAllValues(subjectName);
            }
        }
        
        if ((variables == null) || (variables.length == 0))
            return null;
        
        ArrayList testEntries = new ArrayList();
        String value = null;
        for (int i = 0; i < variables.length; i++) {
			if(variables[i].startsWith("WebLogicEjbTest") || variables[i].startsWith("WsEjbTest"))
            continue;
            synchronized (defaultInfo) {
                value = (String) values.get(i);
            }
            StringBuffer buffer = new StringBuffer(128);
            synchronized (buffer) {
                buffer.append(variables[i]);
                buffer.append("=");
                buffer.append(value);
            }
            testEntries.add(buffer.toString());
        }
        
        String array[] = new String[testEntries.size()];
        testEntries.toArray(array);
        return array;
    }
    
    
    public ArrayList getAllEntries() {
        String subjects[] = null;
        // Returns null when the file has no subjects.
        synchronized (defaultInfo) {
            subjects = testInfoFilePtr.getSubjects();
        }
        if ((subjects == null) || (subjects.length == 0))
            return null;
        ArrayList testList = new ArrayList();
        String a[] = null;
        Vector values = null;
        for (int k = 0; k < subjects.length; k++) {
            if (isEgSubject(subjects[k]))
                continue;
            synchronized (defaultInfo) {
                a = testInfoFilePtr.getVariables(subjects[k]);
                values = testInfoFilePtr.getAllValues(subjects[k]);
            }
            if ((a == null) || (a.length == 0))
                continue;
            for (int i = 0; i < a.length; i++) {
                // Entries whose value is null or blank are skipped; the value only filters and is
                // not part of the output.
                String value = (String) values.get(i);
                if (value == null || value.trim().length() == 0)
                    continue;
                int index = a[i].indexOf(':');
                if(index < 0){
                    continue;
                }
                
                String str1 = a[i].substring(0,index);  //Monitor type
                String rest = a[i].substring(index+1);
                
                index = rest.indexOf(':');
                if(index < 0){
                    continue;
                }
                // val is everything after the second ':', so the second field is dropped:
                // "HttpTest:agt:svc#T1" becomes "HttpTest=svc=T1".
                String val = rest.substring(index+1); //host
                index = val.indexOf('#');
                if(index < 0){
                    continue;
                }
                String host = val.substring(0, index); //host
                String temp = val.substring(index+1);
                String str = null;
                String monitorType =  str1;
                StringBuffer buffer = new StringBuffer(256);
                synchronized (buffer) {
                    buffer.append(monitorType);
                    buffer.append("=");
                    buffer.append(host);
                    buffer.append("=");
                    buffer.append(temp);
                }
                str = buffer.toString();
                testList.add(str);
            }
        }
        return testList;
    }

    public ArrayList getAllDisableDD() {
        // Reads the cached snapshot without refreshing; each name becomes "name=true", in file
        // order; null when there are none.
        if ((disabledTests == null) || (disabledTests.length == 0))
            return null;
        
        ArrayList disabledEntries = new ArrayList();
        for (int i = 0; i < disabledTests.length; i++) {
            String disabledTest = disabledTests[i];
            disabledEntries.add(disabledTest + "=true");
        }
        return disabledEntries;
    }

    private boolean isExtAgent(ArrayList hostList, boolean ipToName, Hashtable ipNickMap) {
        // True when any host equals an external agent. A null agent array gives false.
        EgExternalInfo externalInfo = new EgExternalInfo("manager");
        String array[] = externalInfo.getAllExternalAgents();
        if(array == null){
            return false;
        }
        int n = hostList.size();
        for(int i = 0; i < n; i++ ) {
            String hostName = (String) hostList.get(i);
            for (int j = 0; j < array.length; j++) {
                if(hostName.equals(array[j]) ) {
                    return true;
                }
            }

                     if (ipToName) {
                         // With ipToName set, an IPv4 host is also looked up in ipNickMap and each
                         // ':'-separated name found there is compared with the external agents;
                         // getEgVarsForAllTargets builds the map exactly when ipToName is true.
                         if (isIpAddress(hostName)) {
                 String str = (String) ipNickMap.get(hostName);
                 if (str != null) {
                         ArrayList l = myTokenizer(str, ':');
                         if (l != null) {
                             int j = l.size();
                             for (int k = 0; k < j; k++) {
                                 String h = (String) l.get(k);
                                 for (int m = 0; m < array.length; m++) {
                                     if (h.equals(array[m])) {
                                         return true;
                                     }
                                 }
                             }
                         }
                 }
                         }
                     }
        }
        return false;
    }

    private ArrayList myTokenizer(String hostStr, char ch) {
        // Splits at every ch and keeps empty pieces: "a::b" gives [a, "", b] and "a:" gives [a,
        // ""]. Null or empty input gives null rather than an empty list.
        if ((hostStr == null) || (hostStr.length() == 0))
            return null;

        ArrayList hosts = new ArrayList();
        int nIndex = -1;
        int nPreIndex = 0;
        while ((nIndex = hostStr.indexOf(ch, nPreIndex)) >= 0) {
            hosts.add(hostStr.substring(nPreIndex, nIndex));
            nPreIndex = nIndex + 1;
        }
        hosts.add(hostStr.substring(nPreIndex));

        return hosts;
    }

    private ArrayList myTokenizer(String hostStr, String str) {
        // Multi-character form: after a match the scan jumps past the whole separator, so "x::y"
        // split on "::" gives [x, y].
        if ((hostStr == null) || (hostStr.length() == 0))
            return null;

        ArrayList hosts = new ArrayList();
        int nIndex = -1;
        int nPreIndex = 0;
        while ((nIndex = hostStr.indexOf(str, nPreIndex)) >= 0) {
            hosts.add(hostStr.substring(nPreIndex, nIndex));
            nPreIndex = nIndex + str.length();
        }
        hosts.add(hostStr.substring(nPreIndex));

        return hosts;
    }

    public ArrayList egTokenizer(String hostStr, String str)  {
        // Same splitting as myTokenizer, but null or empty input gives an empty list, which
        // getTestInfoFor relies on when no names are grouped yet for a monitor type.
        if ((hostStr == null) || (hostStr.length() == 0)) {
            ArrayList emptyList = new ArrayList();
            return emptyList;
        }

        ArrayList hosts = new ArrayList();
        int nIndex = -1;
        int nPreIndex = 0;
		int sepLen = str.length();
		
        while ((nIndex = hostStr.indexOf(str, nPreIndex)) >= 0) {
            hosts.add(hostStr.substring(nPreIndex, nIndex));
            nPreIndex = nIndex + sepLen;
        }
        hosts.add(hostStr.substring(nPreIndex));

        return hosts;
    }
    
    public Hashtable getEgVarsForAllTargets(String target) {
        if ((egSubjects == null) || (egSubjects.length == 0))
            return null;
        // Name checking is on when EgServicesInfo reports it; only then is the IP-to-nick map
        // loaded.
        EgServicesInfo sInfo = new EgServicesInfo("manager");
        boolean ipToName = sInfo.autoIpNameCheck();
        Hashtable ipNickMap = null;
        if(ipToName){
            ipNickMap = new EgDiscInfo("manager").getIpNickMap();
        }

        Hashtable table = new Hashtable();
        String sep = ":";
        // subPos 1 selects egSubjects[1], "Disable_Specific_DD"; the returned table has that
        // single key or is empty.
        int subPos = 1;
        // IPv6 addresses contain ':' themselves, so when target contains EgInstallInfo.ipV6Sep
        // that separator splits hosts instead, after a leading ipV6Identifier is removed.
        if (target.indexOf(EgInstallInfo.ipV6Sep) != -1){
            sep = EgInstallInfo.ipV6Sep;
            if(target.startsWith(EgInstallInfo.ipV6Identifier)){
                target = target.substring(EgInstallInfo.ipV6Identifier.length());
            }
        }
        ArrayList hostList = myTokenizer(target, sep);
        // myTokenizer gives null only for an empty target, which yields an empty table.
        if(hostList == null){
            return new Hashtable();
        }

        // For ordinary hosts only entries keyed by each host, or host followed by ':', are
        // gathered; when any host is an external agent every entry of the subject is returned
        // instead.
        if (!isExtAgent(hostList, ipToName, ipNickMap)) {
            ArrayList entries = new ArrayList();
            int n = hostList.size();
            for(int i = 0; i < n; i++ ) {
                String hostName = (String) hostList.get(i);

                ArrayList hostValues = getEgVarsForTarget(hostName, egSubjects[subPos]);
                int m = 0;
                if (hostValues != null) {
                    m = hostValues.size();
                    for (int k = 0; k < m; k++) {
                        String test = (String) hostValues.get(k);
                        // Entries are deduplicated across all hosts with a linear indexOf check,
                        // keeping first-seen order.
                        if (entries.indexOf(test) >= 0)
                            continue;
                        entries.add(test);
                    }

                }

                                 if (ipToName) {
                                     // An IPv4 host's nick names from ipNickMap, split at ':', are
                                     // looked up too, so entries stored under a name also apply
                                     // when the target gives the address.
                                     if (isIpAddress(hostName) && ipNickMap != null) {
                 String str = (String) ipNickMap.get(hostName);
                 if (str != null) {
                     ArrayList l = myTokenizer(str, ':');
                     if (l != null) {
                         m = l.size();
                         for (int k = 0; k < m; k++) {
                             String h = (String) l.get(k);
                             ArrayList hostValues1 = getEgVarsForTarget(h, egSubjects[subPos]);
                             if (hostValues1 != null) {
                                 int j = hostValues1.size();
                                 for (int c = 0; c < j; c++) {
                                     String test = (String) hostValues1.get(c);
                                     if (entries.indexOf(test) >= 0)
                                         continue;
                                     entries.add(test);
                                 }

                             }
                         }
                     }
                 }
                                     }
                                 }

            }
            if(entries.size() > 0){
                table.put(egSubjects[subPos], entries);
            }

        } else {
            ArrayList values = getAllEgVars(egSubjects[subPos]);
            if(values != null && values.size() > 0){
                table.put(egSubjects[subPos], values);
            }
        }

        return table;
    }

    private ArrayList getAllEgVars(String subject){
        String variables[] = null;
        Vector values = null;
        // Returns "name=value" for every entry of the subject in file order; null when the subject
        // has none.
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(subject);
            values = testInfoFilePtr.getAllValues(subject);
        }
        if ((variables == null) || (variables.length == 0))
            return null;
        ArrayList testEntries = new ArrayList();
        for (int i = 0; i < variables.length; i++){
            StringBuffer buffer = new StringBuffer(128);
                    synchronized (buffer) {
                        buffer.append(variables[i]);
                        buffer.append("=");
                        buffer.append(((String)values.get(i)));
                    }
                    testEntries.add(buffer.toString());
        }
        return testEntries;
    }
      
    public ArrayList getEgVarsForTarget(String target, String subject) {
        // Names equal to target or starting with target + ":" match, ignoring case: target "hostA"
        // takes "HOSTA" and "hosta:1521" but not "hostAB:1". Null names are skipped; null when the
        // subject has no variables, an empty list when none match.
        String prefix = target + ":";
        String variables[] = null;
        Vector values = null;
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(subject);
            values = testInfoFilePtr.getAllValues(subject);
        }
        if ((variables == null) || (variables.length == 0))
            return null;
        ArrayList testEntries = new ArrayList();
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] == null)
                continue;
            if (variables[i].equalsIgnoreCase(target) ||
                    variables[i].toLowerCase().startsWith(prefix.toLowerCase())) {
                StringBuffer buffer = new StringBuffer(128);
                    synchronized (buffer) {
                        buffer.append(variables[i]);
                        buffer.append("=");
                        buffer.append(((String)values.get(i)));
                    }
                    testEntries.add(buffer.toString());
            }
        }
        return testEntries;
    }
    

    public ArrayList getAllInfos() {
        ArrayList infos = new ArrayList();
        // Refreshes, then reads the subject named by defaultInfo's text, "eG_Disable_All", the
        // same string used as the lock. Entries with a null value are skipped.
        checkForUpdate();
        String variables[] = null;
        Vector values = null;
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(defaultInfo);
            values = testInfoFilePtr.getAllValues(defaultInfo);
        }
        if ((variables == null) || (variables.length == 0))
            return infos;
        
        String value = null;
        for (int i = 0; i < variables.length; i++) {
            value = (String) values.get(i);
            if (value == null)
                continue;
            StringBuffer buffer = new StringBuffer(64);
            synchronized (buffer) {
                buffer.append(variables[i]);
                buffer.append("=");
                buffer.append(value);
            }
            infos.add(buffer.toString());
        }
        // Duplicates go, but the list comes back in hash order.
        return removeDuplicates(infos);
    }
    
    static ArrayList removeDuplicates(ArrayList list) {
        // Modifies and returns the same list: copying through a HashSet drops duplicates and
        // leaves the elements in hash order rather than their original order.
        if ((list == null) || (list.size() == 0))
            return list;
        HashSet hs = new HashSet(list);
        list.clear();
        list.addAll(hs);
        return list;
    }
    
    public boolean isDDDisabled(String target) {
        // Refreshes, then checks exact, case-sensitive equality against the cached Disable_DD
        // names.
        checkForUpdate();
        if ((disabledTests == null) || (disabledTests.length == 0))
            return false;
        int len = disabledTests.length;
        for (int i = 0; i < len; i++) {
            if (disabledTests[i].equals(target))
                return true;
        }
        return false;
    } // isDDDisabled method ends
    
    /**
     * For OPS.DBA agent.
     * @param host database host for which this is checked against.
     * @param port database port for which this is checked against.
     * @param testType monitor module name for which this is checked against. eg., dba, wln.
     * @param test actual test to be compared against.
     * @return boolean
     * true if tests matches, else false.
     * 
     */
    public boolean isDDDisabled(String host, String port, String testType,
    String test) {
        
        // The key is "host:port", then ":type" where type is testType up to its first '+', or all
        // of testType when it has no '+'. A '+' at index 0 or a null testType leaves "host:port";
        // "db1", "1521", "dba+x" give "db1:1521:dba".
        checkForUpdate();
        String variables[] = null;
        synchronized (defaultInfo) {
            variables = testInfoFilePtr.getVariables(specificDisabledSubject);
        }
        
        if ((variables == null) || (variables.length == 0))
            return false;
        
        StringBuffer buffer = new StringBuffer(256);
        synchronized (buffer) {
            buffer.append(host);
            buffer.append(":");
            buffer.append(port);
        }
        String hpStr = buffer.toString();
        if(testType != null){
            int index = testType.indexOf("+");
            if(index > 0){
                hpStr += (":"+testType.substring(0,index));
            }else if(index < 0){
                hpStr = hpStr + ":"+ testType;
            }
        }
		
		String values = null;
        // The first variable equal to the key decides: its value is split on commas, trimmed and
        // compared exactly with test. An empty value, no match in it, or no such variable gives
        // false.
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].equals(hpStr)) {
                synchronized (defaultInfo) {
                    values = testInfoFilePtr.getValue(specificDisabledSubject, hpStr);
                }
                if ((values == null) || (values.length() == 0))
                    return false;
                StringTokenizer st = new StringTokenizer(values, ",");
                while (st.hasMoreTokens()) {
                    String str = (st.nextToken()).trim();
                    if (str.equals(test))
                        return true;
                }
                return false;
            }
        } 
        return false;
    } // isDDDisabled method ends
    
    private boolean isIpAddress(String str) {
        if ((str == null) || (str.trim().length() == 0))
            return false;
        ArrayList addrParts = myTokenizer(str, '.');
        if (addrParts.size() != 4)
            return false;

        int part = 0;
        for (int i = 0; i < addrParts.size(); i++) {
            try {
                part = Integer.parseInt((String) addrParts.get(i));
            } catch (Exception ex) {
                return false;
            }
            if (part > 255 || part < 0)
                return false;
        }

        return true;
    }

    public ArrayList getExcludedTestDescriptors() {
        // egSubjects[2] is "EXCLUDE_TEST_DESCRIPTORS"; null when that subject has no entries.
        return getAllEgVars(egSubjects[2]);
    }

    public ArrayList getExcludedTestDescriptors(String agent) {
        // For agent "agt1", the entry "agt1:DiskTest=true" yields "DiskTest", the text between the
        // first ':' and the first '='. An empty list, not null, is returned when the subject has
        // no entries.
        ArrayList allTests =  getAllEgVars(egSubjects[2]);
        ArrayList finalList = new ArrayList();
        if(allTests == null){
            return finalList;
        }
        String val;
        for(int i =0; i < allTests.size(); i++){
            val = (String)allTests.get(i);
            if(val.startsWith(agent+":")){
                String test  = val.substring((val.indexOf(":")+1), val.indexOf("="));
                finalList.add(test);
            }
        }
        return finalList;
    }
    
} // class EgTestInfo ends
