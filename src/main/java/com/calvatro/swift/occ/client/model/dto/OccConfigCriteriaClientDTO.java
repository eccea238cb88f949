/*
 * Request sent to fetch one configuration file. It names the file by namespace code, environment
 * code, module, group path and file name, and can also carry file and publish versions plus the
 * isComm and isCommEnv values. Every field is null until its setter is called, and the class holds
 * no logic of its own.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.Serializable;

/**
 * 下载配置文件的请求
 */
public class OccConfigCriteriaClientDTO implements Serializable {

    private String nsCode;
    private String envCode;
    private String module;
    private String groupPath;
    private String fileName;
    /**
     * fileVersion, publishVersion and the two isComm fields are boxed Integers, so an unset value
     * stays null rather than defaulting to 0.
     */
    private Integer fileVersion;
    private Integer publishVersion;
    private Integer isComm;
    private Integer isCommEnv;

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

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(Integer fileVersion) {
        this.fileVersion = fileVersion;
    }

    public Integer getPublishVersion() {
        return publishVersion;
    }

    public void setPublishVersion(Integer publishVersion) {
        this.publishVersion = publishVersion;
    }

    public Integer getIsComm() {
        return isComm;
    }

    public void setIsComm(Integer isComm) {
        this.isComm = isComm;
    }

    public Integer getIsCommEnv() {
        return isCommEnv;
    }

    public void setIsCommEnv(Integer isCommEnv) {
        this.isCommEnv = isCommEnv;
    }
}
