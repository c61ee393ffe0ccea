/*
 * Prints non-null messages to standard output behind a fixed prefix; null messages print nothing.
 */
package com.garravio.bledetector;

public class Common {
	public static void println(String msg){
		if(msg != null){
			System.out.println("===>>> "+msg);
		}
	}
	public static int FILTER_MAJOR = 0;
}
