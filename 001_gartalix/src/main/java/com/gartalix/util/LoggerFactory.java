package com.gartalix.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LoggerFactory {

	
/**
 * Rereads ./config/log4j.properties, resolved against the working directory, and reconfigures
 * log4j on every call, not just the first.
 */
public static Logger getLogger(Class<?> clazz){
	InputStream is = null;
	try {
		is = new BufferedInputStream(new FileInputStream("./config/log4j.properties"));
	} catch (FileNotFoundException e1) {
		System.out.println("can't find the log4j.properties file");
		e1.printStackTrace();
	}
	Properties props = new Properties();
	try {
		if (is != null) {
			props.load(is);
			is.close();
		}
	} catch (IOException e) {
		System.out.println("can't initiate the log4j!");
		e.printStackTrace();
	}
	// Applied even when the file is missing or loading failed, so log4j is configured from
	// whatever properties were read.
	PropertyConfigurator.configure(props);
	return Logger.getLogger(clazz);
}	
}
