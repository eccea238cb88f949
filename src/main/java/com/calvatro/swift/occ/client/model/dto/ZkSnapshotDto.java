/*
 * Plain data holder for a snapshot report. It carries an action, namespace and environment codes,
 * a node path with its data, zkAddress, zkNamespace and an ip. Every field is a String that is
 * null until its setter is called.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.Serializable;

/**
 * 上报给zk-agent的快照版本
 */
public class ZkSnapshotDto implements Serializable {

    /**
     * No set of allowed values is enforced for action, and no check ties nodePath to nodeData;
     * callers must fill each field consistently.
     */
    private String action;
    private String nsCode;
    private String envCode;
    private String nodePath;
    private String nodeData;
    private String zkAddress;
    private String zkNamespace;
    private String ip;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNsCode() {
        return nsCode;
    }

    public void setNsCode(String nsCode) {
        this.nsCode = nsCode;
    }

    public String getEnvCode() {
        return envCode;
    }

    public void setEnvCode(String envCode) {
        this.envCode = envCode;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getNodeData() {
        return nodeData;
    }

    public void setNodeData(String nodeData) {
        this.nodeData = nodeData;
    }

    public String getZkAddress() {
        return zkAddress;
    }

    public void setZkAddress(String zkAddress) {
        this.zkAddress = zkAddress;
    }

    public String getZkNamespace() {
        return zkNamespace;
    }

    public void setZkNamespace(String zkNamespace) {
        this.zkNamespace = zkNamespace;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
