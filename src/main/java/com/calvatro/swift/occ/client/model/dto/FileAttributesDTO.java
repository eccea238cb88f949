/*
 * Describes one published configuration file by its uri, versions, namespace and environment
 * codes, and hot-update and encryption flags. The single-argument constructor splits the uri into
 * module, group path and file name. The other two constructors call it first and then add versions
 * or a namespace code.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.Serializable;

/**
 * 配置文件的属性，uri = {module}/.../{fileName}
 */
public class FileAttributesDTO implements Serializable {

    private String uri;
    private String groupPath;
    private String fileName;
    private String module;
    private Integer fileVersion;
    private Integer publishVersion;
    private String nsCode;
    private String envCode;
    private Integer isHotUpdate;
    private Integer isEncrypt;
    private String encryptType;
    private String prkEncrypt;

    public FileAttributesDTO() {
    }

    public FileAttributesDTO(String uri) {
        // A null uri throws NullPointerException at the indexOf call on the next line.
        this.uri = uri;
        // The module is the text before the first '/', so "app/db/jdbc.properties" gives "app".
        // With no slash, indexOf returns -1, Math.max lifts it to 0 and the module becomes the
        // empty string.
        this.module = uri.substring(0, Math.max(uri.indexOf('/'), 0));
        // The group path is everything before the last slash, so the same example gives "app/db".
        // A uri without any slash again gives the empty string.
        this.groupPath = uri.substring(0, Math.max(uri.lastIndexOf('/'), 0));
        // The file name follows the last slash, so the example gives "jdbc.properties". With no
        // slash, lastIndexOf is -1 and the whole uri becomes the name.
        this.fileName = uri.substring(uri.lastIndexOf('/') + 1);
    }

    public FileAttributesDTO(String uri, Integer fileVersion, String nsCode) {
        this(uri);
        this.fileVersion = fileVersion;
        this.nsCode = nsCode;
    }

    public FileAttributesDTO(String uri, Integer fileVersion, Integer publishVersion) {
        this(uri);
        this.fileVersion = fileVersion;
        this.publishVersion = publishVersion;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Setting uri does not split it again; module, groupPath and fileName keep whatever values
     * they already had.
     */
    public void setUri(String uri) {
        this.uri = uri;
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

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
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

    public Integer getIsHotUpdate() {
        return isHotUpdate;
    }

    public void setIsHotUpdate(Integer isHotUpdate) {
        this.isHotUpdate = isHotUpdate;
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
}
