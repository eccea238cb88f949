/*
 * Stand-in for the maker's unpublished shared library (com.calvatro.swift.comm):
 * written from this project's callers, see README "Stand-ins".
 */
package com.calvatro.swift.comm.util.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpUtil {

    private static volatile String localIp;

    public static String getLocalIpByCache() {
        if (localIp == null) {
            try {
                localIp = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                localIp = InetAddress.getLoopbackAddress().getHostAddress();
            }
        }
        return localIp;
    }
}
