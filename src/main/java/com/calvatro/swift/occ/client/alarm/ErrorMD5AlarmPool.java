/*
 * Reports tampered configuration files to the main alarm service without blocking the caller.
 * alarm queues a task on a lazily created single daemon thread. The task builds a RequestDataDTO
 * from the namespace, environment, cached local IP, pool, current time and file list. It then
 * sends the DTO over HTTP to the aeroTamper path on the configured alarm URL, and any failure is
 * logged rather than rethrown.
 */
package com.calvatro.swift.occ.client.alarm;

import com.calvatro.swift.comm.util.http.HttpUtil;
import com.calvatro.swift.comm.util.ip.IpUtil;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorMD5AlarmPool {
	
	private static Logger logger = LoggerFactory.getLogger(ErrorMD5AlarmPool.class);
	
	private volatile static ExecutorService EXECUTOR;
	
	/**
	 * The set is iterated later on the worker thread, not during this call, so the caller should
	 * leave it unchanged after passing it.
	 */
	public static void alarm(final String pool, final Set<String> files) {
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					privateAlarm(pool, files);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			private void privateAlarm(String pool, Set<String> files) {
				String alarmUrl = ChaePlatConfiguration.getMainAlarmUrl("/ody/swift/chae/alarm/aeroTamper");
				try {
					HttpUtil.send(alarmUrl, makeRequestDTO(pool, files));
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			private RequestDataDTO makeRequestDTO(String pool, Set<String> files) {
				RequestDataDTO dto = new RequestDataDTO();
				dto.setNsCode(OccPropertiesLoaderUtils.getNamespace());
				dto.setEnvCode(OccPropertiesLoaderUtils.getEnv());
				dto.setIp(IpUtil.getLocalIpByCache());
				dto.setPool(pool);
				dto.setAction("篡改配置文件");
				dto.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				dto.setMsg(getMsg(files));
				return dto;
			}

			private String getMsg(Set<String> files) {
				StringBuilder sb = new StringBuilder();
				for (String file : files) {
					sb.append(",").append(file);
				}
				// Each name is prefixed by a comma, so deleting index 0 drops only the leading
				// one; {a.xml, b.xml} becomes ",a.xml,b.xml", then "a.xml,b.xml", before the label
				// is inserted. An empty set makes deleteCharAt throw, which privateAlarm catches
				// and logs.
				return sb.deleteCharAt(0).insert(0, "被篡改文件:").toString();
			}
			
		});
	}

	private static ExecutorService getExecutor() {
		if (EXECUTOR == null) {
			synchronized (ErrorMD5AlarmPool.class) {
				if (EXECUTOR == null) {
					// One daemon thread sends alarms one at a time in submission order and does
					// not keep the JVM alive on shutdown.
					EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
						Thread thread = new Thread(runnable, "occ-md5-alarm");
						thread.setDaemon(true);
						return thread;
					});
				}
			}
		}
		return EXECUTOR;
	}
	
}
