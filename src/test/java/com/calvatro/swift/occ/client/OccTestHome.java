package com.calvatro.swift.occ.client;

import com.alibaba.fastjson.TypeReference;
import com.calvatro.swift.comm.util.http.HttpUtil;
import com.calvatro.swift.occ.client.model.dto.ZkSnapshotDto;
import com.calvatro.swift.occ.client.util.SoaZkUtil;
import com.calvatro.swift.occ.stub.OccServerStub;
import com.calvatro.swift.occ.stub.StubLauncher;
import com.calvatro.swift.occ.stub.ZkAgentStub;

import java.io.File;
import java.io.IOException;
import java.util.Base64;

import org.apache.commons.io.FileUtils;

/**
 * A fresh global.config.path for one test class (each test class runs in a JVM of its own),
 * and the stand-ins started on a copy of stubs/data.
 */
public class OccTestHome {

    /**
     * Must run before the client first reads global.config.path, because the property is JVM-wide.
     */
    public static File prepare(String name) {
        File home = new File("target/occ-home", name).getAbsoluteFile();
        try {
            FileUtils.deleteDirectory(home);
            // The data and ZooKeeper folders are siblings of home, so deleting home leaves them
            // behind.
            FileUtils.deleteDirectory(data(home));
            FileUtils.deleteDirectory(zooKeeper(home));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        home.mkdirs();
        System.setProperty("global.config.path", home.getPath());
        return home;
    }

    /**
     * env.ini of namespace demo and the given env, and the OCC server stand-in on a copy of stubs/data
     */
    public static OccServerStub centre(File home, String env) throws Exception {
        // A copy, so tests can edit served files without changing stubs/data.
        FileUtils.copyDirectory(new File("stubs/data"), data(home));
        write(new File(home, "env.ini"), "namespace=demo\nenv=" + env + "\naddress=http://127.0.0.1:"
                + StubLauncher.DEFAULT_PORT + "\nsecretKey=demo\n");
        return StubLauncher.start(StubLauncher.DEFAULT_PORT, data(home));
    }

    /**
     * a real ZooKeeper and the agent stand-in, as osoa/zookeeper-cluster.properties of the data names them
     */
    public static void startHotUpdate(File home) throws Exception {
        StubLauncher.startZooKeeperAndAgent(data(home), zooKeeper(home));
    }

    /**
     * publishes a new version of a file of pool demo in dev, as a person does: through the agent
     */
    public static void publish(String uri, String version) throws Exception {
        ZkSnapshotDto dto = new ZkSnapshotDto();
        // This fixed address must agree with the ZooKeeper that startHotUpdate brings up.
        dto.setZkAddress("127.0.0.1:2181");
        dto.setZkNamespace("/demo");
        // The node path is Base64 of the path built for namespace demo, env dev, pool demo.
        dto.setNodePath(Base64.getEncoder().encodeToString(SoaZkUtil.sortNodePath("demo", "dev", "demo").getBytes()));
        // One "uri=version" line. A version differing from the client's is what triggers the
        // update.
        dto.setNodeData(uri + "=" + version + "\n");
        HttpUtil.sendAndReturn("http://127.0.0.1:" + ZkAgentStub.PORT, dto, 5000, 10000, null, new TypeReference<ZkSnapshotDto>() {});
    }

    private static File zooKeeper(File home) {
        // Sibling folder, for example target/occ-home/x-zk next to target/occ-home/x.
        return new File(home.getPath() + "-zk");
    }

    /**
     * the stand-in's data folder of this home
     */
    public static File data(File home) {
        // Sibling folder, for example target/occ-home/x-data. It is cleared by prepare, not with
        // home.
        return new File(home.getPath() + "-data");
    }

    public static void write(File file, String content) throws IOException {
        FileUtils.writeStringToFile(file, content, "UTF-8");
    }

    public static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, "UTF-8");
    }
}
