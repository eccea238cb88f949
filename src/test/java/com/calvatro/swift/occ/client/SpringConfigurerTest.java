/*
 * Checks the placeholder configurer in the example context. Bean properties, the Spring
 * environment, the configurer bean itself and the loader utility's global values all hold values
 * from pool demo. A second test shows that a configurer registered without a pool makes the
 * context refresh fail.
 */
package com.calvatro.swift.occ.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.example.OccExample;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * A Spring context with OccPropertyPlaceholderConfigurer resolves its placeholders from the pool.
 */
class SpringConfigurerTest {

    private static final File HOME = OccTestHome.prepare("spring-configurer");

    @Test
    void placeholdersEnvironmentAndGlobalValuesComeFromThePool() throws Exception {
        OccTestHome.centre(HOME, "dev");
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("occ-example.xml")) {
            OccExample.DemoBean bean = context.getBean(OccExample.DemoBean.class);
            assertEquals("demo", bean.getName());
            // The placeholder for the port is converted to an int when the bean is filled.
            assertEquals(8080, bean.getPort());
            assertEquals("hello from the centre", context.getEnvironment().getProperty("app.greeting"));
            // The configurer bean is itself a Properties, so it can be cast and queried.
            assertEquals("demo", ((Properties) context.getBean("occConfigurer")).getProperty("app.name"));
            // The global values are typed, so app.port comes back as an int.
            assertEquals(8080, OccPropertiesLoaderUtils.getIntValue("app.port"));
        }
    }

    @Test
    void configurerWithoutPoolIsRefused() {
        GenericApplicationContext context = new GenericXmlApplicationContext();
        context.registerBean(com.calvatro.swift.occ.client.spring.OccPropertyPlaceholderConfigurer.class);
        // The pool check runs during refresh and surfaces as a BeanCreationException whose root
        // cause carries the message.
        BeanCreationException e = assertThrows(BeanCreationException.class, context::refresh);
        assertEquals("pool is required!", e.getMostSpecificCause().getMessage());
    }
}
