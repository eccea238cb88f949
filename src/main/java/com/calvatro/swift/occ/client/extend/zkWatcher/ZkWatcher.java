/*
 * Watches one ZooKeeper node whose data lists whitespace-separated name=version entries, and turns
 * changes in it into hot-update callbacks. It keeps the set of entries last seen. On each change
 * it works out the names that are new or have a new version and drops entries no longer listed. It
 * fetches files for those names through OccPropertiesLoaderUtils.getFiles, with the node's last
 * path segment as pool, and passes them to OccHotListenerUtils.SetUpdateFile with the listener and
 * its patterns. Deleting the node clears the state and stops watching.
 */
package com.calvatro.swift.occ.client.extend.zkWatcher;

import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;
import com.calvatro.swift.occ.client.util.SoaZkUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.ZkClient;

public class ZkWatcher{

    private ZkClient zkClient;
    private String configPath;
    private Set<String> hotUpdateVersion;
    private OccHotUpdateListener listener;
    private List<String> fileName;
    private IZkDataListener dataListener;

    public ZkWatcher(ZkClient zkClient, String configPath, String initVersion, OccHotUpdateListener listener, List<String> fileName){
        this.zkClient = zkClient;
        this.configPath = configPath;
        //初始化hotUpdateVersion
        Set<String> updateVersion = new HashSet<>();
        // Seeds the known entries, so a later change fires only for entries that differ from
        // initVersion.
        SoaZkUtil.addAll(updateVersion, initVersion.split("\\s+"));
        this.hotUpdateVersion = updateVersion;
        this.listener = listener;
        this.fileName = fileName;
        this.dataListener = new IZkDataListener() {
            @Override
            public void handleDataDeleted(String dataPath) throws Exception {
                hotUpdateVersion.clear();
                // stop also closes the ZkClient passed in, so that client cannot be reused after
                // the node is deleted.
                stop();
            }

            //使用本地的版本号记录，以远程的hotUpdate节点数据为准
            @Override
            public void handleDataChange(String dataPath, Object data) throws Exception {
                // With no known entries, every remote entry is treated as new and stored as it is.
                if(hotUpdateVersion == null || hotUpdateVersion.isEmpty()){
                    hotUpdateVersion = new HashSet<>();
                    final String pool = dataPath.substring(dataPath.lastIndexOf("/")+1);
                    String[] fileVersionList = String.valueOf(data).split("\\s+");
                    String[] urls = new String[fileVersionList.length];
                    for(int i = 0; i < fileVersionList.length; i++){
                        hotUpdateVersion.add(fileVersionList[i]);
                        urls[i] = fileVersionList[i].split("=")[0];
                    }
                    // Returns without loading when the first token is empty, as with empty node
                    // data.
                    if(urls[0].isEmpty()){
                        return;
                    }
                    Set<File> files = OccPropertiesLoaderUtils.getFiles(pool, urls);
                    if(files == null || files.size() == 0){
                        return;
                    }
                    OccHotListenerUtils.SetUpdateFile(pool, files, listener, fileName);
                    return;
                }
                Iterator<String> iterator = hotUpdateVersion.iterator();
                String[] fileList = String.valueOf(data).split("\\s+");
                Set<String> newFileList = new HashSet<>();
                addNewData(newFileList, iterator, fileList);
                // A fresh iterator is needed because addNewData may have changed the set.
                iterator = hotUpdateVersion.iterator();
                removeOldHotUpdate(iterator, fileList);
                if(newFileList.isEmpty()){
                    return;
                }
                String[] strings = new String[newFileList.size()];
                newFileList.toArray(strings);
                String pool = dataPath.substring(dataPath.lastIndexOf("/")+1);
                Set<File> files = OccPropertiesLoaderUtils.getFiles(pool, strings);
                if(files == null || files.size() == 0){
                    return;
                }
                OccHotListenerUtils.SetUpdateFile(pool, files, listener, fileName);
            }

            // Example: known {a.properties=1, b.json=2}, remote a.properties=3 c.yml=1:
            // a.properties gets its new version, c.yml is added, both names go into newFileList,
            // and removeOldHotUpdate then drops b.json=2.
            private void addNewData(Set<String> newFileList, Iterator<String> iterator, String[] fileList) {
                boolean isNew = true;
                for(String version : fileList){
                    String[] versions = version.split("=");
                    while (iterator.hasNext()){
                        String oldVersion = iterator.next();
                        String[] oldVersions = oldVersion.split("=");
                        if(versions[0].equals(oldVersions[0])){
                            isNew = false;
                            if(!versions[1].equals(oldVersions[1])){
                                hotUpdateVersion.remove(oldVersion);
                                hotUpdateVersion.add(version);
                                newFileList.add(versions[0]);
                                // Breaks right after changing the set, because advancing this
                                // iterator after add or remove would throw; the new iterator made
                                // at the end of each pass serves the next entry.
                                break;
                            }
                        }
                    }
                    if(isNew){
                        hotUpdateVersion.add(version);
                        newFileList.add(versions[0]);
                    }
                    isNew = true;
                    iterator = hotUpdateVersion.iterator();
                }
            }

            // Removes through the iterator, the only way to delete from the set while iterating
            // it; an entry stays only if some remote entry has the same name.
            private void removeOldHotUpdate(Iterator<String> iterator, String[] fileList) {
                boolean isOld = true;
                String[] versions;
                String[] oldVersions;
                while (iterator.hasNext()){
                    String oldVersion = iterator.next();
                    for(String version : fileList){
                        versions = version.split("=");
                        oldVersions = oldVersion.split("=");
                        if(versions[0].equals(oldVersions[0])){
                            isOld = false;
                            break;
                        }
                    }
                    //如果本地的版本文件不在远程版本文件内，则从本地版本记录中删除
                    if(isOld){
                        iterator.remove();
                    }
                    isOld = true;
                }

            }
        };

    }

    /**
     * 监听配置变化
     */
    public void start(){
        // Nothing is received until this is called; the listener fires both when configPath's data
        // changes and when it is deleted.
        zkClient.subscribeDataChanges(configPath, dataListener);
    }

    /**
     * 停止监听
     */
    public void stop(){
        zkClient.unsubscribeDataChanges(configPath, dataListener);
        zkClient.close();
    }

}
