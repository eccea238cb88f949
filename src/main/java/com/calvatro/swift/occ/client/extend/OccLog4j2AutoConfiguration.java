/*
 * Points Log4j2 at a configuration file held by the client and, unless the global watchdog switch
 * is off, schedules a file watchdog for it. appointLog4j2Conf applies a given uri unconditionally.
 * initLog4j2 applies a downloaded file only once, and only when its name is a recognised Log4j2
 * config name, switching to the EncryptUtils temp file when an encrypt type is set. Both paths set
 * IS_INIT, so after either one succeeds, initLog4j2 does nothing.
 */
package com.calvatro.swift.occ.client.extend;

import com.calvatro.swift.occ.client.constant.OccClientConstant;
import com.calvatro.swift.occ.client.extend.log4j.watchdog.OccFileWatchdog;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.util.EncryptUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

public class OccLog4j2AutoConfiguration {

    private final static String[] LOG4J2_NAMES = new String[]{"log4j2.xml", "log4j2.yaml", "log4j2.yml", "log4j2.json", "log4j2.jsn"};

    private volatile static Timer _TIMER = new Timer(true);

    private volatile static boolean IS_INIT = false;

    public synchronized static void appointLog4j2Conf(String uri) {
        if (uri == null || "".equals(uri)) {
            return;
        }
        final String PATH_DELIMITER = "/";
        String pool;
        // The pool is the first path segment when the uri has at least two: "ops/log4j2.xml" gives
        // "ops", while "log4j2.xml" gives an empty pool. StringUtils.split drops empty tokens, so
        // a leading slash yields no empty first part.
        String[] parts = StringUtils.split(uri, PATH_DELIMITER);
        if (parts.length >= 2) {
            pool = parts[0];
        } else {
            pool = "";
        }

        File file = OccPropertiesLoaderUtils.getFile(pool, uri);
        reConf(file);
        startWatchDog(uri, file);
        IS_INIT = true;
    }

    public static void initLog4j2(ClientFileDto dto, String uri) {
        // Double-checked on the volatile IS_INIT, so the lock is taken only until the first
        // success; firstInit returns without setting the flag for a null dto or a non-Log4j2 file,
        // so later calls try again.
        if (!IS_INIT) {
            synchronized (OccLog4j2AutoConfiguration.class) {
                if (!IS_INIT) {
                    firstInit(dto, uri);
                }
            }
        }
    }

    private static void firstInit(ClientFileDto dto, String uri) {
        if (dto == null) {
            return;
        }
        File actionFile = dto.getFile();
        if (!isLog4j2Conf(actionFile)) {
            return;
        } else {
            // When an encrypt type is set, the file used is the one returned by
            // EncryptUtils.getFileMoveToTempFile, not the original.
            if (!StringUtils.isEmpty(dto.getEncryptType())) {
                actionFile = EncryptUtils.getFileMoveToTempFile(dto).getFile();
            }
        }
        reConf(actionFile);
        startWatchDog(uri, actionFile);
        IS_INIT = true;
    }

    private static boolean isLog4j2Conf(File file) {
        if (file == null || file.getPath() == null) {
            return false;
        }
        String fileName = file.getName();
        // Only an exact file-name match counts, so names like "log4j2-test.xml" or upper-case
        // variants are rejected.
        for (String name : LOG4J2_NAMES) {
            if (name.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static void reConf(File file) {
        if (file == null || file.getPath() == null) {
            return;
        }
        // getContext(false) returns the current context rather than one bound to the caller's
        // class loader; setting the location and then calling reconfigure reloads logging from the
        // file.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // this will force a reconfiguration
        context.setConfigLocation(file.toURI());
        context.reconfigure();
    }

    /**
     * 递归寻找父目录
     *
     * @param sub  child
     * @param main parent
     * @return boolean
     */
    public static boolean isAssignableFrom(File sub, File main) {
        // The walk starts at sub's parent, so a file never counts as inside itself; File.equals
        // compares abstract paths, so a relative and an absolute form of the same directory do not
        // match.
        File upFile = sub;
        while ((upFile = upFile.getParentFile()) != null) {
            if (upFile.equals(main)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param uri  uri
     * @param file file
     */
    private static void startWatchDog(String uri, File file) {
        // Any of "off", "false" or "0" disables the watchdog; every other value, including null,
        // leaves it enabled.
        if ("off".equals(OccClientConstant.GLOBAL_WATCHDOG_TURN) || "false".equals(OccClientConstant.GLOBAL_WATCHDOG_TURN) || "0".equals(OccClientConstant.GLOBAL_WATCHDOG_TURN)) {
            return;
        }
        // The watchdog is started once, 60 seconds later, on the shared daemon timer, so the
        // pending task does not hold the JVM open.
        _TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                OccFileWatchdog dog = OccFileWatchdog.getInstance().build(uri, file);
                // isAlive is checked again under the OccFileWatchdog class lock, so two tasks
                // racing here do not both call start.
                if (!dog.isAlive()) {
                    synchronized (OccFileWatchdog.class) {
                        if (!dog.isAlive()) {
                            dog.start();
                        }
                    }
                }
            }
        }, 60000L);
    }

}
