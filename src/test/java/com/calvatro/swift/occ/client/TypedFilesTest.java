/*
 * Reads the stub's servers.yaml and limits.json of pool demo as typed objects through the loader
 * utility. It also parses the snapshot copies directly through the hot-update helpers.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvatro.swift.occ.client.spring.OccHotUpdateUtis;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.spring.OccTypeReference;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * YAML and JSON files of the centre as typed objects.
 */
class TypedFilesTest {

    private static final File HOME = OccTestHome.prepare("typed-files");

    /**
     * Public fields named after the YAML keys let the mapper fill them.
     */
    public static class Servers {
        public String name;
        public List<String> hosts;
    }

    public static class Limits {
        public int maxUsers;
        public List<String> regions;
    }

    @Test
    void yamlAndJsonAsTypedObjects() throws Exception {
        OccTestHome.centre(HOME, "dev");
        String yaml = "demo/demo-core/servers.yaml";
        String json = "demo/demo-core/limits.json";

        Servers servers = OccPropertiesLoaderUtils.getYamlFile("demo", yaml, Servers.class);
        assertEquals("demo", servers.name);
        assertEquals(List.of("127.0.0.1", "localhost"), servers.hosts);
        // The iterable form yields the file's documents; the first one carries the same name.
        assertEquals("demo", OccPropertiesLoaderUtils.getYamlFileIterable("demo", yaml, Servers.class).iterator().next().name);

        assertEquals(100, OccPropertiesLoaderUtils.getJsonFile("demo", json, Limits.class).maxUsers);
        // A type reference keeps the generic Map type, and a JSON array comes back as a List.
        Map<String, Object> map = OccPropertiesLoaderUtils.getJsonFile("demo", json, new OccTypeReference<Map<String, Object>>() {});
        assertEquals(List.of("north", "south"), map.get("regions"));

        File snapshotYaml = new File(HOME, "snapshot/" + yaml);
        // Parsing the snapshot copies gives the same values as the loader does.
        assertEquals(List.of("127.0.0.1", "localhost"), OccHotUpdateUtis.fileReplaceYaml(snapshotYaml, Servers.class).hosts);
        assertEquals(100, OccHotUpdateUtis.fileReplaceJson(new File(HOME, "snapshot/" + json), Limits.class).maxUsers);
    }
}
