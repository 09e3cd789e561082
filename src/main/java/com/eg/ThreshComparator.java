package com.eg;

import java.util.Comparator;

class ThreshComparator implements Comparator { 
	@Override
	public int compare(Object o1,Object o2) { 
		// Compare by the numeric value after the last '~', in descending order
		String service1 = (String)o1; 
		String service2 = (String)o2; 
		int index1 = service1.lastIndexOf("~");
		int index2 = service2.lastIndexOf("~"); 
		if(index1>=0 && index2>=0){
			String temp1 = service1.substring(index1+1);
			String temp2 = service2.substring(index2+1);
			try{
				double tt1 = Double.parseDouble(temp1);
				double tt2 = Double.parseDouble(temp2);
				return Double.compare(tt2, tt1);				
			}catch(Exception e){
				return 0;
			}
		}
		// Strings without a number come last.
		return (index1>=0) ? -1 : ((index2>=0) ? 1 : 0);
	} 
}
