/*
 * Publish-version reply from the configuration center, holding one list of default file attributes
 * and one of appointed ones. Both lists are null until set and are stored and returned by
 * reference, not copied.
 */
package com.calvatro.swift.occ.client.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 配置中心返回的发布版本：默认版本与指定版本的文件
 */
public class OccPublishVersionResultDTO implements Serializable {

    private List<FileAttributesDTO> defaultUri;
    private List<FileAttributesDTO> appointUri;

    public List<FileAttributesDTO> getDefaultUri() {
        return defaultUri;
    }

    public void setDefaultUri(List<FileAttributesDTO> defaultUri) {
        this.defaultUri = defaultUri;
    }

    public List<FileAttributesDTO> getAppointUri() {
        return appointUri;
    }

    public void setAppointUri(List<FileAttributesDTO> appointUri) {
        this.appointUri = appointUri;
    }
}
