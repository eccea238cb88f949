/*
 * Checks that loading pool demo reconfigures the running Log4j2 context from the pool's log4j2.xml
 * in the snapshot. It also checks that appointLog4j2Conf switches the context to another file
 * fetched from the centre. A second test covers isAssignableFrom, which decides whether a file
 * lies below a folder.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvatro.swift.occ.client.extend.OccLog4j2AutoConfiguration;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.jupiter.api.Test;

/**
 * A log4j2.xml of the loaded pool, or the URI given to appointLog4j2Conf, configures Log4j2.
 */
class Log4j2FromCentreTest {

    private static final File HOME = OccTestHome.prepare("log4j2-from-centre");

    @Test
    void log4j2IsConfiguredFromTheCentre() throws Exception {
        OccTestHome.centre(HOME, "dev");
        // The shared context is read back after each step to see which configuration is active.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);

        OccPropertiesLoaderUtils.getClientFiles("demo");
        assertEquals("occ-demo", context.getConfiguration().getName());
        // The location must be the snapshot copy, which shows the configuration was taken from the
        // downloaded file.
        assertEquals(new File(HOME, "snapshot/demo/demo-core/log4j2.xml").toURI(), context.getConfigLocation());

        OccTestHome.write(new File(OccTestHome.data(HOME), "demo/dev/demo/ops/log4j2.xml"),
                "<Configuration name=\"occ-appointed\"><Loggers><Root level=\"error\"/></Loggers></Configuration>");
        // The appointed URI lies outside the files already loaded, so it is fetched from the
        // centre before Log4j2 is reconfigured.
        OccPropertiesLoaderUtils.appointLog4j2Conf("demo/ops/log4j2.xml");
        assertEquals("occ-appointed", context.getConfiguration().getName());
    }

    @Test
    void assignableFromFindsAnAncestorFolder() {
        File snapshot = new File(HOME, "snapshot");
        assertTrue(OccLog4j2AutoConfiguration.isAssignableFrom(new File(snapshot, "demo/log4j2.xml"), snapshot));
        // A folder does not count as lying below itself.
        assertFalse(OccLog4j2AutoConfiguration.isAssignableFrom(snapshot, snapshot));
        // A file under local rather than snapshot does not qualify, even though the relative path
        // matches.
        assertFalse(OccLog4j2AutoConfiguration.isAssignableFrom(new File(HOME, "local/demo/log4j2.xml"), snapshot));
    }
}
