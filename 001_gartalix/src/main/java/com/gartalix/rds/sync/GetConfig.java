/*
 * Loads the db.properties settings into a Properties object. It prints the cause and returns null
 * when the file can't be found or read, so callers must check for null.
 */
package com.gartalix.rds.sync;

import com.gartalix.util.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 获得配置信息，各项具体配置信息参照db.properties
 * 
 */


public class GetConfig {
	public static GetConfig instance = null;
	public static GetConfig getInstance(){
		if(instance == null){
			return new GetConfig();
		}	
		return instance;
	}
	public Properties getConfigFile(){
		InputStream inputStream = null;
		Properties p = new Properties();
		try {
			inputStream = FileHelper.guessPropFile(
					this.getClass(), "db.properties");
			if (inputStream == null) {
				System.out.println("cann't find config file");
				return null;
			}
			p.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return p;
	}
	
}
