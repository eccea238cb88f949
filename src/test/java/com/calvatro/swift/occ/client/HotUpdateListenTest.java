/*
 * Verifies the listener path of hot update. getPropertiesAndListen registers a listener for pool
 * demo, a new version is published through the agent stub, and the listener's properties callback
 * receives the changed snapshot file. A blocking queue hands the file set from the notification
 * thread to the test thread.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calvatro.swift.occ.client.spring.OccHotUpdateUtis;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;

import java.io.File;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A newly published version reaches the listener of getPropertiesAndListen through ZooKeeper.
 */
class HotUpdateListenTest {

    private static final File HOME = OccTestHome.prepare("hot-update-listen");

    @Test
    void publishedPropertiesReachTheListener() throws Exception {
        OccTestHome.centre(HOME, "dev");
        OccTestHome.startHotUpdate(HOME);
        BlockingQueue<Set<File>> updates = new LinkedBlockingQueue<>();
        // Only the properties callback records anything; the other three stay empty, so exactly
        // the properties update is observed.
        OccHotUpdateListener listener = new OccHotUpdateListener() {
            public void getHotUpdateFileSet(String pool, Set<File> file) {
            }

            public void getHotUpdatePropertiesSet(String pool, Set<File> file) {
                updates.add(file);
            }

            public void getHotUpdateJsonSet(String pool, Set<File> file) {
            }

            public void getHotUpdateYamlSet(String pool, Set<File> file) {
            }
        };
        OccPropertiesLoaderUtils.getPropertiesAndListen("demo", listener);

        String uri = "demo/demo-core/app.properties";
        OccTestHome.write(new File(OccTestHome.data(HOME), "demo/dev/" + uri), "app.name=published\n");
        OccTestHome.publish(uri, "2.2");

        // Waits at most 20 seconds; a null result means no notification arrived.
        Set<File> files = updates.poll(20, TimeUnit.SECONDS);
        assertNotNull(files, "no update reached the listener");
        File snapshotFile = new File(HOME, "snapshot/" + uri);
        // The listener is handed the snapshot copy, not the centre's data file, so the download
        // must finish before the callback runs.
        assertEquals(Set.of(snapshotFile), files);
        // fileReplaceProperties turns the handed files into Properties, so the new value can be
        // read from them.
        assertEquals("published", OccHotUpdateUtis.fileReplaceProperties(files).iterator().next().getProperty("app.name"));
        assertEquals("app.name=published\n", OccTestHome.read(snapshotFile));
    }
}
