/*
 * Supplies the configuration-center driver; each call returns a new HTTP-based driver instance.
 */
package com.calvatro.swift.occ.client;

import com.calvatro.swift.occ.client.http.HttpConfigCenterDriver;

import java.util.Properties;

/**
 * 驱动管理
 */
public class DriverManager {

    public static ConfigCenterDriver getConfigCenterDriver(Properties envPro) {
        return new HttpConfigCenterDriver();
    }
}
