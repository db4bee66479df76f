package com.gartalix.util;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LoggerFactoryTest {

	/** Every program takes its logger here; without config/log4j.properties it still gets one. */
	@Test
	public void aMissingLog4jFileStillGivesALogger() throws Exception {
		File config = new File("config/log4j.properties");
		File aside = new File("target/log4j.properties.aside");
		Files.move(config.toPath(), aside.toPath());
		try {
			assertNotNull(LoggerFactory.getLogger(LoggerFactoryTest.class));
		} finally {
			Files.move(aside.toPath(), config.toPath());
		}
	}
}
