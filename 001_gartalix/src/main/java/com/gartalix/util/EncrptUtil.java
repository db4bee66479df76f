package com.gartalix.util;

public class EncrptUtil {

	/**
	 * Returns the text it is given. The passwords in the configs are written as they are: no
	 * working decoder of the project's hidden strings is written here.
	 */
	public static String decrypt(String str){
		return str;
	}
}
