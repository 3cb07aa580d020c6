/*
 * Loads application.properties from the classpath once, when the class is first used, and answers
 * every lookup from that one shared Properties object.
 */
package com.mirotix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取程序自身的配置文件 application.properties
 */
public class PropertyUtils {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = PropertyUtils.class.getClassLoader().getResourceAsStream("application.properties")) {
			// When the resource is missing, the properties stay empty and every getString returns
			// null; a read error is only printed.
			if (in != null) {
				PROPERTIES.load(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getString(String key) {
		return PROPERTIES.getProperty(key);
	}
}
