/*
 * Starts the stand-ins that replace the hosts this client talks to (see README "Stand-ins").
 * Arguments: [port] [data folder]; or -Docc.port / -Docc.data. Defaults suit the example: 18080, stubs/data.
 */
package com.calvatro.swift.occ.stub;

import java.io.File;

public class StubLauncher {

    public static final int DEFAULT_PORT = 18080;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("occ.port", String.valueOf(DEFAULT_PORT)));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("occ.data", "stubs/data")).getAbsoluteFile();
        start(port, data);
        System.out.println("[occ-stub] OCC server stand-in on http://127.0.0.1:" + port + ", data " + data);
        Thread.currentThread().join();
    }

    public static OccServerStub start(int port, File data) throws Exception {
        OccServerStub server = new OccServerStub(port, data);
        server.start();
        return server;
    }
}
