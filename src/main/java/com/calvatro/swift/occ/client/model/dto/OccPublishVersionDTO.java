/*
 * Request for publish versions, filtered by namespace code, environment code, module and search
 * type. Because it extends the result type, the same object also carries default and appointed
 * file lists and can be passed wherever an OccPublishVersionResultDTO is expected.
 */
package com.calvatro.swift.occ.client.model.dto;

/**
 * 查询发布版本的请求，离线时原样返回
 */
public class OccPublishVersionDTO extends OccPublishVersionResultDTO {

    private String nsCode;
    private String envCode;
    private String module;
    private Integer searchType;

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

    public Integer getSearchType() {
        return searchType;
    }

    public void setSearchType(Integer searchType) {
        this.searchType = searchType;
    }
}
