/*
 * Checks the tamper alarm in prod. After a first download a snapshot file is overwritten and the
 * pool is loaded again, which must post an alarm naming that file and env prod to the stub's
 * alarms log.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * In env prod, a snapshot file edited on disk is reported to main_alarm_url.
 */
class TamperAlarmTest {

    private static final File HOME = OccTestHome.prepare("tamper-alarm");

    @Test
    void editedSnapshotFileIsReportedInProd() throws Exception {
        OccTestHome.centre(HOME, "prod");
        File data = OccTestHome.data(HOME);
        // The stub holds only dev data, so it is copied to prod for env prod to resolve.
        FileUtils.copyDirectory(new File(data, "demo/dev"), new File(data, "demo/prod"));
        OccPropertiesLoaderUtils.getClientFiles("demo");

        File snapshotFile = new File(HOME, "snapshot/demo/demo-core/limits.json");
        OccTestHome.write(snapshotFile, "{\"maxUsers\": 100000}");
        // The second load compares the snapshot with what was downloaded and finds the edit.
        OccPropertiesLoaderUtils.getClientFiles("demo");

        File alarms = new File(data, "alarms.log");
        // The alarm is sent asynchronously, so the test waits up to 100 times 100 ms for the log
        // to appear.
        for (int i = 0; i < 100 && !alarms.exists(); i++) {
            Thread.sleep(100);
        }
        String alarm = OccTestHome.read(alarms);
        assertTrue(alarm.contains(snapshotFile.getAbsolutePath()), alarm);
        assertTrue(alarm.contains("\"envCode\":\"prod\""), alarm);
    }
}
