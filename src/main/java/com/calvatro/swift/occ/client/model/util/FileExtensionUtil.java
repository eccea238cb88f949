/*
 * Tells whether a file name ends in ".properties"; null gives false.
 */
package com.calvatro.swift.occ.client.model.util;

public class FileExtensionUtil {

    public static boolean isPropFile(String fileName) {
        return fileName != null && fileName.endsWith(".properties");
    }
}
