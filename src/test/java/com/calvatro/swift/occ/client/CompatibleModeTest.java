/*
 * Checks the fallback used when no env.ini exists: a pool's properties are gathered by walking its
 * folder under the test home, and version-control folders are skipped.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * No env.ini: the pool's files are read from &lt;global.config.path&gt;/&lt;pool&gt;.
 */
class CompatibleModeTest {

    private static final File HOME = OccTestHome.prepare("compatible");

    @Test
    void poolPropertiesComeFromTheGlobalFolder() throws Exception {
        OccTestHome.write(new File(HOME, "shop/shop-core/app.properties"), "app.name=shop\n");
        OccTestHome.write(new File(HOME, "shop/db.properties"), "db.url=jdbc:h2:mem\n");
        // The file under .svn must be skipped, which is why two sets are expected below and not
        // three.
        OccTestHome.write(new File(HOME, "shop/.svn/entries.properties"), "ignored=true\n");

        Set<Properties> sets = OccPropertiesLoaderUtils.getProperties("shop");

        Properties all = new Properties();
        // Merging the sets lets each key be asserted no matter which file it came from.
        sets.forEach(all::putAll);
        assertEquals(2, sets.size());
        assertEquals("shop", all.getProperty("app.name"));
        assertEquals("jdbc:h2:mem", all.getProperty("db.url"));
    }
}
