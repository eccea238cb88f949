/*
 * Copies one file to another through Commons IO FileUtils.copyFile, passing any IOException up to
 * the caller.
 */
package com.calvatro.swift.occ.client.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileCopyUtil {

    public static void CopyFile(File from, File to) throws IOException {
        FileUtils.copyFile(from, to);
    }
}
