package com.calvatro.swift.occ.client;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * A fresh global.config.path for one test class (each test class runs in a JVM of its own).
 */
public class OccTestHome {

    public static File prepare(String name) {
        File home = new File("target/occ-home", name).getAbsoluteFile();
        try {
            FileUtils.deleteDirectory(home);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        home.mkdirs();
        System.setProperty("global.config.path", home.getPath());
        return home;
    }

    public static void write(File file, String content) throws IOException {
        FileUtils.writeStringToFile(file, content, "UTF-8");
    }
}
