package com.calvatro.swift.occ.client.spring.listener;

import java.io.File;
import java.util.Set;

/**
 * Hot-update callbacks for one pool, split by file kind. Each set holds files already decrypted
 * into temp files.
 */
public interface OccHotUpdateListener {
    /**
     * @param file 解密完成，写入tempFile
     */
    void getHotUpdateFileSet(String pool, Set<File> file) throws Exception;

    /**
     * @param file 解密完成，写入tempFile
     */
    void getHotUpdatePropertiesSet(String pool, Set<File> file) throws Exception;

    /**
     * @param file 解密完成，写入tempFile
     */
    void getHotUpdateJsonSet(String pool, Set<File> file) throws Exception;

    /**
     * @param file 解密完成，写入tempFile
     */
    void getHotUpdateYamlSet(String pool, Set<File> file) throws Exception;

}
