/*
 * Checks reads by URI alone in temp mode, at the latest or an older version, and
 * getSpecificProperties, which reads a file of another env, here test.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * One file read fresh in temp mode, at its latest or an older version, and a file of another env.
 */
class TempAndSpecificTest {

    private static final File HOME = OccTestHome.prepare("temp-and-specific");

    @Test
    void olderVersionAndAnotherEnv() throws Exception {
        OccTestHome.centre(HOME, "dev");
        File data = OccTestHome.data(HOME);
        String uri = "demo/demo-core/app.properties";
        assertEquals("demo", OccPropertiesLoaderUtils.getValueByOcc(uri, "app.name"));

        OccTestHome.write(new File(data, "demo/dev/" + uri), "app.name=demo-v2\n");
        // The latest version reflects the centre's changed file at once.
        assertEquals("demo-v2", OccPropertiesLoaderUtils.getProFileByOcc(uri).getProperty("app.name"));
        // Version 1 still holds the original content after the centre's file changed.
        assertEquals("demo", OccPropertiesLoaderUtils.getProFileByOcc(uri, 1).getProperty("app.name"));
        // Version 2 is the demo-v2 content, and only the requested keys are returned in the map.
        assertEquals(Map.of("app.name", "demo-v2"), OccPropertiesLoaderUtils.getValueByOcc(uri, 2, new String[]{"app.name"}));

        OccTestHome.write(new File(data, "demo/test/" + uri), "app.name=demo-test\n");
        assertEquals("demo-test", OccPropertiesLoaderUtils.getSpecificProperties("demo", "test", "demo", uri).getProperty("app.name"));
    }
}
