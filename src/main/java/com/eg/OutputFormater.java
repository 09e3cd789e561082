/*
 * Writes the rows of a JDBC ResultSet as CSV, XML or plain text, either to a file named fileName
 * with the type as its extension or to standard output when no file name is given. SendToFile is
 * the entry point: it reads the column metadata into the static fields rsmd and numcols, and for
 * test names ending in test or test_ex it first turns the rows into MeasuresTableEntry objects.
 * The XML writers read that static state, so writeToXML and toXML depend on a prior SendToFile
 * call, and overlapping calls share a single set of fields.
 */
package com.eg;

import com.zenrero.MeasuresTableEntry;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class OutputFormater
{

	/**
	 * Column count and, below, metadata of the last ResultSet seen by SendToFile; toXML uses
	 * numcols as its column bound and writeToXML takes element names from rsmd.
	 */
	static int numcols=0;
	public static ResultSetMetaData rsmd = null;
	public static ResultSet result=null;
	/**
	 * True when the rows were converted to MeasuresTableEntry objects, which selects the measures
	 * branch of each writer.
	 */
	static boolean flag=false;
	/**
	 * Incremented once per row by toXML and never reset.
	 */
	static int counts=0;
	public static String data="";
	public static int i=0;
	
	
	/**
	* Function to save SNMPMeasures or TXNMeasures to a file.
	*/
	public static void SendToFile(boolean appendFlag , String fileName, String type, String testname, ResultSet result,String site )        	
	{

		PrintWriter writer = null;
		MeasuresTableEntry m_site = new MeasuresTableEntry();
		ArrayList measures=new ArrayList();
		boolean consolePrint=false;
		// flag and data are static, so they are cleared here to keep a previous call's values out
		// of this output.
		flag=false;
		data="";

		// A null or blank name sends text output to the console whatever the type; the null test
		// comes first, so trim is never called on null.
		if(fileName == null || (fileName.trim().length() == 0) || (fileName.trim().equals("")))
			consolePrint=true;

		if(type.trim().length() == 0) 
			type="txt";

		System.out.println("fileName     => " + fileName );
		System.out.println("format       => " + type );
		System.out.println("File Append  => " + appendFlag );


		try 
		{
			try
			{
				rsmd = result.getMetaData();
				numcols = rsmd.getColumnCount();
				
				// Test results (other than Metatest) are read as measure table entries
				if(!testname.equalsIgnoreCase("Metatest") && (testname.toLowerCase().endsWith("test_ex") || testname.toLowerCase().endsWith("test")))
				{
					// For example, PingTest and PingTest_ex set the flag, while Metatest and
					// PingReport do not.
					flag=true;
					measures =m_site.getFromResultSet(result,site);
					System.out.println("measures ==o/p formatter== "+measures);
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
			
			if (appendFlag && !consolePrint) // Append to output file.
			{
				// The file is fileName.type, so out with csv gives out.csv; for console output no
				// writer is opened and it stays null.
				writer = new PrintWriter(new FileWriter( fileName+"."+type, true ));
			}
			else if (!consolePrint) // Write all-new file to output
			{
				writer	= new PrintWriter(new FileWriter( fileName+"."+type ));
			}
			
			try
			{
				if (type.equalsIgnoreCase("csv") && (!consolePrint)) 
				{
					// Header names are joined by a comma and a space, so three columns give A, B,
					// C, and two blank lines follow.
					i=1;
					while(i<=numcols)
					{
						if(i==(numcols))
							data=data+rsmd.getColumnName(i);
						else
							data=data+rsmd.getColumnName(i)+", ";
						i++;
					}
					writer.println(data);
					writer.println();
					writer.println();
					if(flag)
						for(int w=0;w<measures.size();w++)
							writer.println(((MeasuresTableEntry)measures.get(w)).toCSV());
					else
						while(result.next())
						{
							data="";
							for(int j=1;j<=numcols;j++)
							{
								// Data rows use a bare comma with none after the last column; the
								// last-column test comes first, so a PROBLEM_DESC in the last
								// position keeps its commas.
								if(j==(numcols))
									data=data+result.getString(rsmd.getColumnName(j));
								else if(rsmd.getColumnName(j).equalsIgnoreCase("PROBLEM_DESC"))
								{
									String problem=result.getString(rsmd.getColumnName(j));
									// Commas in PROBLEM_DESC are turned into '&' so the
									// description does not add extra CSV columns. A null
									// description is written as null, like other columns.
									if(problem!=null)
										problem=problem.replace(',','&');
									data=data+problem+",";
								}
								else
									data=data+result.getString(rsmd.getColumnName(j))+",";
							}
							writer.println(data);
						}

					System.out.println( "\n\n\nData Written to The CSV File");
				}
				if (type.equalsIgnoreCase("xml") && (!consolePrint))
				{
					if(flag)
						writeToXML(fileName,testname,measures);
					else
						toXML(fileName,testname,result);

					System.out.println( "\n\n\nData Written to The XML File");
				}
				if (type.equalsIgnoreCase("txt") || (consolePrint))
				{
					// Each header name is followed by three spaces, and data values below are
					// joined with " || ".
					i=1;
					while(i<=numcols)
					{
						data=data+rsmd.getColumnName(i)+"   ";
						i++;
					}
					if(!consolePrint)
					{
						writer.println(data);
						writer.println();
						writer.println();
					}
					else
					{
						System.out.println(data);
						System.out.println();
						System.out.println();
					}
					if(flag)
						for(int w=0;w<measures.size();w++)
							if(!consolePrint)
								writer.println(((MeasuresTableEntry)measures.get(w)).toString());
							else
								System.out.println(((MeasuresTableEntry)measures.get(w)).toString());
					else
						while(result.next())
						{
							data="";
							for(int j=1;j<=numcols;j++)
							{
								if(j==(numcols))
									data=data+result.getString(rsmd.getColumnName(j));
								else
									data=data+result.getString(rsmd.getColumnName(j))+" || ";
							}
							if(!consolePrint)
								writer.println(data);
							else
								System.out.println(data);
						}
					if(!consolePrint)
						System.out.println( "\n\n\nData Written to The TXT File");
				}
				
			} catch ( SQLException e ) 
			{
			}
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}
		finally // Close, whether or not an exception occured
		{
			if(writer != null )
				writer.close();
		}
	}
	
	
	public static void writeToXML(String fileName,String testname,ArrayList measures)
	{
		// Builds a DATA root holding one TEST element with a NAME attribute and one Entry per
		// measure, then writes it to fileName.xml.
		Element DATA = new Element("DATA");
		Document doc = new Document(DATA);
		Element TEST=new Element("TEST");
		TEST.setAttribute("NAME",testname);
		for(int i=0;i<measures.size();i++)
		{
			Element Entry = new Element("Entry");
			Entry.addContent( new Element("TRGHOST").setText((((MeasuresTableEntry)measures.get(i)).getTargetHost())));
			Entry.addContent( new Element("PORT").setText((((MeasuresTableEntry)measures.get(i)).getPortNumber())));
			Entry.addContent( new Element("SITE").setText((((MeasuresTableEntry)measures.get(i)).getSiteName())));
			Entry.addContent( new Element("INFO").setText((((MeasuresTableEntry)measures.get(i)).getInfo())));
			Entry.addContent( new Element("MSMTHOST").setText((((MeasuresTableEntry)measures.get(i)).getMsmtHost())));
			Entry.addContent( new Element("MSMTTIME").setText((((MeasuresTableEntry)measures.get(i)).getMsmtTime()).toString()));

			// Extra measure k takes the name of column k+7 in the static rsmd, so the first one is
			// named after column 7; rsmd must belong to the ResultSet the measures came from, and
			// null values are written as NULL.
			ArrayList rightMeasures=(((MeasuresTableEntry)measures.get(i)).getAllMeasures());
			for(int k=0;k<rightMeasures.size();k++)
			{
				try
				{
					String content=(String)rightMeasures.get(k);
					if(content==null)
						content="NULL";
					Entry.addContent( new Element(rsmd.getColumnName(k+7)).setText(content));
				}
				catch(SQLException e){}
			}
			TEST.addContent(Entry);
		}
		doc.getRootElement().addContent(TEST);
		try {
			new XMLOutputter().output(doc, new FileOutputStream(fileName+".xml"));
		} catch (Exception e)
		{
			System.out.println("Error creating XML");
		}

	}

	public static void toXML(String fileName,String testname,ResultSet result) {
		Element DATA = new Element("DATA");
		Document doc = new Document(DATA);
		Element TEST=new Element("TEST");
		TEST.setAttribute("NAME",testname);
		try{	
			// Names come from this ResultSet's own metadata, but the column count is the static
			// numcols set by SendToFile.
			ResultSetMetaData rsmd=result.getMetaData();

			// A SQLException stops reading, but the rows collected so far are still written to the
			// file.
			while(result.next())
			{
				counts++;
				Element Entry = new Element("Entry");
				for(int i=1;i<=numcols;i++)
				{
					String content=result.getString(rsmd.getColumnName(i));
					if(content==null)
						content="NULL";
					Entry.addContent( new Element(rsmd.getColumnName(i)).setText(content));
				}
				TEST.addContent(Entry);
			}
		}catch(SQLException e){};
		doc.getRootElement().addContent(TEST);
		try {
			new XMLOutputter().output(doc, new FileOutputStream(fileName+".xml"));
		} catch (Exception e) {
			System.out.println("Error creating XML");
		}

	}

}
