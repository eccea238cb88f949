/*
 * Sets up ZooKeeper watching for hot updates of configuration. It registers at most one watcher
 * per node path and keeps them in a static map for the life of the class. sendAgentAndReturn first
 * fills in the snapshot's ZooKeeper address and IP and calls SoaZkUtil.sendAgentAndReturn. It then
 * starts a ZkWatcher on the namespace-qualified node path only if that path has none yet.
 */
package com.calvatro.swift.occ.client.http;

import com.calvatro.swift.occ.client.extend.zkWatcher.ZkWatcher;
import com.calvatro.swift.occ.client.model.dto.ZkSnapshotDto;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;
import com.calvatro.swift.occ.client.util.SoaZkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZK监听
 *
 */
public class OccZkWatcher {

    private static final Logger logger = LoggerFactory.getLogger(OccZkWatcher.class);
    /**
     * 用于zkWatch容器
     */
    private static volatile Map<String, Object> zkWatcherMap = new HashMap<String, Object>();
    //zk会话超时时间10s
    private static final int SESSION_TIMEOUT = 10 * 1000;


    static ZkSnapshotDto sendAgentAndReturn(ZkSnapshotDto zkSnapshotDto, OccHotUpdateListener listener, List<String> key) throws Exception {
        SoaZkUtil.populateZkSnapshotZkAddressInfo(zkSnapshotDto);
        String zkIp = SoaZkUtil.getZkAddressIp(zkSnapshotDto.getZkAddress());
        zkSnapshotDto.setIp(zkIp);
        // Namespace "ns" and node path "/app/cfg" give "/ns/app/cfg"; with an empty namespace the
        // "//app/cfg" produced is collapsed to "/app/cfg".
        String zkNodePath = ("/" + zkSnapshotDto.getZkNamespace() + zkSnapshotDto.getNodePath()).replace("//", "/");
        SoaZkUtil.sendAgentAndReturn(zkSnapshotDto, null);
        if (!zkWatcherMap.containsKey(zkNodePath)) {
            // Each new path opens its own client with a 10 second session timeout; the serializer
            // set next decides how this client reads and writes node data.
            ZkClient zkc = new ZkClient(new ZkConnection(zkSnapshotDto.getZkAddress()), SESSION_TIMEOUT);
            zkc.setZkSerializer(new SoaZkUtil.MyZkSerializer());
            ZkWatcher zkWatcher = new ZkWatcher(zkc, zkNodePath, zkSnapshotDto.getNodeData(), listener, key);
            zkWatcher.start();
            zkWatcherMap.put(zkNodePath, zkWatcher);
            logger.info("-------insert new zkWatcher -----" + zkNodePath);
        } else {
            logger.info("-------incloud zkWatcher -----" + zkNodePath);
        }
        // Returns the same DTO object, now holding the address and IP filled in above.
        return zkSnapshotDto;
    }


}
