/*
 * A Spring placeholder configurer whose property locations are the local files the client resolves
 * for each configured uri. afterPropertiesSet builds those locations and then hands over to the
 * parent.
 */
package com.calvatro.swift.occ.client.extend;

import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * occ-properties文件,替换占位符的工具
 *
 */
public class OccPreferencesPlaceholderConfigurer extends PreferencesPlaceholderConfigurer implements InitializingBean {

    private Set<String> globalPropFiles;

    public void setGlobalPropFiles(Set<String> globalPropFiles) {
	this.globalPropFiles = globalPropFiles;
    }

    @Override
    public void afterPropertiesSet() {
	// globalPropFiles must be set before initialisation; each uri is read through
	// OccPropertiesLoaderUtils.readClientFile, and its absolute path is wrapped as a filesystem
	// resource.
	Assert.notNull(globalPropFiles);
	Resource ps[] = new Resource[globalPropFiles.size()];
	int i = 0;
	for (String fileUri : globalPropFiles) {
	    ClientFileDto clientFileDto = OccPropertiesLoaderUtils.readClientFile(fileUri);
	    ps[i++] = new FileSystemResource(clientFileDto.getFile().getAbsolutePath());
	}
	// In Spring's properties loading, later locations override earlier ones on duplicate keys, so
	// the set's iteration order decides which file wins.
	this.setLocations(ps);
	super.afterPropertiesSet();
    }
}
