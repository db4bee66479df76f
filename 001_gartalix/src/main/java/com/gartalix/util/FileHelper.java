package com.gartalix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileHelper {

	/**
	 * Opens ./config/name, else ./name, both against the working directory, else the class-path
	 * resource name. Returns null when none is there.
	 */
	public static InputStream guessPropFile(Class<?> clazz, String name){
		String[] paths = new String[]{"./config/" + name, "./" + name};
		for(String path : paths){
			File file = new File(path);
			if(file.isFile()){
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return clazz.getResourceAsStream("/" + name);
	}
}
