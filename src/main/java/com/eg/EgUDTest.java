/*
 * Builds and keeps a table of entries read from the test update file named by the manager config.
 * Every name in the NEW_TESTS, NEW_LIBS and NEW_BINS sections maps to its value as a Long. Names
 * from each operating-system section are stored as "Section|name". The ini reader, the table and
 * the last-seen modification time and size are static state shared by all callers. checkForUpdate
 * rebuilds the table when the file's time or size grows, and getFileList returns whatever table
 * was last built.
 */
package com.eg;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This will contain all the functions for the user defined test automation
 */

public class EgUDTest {
  private static EgUDConfigInfo udConfig = new EgUDConfigInfo("manager");

  private static EgDateInfo dateInfo = new EgDateInfo();

  /**
   * A distinct String instance used only as this class's lock, so no other code can hold it by
   * locking an equal literal.
   */
  private static String sync = new String("EgUDTest");

  private static String testUpdateFile = null;

  private static String newTestSection = "NEW_TESTS";

  private static String newLibSection = "NEW_LIBS";

  private static String newScriptSection = "NEW_BINS";

  private static File newTestFile = null;

  private static IniFile testFilePtr = null;

  /**
   * Starts at 0 and is not set when the class loads, so the first checkForUpdate on an existing,
   * non-empty file rebuilds the table again.
   */
  public static long lastModified = 0;

  public static long lastSize = 0;

  private static Hashtable tempFiles = null;

  private static boolean changed = false;

  private static String[] subs;

  static {

    testUpdateFile = EgUDTest.udConfig.testUpdateMgrFile;
    newTestFile = new File(testUpdateFile);
    testFilePtr = new IniFile(testUpdateFile);
    // Names of the per-OS sections read after the three fixed sections; each becomes the prefix of
    // its keys.
    subs = new String[] { "Solaris", "Linux", "WindowsNT", "Windows2000",
        "HPUX", "AIX", "Windows2003", "Windows2008", "Windows2012",
        "Windows2016", "Windows2019", "Windows2022" };
    // Fills the table at class load so getFileList is not null before the first checkForUpdate.
    EgUDTest.getFileListLocal();

  }

  public static long lastModified() {
    EgUDTest.checkForUpdate();
    return EgUDTest.lastModified;
  }

  public static void checkForUpdate() {
    long fileLastModified = IniFile.getLastModified(testUpdateFile);
    long fileLastSize = IniFile.getLastSize(testUpdateFile);

    // An unlocked check lets the common no-change case return without taking the lock. The check
    // is repeated inside the lock so that when threads race, only the first rebuilds. A reload
    // happens only when the time is later or the size is larger; a file that shrinks with no newer
    // time is kept as it is.
    if ((EgUDTest.lastModified < fileLastModified)
        || (EgUDTest.lastSize < fileLastSize)) {
      synchronized (EgUDTest.sync) {
        fileLastModified = IniFile.getLastModified(testUpdateFile);
        fileLastSize = IniFile.getLastSize(testUpdateFile);

        if ((EgUDTest.lastModified < fileLastModified)
            || (EgUDTest.lastSize < fileLastSize)) {
          EgUDTest.newTestFile = new File(testUpdateFile);
          EgUDTest.testFilePtr = new IniFile(testUpdateFile);

          // The markers are updated before the rebuild, so a thread that enters afterwards sees no
          // change and skips the reload.
          EgUDTest.lastModified = fileLastModified;
          EgUDTest.lastSize = fileLastSize;

          EgUDTest.getFileListLocal();
        }
      }
    }
  }

  public static Hashtable getFileList() {
    return EgUDTest.tempFiles;
  }

  public static void getFileListLocal() {
    // The table is filled first and then stored in the field, so a caller of getFileList during a
    // rebuild sees the previous complete table.
    Hashtable files = new Hashtable();
    String[] vs = EgUDTest.testFilePtr.getVariables(EgUDTest.newTestSection);
    Object egu = null;
    long eglong = 0L;
    Long egl = null;

    Vector newTestFiles = EgUDTest.testFilePtr
        .getAllValues(EgUDTest.newTestSection);

    if ((vs != null) && (vs.length != 0)) {
      for (int index = 0; index < vs.length; index += 1) {
        // The value is taken from getAllValues at the same index as the name from getVariables.
        // For example, a value "12" stores the name with 12L. A value "abc" fails to parse and the
        // name is left out.
        String sVal = (String) newTestFiles.get(index);

        try {
          egl = new Long(sVal);
          eglong = egl.longValue();
        }

        catch (Exception e) {
          continue;
        }

        // A name already added from an earlier section is replaced, so the later section wins.
        files.put(vs[index], egl);
      }
    }

    String[] vls = EgUDTest.testFilePtr.getVariables(EgUDTest.newLibSection);
    Vector newLibFiles = EgUDTest.testFilePtr
        .getAllValues(EgUDTest.newLibSection);

    if ((vls != null) && (vls.length != 0)) {
      for (int index = 0; index < vls.length; index += 1) {
        String sVal = (String) newLibFiles.get(index);

        try {
          egl = new Long(sVal);
          eglong = egl.longValue();
        }

        catch (Exception e) {
          continue;
        }

        files.put(vls[index], egl);
      }
    }

    String[] vss = EgUDTest.testFilePtr
        .getVariables(EgUDTest.newScriptSection);
    Vector newBinFiles = EgUDTest.testFilePtr
        .getAllValues(EgUDTest.newScriptSection);

    if ((vss != null) && (vss.length != 0)) {
      for (int index = 0; index < vss.length; index += 1) {
        String sVal = (String) newBinFiles.get(index);

        try {
          egl = new Long(sVal);
          eglong = egl.longValue();
        }

        catch (Exception e) {
          continue;
        }

        files.put(vss[index], egl);
      }
    }

    for (int index1 = 0; index1 < EgUDTest.subs.length; index1 += 1) {
      String[] vSubs = EgUDTest.testFilePtr
          .getVariables(EgUDTest.subs[index1]);
      Vector osNewFiles = EgUDTest.testFilePtr
          .getAllValues(EgUDTest.subs[index1]);

      if ((vSubs == null) || (vSubs.length == 0)) {
        continue;
      }

      for (int index = 0; index < vSubs.length; index += 1) {
        String sVal = (String) osNewFiles.get(index);

        try {
          egl = new Long(sVal);
          eglong = egl.longValue();
        }

        catch (Exception e) {
          continue;
        }

        // For example, name "a" in the Linux section is stored as "Linux|a". This keeps it apart
        // from "a" in a fixed section or in another OS section.
        files.put(
            EgUDTest.subs[index1] + "|" + vSubs[index], egl);
      }
    }
    EgUDTest.tempFiles = files;
  }

}
