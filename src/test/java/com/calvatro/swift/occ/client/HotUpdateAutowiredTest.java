/*
 * Checks that, with hot update and autowiring enabled in the example context, a version published
 * through the ZooKeeper agent stub replaces the value the loader utility returns for a key while
 * the context is still open.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * With hotUpdate=1 and autoWired=1 the configurer's values follow a newly published version.
 */
class HotUpdateAutowiredTest {

    private static final File HOME = OccTestHome.prepare("hot-update-autowired");

    @Test
    void publishedValueReachesTheGlobalValues() throws Exception {
        OccTestHome.centre(HOME, "dev");
        OccTestHome.startHotUpdate(HOME);
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("occ-example.xml")) {
            assertEquals("hello from the centre", OccPropertiesLoaderUtils.getStringValue("app.greeting"));

            String uri = "demo/demo-core/app.properties";
            OccTestHome.write(new File(OccTestHome.data(HOME), "demo/dev/" + uri), "app.greeting=hello again\n");
            // Publishing version 2.2 notifies the client through ZooKeeper; the new content is
            // picked up only after the client downloads it.
            OccTestHome.publish(uri, "2.2");

            // The update arrives asynchronously, so the test polls up to 100 times at 200 ms,
            // about 20 seconds, before the final assertion.
            for (int i = 0; i < 100 && !"hello again".equals(OccPropertiesLoaderUtils.getStringValue("app.greeting")); i++) {
                Thread.sleep(200);
            }
            assertEquals("hello again", OccPropertiesLoaderUtils.getStringValue("app.greeting"));
        }
    }
}
