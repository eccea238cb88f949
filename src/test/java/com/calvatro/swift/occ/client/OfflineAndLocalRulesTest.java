/*
 * Walks through the client's rules for working beside or without the centre. The methods run in a
 * fixed order because all of them share one client singleton and the stub server. The first method
 * checks how the namespace is read and what a change of env does; later ones cover pinned
 * versions, rollback, local overrides, offline mode and an edited snapshot. State carries forward:
 * the demo-v2 content written in step 3, for example, is what step 4 expects first.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.stub.OccServerStub;
import com.calvatro.swift.occ.stub.StubLauncher;

import java.io.File;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The rules of OccDownloadService for working beside or without the centre, and the mistakes it checks.
 * The methods share the client's singleton and run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfflineAndLocalRulesTest {

    private static final File HOME = OccTestHome.prepare("offline-and-local");
    private static final String URI = "demo/demo-core/app.properties";
    /**
     * Kept static so that step 4 can stop and restart the server started in step 1.
     */
    private static OccServerStub server;

    private static String appName() {
        return OccPropertiesLoaderUtils.getProperties("demo", URI).getProperty("app.name");
    }

    @Test
    @Order(1)
    void reservedNamespaceIsRefusedAndAChangedEnvClearsThePublishFiles() throws Exception {
        server = OccTestHome.centre(HOME, "dev");
        String envIni = OccTestHome.read(new File(HOME, "env.ini"));
        new File(HOME, "env.ini").delete();
        // A folder in place of env.ini makes reading it fail with the config exception.
        new File(HOME, "env.ini").mkdir();
        assertThrows(OccClientConfigException.class, OccPropertiesLoaderUtils::getNamespace);
        new File(HOME, "env.ini").delete();

        OccTestHome.write(new File(HOME, "env.ini"), envIni.replace("namespace=demo", "namespace=COMM_NS"));
        // The namespace COMM_NS is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, OccPropertiesLoaderUtils::getNamespace);

        OccTestHome.write(new File(HOME, "env.ini"), envIni);
        // env.last.ini records stg while env.ini says dev. The change of env must delete the
        // pool's publish record and then save the current env.ini as the last one.
        OccTestHome.write(new File(HOME, "snapshot/env.last.ini"), envIni.replace("env=dev", "env=stg"));
        OccTestHome.write(new File(HOME, "snapshot/demo.publish.ini"), URI + "=9,9,0,0|x\n");
        assertEquals("demo", OccPropertiesLoaderUtils.getNamespace());
        assertFalse(new File(HOME, "snapshot/demo.publish.ini").exists());
        assertEquals(envIni, OccTestHome.read(new File(HOME, "snapshot/env.last.ini")));
    }

    @Test
    @Order(2)
    void uriWithoutSlashIsIgnored() {
        // A URI without a slash yields null rather than an exception.
        assertNull(OccPropertiesLoaderUtils.getProperties("demo", "app.properties"));
    }

    @Test
    @Order(3)
    void pinnedVersionAndRollback() throws Exception {
        assertEquals("demo", appName());
        OccTestHome.write(new File(OccTestHome.data(HOME), "demo/dev/" + URI), "app.name=demo-v2\n");
        assertEquals("demo-v2", appName());

        // demo.version.ini pins the URI to version 1,1, so the snapshot goes back to the first
        // content and the publish record shows 1,1,0,0.
        OccTestHome.write(new File(HOME, "demo.version.ini"), URI + "=1,1\n");
        OccPropertiesLoaderUtils.getClientFiles("demo");
        assertEquals("app.name=demo", OccTestHome.read(new File(HOME, "snapshot/" + URI)).split("\n")[0]);
        assertTrue(OccTestHome.read(new File(HOME, "snapshot/demo.publish.ini")).contains(URI + "=1,1,0,0|"));
        assertEquals("demo", appName());

        // A version given as a single number is malformed and is refused.
        OccTestHome.write(new File(HOME, "demo.version.ini"), URI + "=1\n");
        assertThrows(OccClientConfigException.class, () -> OccPropertiesLoaderUtils.getClientFiles("demo"));
        new File(HOME, "demo.version.ini").delete();

        assertEquals("demo-v2", appName());
        // demo.rollback.ini acts once: it is deleted after the read, so it does not pin later
        // reads.
        OccTestHome.write(new File(HOME, "demo.rollback.ini"), URI + "=1,1\n");
        assertEquals("demo", OccPropertiesLoaderUtils.getProperties("demo").iterator().next().getProperty("app.name"));
        assertFalse(new File(HOME, "demo.rollback.ini").exists());
    }

    @Test
    @Order(4)
    void localFileOverridesAndOfflineModeReadsTheSnapshot() throws Exception {
        assertEquals("demo-v2", appName());
        // A file under local/ wins over the centre's content for as long as it exists.
        OccTestHome.write(new File(HOME, "local/" + URI), "app.name=local\n");
        assertEquals("local", appName());
        new File(HOME, "local/" + URI).delete();

        // With the centre down, the snapshot's demo-v2 is served even though the centre's data has
        // since changed to demo-v3.
        server.stop();
        OccTestHome.write(new File(OccTestHome.data(HOME), "demo/dev/" + URI), "app.name=demo-v3\n");
        assertEquals("demo-v2", appName());
        server = StubLauncher.start(StubLauncher.DEFAULT_PORT, OccTestHome.data(HOME));
        // Even after the restart the client keeps reading the snapshot until cleanOfflineMode is
        // called.
        assertEquals("demo-v2", appName());
        OccPropertiesLoaderUtils.cleanOfflineMode();
        assertEquals("demo-v3", appName());
    }

    @Test
    @Order(5)
    void editedSnapshotFileIsUsedWithoutAlarmOutsideProd() throws Exception {
        // A snapshot file edited on disk is read as it is; outside prod no alarm is sent, which is
        // checked after a one-second wait.
        OccTestHome.write(new File(HOME, "snapshot/" + URI), "app.name=edited\n");
        assertEquals("edited", appName());
        Thread.sleep(1000);
        assertFalse(new File(OccTestHome.data(HOME), "alarms.log").exists());
    }
}
