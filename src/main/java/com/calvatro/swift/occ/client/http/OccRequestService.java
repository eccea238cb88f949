/*
 * Fetches the published version and config file contents from the config center through the
 * passed-in driver, and falls back to local state whenever the server can't be used.
 * retrieveVersion retries transient failures and otherwise returns the caller's own DTO. getConfig
 * writes any downloaded content as UTF-8 to a file under the global.config.path system property.
 * It then builds a download DTO that carries either the full record or only the local file.
 * Neither method rethrows, so callers always get a usable result.
 */
package com.calvatro.swift.occ.client.http;

import com.alibaba.fastjson.JSONException;
import com.calvatro.swift.comm.closeable.SwiftCloseAble;
import com.calvatro.swift.occ.client.ConfigCenterDriver;
import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigDownloadDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigRecordClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;
import com.calvatro.swift.occ.client.model.util.DecodePrkEncrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http请求服务
 */
public class OccRequestService extends SwiftCloseAble {
    private static final Logger logger = LoggerFactory.getLogger(OccRequestService.class);
    /**
     * Logged when the driver throws a JSONException, which both methods treat as an unreachable
     * server or a wrong secret key rather than a transient error.
     */
    private static final String NO_ACCESS_MSG = "======Can not access to OCC Server, please check your net configuration or secretKey!======";

    public static OccPublishVersionResultDTO retrieveVersion(final Properties envProperties, final OccPublishVersionDTO publishVersionDTO, final String secretKey, ConfigCenterDriver driver) {
        int i = 0;
        // Post-increment means the body sees i as 1, 2 and 3, so the driver is called at most
        // three times before the loop ends.
        while (i++ < 3) {
            try {
                return driver.getVersion(envProperties, publishVersionDTO, secretKey);
            } catch (JSONException jsone) {
                logger.error(NO_ACCESS_MSG);
                logger.error(jsone.getMessage(), jsone);
                // A JSONException ends the retries at once instead of repeating the same request.
                break;
            } catch (Exception e) {
                logger.warn("Failed to get config from server", e);
                // Sleeps only between attempts: after the third failure i is 3, so the loop exits
                // without a useless wait.
                if (i < 3) {
                    logger.error("======Attempt connection failed, sleep 1 second and try again.=====");
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e1) {
                        logger.error(e1.getMessage(), e1);
                        // Restores the interrupt flag that the catch cleared, so callers can still
                        // see it, and stops retrying.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        logger.error("======Failed to check update ,OCC client will run offline.======");
        // Every failure path ends here and returns the input DTO unchanged, so the caller keeps
        // the version it already had.
        return publishVersionDTO;
    }

    public static OccConfigDownloadDTO getConfig(final Properties envProperties, final OccConfigCriteriaClientDTO dto, final String dir, final String secretKey, ConfigCenterDriver driver) {
        OccConfigDownloadDTO downloadDTO;
        OutputStreamWriter out = null;
        // The target is global.config.path/dir/groupPath/fileName; e.g. "/conf", "app", "g1" and
        // "a.properties" give /conf/app/g1/a.properties.
        File proFile = new File(System.getProperty("global.config.path") + File.separator + dir + File.separator + dto.getGroupPath(), dto.getFileName());
        try {
            OccConfigRecordClientDTO outDTO = driver.getConfig(envProperties, dto, secretKey);

            //mkDir
            if (!proFile.getParentFile().exists()) {
                boolean isMkSuccess = proFile.getParentFile().mkdirs();
                // mkdirs also returns false when the directory appeared meanwhile, so an error is
                // logged only if it still does not exist.
                if (!isMkSuccess && !proFile.getParentFile().exists()) {
                    logger.error("======Failed to mkdirs \"{}\"======", proFile.getParentFile().getAbsolutePath());
                }
            }
            // With no content from the server the local file is not touched, and the DTO wraps
            // only that file so any earlier copy is used.
            if (null == outDTO || null == outDTO.getFileContent()) {
                downloadDTO = new OccConfigDownloadDTO(proFile);
            } else {
                out = new OutputStreamWriter(new FileOutputStream(proFile), "UTF-8");
                //用字符流将二进制流转换为字符流
                out.write(outDTO.getFileContent().toCharArray());
                out.flush();
                //解密key
                if (null != outDTO.getDeCodeContent() && !"".equals(outDTO.getDeCodeContent())) {
                    // Expects "type,key"; e.g. "RSA,abc" sets the encrypt type to RSA and the
                    // private key to abc. A value without a comma throws here and lands in the
                    // Throwable handler, which falls back to the local file.
                    String[] deCode = outDTO.getDeCodeContent().split(",");//加密类型和私钥
                    outDTO.setEncryptType(deCode[0]);//加密类型
                    outDTO.setPrkEncrypt(deCode[1]);//私钥
                } else {
                    // Without a decode string, a non-null private key from the record is passed
                    // through DecodePrkEncrypt.getBase64 before it is used.
                    if (outDTO.getPrkEncrypt() != null) {
                        outDTO.setPrkEncrypt(DecodePrkEncrypt.getBase64(outDTO.getPrkEncrypt()));
                    }
                }
                downloadDTO = new OccConfigDownloadDTO(proFile, outDTO.getIsEncrypt(), outDTO.getEncryptType(),
                        outDTO.getPrkEncrypt(), outDTO.getGroupPath(), outDTO.getFileName(), outDTO.getFileVersion(), outDTO.getFileContent(),
                        outDTO.getDeCodeContent(), outDTO.getVarProperties());
            }
        } catch (JSONException jsone) {
            logger.error(NO_ACCESS_MSG);
            logger.error(jsone.getMessage(), jsone);
            downloadDTO = new OccConfigDownloadDTO(proFile);
        } catch (Throwable thr) {
            logger.error("Failed to download " + dto.getGroupPath() + "/" + dto.getFileName() + ",use " + dir + " file." + thr.getMessage(), thr);
            downloadDTO = new OccConfigDownloadDTO(proFile);
        } finally {
            // Runs on every path, including those where out was never opened.
            close(out);
        }
        return downloadDTO;
    }


}
