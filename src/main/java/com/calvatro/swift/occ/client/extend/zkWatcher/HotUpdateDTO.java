/*
 * Pairs a hot-update listener with the file name patterns it wants to be notified about.
 */
package com.calvatro.swift.occ.client.extend.zkWatcher;

import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;

import java.util.List;

public class HotUpdateDTO {
    /**
     * 热更新监听器
     */
    private OccHotUpdateListener occHotUpdateListener;

    /**
     * 通过使用该监听器，需要热更新的文件名列表
     */
    private List<String> fileName;

    public HotUpdateDTO(OccHotUpdateListener occHotUpdateListener, List<String> fileName) {
        this.occHotUpdateListener = occHotUpdateListener;
        // An empty list is stored as null, so getFileName returns null rather than an empty list
        // in that case.
        if(fileName != null && !fileName.isEmpty()){
            this.fileName = fileName;
        }
    }

    public OccHotUpdateListener getOccHotUpdateListener() {
        return occHotUpdateListener;
    }

    public void setOccHotUpdateListener(OccHotUpdateListener occHotUpdateListener) {
        this.occHotUpdateListener = occHotUpdateListener;
    }

    public List<String> getFileName() {
        return fileName;
    }

    public void setFileName(List<String> fileName) {
        this.fileName = fileName;
    }
}
