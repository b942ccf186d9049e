/*
 * Holds one process-wide IBrameTia in a static field for the rest of the program to fetch through
 * getCore.
 */
package com.mivetro.brametia.desktop;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BrameTiaFactory {
	
	private static IBrameTia brameTiaCore;
	
	/**
	 * Instantiates the named class through its no-argument constructor. If the class is missing,
	 * cannot be built or is not an IBrameTia, the error is only logged, the field keeps its
	 * earlier value (null at first), and getCore returns that value.
	 */
	public static void initCore(String brameTiaImplString)
	{
		try 
		{
			Logger.getLogger(BrameTiaFactory.class.getName()).log(Level.FINEST, "About to do classForName");
			brameTiaCore = (IBrameTia) Class.forName(brameTiaImplString).newInstance();
			Logger.getLogger(BrameTiaFactory.class.getName()).log(Level.FINEST, "Done classForName");
		} catch (Exception ex) {
			Logger.getLogger(BrameTiaFactory.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	public static void initCore(IBrameTia brameTia)
	{
		try 
		{
			brameTiaCore = brameTia;
			Logger.getLogger(BrameTiaFactory.class.getName()).log(Level.FINEST, "Done classForName");
		} catch (Exception ex) {
			Logger.getLogger(BrameTiaFactory.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	public static IBrameTia getCore()
	{
		return brameTiaCore;
	}


}
