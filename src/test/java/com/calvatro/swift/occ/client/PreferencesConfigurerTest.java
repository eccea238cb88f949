/*
 * Builds a context from preferences-context.xml and checks which source wins for each named file.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * OccPreferencesPlaceholderConfigurer reads each named file from local, snapshot, a temp download
 * or the global folder, in that order.
 */
class PreferencesConfigurerTest {

    private static final File HOME = OccTestHome.prepare("preferences-configurer");

    @Test
    void namedFilesAreReadInOrderLocalSnapshotTempGlobal() throws Exception {
        OccTestHome.centre(HOME, "dev");
        OccTestHome.write(new File(HOME, "local/mine/local.properties"), "from.local=local\n");
        // A global copy with the same relative path exists, so reading "local" proves that the
        // local folder is tried first.
        OccTestHome.write(new File(HOME, "mine/local.properties"), "from.local=global\n");
        OccTestHome.write(new File(HOME, "snapshot/mine/snapshot.properties"), "from.snapshot=snapshot\n");
        // Likewise, the global copy here shows that the snapshot is tried before the global
        // folder.
        OccTestHome.write(new File(HOME, "mine/snapshot.properties"), "from.snapshot=global\n");
        OccTestHome.write(new File(HOME, "global.properties"), "from.global=global\n");

        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("preferences-context.xml")) {
            // Each segment shows the source used: demo downloaded through temp, then local,
            // snapshot and global.
            assertEquals("demo|local|snapshot|global", context.getBean("resolved"));
        }
        // The temp download stays on disk after the context closes.
        assertEquals("app.name=demo", OccTestHome.read(new File(HOME, "temp/demo/demo-core/app.properties")).split("\n")[0]);
    }
}
