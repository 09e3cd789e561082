/*
 * Expands "$name" placeholders in a settings file and writes the result to a second file. The
 * constructor checks the "-inFile <in> -outFile <out>" arguments, loads the input with IniFile and
 * takes every variable of its SETTINGS section. For each variable it replaces "$variable" with
 * that variable's value in every line of the loaded file, then writes all lines as UTF-8. Any
 * failure is recorded in b_success rather than thrown, and usage or open errors are appended to
 * the manager error file.
 */
package com.eg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class Manipulate {

        /**
         * The constructor's result, since a constructor cannot return one; it is false after any
         * usage, read, open or write failure.
         */
        public boolean b_success = true;

        private static String entity = "Manipulate";
        private static String errorFile = EgConfigInfo.egMgrErrorFile;

        public static void main(String args[])
        {
                new Manipulate(args);
        }

        /**
         * args[1] and args[3] are taken as the input and output paths only after flags at index 0
         * and 2 are checked case-insensitively; extra arguments are ignored.
         */
        public Manipulate(String args[])
        {
                if(args.length < 4 ||
                        !(args[0].equalsIgnoreCase("-inFile") &&
                        args[2].equalsIgnoreCase("-outFile")))
                {
                        logToErrorFile("Usage", entity, "Manipulate "+
                        "-inFile <inFile> -outFile <outFile>");
                        b_success = false;
                        return;
                }
                String inFile = new String(args[1]);
                String outFile = new String(args[3]);
                String line = "";
                String dQuotes = " ";
                String sQuote = null;
                IniFile iniReader = new IniFile(inFile,true,"no",true);
                String[] varArr = iniReader.getVariables("SETTINGS");
                // An input without SETTINGS variables fails before the output file is created.
                if(varArr == null || varArr.length == 0)
                {
                        b_success = false;
                        return;
                }
  		PrintWriter oStream = null;
		try
		{
			File file=new File(outFile);
             		oStream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		} 
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, "Cannot open output file ");
                	b_success = false;
			return;
		}
                String key = null;
                String val = null;

                // The substitutions are made directly in the IniFile's own line list, so each
                // variable works on the text left by the earlier ones.
                Vector vIniLines = iniReader.lines;

                for(int i =0 ; i < varArr.length; i++)
                {
                        // Variables starting with # and the Format: line are skipped, so "$#..."
                        // placeholders are never expanded.
                        if(varArr[i].startsWith("#") || varArr[i].indexOf("Format:") >= 0)
                                continue;

                        val = iniReader.getValue("SETTINGS",varArr[i]);
                        key = "$"+varArr[i];

                        int size = vIniLines.size();

                        // Order matters: with variables a=1 and ab=2 and a listed first, "$ab"
                        // becomes "1b" before ab is tried, and a value that itself contains
                        // "$name" is expanded again by a later variable.
                        for(int j = 0; j < size; j++)
                        {
                                line = (String)vIniLines.get(j);
                                line = replace(line, key, val);
                                vIniLines.set(j,line);
                        }
                }
                try
                {
                        int size = vIniLines.size();
                        for(int i = 0; i < size; i++)
                        {
                                oStream.println((String)vIniLines.get(i));
                                if(i%20 == 0 && oStream.checkError())
                                {
                                        b_success = false;
                                        return;
                                }
                        }
                        oStream.close();
                		
                		// an empty output file despite input lines means the write failed
                		File fl = new File(outFile);

                        // A file with input lines that is still zero bytes after close counts as a
                        // failed write.
                        if(size > 0 && fl.length() == 0){
                        	b_success = false;
                        	return;
                		}
                        oStream = null;
                }
                catch(Exception e)
                {
			e.printStackTrace();
                        b_success = false;
                        oStream = null;
                        return;
                }
        }
        /**
         * Replaces every literal, non-overlapping occurrence, searching again after each
         * replacement, so inserted text is never rescanned; e.g. replace("x=$port;$port", "$port",
         * "3306") gives "x=3306;3306". A null argument or an empty search string returns text
         * unchanged.
         */
        public String replace(String text, String searchString,String replacementString)
        {
                if (text == null || searchString == null
                                || searchString.length() == 0 || replacementString == null)
                {
                        return text;
                }
                String thisString = text;
                int start = 0, end = thisString.indexOf(searchString, start);
                if (end < 0)
                {
                        return text;
                }
                int replLength = searchString.length();
                int diff = replacementString.length() - replLength;
                if (diff < 0)
                {
                        diff = 0;
                }
                // The buffer is sized for up to 16 growing replacements; StringBuilder grows past
                // that on its own.
                StringBuilder buf = new StringBuilder(text.length() + diff * 16);
                while (end >= 0)
                {
                        buf.append(text, start, end).append(replacementString);
                        start = end + replLength;
                        end = thisString.indexOf(searchString, start);
                }
                buf.append(text, start, text.length());
                return buf.toString();
         }

         /**
         *  To write info to ErrorFile
         */
        private void logToErrorFile(String logLevel, String docId, String msg) {
                EgDateInfo dateInfo = new EgDateInfo();
                String date = dateInfo.egetDate();
                PrintWriter oStream = null;
                try{
                        // Opened in append mode, so each call adds one "date level docId: msg"
                        // line to the error file; if the file cannot be opened, the message goes
                        // only to stderr.
                        oStream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(errorFile, true), "UTF-8"));
                }
                catch(Exception e){
                        System.err.println("Cannot open log file ");
                        return;
                }

                String log = new String(date + " " +logLevel + " "+docId + ": "+ msg);
                oStream.println(log);
                oStream.close();
        }
} // class
