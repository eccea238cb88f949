/*
 * Acts as a Spring placeholder configurer that reacts only to properties-file hot updates. It
 * loads the changed files into Properties through OccHotUpdateUtis, merges them into one set,
 * installs that set as this configurer's properties and also hands it to OccPropertiesLoaderUtils.
 * Plain file, JSON and YAML notifications are accepted and ignored.
 */
package com.calvatro.swift.occ.client.spring.listener;

import com.calvatro.swift.occ.client.spring.OccHotUpdateUtis;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class OccAutoWiredListener extends PropertyPlaceholderConfigurer implements OccHotUpdateListener {

    @Override
    public void getHotUpdateFileSet(final String pool, final Set<File> file) throws Exception {
        //nothing to do
    }

    @Override
    public void getHotUpdatePropertiesSet(final String pool, final Set<File> file) throws Exception {
        final Set<Properties> propertiesSet = OccHotUpdateUtis.fileReplaceProperties(file);
        Properties globalPropertiesSet = new Properties();
        // putAll overwrites, so when two files define the same key the one later in the set's
        // iteration order wins; an empty set yields an empty Properties.
        for (Properties properties : propertiesSet) {
            globalPropertiesSet.putAll(properties);
        }

        // setProperties replaces the local properties this configurer held before rather than
        // merging with them.
        this.setProperties(globalPropertiesSet);
        OccPropertiesLoaderUtils.putAll(globalPropertiesSet);
    }

    @Override
    public void getHotUpdateJsonSet(final String pool, final Set<File> file) throws Exception {
    }

    @Override
    public void getHotUpdateYamlSet(final String pool, final Set<File> file) throws Exception {
    }


}
