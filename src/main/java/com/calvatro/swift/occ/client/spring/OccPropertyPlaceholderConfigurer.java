/*
 * A Spring placeholder configurer that downloads properties files from OCC for each
 * comma-separated pool and merges them. It exposes the result as placeholder values, through
 * OccPropertiesLoaderUtils, and as a property source added once to the Spring Environment. Spring
 * calls the setters, setEnvironment and setBeanName first; afterPropertiesSet then runs
 * checkConfig, start and the optional log4j2 setup, so pool must already be set. As a FactoryBean
 * it hands out the shared properties held by OccPropertiesLoaderUtils. The static _ORDER and
 * _INIT_ADD_LAST are shared by every instance in the JVM.
 */
package com.calvatro.swift.occ.client.spring;

import com.calvatro.swift.occ.client.http.OccDownloadService;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.model.util.FileExtensionUtil;
import com.calvatro.swift.occ.client.spring.listener.OccAutoWiredListener;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;
import com.calvatro.swift.occ.client.util.EncryptUtils;
import com.calvatro.swift.occ.client.util.OccClientUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Spring占位符注册
 *
 */
public class OccPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer implements InitializingBean,
        FactoryBean<Properties>, EnvironmentAware {

    private static final Logger logger = LoggerFactory.getLogger(OccPropertyPlaceholderConfigurer.class);

    private static final String _PREFIX = "[Occ Client AutoSpring] - ";

    /**
     * Holds the last order assigned or seen across instances; an instance without an order takes
     * the next value.
     */
    private static volatile int _ORDER = 0;

    /**
     * Required comma-separated pool names; e.g. "a,b" loads pool a and then pool b.
     */
    private String pool;

    private Set<String> globalPropFiles;

    private Environment environment;

    private String beanName;

    private String appointLog4j2Conf;

    /**
     * 热更新 1:允许 0:禁止
     */
    private int hotUpdate = 0;

    /**
     * 注解驱动 1:允许 0:禁止
     */
    private int autoWired = 0;

    /**
     * 配置文件搜索方式 0:仅搜索指定文件或全局配置文件夹 1:仅搜索应用配置文件夹 2:均搜索
     */
    private int searchType = 0;

    /**
     * 添加到Environment 仅第一次添加
     */
    private static volatile boolean _INIT_ADD_LAST = false;

    public void setPool(String pool) {
        this.pool = pool;
    }

    public void setGlobalPropFiles(Set<String> globalPropFiles) {
        this.globalPropFiles = globalPropFiles;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setAppointLog4j2Conf(String appointLog4j2Conf) {
        this.appointLog4j2Conf = appointLog4j2Conf;
    }

    public void setHotUpdate(int hotUpdate) {
        this.hotUpdate = hotUpdate;
    }

    public void setAutoWired(int autoWired) {
        this.autoWired = autoWired;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        checkConfig();
        start();
        if (!StringUtils.isEmpty(appointLog4j2Conf)) {
            OccPropertiesLoaderUtils.appointLog4j2Conf(appointLog4j2Conf);
        }
    }

    private void checkConfig() {
        Assert.notNull(pool, "pool is required!");
        //未配置顺序时自动递增，已配置则记录该顺序
        if (getOrder() == Integer.MAX_VALUE) {
            super.setOrder(++_ORDER);
        } else {
            _ORDER = super.getOrder();
        }
        //忽略无法解析的占位符
        setIgnoreUnresolvablePlaceholders(true);
    }


    public void start() {
        Set<ClientFileDto> fileSet = new LinkedHashSet<ClientFileDto>();
        String[] pools = pool.split(",");
        List<String> fileNameList = null;
        OccHotUpdateListener occHotUpdateListener = null;
        // With both flags on, mode 2 is passed to the download service together with an autowiring
        // listener and a watch on every .properties file. With only hotUpdate on, mode 1 is passed
        // with no listener and no file filter.
        if (this.hotUpdate == 1 && this.autoWired == 1) {
            this.hotUpdate = 2;
            fileNameList = new ArrayList<String>();
            fileNameList.add("*.properties");
            occHotUpdateListener = new OccAutoWiredListener();
        }
        //循环取出应用配置文件进而读取
        for (String iPool : pools) {
            Set<ClientFileDto> poolFiles = OccDownloadService.getInstance().init(iPool, searchType, globalPropFiles, "", this.hotUpdate, occHotUpdateListener, fileNameList);
            if (logger.isInfoEnabled()) {
                logger.info("Load pool '{}' files count:{}", iPool, poolFiles.size());
            }
            // The LinkedHashSet keeps pool order and drops files equal to ones already collected.
            fileSet.addAll(poolFiles);
        }
        if (fileSet.isEmpty()) {
            logger.info("{}Occ configuration did not check any configuration items...", _PREFIX);
            return;
        }
        Properties globalPropertiesSet = new Properties();
        // Files are merged in load order and later keys overwrite earlier ones; x=1 in pool a and
        // x=2 in pool b leave x=2.
        for (ClientFileDto proFile : fileSet) {
            if (logger.isInfoEnabled()) {
                logger.info("{}Loading {}", _PREFIX, proFile.getFile().getAbsolutePath());
            }
            if (!proFile.getFile().exists()) {
                logger.error("{}{} is not exists,may not be successful,ignore!", _PREFIX, proFile.getFile().getAbsoluteFile());
                continue;
            }
            if (!FileExtensionUtil.isPropFile(proFile.getFile().getName())) {
                if (logger.isInfoEnabled()) {
                    logger.info("{}{} is not a properties file,ignore!", _PREFIX, proFile.getFile().getAbsolutePath());
                }
                continue;
            }
            Properties p = new Properties();
            try {
                // Content is decrypted first; a second pass that fills in global variables runs
                // only if such keys are found, before the text is parsed as properties.
                String decodeFileContent = EncryptUtils.decodeFileContent(proFile);
                List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
                if (globalVarKeys.size() > 0) {
                    decodeFileContent = EncryptUtils.decodeVarFileContent(proFile, decodeFileContent);
                }
                p.load(new StringReader(decodeFileContent));
                globalPropertiesSet.putAll(p);
            } catch (IOException e) {
                logger.error("{}Load failed,cause by {}", _PREFIX, e.getMessage());
                logger.error(e.getMessage(), e);
            }
        }
        // Gives the merged values to the parent class, which uses them to resolve placeholders.
        setProperties(globalPropertiesSet);
        // 加入统一配置获取
        OccPropertiesLoaderUtils.putAll(globalPropertiesSet);
        if (logger.isInfoEnabled()) {
            logger.info("{}Occ configuration has been loaded to complete.", _PREFIX);
        }
        // 加入到环境变量
        if (!_INIT_ADD_LAST) {
            processEnvironment(globalPropertiesSet);
        }
    }

    /**
     * 将PROPERTIES添加到Environment
     * 仅第一次添加
     *
     * @param globalPropertiesSet
     */
    private synchronized void processEnvironment(Properties globalPropertiesSet) {
        // If the environment is not a ConfigurableEnvironment, nothing is added and the flag stays
        // false, so a later instance can still add its properties.
        if (!_INIT_ADD_LAST && environment instanceof ConfigurableEnvironment) {
            MutablePropertySources propertySources = ((ConfigurableEnvironment) environment).getPropertySources();
            PropertiesPropertySource propertyConfigurer = new PropertiesPropertySource(this.beanName, globalPropertiesSet);
            // addLast gives this source the lowest precedence, so existing environment sources win
            // on duplicate keys; the source is named after the bean.
            propertySources.addLast(propertyConfigurer);
            _INIT_ADD_LAST = true;
        }
    }


    @Override
    public Properties getObject() throws Exception {
        // Returns the shared store that start fills through putAll, not just the properties this
        // instance loaded.
        return OccPropertiesLoaderUtils.getAll();
    }

    @Override
    public Class<Properties> getObjectType() {
        return Properties.class;
    }

    @Override
    public final boolean isSingleton() {
        return true;
    }

    @Override
    public void setEnvironment(Environment env) {
        this.environment = env;
    }

    @Override
    public void setBeanName(String name) {
        // Keeps the name for the Environment property source and also passes it to the parent.
        super.setBeanName(name);
        this.beanName = name;
    }
}
