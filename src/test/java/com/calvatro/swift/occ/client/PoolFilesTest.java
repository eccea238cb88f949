/*
 * Checks the download of a whole pool and of named URIs. getFiles and getClientFiles list the
 * pool's five files in the snapshot, and getProperties reads its properties files. Named URIs can
 * belong to a pool other than the one asked for.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The files and properties of a pool, or of named URIs, downloaded to the snapshot.
 */
class PoolFilesTest {

    private static final File HOME = OccTestHome.prepare("pool-files");

    @Test
    void poolAndNamedUris() throws Exception {
        OccTestHome.centre(HOME, "dev");
        File snapshot = new File(HOME, "snapshot/demo/demo-core");

        Set<File> files = OccPropertiesLoaderUtils.getFiles("demo");
        // Five files of the stub's demo pool, YAML and JSON among them, land under
        // snapshot/demo/demo-core.
        assertEquals(5, files.size());
        assertTrue(files.containsAll(Set.of(new File(snapshot, "servers.yaml"), new File(snapshot, "limits.json"))));
        assertEquals(5, OccPropertiesLoaderUtils.getClientFiles("demo").size());
        assertTrue(OccPropertiesLoaderUtils.getProperties("demo").stream().anyMatch(p -> "demo".equals(p.getProperty("app.name"))));

        // Pool osoa is asked for its own file and for one of demo; both are returned, giving two
        // sets.
        Set<Properties> named = OccPropertiesLoaderUtils.getProperties("osoa", "osoa/zookeeper-cluster.properties", "demo/demo-core/app.properties");
        assertEquals(2, named.size());
        assertEquals(Set.of(new File(snapshot, "limits.json")), OccPropertiesLoaderUtils.getFiles("demo", "demo/demo-core/limits.json"));
        assertEquals(new File(snapshot, "servers.yaml"), OccPropertiesLoaderUtils.getFile("demo", "demo/demo-core/servers.yaml"));
        // The file of pool chae lands under chae's own folder in the snapshot.
        ClientFileDto clientFile = OccPropertiesLoaderUtils.getClientFile("chae", "chae/chae-core/cross-cloud.properties");
        assertEquals(new File(HOME, "snapshot/chae/chae-core/cross-cloud.properties"), clientFile.getFile());
        assertEquals("8080", OccPropertiesLoaderUtils.getProperties("demo", "demo/demo-core/app.properties").getProperty("app.port"));
        // Downloading records each file's version in the pool's publish.ini, here 1,1,0,0 for the
        // osoa file.
        assertTrue(OccTestHome.read(new File(HOME, "snapshot/osoa.publish.ini")).contains("osoa/zookeeper-cluster.properties=1,1,0,0|"));
    }
}
