package com.eg;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

/*
 * This class contains general utilities.
 */
public class EgUtils {

    /**
     * Returns a new table with the keys and values of the given table swapped.
     */
    public static Hashtable swap(Hashtable table) {
        // Duplicate values collapse: the last key enumerated for a value wins, and which one that
        // is depends on hashtable order.
        Hashtable newTable = new Hashtable((int) table.size());
        Enumeration egenum = table.keys();
        Object egobj = null;
        Object eghobj = null;

        while (egenum.hasMoreElements()) {
            egobj = egenum.nextElement();
            eghobj = table.get(egobj);
            newTable.put(eghobj, egobj);
        }
        return newTable;
    }

    /**
     * Rounds num to at most sig decimal places; sig 0 floors the value.
     */
    public final static double round(double num, int sig) {
        // For sig 0, negative numbers floor toward minus infinity, e.g. -1.5 gives -2.
        if (sig == 0)
            return Math.floor(num);
        StringBuffer formatStr = new StringBuffer(sig + 1);
        formatStr.append(".");
        for (int i = 0; i < sig; i++) {
            formatStr.append("#");
        }
        // The English symbols keep '.' as the decimal point so Double.valueOf can parse the result
        // in any default locale.
        DecimalFormat formatter = new DecimalFormat(formatStr.toString(), new DecimalFormatSymbols(Locale.ENGLISH));
        // Rounds half-even through DecimalFormat, e.g. round(2.34567, 3) gives 2.346.
        return Double.valueOf(formatter.format(num)).doubleValue();
    }

    /**
     * Copies the strings of the given Vector into a new ArrayList.
     */
    public static ArrayList exchange(Vector strV) {
        ArrayList strA = new ArrayList();
        if (strV != null && !strV.isEmpty()) {
            int v_size = strV.size();
            for (int i = 0; i < v_size; i++) {
                // Throws ClassCastException if the Vector holds an element that is not a String.
                strA.add((String) strV.get(i));
            }
        }
        return strA;
    }

    /**
     * This function checks whether the passed obj is null or not. And returns
     * the boolean value accordingly. If the passed object is an instance of
     * String then returns whether it is blank. For other than
     * String check fot the size of the object and returns accordingly.
     * 
     * @param obj
     * @return
     */
    public final static boolean isNull(Object obj) {
        // Null and any type not listed below count as null, so a non-empty Hashtable also gives
        // true.
        if (obj instanceof String) {
            String str = (String) obj;
            if (str == null || str.trim().equals(""))
                return true;
            else
                return false;
        } else if (obj instanceof String[]) {
            String[] strA = (String[]) obj;
            if (strA == null || strA.length <= 0)
                return true;
            else
                return false;
        } else if (obj instanceof Vector) {
            Vector strV = (Vector) obj;
            if (strV == null || strV.isEmpty())
                return true;
            else
                return false;
        } else if (obj instanceof ArrayList) {
            ArrayList strAL = (ArrayList) obj;
            if (strAL == null || strAL.isEmpty())
                return true;
            else
                return false;
        } else if (obj instanceof LinkedList) {
            LinkedList strLL = (LinkedList) obj;
            if (strLL == null || strLL.isEmpty())
                return true;
            else
                return false;
        } else
            return true;
    }

    /**
     * This function is for convert the bytes into Corresponding vauels of
     * Kilo,Mega etc..
     * 
     * @param dbytes
     * @param units
     * @return
     *         <p>
     *         The return string contains the full string of value and unit.So
     *         split with "|" folowed by there index numbers carefully.<br>
     *         <b>Note:</b>The return string can able to form with value first
     *         and unit later. split the values with "|" .<br>
     */

    public static String convertToMemoryUnits(double dbytes, String units) {

        // Zero returns the input unit unchanged, e.g. "0.0|MB".
        if (dbytes == 0)
            return (String.valueOf(dbytes) + "|" + units);

        // An unknown unit leaves the factor at 0, so every value reads as 0.0 in KB.
        double conValue = 0;
        BigInteger base1024 = new BigInteger("1024");
        if (units.equalsIgnoreCase("KB")) {
            conValue = Double.parseDouble(base1024.pow(1).toString());
        } else if (units.equalsIgnoreCase("MB")) {
            conValue = Double.parseDouble(base1024.pow(2).toString());
        } else if (units.equalsIgnoreCase("GB")) {
            conValue = Double.parseDouble(base1024.pow(3).toString());
        } else if (units.equalsIgnoreCase("TB")) {
            conValue = Double.parseDouble(base1024.pow(4).toString());
        } else if (units.equalsIgnoreCase("PB")) {
            conValue = Double.parseDouble(base1024.pow(5).toString());
        } else if (units.equalsIgnoreCase("EB")) {
            conValue = Double.parseDouble(base1024.pow(6).toString());
        } else if (units.equalsIgnoreCase("ZB")) {
            conValue = Double.parseDouble(base1024.pow(7).toString());
        } else if (units.equalsIgnoreCase("YB")) {
            conValue = Double.parseDouble(base1024.pow(8).toString());
        }
        String result = "";
        // Works out the size in bytes and then picks the first unit from KB upward where the
        // rounded value is under 1024; e.g. 2048 in MB gives "2.0|GB".
        for (int iter = 1; iter <= 8; iter++) {
            double value = round(dbytes * conValue / Double.parseDouble(base1024.pow(iter).toString()), 3);
            result = String.valueOf(value);
            if (value < 1024) {
                switch (iter) {
                case 1:
                    result = result + "|KB";
                    break;
                case 2:
                    result = result + "|MB";
                    break;
                case 3:
                    result = result + "|GB";
                    break;
                case 4:
                    result = result + "|TB";
                    break;
                case 5:
                    result = result + "|PB";
                    break;
                case 6:
                    result = result + "|EB";
                    break;
                case 7:
                    result = result + "|ZB";
                    break;
                case 8:
                    result = result + "|YB";
                    break;
                }
                break;
            }
        }
        // Input of 1024 YB or more returns the number with no unit attached.
        return (result);
    }

    /**
     * Throws NumberFormatException or NullPointerException on text that is not a number.
     */
    public static String convertToMemoryUnits(String dbytes, String units) {
        return convertToMemoryUnits(Double.parseDouble(dbytes), units);
    }

    /**
     * This function for converting the Memory values in to respective Limits
     * 
     * @param oldValue
     * @param previousValueUnit
     * @param convertedValueUnit
     * @return the converted value
     */

    public static String convertMemoryValues(String oldValue, String previousValueUnit, String convertedValueUnit) {

        String newPreValue = new String();
        ArrayList lastUnitArrayList = new ArrayList();
        lastUnitArrayList.add("B");
        lastUnitArrayList.add("KB");
        lastUnitArrayList.add("MB");
        lastUnitArrayList.add("GB");
        lastUnitArrayList.add("TB");
        lastUnitArrayList.add("PB");

        BigInteger base1024 = new BigInteger("1024");
        double convertedValue = 0;
        int power1 = 0;
        String gt = "";

        if (oldValue != null) {
            convertedValue = Double.parseDouble(oldValue);
        }

        // Units are matched with case; only B through PB are known, and any other unit returns
        // oldValue unchanged.
        int index1 = lastUnitArrayList.indexOf(previousValueUnit);
        int index2 = lastUnitArrayList.indexOf(convertedValueUnit);

        // Converting to a larger unit divides, and to a smaller one multiplies; e.g. "2048" from
        // KB to MB gives "2.0".
        if ((index1 != -1) && (index2 != -1) && (index2 > index1)) {
            power1 = index2 - index1;
            gt = "1";
        }

        else if ((index1 != -1) && (index2 != -1) && (index2 < index1)) {
            power1 = index1 - index2;
            gt = "2";
        }

        if (power1 != 0) {
            // A zero value is returned as the original text, for example "0" rather than "0.0".
            if ((convertedValue != 0)) {

                if (gt != null && gt.equals("1"))
                    newPreValue = String.valueOf(convertedValue / Double.parseDouble(base1024.pow(power1).toString()));
                else if (gt != null && gt.equals("2"))
                    newPreValue = String.valueOf(convertedValue * Double.parseDouble(base1024.pow(power1).toString()));
                else
                    newPreValue = oldValue;

            } else
                newPreValue = oldValue;

        }

        else
            newPreValue = oldValue;

        return (newPreValue);

    }

    /**
     * Gets the number rows in this ResultSet object.
     * 
     * @param rs
     *            - ResultSet
     * @return int - number of rows in this ResultSet object
     */
    public static int getRowCount(java.sql.ResultSet rs) {
        int rowCount = 0;
        try {
            // Needs a scrollable ResultSet; on a forward-only one the SQLException is printed and
            // 0 is returned.
            rs.last();
            rowCount = rs.getRow();
            rs.beforeFirst();
        } catch (SQLException se) {
            se.printStackTrace();
        }
        return rowCount;
    }

    /**
     * This method return the test frequency
     * 
     * @param test
     * @return
     */
    public static String getTestFrequency(String test) {
        String testresult = null;
        if (!isNull(test)) {
            // The frequency file is read again on each call.
            final String config_file = EgInstallInfo.getInstallDir() + "/" + "manager/config/eg_ui.ini";
            IniFile frequency_conf = new IniFile(config_file);
            testresult = frequency_conf.getValue("TEST_FREQUENCY", test);
        }
        return testresult;
    }

    public static void main(String[] args) {
        Hashtable table = new Hashtable(3);
        table.put("A", "One");
        table.put("B", "Two");
        table.put("C", "Three");
        table = EgUtils.swap(table);
        System.out.println("Two = " + table.get("Two"));
    }

    /**
     * This procedure literaly simulates the java.util.StringTokenizer
     * 
     * it needs to be replaced by egTokenizer. This procedure does not handle
     * case where there can 2 or more back to back occurences of delimeter
     * 
     * @param value
     * @param delimeter
     * @return An ArrayList with a list of tokens.
     */

    public static ArrayList myTokenizer(String value, String delimeter) {
        // Empty or null input gives null rather than an empty list.
        if (value == null || value.length() == 0) {
            return null;
        }
        ArrayList list = new ArrayList();
        int endIndex = -1;
        int startIndex = 0;
        String token = null;

        endIndex = value.indexOf(delimeter);

        while (endIndex >= 0) {
            token = value.substring(startIndex, endIndex);
            list.add(token);
            // Moves on by only one character, so a delimiter longer than one character leaves its
            // tail at the start of the next token.
            startIndex = endIndex + 1;
            endIndex = value.indexOf(delimeter, startIndex);
        }
        token = value.substring(startIndex);
        list.add(token);
        return list;
    }

    /**
     * This procedure relplaces the modifies the myTokenizer The following test
     * cases illustrate the usage
     * 
     * StrToken.egTokenizer(s1, ","); will result in a arraylist with elements
     * "AAAA" , "" , "CCCC"
     * 
     * StrToken.egTokenizer(s1, "WXY"); will result in a arraylist with elements
     * "AAAABBBB" , "Z" , "CCCCDDDD"
     * 
     * StrToken.egTokenizer(s1, "ABCD"); will result in a arraylist with
     * elements "" , "" , "", "" , "WXYZ" , "" , "", ""
     * 
     * @param value
     * @param delimeter
     * @return An ArrayList with a list of tokens.
     */

    public static ArrayList egTokenizer(String value, String delimeter) {
        if (value == null || value.length() == 0) {
            return null;
        }
        ArrayList list = new ArrayList();
        int delim_length = delimeter.length();
        int endIndex = -1;
        int startIndex = 0;
        String token = null;

        endIndex = value.indexOf(delimeter);

        while (endIndex >= 0) {
            token = value.substring(startIndex, endIndex);
            list.add(token);
            // Moves on by the whole delimiter length, so multi-character delimiters are handled;
            // an empty delimiter would loop forever.
            startIndex = endIndex + delim_length;
            endIndex = value.indexOf(delimeter, startIndex);
        }
        token = value.substring(startIndex);
        list.add(token);
        return list;
    }

    /**
     * Splits the line at the delimiter, dropping empty tokens.
     * 
     * @param line
     * @param delimiter
     * @return A String array.
     */
    public final static String[] getTokens(String line, String delimiter) {
        ArrayList tempAl = null;
        String[] tempStr = null;
        int i = 0;

        if (line == null)
            return null;

        if (delimiter == null)
            return null;

        // Only empty tokens are dropped; duplicates are kept and tokens are not trimmed.
        tempAl = egTokenizer(line, delimiter, false, false, false);
        int size = tempAl.size();
        tempStr = new String[size];
        for (i = 0; i < size; i++) {
            tempStr[i] = (String) tempAl.get(i);
        }
        return tempStr;
    }

    /**
     * This method will be the primary tokenizer routine for all the methods in
     * the code. For example if the string is 203.0.113.1,,,,,,,,3,4,5,,,,5,7 and
     * we do : tokens = EgUtils.egTokenizer(line, ",", false, true, true) The
     * tokens will be tokens = {203.0.113.1, 3, 4, 5, 7} The advantage of this
     * method over the java.util.StringTokenizer is that the order of the tokens
     * is as in the incoming string.
     * 
     * Another advantge this method has over the java.util.StringTokenizer is
     * that it handles delimiters of more than one character.
     * 
     * Another advantge this method has over the java.util.StringTokenizer is
     * that it handles situations of contigous delimiters and trailing
     * delimiters.
     * 
     * @param value .
     *            The string to be split
     * @param delimeter .
     *            The delimiter
     * @param includeEmptyTokens .
     *            if ture will keep empty tokens else not
     * @param uniqueness .
     *            if ture will keep only unique tokens
     * @param trimTokens .
     *            if ture will trim all the tokens
     */
    public static ArrayList egTokenizer(String value, String delimeter, boolean includeEmptyTokens, boolean uniqueness,
            boolean trimTokens) {
        // Unlike the two-argument version, empty or null input gives an empty list.
        if (value == null || value.length() == 0) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        int startIndex = 0;
        String token = null;
        final int delim_length = delimeter.length();

        int endIndex = value.indexOf(delimeter);

        while (endIndex >= 0) {
            token = value.substring(startIndex, endIndex);
            if (trimTokens) {
                token = token.trim();
            }

            // With trimming on, a token of spaces only counts as empty and is skipped.
            if (!includeEmptyTokens && token.length() == 0) {
                startIndex = endIndex + delim_length;
                endIndex = value.indexOf(delimeter, startIndex);
                continue;
            }
            if (uniqueness) {
                // Uniqueness uses list.contains, so the cost grows with the square of the token
                // count; the first occurrence sets the order.
                if (!list.contains(token)) {
                    list.add(token);
                }
            } else {
                list.add(token);
            }
            startIndex = endIndex + delim_length;
            endIndex = value.indexOf(delimeter, startIndex);
        }
        token = value.substring(startIndex);
        if (trimTokens) {
            token = token.trim();
        }

        if (!includeEmptyTokens && token.length() == 0) {
            return list;
        }
        if (uniqueness) {
            if (!list.contains(token)) {
                list.add(token);
            }
        } else {
            list.add(token);
        }
        return list;
    }

}
