/*
 * Tests how SetUpdateFile picks the files of an update for a listener and sorts them by type. A
 * recording listener stores the set each callback receives under a key, so the result map shows
 * which callbacks ran and with what files. No file is read; the paths are only matched.
 */
package com.calvatro.swift.occ.client.extend.zkWatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * The files of an update are handed to the listener by name, by *.ext or by path, and sorted by type.
 */
class OccHotListenerUtilsTest {

    /**
     * The paths are never opened, so they need not exist.
     */
    private static final File SNAPSHOT = new File("/app/config/snapshot/demo/demo-core");
    private static final File PROPERTIES = new File(SNAPSHOT, "app.properties");
    private static final File JSON = new File(SNAPSHOT, "limits.json");
    private static final File YAML = new File(SNAPSHOT, "servers.yml");
    private static final File TEXT = new File(SNAPSHOT, "notes.txt");

    /**
     * A map keyed by callback lets each result be compared with Map.of by content.
     */
    private static Map<String, Set<File>> sort(String... fileNames) throws Exception {
        Map<String, Set<File>> calls = new TreeMap<>();
        OccHotUpdateListener listener = new OccHotUpdateListener() {
            public void getHotUpdateFileSet(String pool, Set<File> file) {
                calls.put("all", file);
            }

            public void getHotUpdatePropertiesSet(String pool, Set<File> file) {
                calls.put("properties", file);
            }

            public void getHotUpdateJsonSet(String pool, Set<File> file) {
                calls.put("json", file);
            }

            public void getHotUpdateYamlSet(String pool, Set<File> file) {
                calls.put("yaml", file);
            }
        };
        OccHotListenerUtils.SetUpdateFile("demo", Set.of(PROPERTIES, JSON, YAML, TEXT), listener, List.of(fileNames));
        return calls;
    }

    @Test
    void filesAreChosenByNameExtensionOrPathAndSortedByType() throws Exception {
        // *.properties matches by extension; the file goes to the all-files and properties
        // callbacks.
        assertEquals(Map.of("all", Set.of(PROPERTIES), "properties", Set.of(PROPERTIES)), sort("*.properties"));
        // A bare file name selects that file, and JSON goes to the json callback.
        assertEquals(Map.of("all", Set.of(JSON), "json", Set.of(JSON)), sort("limits.json"));
        // A path relative to the snapshot folder also selects the file; .yml counts as YAML.
        assertEquals(Map.of("all", Set.of(YAML), "yaml", Set.of(YAML)), sort("demo/demo-core/servers.yml"));
        // A .txt file reaches only the all-files callback, since no typed callback matches it.
        assertEquals(Map.of("all", Set.of(TEXT)), sort("notes.txt"));
        // A name absent from the update and a path that matches no file select nothing, so no
        // callback runs.
        assertEquals(Map.of(), sort("other.properties", "demo/notes.txt"));
        // *.* selects every file, and each typed callback gets only the files of its own type.
        assertEquals(Map.of("all", Set.of(PROPERTIES, JSON, YAML, TEXT), "properties", Set.of(PROPERTIES),
                "json", Set.of(JSON), "yaml", Set.of(YAML)), sort("*.*"));
    }
}
