/*
 * Reads and edits the agent's eg_vm.ini file under the install directory. Every call opens its own
 * IniFile on that path. Reads run without locking. Each change runs inside one shared lock: it
 * opens the file with the true flag, makes the change and calls saveFile before the lock is
 * released.
 */
package com.eg;

import java.util.Vector;

public class EgVmInfo {

	
	private static String ini = new String(EgInstallInfo.getInstallDir() + "/agent" + "/logs/eg_vm.ini");
	

	/**
	 * Private lock instance that serializes every write made through this class.
	 */
	private static String syncString = new String("syncString");

	/**
	 * Deletes the variables starting with the given string
	 * @param subject
	 * @param variable_to_delete
	 */
	public static void deleteVariablesStartWith(String subject,String variable_to_delete)
	{
	    // The names are looked up without the lock. The prefix test is plain startsWith, so "vm1"
	    // also matches "vm10".
	    IniFile iniFile = new IniFile(ini);
	    String[] variables = iniFile.getVariables(subject);
	    
	    boolean needToDelete = false;
	    
	    if ((variables==null) || (variables.length == 0)){
		return;
	    }
	    
	    Vector tempV=new Vector();
	    for (int i=0; i<variables.length; i++){
		if(variables[i].startsWith(variable_to_delete)){
		    tempV.add(variables[i]);
		    needToDelete = true;
		}
	    }
	    
	    // The file is rewritten only when at least one name matched; no match leaves it untouched.
	    if (needToDelete){
		synchronized (syncString) {  
		    // The file is opened again inside the lock instead of reusing the reader opened above.
		    iniFile = new IniFile(ini, true);
		    iniFile.deleteValues(subject, tempV);
		    iniFile.saveFile();
		}
		
	    }
	}
	
	
	/**
	 * Delete the complete subject
	 * @param subject
	 */
	public static void deleteSubject(String subject)
	{
	    synchronized (syncString) {
		IniFile iniFile = new IniFile(ini, true);
		iniFile.deleteSubject(subject);
		iniFile.saveFile();
	    }
	}
	
	public static String[] getVariables(String subject){
	    IniFile iniFile = new IniFile(ini);
	    return  iniFile.getVariables(subject);
	}
	
	/**
	 * sets the values for all the variables given.
	 * @param subject
	 * @param variables
	 * @param values
	 */
	public static boolean setValues(String subject, Vector variables, Vector values){
	    synchronized(syncString){
		IniFile iniFile = new IniFile(ini, true);
		iniFile.setValues(subject,variables,values, false);
		iniFile.saveFile();
	    }
	    // Returns true whenever setValues or saveFile do not throw.
	    return true;
	}
	
	public static boolean setValue(String subject, String variable, String value){
	    synchronized(syncString){
		IniFile iniFile = new IniFile(ini, true);
		iniFile.setValue(subject, variable, value);
		iniFile.saveFile();
	    }
	    return true;
	}

}
