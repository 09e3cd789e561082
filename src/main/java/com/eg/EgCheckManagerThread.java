package com.eg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Class which checks whether the Manager is up on not.
 */
public class EgCheckManagerThread extends Thread {

	/**
	 * Instance variables
	 */
	private HttpURLConnection con;
	public boolean done=false;
	public int code=0;
	public boolean runFirst=false;
	public String result="";
	public String egInitState="";
	public String egMgrInitState="";
	public boolean needMgrRestart=false;

	/**
	 * Instance method
	 * @param HttpURLConnection connectionInstance connection request
	 */
	public EgCheckManagerThread(HttpURLConnection connectionInstance){
		con = connectionInstance;
		runFirst=true;
		setName("EgCheckManagerThread");
		// The thread starts inside the constructor, so the fields set above are assigned before
		// run can read them.
		start();
	}

	/**
	 * Instance method
	 * @param HttpURLConnection connectionInstance connection request
	 * @param boolean temp Flag
	 */
	public EgCheckManagerThread(HttpURLConnection connectionInstance, boolean temp){
		con = connectionInstance;
		// With runFirst false the connection is assumed to be made already, and only its response
		// is read.
		runFirst=false;
		setName("EgCheckManagerThread");
		start();
	}

	/**
	 * Method which checks whether the Manager is up or not. If it is, it reads
	 * the result and the init states from the response.
	 */
	public void run(){
		if (EgConfigInfo.todie) return;
		if (runFirst){
			try{

				con.connect();
				
				code = con.getResponseCode();

			}catch(Exception e){
				code=0;
				egInitState=e.toString();
				done=true;
				e.printStackTrace();
				return;
			}
		}

		BufferedReader rd = null; 
		ArrayList al=null;
		String line = null;
		try{

			InputStream inputStream = con.getInputStream(); 
			
			rd = new BufferedReader(new InputStreamReader(inputStream));

			al=new ArrayList();
			if(rd!=null)
			{
				line=rd.readLine();
				al.add(line);
				
				String nextLine;
				while((nextLine=rd.readLine())!=null){
					al.add(nextLine);
				}
			}
			// Exactly four lines are expected: the result, the init state, the manager init state,
			// and a "key=value" restart flag. Any other count stores the first line as the result
			// and the whole list as the state.
			if(al!=null && al.size()==4){
				result=(String)al.get(0);
				egInitState=(String)al.get(1);
				egMgrInitState=(String)al.get(2);
				String str=(String)al.get(3);
				if(str!=null){
					// Text after the first '=' is compared with "true" ignoring case; a line with
					// no '=' leaves needMgrRestart false.
					if(str.indexOf("=")>-1)
						needMgrRestart=str.substring(str.indexOf("=")+1).equalsIgnoreCase("true")? true:false;
				}
			}else{
				result=line;
				egInitState=(al==null?"al is null":al.toString());
			}

			try{
				if(rd!=null)rd.close();
			}catch(Exception e){}
			rd=null;

			// done is set last on success, so a poller that sees it true finds the other fields
			// already filled in.
			done=true;
		}catch(Exception e){
			e.printStackTrace();
			try{
				if(rd!=null)rd.close();
			}catch(IOException e2){}
			// On a read failure the result is null and the exception text is stored in
			// egInitState; done is still set so the poller stops waiting.
			result=null;
			egInitState=e.toString();
			done=true;
			return;
		}
	}

}
