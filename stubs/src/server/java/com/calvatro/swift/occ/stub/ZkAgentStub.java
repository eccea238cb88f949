/*
 * Stand-in for the ZooKeeper agent that the client posts its snapshot versions to (port 33433, fixed in
 * SoaZkUtil); see README "Stand-ins". It writes nodeData at zkNamespace + the Base64-decoded nodePath in
 * the ZooKeeper at zkAddress, creating the parents, and answers with the DTO.
 */
package com.calvatro.swift.occ.stub;

import com.calvatro.swift.occ.client.model.dto.ZkSnapshotDto;
import com.calvatro.swift.occ.client.util.SoaZkUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;

public class ZkAgentStub {

    public static final int PORT = 33433;

    private final HttpServer server;
    private final Map<String, ZkClient> clients = new HashMap<>();

    public ZkAgentStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", OccServerStub.json(ZkSnapshotDto.class, this::write));
    }

    public void start() {
        server.start();
    }

    private synchronized ZkSnapshotDto write(ZkSnapshotDto dto) {
        String nodePath = new String(Base64.getDecoder().decode(dto.getNodePath()), StandardCharsets.UTF_8);
        String path = (dto.getZkNamespace() + nodePath).replace("//", "/");
        ZkClient zkClient = clients.computeIfAbsent(dto.getZkAddress(), address -> {
            ZkClient client = new ZkClient(address, 10000);
            client.setZkSerializer(new SoaZkUtil.MyZkSerializer());
            return client;
        });
        if (!zkClient.exists(path)) {
            zkClient.createPersistent(path, true);
        }
        zkClient.writeData(path, dto.getNodeData());
        System.out.println("[zk-agent-stub] " + path + " <= " + dto.getNodeData().replace("\n", " "));
        return dto;
    }
}
