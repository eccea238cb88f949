/*
 * Lazily reads the main alarm base URL from the chae cross-cloud properties file on first use,
 * then returns it alone or with the caller's path appended.
 */
package com.calvatro.swift.occ.client.alarm;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.util.Properties;

/**
 * CHAE-控制台-统一配置
 *
 */
public class ChaePlatConfiguration {
	
	private volatile static String MAIN_ALARM_URL;
	
	private static Object LOCK = new Object();
	
	public static String getMainAlarmUrl(String path) {
		loadMainAlarmUrl();
		if (path == null) {
			return MAIN_ALARM_URL;
		}
		return MAIN_ALARM_URL + path;
	}

	private static void loadMainAlarmUrl() {
		if (MAIN_ALARM_URL == null) {
			synchronized (LOCK) {
				// The second null check inside the lock stops concurrent first callers from
				// loading the file twice; if the key is absent the field stays null, so later
				// calls try the load again.
				if (MAIN_ALARM_URL == null) {
					Properties crossCloudProp = OccPropertiesLoaderUtils.getProperties("chae", "chae/chae-core/cross-cloud.properties");
					MAIN_ALARM_URL = crossCloudProp.getProperty("main_alarm_url");
				}
			}
		}
	}
	
}
