/*
 * Result of downloading a configuration file: the file written to disk, its encryption data, group
 * path, name, version, raw and decoded content, and loose variables. Fields are set only through
 * the constructors, and only five of them have getters.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.File;
import java.util.Properties;

/**
 * 下载结果：写入磁盘的文件及其解密信息
 */
public class OccConfigDownloadDTO {

    private File proFile;
    private Integer isEncrypt;
    private String encryptType;
    private String prkEncrypt;
    private String groupPath;
    private String fileName;
    private Integer fileVersion;
    private String fileContent;
    private String deCodeContent;
    private Properties varProperties;

    /**
     * Every field except proFile stays null, so the getters other than getProFile return null for
     * instances built this way.
     */
    public OccConfigDownloadDTO(File proFile) {
        this.proFile = proFile;
    }

    /**
     * Arguments are stored as given. varProperties is kept by reference, so later changes to the
     * caller's Properties object show through getVarProperties.
     */
    public OccConfigDownloadDTO(File proFile, Integer isEncrypt, String encryptType, String prkEncrypt, String groupPath,
                                String fileName, Integer fileVersion, String fileContent, String deCodeContent,
                                Properties varProperties) {
        this.proFile = proFile;
        this.isEncrypt = isEncrypt;
        this.encryptType = encryptType;
        this.prkEncrypt = prkEncrypt;
        this.groupPath = groupPath;
        this.fileName = fileName;
        this.fileVersion = fileVersion;
        this.fileContent = fileContent;
        this.deCodeContent = deCodeContent;
        this.varProperties = varProperties;
    }

    public File getProFile() {
        return proFile;
    }

    public String getEncryptType() {
        return encryptType;
    }

    public String getPrkEncrypt() {
        return prkEncrypt;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public Properties getVarProperties() {
        return varProperties;
    }
}
