/*
 * Holds a configuration file as returned by the configuration center: group path, name and
 * version, raw content and a decoded form, the encryption flag, type and private key, and loose
 * variables. HttpConfigCenterDriver.getConfig returns this type, built through the TypeReference
 * it passes to HttpUtil. The class is a plain holder of getters and setters with no logic.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.Serializable;
import java.util.Properties;

/**
 * 配置中心返回的配置文件
 */
public class OccConfigRecordClientDTO implements Serializable {

    private String groupPath;
    private String fileName;
    /**
     * The boxed Integer fields, fileVersion and isEncrypt, stay null when never set, so callers
     * that unbox them must handle null first.
     */
    private Integer fileVersion;
    private String fileContent;
    private String deCodeContent;
    private Integer isEncrypt;
    private String encryptType;
    private String prkEncrypt;
    /**
     * The Properties object is stored and returned by reference, with no copy taken on either
     * side.
     */
    private Properties varProperties;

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

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getDeCodeContent() {
        return deCodeContent;
    }

    public void setDeCodeContent(String deCodeContent) {
        this.deCodeContent = deCodeContent;
    }

    public Integer getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(Integer isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(String encryptType) {
        this.encryptType = encryptType;
    }

    public String getPrkEncrypt() {
        return prkEncrypt;
    }

    public void setPrkEncrypt(String prkEncrypt) {
        this.prkEncrypt = prkEncrypt;
    }

    public Properties getVarProperties() {
        return varProperties;
    }

    public void setVarProperties(Properties varProperties) {
        this.varProperties = varProperties;
    }
}
