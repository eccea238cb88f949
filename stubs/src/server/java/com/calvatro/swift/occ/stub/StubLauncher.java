/*
 * Starts the stand-ins that replace the hosts this client talks to (see README "Stand-ins"): the OCC server,
 * the ZooKeeper agent and a real in-process ZooKeeper at the address the data's
 * osoa/zookeeper-cluster.properties names (this machine only, data under target/).
 * Arguments: [port] [data folder]; or -Docc.port / -Docc.data. Defaults suit the example: 18080, stubs/data.
 */
package com.calvatro.swift.occ.stub;

import com.calvatro.swift.occ.client.util.OccClientUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

public class StubLauncher {

    public static final int DEFAULT_PORT = 18080;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("occ.port", String.valueOf(DEFAULT_PORT)));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("occ.data", "stubs/data")).getAbsoluteFile();
        start(port, data);
        System.out.println("[occ-stub] OCC server stand-in on http://127.0.0.1:" + port + ", data " + data);
        startZooKeeperAndAgent(data, new File("target/zookeeper"));
        System.out.println("[occ-stub] ZooKeeper agent stand-in on http://127.0.0.1:" + ZkAgentStub.PORT);
        Thread.currentThread().join();
    }

    public static OccServerStub start(int port, File data) throws Exception {
        OccServerStub server = new OccServerStub(port, data);
        server.start();
        return server;
    }

    public static void startZooKeeperAndAgent(File data, File zkDir) throws Exception {
        String serverList;
        try (Stream<Path> files = Files.walk(data.toPath())) {
            File cluster = files.filter(p -> p.endsWith("osoa/zookeeper-cluster.properties")).findFirst().orElseThrow().toFile();
            serverList = OccClientUtil.convertFile2Properties(cluster).getProperty("cluster1.serverList");
        }
        int zkPort = Integer.parseInt(serverList.substring(serverList.indexOf(':') + 1, serverList.indexOf('/')));
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zkPort), 60);
        factory.startup(new ZooKeeperServer(zkDir, zkDir, 2000));
        System.out.println("[occ-stub] ZooKeeper on 127.0.0.1:" + zkPort + ", data " + zkDir.getAbsolutePath());
        new ZkAgentStub().start();
    }
}
