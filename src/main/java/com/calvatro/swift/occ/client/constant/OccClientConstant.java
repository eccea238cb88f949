/*
 * Holds client-wide constants. The string values are read once from JVM system properties when the
 * class loads, so setting those properties later has no effect here. The local, snapshot and temp
 * directories are resolved under the global config path.
 */
package com.calvatro.swift.occ.client.constant;

import java.io.File;

public class OccClientConstant {

    public static final String CLIENT_VERSION = "1.0.0";

    /**
     * 全局配置目录（存放env.ini）
     */
    public static final String GLOBAL_CONFIG_PATH = System.getProperty("global.config.path");

    /**
     * env.ini的内容，各行以','分隔，用于自动生成env.ini
     */
    public static final String GLOBAL_CONFIG_CONTENT = System.getProperty("global.config.content");

    /**
     * log4j2看门狗开关 off/false/0:关闭
     */
    public static final String GLOBAL_WATCHDOG_TURN = System.getProperty("global.watchdog.turn");

    /**
     * Resolved under GLOBAL_CONFIG_PATH. When that property is unset, the parent is null and File
     * treats "local" as relative to the working directory; SNAPSHOT_FILE and TEMP_FILE below
     * behave the same way.
     */
    public static final File LOCAL_FILE = new File(GLOBAL_CONFIG_PATH, "local");

    public static final File SNAPSHOT_FILE = new File(GLOBAL_CONFIG_PATH, "snapshot");

    public static final File TEMP_FILE = new File(GLOBAL_CONFIG_PATH, "temp");

    /**
     * 解密后的文件目录
     */
    public static final File DECODE_FILE = new File(System.getProperty("java.io.tmpdir"));
}
