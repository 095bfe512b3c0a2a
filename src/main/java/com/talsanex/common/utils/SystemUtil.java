/*
 * Shared helpers: a blank-string check, an Oracle to_date expression for the current time, and
 * configuration lookup from a class-path file that is loaded once.
 */
package com.talsanex.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 系统工具类
 */
public class SystemUtil {

	private static Properties config;

	/**
	 * null或空白字符串
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * 当前时间的Oracle表达式，例如 yyyy-MM-dd HH:mm:ss 得到
	 * to_date('2024-01-02 03:04:05','yyyy-mm-dd hh24:mi:ss')
	 */
	public static String getDateOracle(String javaPattern) {
		String now = new SimpleDateFormat(javaPattern).format(new Date());
		// The order matters: minutes mm become mi before month MM becomes mm, otherwise months
		// would turn into mi too. Only these three tokens are translated.
		String oraclePattern = javaPattern.replace("mm", "mi").replace("MM", "mm").replace("HH", "hh24");
		return "to_date('" + now + "','" + oraclePattern + "')";
	}

	/**
	 * 配置项：同名的-D系统属性优先，其次为类路径上的config.properties
	 */
	public static synchronized String getConfig(String key) {
		// Loading is lazy and happens once, under the method's lock. A missing file leaves an
		// empty Properties, so values then come only from system properties.
		if (config == null) {
			config = new Properties();
			try (InputStream in = SystemUtil.class.getResourceAsStream("/config.properties")) {
				if (in != null) {
					config.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("config.properties", e);
			}
		}
		// A key set in neither place gives null.
		return System.getProperty(key, config.getProperty(key));
	}
}
