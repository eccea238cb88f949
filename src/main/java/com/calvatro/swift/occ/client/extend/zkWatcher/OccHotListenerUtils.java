/*
 * Filters a set of fetched files against a listener's file name patterns and delivers the matches
 * to that listener: once as a whole set, and again split by extension into properties, JSON and
 * YAML sets. Each listener callback is made only for a non-empty set.
 */
package com.calvatro.swift.occ.client.extend.zkWatcher;

import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class OccHotListenerUtils {

    static void SetUpdateFile(String pool, Set<File> fileSet, OccHotUpdateListener listener, List<String> fileNameList) throws Exception {
        if(listener == null){
            return;
        }
        // Sets rather than lists, so a file matched by several patterns is delivered once per
        // callback.
        Set<File> fileSetForNeed = new HashSet<>();
        Set<File> propertiesSetForNeed = null;
        Set<File> jsonSetForNeed = null;
        Set<File> yamlSetForNeed = null;
        for(String fileName : fileNameList){
            for(File file : fileSet){
                if(checkIsNeedFile(fileName, file)){
                    // The extension runs from the last dot; a name without a dot yields the whole
                    // name and falls to default. Example: app.yml gives .yml and goes into both
                    // the yaml set and the full set.
                    switch(file.getName().substring(Math.max(0, file.getName().lastIndexOf(".")))){
                        case ".properties":
                            if (propertiesSetForNeed == null) {
                                propertiesSetForNeed = new HashSet<>();
                            }
                            propertiesSetForNeed.add(file);
                            fileSetForNeed.add(file);
                            break;
                        case ".json":
                            if (jsonSetForNeed == null) {
                                jsonSetForNeed = new HashSet<>();
                            }
                            jsonSetForNeed.add(file);
                            fileSetForNeed.add(file);
                            break;
                        case ".yaml":
                        case ".yml":
                            if (yamlSetForNeed == null) {
                                yamlSetForNeed = new HashSet<>();
                            }
                            yamlSetForNeed.add(file);
                            fileSetForNeed.add(file);
                            break;
                        default:
                            fileSetForNeed.add(file);
                            break;
                    }
                }
            }
        }
        if(!fileSetForNeed.isEmpty()){
            listener.getHotUpdateFileSet(pool, fileSetForNeed);
        }
        if(propertiesSetForNeed != null && !propertiesSetForNeed.isEmpty()){
            listener.getHotUpdatePropertiesSet(pool, propertiesSetForNeed);
        }
        if(jsonSetForNeed != null && !jsonSetForNeed.isEmpty()){
            listener.getHotUpdateJsonSet(pool, jsonSetForNeed);
        }
        if(yamlSetForNeed != null && !yamlSetForNeed.isEmpty()){
            listener.getHotUpdateYamlSet(pool, yamlSetForNeed);
        }
    }

    private static boolean checkIsNeedFile(String fileForNeed, File file) throws IOException {
        // Keeps the path after the last snapshot segment, skipping the separator after it, then
        // turns backslashes into slashes; example: /data/snapshot/p1/conf/a.json becomes
        // p1/conf/a.json.
        String filePath = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("snapshot") + "snapshot".length()+1);
        filePath = filePath.replaceAll("\\\\", "/");
        // A pattern matches by exact relative path, by bare file name, as a wildcard like *.json
        // by same extension, or when it is a suffix of *.*, such as *.* or * itself, which matches
        // every file.
        return  fileForNeed.equals(filePath)|| fileForNeed.equals(file.getName())
                || fileForNeed.startsWith("*")&&fileForNeed.substring(Math.max(0, fileForNeed.lastIndexOf("."))).equals(file.getName().substring(Math.max(0, file.getName().lastIndexOf("."))))
                || "*.*".endsWith(fileForNeed);
    }
}
