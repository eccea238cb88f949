/*
 * Implements the configuration-center driver over HTTP. Each call builds a URL from the env
 * "address" property plus a fixed path. It then hands the request DTO to HttpUtil.sendAndReturn
 * with fixed connect and read timeouts and a header map that may carry the secret key. The reply
 * comes back as the type named by the TypeReference.
 */
package com.calvatro.swift.occ.client.http;

import com.alibaba.fastjson.TypeReference;
import com.calvatro.swift.comm.util.http.HttpUtil;
import com.calvatro.swift.occ.client.ConfigCenterDriver;
import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigRecordClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 通过HTTP+JSON访问配置中心（env.ini的address）
 */
public class HttpConfigCenterDriver implements ConfigCenterDriver {

    public static final String VERSION_PATH = "/occ/client/version";

    public static final String CONFIG_PATH = "/occ/client/config";

    private static final int CONNECT_TIMEOUT = 3000;

    private static final int READ_TIMEOUT = 10000;

    @Override
    public OccPublishVersionResultDTO getVersion(Properties env, OccPublishVersionDTO publishVersionDTO, String secretKey) throws Exception {
        // The anonymous TypeReference subclass keeps the generic result type available at runtime,
        // so fastjson can map the reply into OccPublishVersionResultDTO instead of a raw map.
        return HttpUtil.sendAndReturn(url(env, VERSION_PATH), publishVersionDTO, CONNECT_TIMEOUT, READ_TIMEOUT,
                headers(secretKey), new TypeReference<OccPublishVersionResultDTO>() {});
    }

    @Override
    public OccConfigRecordClientDTO getConfig(Properties env, OccConfigCriteriaClientDTO criteriaDTO, String secretKey) throws Exception {
        return HttpUtil.sendAndReturn(url(env, CONFIG_PATH), criteriaDTO, CONNECT_TIMEOUT, READ_TIMEOUT,
                headers(secretKey), new TypeReference<OccConfigRecordClientDTO>() {});
    }

    /**
     * The address is trimmed and at most one trailing slash is dropped. For example, "a/ " becomes
     * "a/occ/client/config", while "a//" still yields "a//occ/client/config". A missing address
     * yields the bare path.
     */
    private static String url(Properties env, String path) {
        String address = env.getProperty("address", "").trim();
        return (address.endsWith("/") ? address.substring(0, address.length() - 1) : address) + path;
    }

    private static Map<String, String> headers(String secretKey) {
        Map<String, String> headers = new HashMap<>();
        // A null key adds no header, so the request goes out with an empty header map rather than
        // a "secretKey" entry holding null.
        if (secretKey != null) {
            headers.put("secretKey", secretKey);
        }
        return headers;
    }
}
