package com.calvatro.swift.occ.client;

import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigRecordClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;

import java.util.Properties;

/**
 * 配置中心驱动
 */
public interface ConfigCenterDriver {

    /**
     * 查询配置文件的发布版本
     */
    OccPublishVersionResultDTO getVersion(Properties env, OccPublishVersionDTO publishVersionDTO, String secretKey) throws Exception;

    /**
     * 下载配置文件
     */
    OccConfigRecordClientDTO getConfig(Properties env, OccConfigCriteriaClientDTO criteriaDTO, String secretKey) throws Exception;
}
