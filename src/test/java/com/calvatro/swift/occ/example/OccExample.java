package com.calvatro.swift.occ.example;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Example: a Spring context whose placeholders come from the centre (start the stand-ins first, see README).
 */
public class OccExample {

    /**
     * @param args optional: seconds to keep running, printing app.greeting every 5 seconds (hot update)
     */
    public static void main(String[] args) throws InterruptedException {
        // The default applies only when no -D setting was given, and it is relative to the working
        // directory.
        if (System.getProperty("global.config.path") == null) {
            System.setProperty("global.config.path", "target/example-home");
        }
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("occ-example.xml")) {
            DemoBean bean = context.getBean(DemoBean.class);
            System.out.println("bean: name=" + bean.name + ", port=" + bean.port + ", greeting=" + bean.greeting);
            System.out.println("configurer properties: " + context.getBean("occConfigurer"));
            System.out.println("OccPropertiesLoaderUtils.getStringValue(\"app.greeting\"): "
                    + OccPropertiesLoaderUtils.getStringValue("app.greeting"));
            // This runs only when an argument is given, and a non-number throws
            // NumberFormatException. Time is rounded up to 5-second steps: 12 sleeps at waited 0,
            // 5 and 10, so 15 seconds in all.
            for (int waited = 0; args.length > 0 && waited < Integer.parseInt(args[0]); waited += 5) {
                Thread.sleep(5000);
                // The value is read again on each pass so a hot update shows. The bean fields
                // printed above keep their startup values.
                System.out.println("app.greeting is now: " + OccPropertiesLoaderUtils.getStringValue("app.greeting"));
            }
        }
        // end the JVM here: exec:java would otherwise wait for the client's background threads
        System.exit(0);
    }

    public static class DemoBean {
        private String name;
        private int port;
        private String greeting;

        public void setName(String name) {
            this.name = name;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }

        public String getName() {
            return name;
        }

        public int getPort() {
            return port;
        }

        public String getGreeting() {
            return greeting;
        }
    }
}
