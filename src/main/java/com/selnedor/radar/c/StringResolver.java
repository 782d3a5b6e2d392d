/*
 * Returns the text of the string resource named by the argument, or the argument itself when
 * getIdentifier finds none and gives 0.
 */
package com.selnedor.radar.c;

import com.selnedor.radar.MyApplication;

public class StringResolver {
	
	public static String resolveString(String arg) {
		int id = MyApplication.getAppContext().getResources().getIdentifier(arg, "string", MyApplication.getAppContext().getPackageName());

		return (id != 0) ? MyApplication.getAppContext().getResources().getString(id) : arg;
	}
}
