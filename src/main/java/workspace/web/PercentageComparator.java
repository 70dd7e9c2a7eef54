/*
 * Sorts strings by the number before their first space, so "75.5 %" ranks as 75.5. Non-string
 * arguments count as 0, and a string that does not start with a number throws
 * NumberFormatException.
 */
package workspace.web;

import java.io.Serializable;
import java.util.Comparator;

public class PercentageComparator implements Comparator, Serializable
{

    public int compare(Object o1, Object o2)
    {
	double prcntg1 = 0;
	double prcntg2 = 0;
	if (o1 instanceof String)	
	{
	    String prcntgVal1 = (String)o1;
	    // With no space, split returns the whole string, so a plain "40" also parses.
	    String[] prcntgValSplit = prcntgVal1.split(" ");
	    
	    prcntg1 = Double.parseDouble(prcntgValSplit[0]);
	}
	if (o2 instanceof String)
	{
	    String prcntgVal2 = (String)o2;
	    String[] prcntgValSplit = prcntgVal2.split(" ");
	    
	    prcntg2 = Double.parseDouble(prcntgValSplit[0]);
	    
	}
	
	if (prcntg1 < prcntg2) {
	    return -1;
	} else if (prcntg1 == prcntg2) {
	    return 0;	
	}  else {
	    return 1;	
	}
    }    
}
