/*
 * Turns changed config files into objects for hot update. Properties files go through
 * OccClientUtil, YAML through the jyaml Yaml loader, and JSON through fastjson after reading the
 * file as UTF-8 text. The set overloads return a list in the set's iteration order, with null
 * where the set held a null file. The single-file overloads return null for a null file. A null or
 * empty set gives an empty set for properties but null for the YAML and JSON lists.
 */
package com.calvatro.swift.occ.client.spring;

import com.alibaba.fastjson.JSON;
import com.calvatro.swift.comm.closeable.SwiftCloseAble;
import com.calvatro.swift.occ.client.util.OccClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.ho.yaml.Yaml;
import org.ho.yaml.YamlStream;

/**
 *
 * 热更新
 */
public class OccHotUpdateUtis extends SwiftCloseAble {

    /**
     * 热更新多个PROPERTIES
     * @param fileSet
     * @return
     */
    public static Set<Properties> fileReplaceProperties(Set<File> fileSet) {
        // Starts as an empty LinkedHashSet, so a null or empty input yields an empty set rather
        // than null.
        Set<Properties> sets = new LinkedHashSet<Properties>();
        if (fileSet != null && !fileSet.isEmpty()) {
            sets = OccClientUtil.convertFiles2PropertiesNoEncry(fileSet);
        }
        return sets;
    }

    /**
     * 热更新多个YAML
     * @param fileSet
     * @return
     */
    public static <T> List<YamlStream<T>> fileReplaceYamlIterable(Set<File> fileSet, Class<T> clazz) throws FileNotFoundException {
        if (fileSet != null && !fileSet.isEmpty()) {
            List<YamlStream<T>> yamlStream = new ArrayList<YamlStream<T>>();
            for (File file : fileSet) {
                // A null file keeps its slot as null, so positions in the result match the set's
                // iteration order.
                yamlStream.add(file != null ? Yaml.loadStreamOfType(file, clazz) : null);
            }
            return yamlStream;
        }
        return null;
    }

    /**
     * 热更新多个YAML
     * @param fileSet
     * @return
     */
    public static <T> List<T> fileReplaceYaml(Set<File> fileSet, Class<T> t) throws FileNotFoundException {
        if (fileSet != null && !fileSet.isEmpty()) {
            List<T> yamlStream = new ArrayList<T>();
            for (File file : fileSet) {
                yamlStream.add(file != null ? Yaml.loadType(file, t) : null);
            }
            return yamlStream;
        }
        return null;
    }

    /**
     * 热更新多个JSON
     * @param fileSet
     * @return
     */
    public static <T> List<T> fileReplaceJson(Set<File> fileSet, OccTypeReference<T> typeReference) throws IOException {
        if (fileSet != null && !fileSet.isEmpty()) {
            List<T> jsonFileList = new ArrayList<T>();
            for (File file : fileSet) {
                // Reads the whole file into memory as UTF-8 before parsing; the TypeReference
                // keeps generic type details such as List<Foo> that a plain Class cannot carry.
                jsonFileList.add(file != null ? JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), typeReference) : null);
            }
            return jsonFileList;
        }
        return null;
    }

    /**
     * 热更新多个JSON
     * @param fileSet
     * @return
     */
    public static <T> List<T> fileReplaceJson(Set<File> fileSet, Class<T> t) throws IOException {
        if (fileSet != null && !fileSet.isEmpty()) {
            List<T> jsonFileList = new ArrayList<T>();
            for (File file : fileSet) {
                jsonFileList.add(file != null ? JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), t) : null);
            }
            return jsonFileList;
        }
        return null;
    }

    /**
     * 热更新单个PROPERTIES
     * @param file
     * @return
     */
    public static Properties fileReplaceProperties(File file) {
        // Unlike the other single-file methods, this one has no null check of its own; null
        // handling is left to OccClientUtil.convertFile2Properties.
        return OccClientUtil.convertFile2Properties(file);
    }

    /**
     * 热更新单个YAML
     * @param file
     * @return
     */
    public static <T> YamlStream<T> fileReplaceYamlIterable(File file, Class<T> clazz) throws FileNotFoundException {
        if (file != null) {
            // loadStreamOfType reads a file that may hold several YAML documents, each as clazz,
            // while loadType below reads a single object.
            return Yaml.loadStreamOfType(file, clazz);
        }
        return null;
    }

    /**
     * 热更新单个YAML
     * @param file
     * @return
     */
    public static <T> T fileReplaceYaml(File file, Class<T> t) throws FileNotFoundException {
        if (file != null) {
            return Yaml.loadType(file, t);
        }
        return null;
    }

    /**
     * 热更新单个JSON
     * @param file
     * @return
     */
    public static <T> T fileReplaceJson(File file, OccTypeReference<T> typeReference) throws IOException {
        if (file != null) {
            return JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), typeReference);
        }
        return null;
    }

    /**
     * 热更新单个JSON
     * @param file
     * @return
     */
    public static <T> T fileReplaceJson(File file, Class<T> t) throws IOException {
        if (file != null) {
            return JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), t);
        }
        return null;
    }
}
