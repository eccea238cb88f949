/*
 * Pairs a configuration file on disk with what is needed to decrypt it: the encryption type, the
 * Base64-encoded private key and the loose variable properties. Equality and hashing look only at
 * the file, so two instances for the same file collide in sets and maps whatever their key data
 * holds.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.File;
import java.util.Objects;
import java.util.Properties;

/**
 * 客户端拿到的配置文件及其解密信息
 */
public class ClientFileDto {

    private File file;
    private String encryptType;
    /**
     * Base64编码后的私钥
     */
    private String prkEncrypt;
    /**
     * 游离变量 name=密文|加密类型|Base64(私钥)
     */
    private Properties varProperties;

    public ClientFileDto() {
    }

    public ClientFileDto(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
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

    @Override
    public boolean equals(Object o) {
        // Two instances with null files compare equal. Because instanceof is used, an instance of
        // a subclass can equal an instance of this class.
        return o instanceof ClientFileDto && Objects.equals(file, ((ClientFileDto) o).file);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(file);
    }
}
