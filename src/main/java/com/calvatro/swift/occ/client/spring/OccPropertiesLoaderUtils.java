/*
 * Static helpers that fetch configuration files of a pool through the OccDownloadService singleton
 * and return them as files, ClientFileDto objects, Properties, YAML objects or JSON objects.
 * Overloads mostly differ only in the integer mode (0 plain, 1 listen, 2 autowired), the listener
 * and the file-name list they pass down to getClientFiles, which calls the service's init.
 * Single-file readers take the first element of the multi-file result. When a URI lookup gets
 * nothing back, files are taken from the local and then the snapshot directory, with encryption
 * details read from variable.secret.ini and *.publish.ini files. A process-wide Properties object
 * filled through putAll backs the typed getValue accessors.
 */
package com.calvatro.swift.occ.client.spring;

import com.alibaba.fastjson.JSON;
import com.calvatro.swift.comm.closeable.SwiftCloseAble;
import com.calvatro.swift.occ.client.constant.OccClientConstant;
import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.extend.OccLog4j2AutoConfiguration;
import com.calvatro.swift.occ.client.http.OccDownloadService;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.model.dto.FileAttributesDTO;
import com.calvatro.swift.occ.client.spring.listener.OccAutoWiredListener;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;
import com.calvatro.swift.occ.client.util.EncryptUtils;
import com.calvatro.swift.occ.client.util.OccClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.ho.yaml.Yaml;
import org.ho.yaml.YamlStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends SwiftCloseAble so that the inherited close(...) helpers can be called in the finally
 * blocks of the file readers below.
 */
public class OccPropertiesLoaderUtils extends SwiftCloseAble {
    private static final Logger logger = LoggerFactory.getLogger(OccPropertiesLoaderUtils.class);

    /**
     * Shared key/value store behind containsKey, getValue and the typed getters; it stays null
     * until the first putAll, and those lookups dereference it directly, so putAll must run before
     * any of them.
     */
    private static volatile Properties _ALL_PROS;

    /**
     * The first call keeps the caller's Properties object itself as the store, so later changes to
     * that object show through; each later call merges entries into it, and a repeated key takes
     * the newer value. The double-checked lock on the class ensures only one racing first caller
     * installs its object, while the loser merges instead.
     */
    public static void putAll(Properties all) {
        if (_ALL_PROS == null) {
            synchronized (OccPropertiesLoaderUtils.class) {
                if (_ALL_PROS == null) {
                    _ALL_PROS = all;
                } else {
                    _ALL_PROS.putAll(all);
                }
            }
        } else {
            _ALL_PROS.putAll(all);
        }
    }

    /**
     * Returns the live shared object, not a copy, or null if putAll has not run yet.
     */
    public static Properties getAll() {
        return _ALL_PROS;
    }

    /**
     * 获取当前加载环境code
     *
     * @return
     */
    public static String getEnv() {
        return OccDownloadService.getInstance().getEnv();
    }

    /**
     * 获取当前加载命名空间code
     *
     * @return
     */
    public static String getNamespace() {
        return OccDownloadService.getInstance().getNamespace();
    }

    /**
     * 获取配置中心地址信息
     *
     * @return
     */
    public static String getAddress() {
        return OccDownloadService.getInstance().getAddress();
    }


    /**
     * Plain pool load: mode 0, no listener and no file-name list.
     */
    public static Set<File> getFiles(String pool) {
        return getFiles(pool, 0, null, null);
    }

    public static Set<File> getFilesAndListen(String pool, OccHotUpdateListener listener, List<String> fileNameList) {
        return getFiles(pool, 1, listener, fileNameList);
    }

    /**
     * 获取池下所有配置文件
     *
     * @param pool
     * @return
     */
    public static Set<File> getFiles(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList) {
        // The service result is mapped file by file through EncryptUtils.getFileMoveToTempFile,
        // and the returned set holds the resulting files. Because the set is a HashSet, the
        // service's order is not kept. The two log lines repeat the ones getClientFiles already
        // writes for the same pool.
        if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}' staring,...", pool);
        }
        Set<ClientFileDto> clientFileDtos = getClientFiles(pool, hotUpdateUpload, listener, fileNameList);

        if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}', files count:{}", pool, clientFileDtos.size());
        }
        Set<File> sets = new HashSet<File>();
        //判断文件是否存在着加密文件 如果是加密文件则执行解密方法
        sets = decodeFileMethod(sets, clientFileDtos);
        return sets;
    }

    /**
     * 获取池下所有配置文件
     *
     * @param pool
     * @return
     */
    public static Set<ClientFileDto> getClientFiles(String pool) {
        return getClientFiles(pool, 0, null, null);
    }

    public static Set<ClientFileDto> getClientFilesAndListen(String pool, OccHotUpdateListener listener, List<String> fileNameList) {
        return getClientFiles(pool, 1, listener, fileNameList);
    }

    /**
     * 获取池下所有配置文件
     *
     * @param pool
     * @return
     */
    public static Set<ClientFileDto> getClientFiles(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList) {
        if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}' staring,...", pool);
        }

        // For a whole pool the second argument is 0 and the URI set is null, whereas the URI-based
        // overload passes 1 together with the requested URIs; both use the ".api" suffix.
        Set<ClientFileDto> sets = OccDownloadService.getInstance().init(pool, 0, null, ".api", hotUpdateUpload, listener, fileNameList);
        if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}', files count:{}", pool, sets.size());
        }

        return sets;
    }

    /**
     * 获取池下所有配置文件内容，并转为properties对象
     *
     * @param pool
     * @return
     */
    public static Set<Properties> getProperties(String pool) {
        // Unlike the plain getFiles and getClientFiles, which pass mode 0, this overload passes
        // mode 1 with no listener and no file-name list.
        return getProperties(pool, 1, null, null);
    }

    public static Set<Properties> getPropertiesAndListen(String pool, OccHotUpdateListener listener) {
        List<String> fileNameList = new ArrayList();
        // The listener is registered with the single pattern *.properties as its file-name list.
        fileNameList.add("*.properties");
        return getProperties(pool, 1, listener, fileNameList);
    }

    public static Set<Properties> getPropertiesAndListen(String pool, OccHotUpdateListener listener, List<String> fileNameList) {
        return getProperties(pool, 1, listener, fileNameList);
    }

    public static Set<Properties> getPropertiesAndAutowired(String pool) {
        List<String> fileNameList = new ArrayList();
        fileNameList.add("*.properties");
        // Mode 2, with a fresh OccAutoWiredListener created on every call.
        return getProperties(pool, 2, new OccAutoWiredListener(), fileNameList);
    }

    public static Set<Properties> getPropertiesAndAutowired(String pool, List<String> fileNameList) {
        return getProperties(pool, 2, new OccAutoWiredListener(), fileNameList);
    }

    public static Set<Properties> getProperties(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList) {
        // The LinkedHashSet keeps the service's iteration order. Properties compares by content,
        // so two files with identical entries, for example both holding only a=1, end up as one
        // element.
        Set<Properties> sets = new LinkedHashSet<Properties>();

        Set<ClientFileDto> files = getClientFiles(pool, hotUpdateUpload, listener, fileNameList);

        if (files != null && !files.isEmpty()) {
            for (ClientFileDto clientFileDto : files) {
                // DTOs whose file is absent from disk are skipped, so a null or empty service
                // result, or one with only missing files, yields an empty set.
                if (clientFileDto.getFile().exists()) {
                    sets.add(OccClientUtil.convertFile2Properties(clientFileDto));
                }
            }

        }

        return sets;
    }

    public static Set<File> getFiles(String pool, String... fileUri) {
        return getFiles(pool, 0, null, null, fileUri);
    }

    /**
     * Listener file names are the last path segment of each URI: "pool/dir/app.yml" gives
     * "app.yml", and a URI with no slash is used whole, since lastIndexOf returns -1 and the
     * substring starts at 0.
     */
    public static Set<File> getFilesAndListen(String pool, OccHotUpdateListener listener, String... fileUri) {
        List<String> fileNameList = new ArrayList();
        if (fileUri != null && fileUri.length > 0) {
            for (String uri : fileUri) {
                String fileName = uri.substring(uri.lastIndexOf("/") + 1);
                fileNameList.add(fileName);
            }
        }
        return getFiles(pool, 1, listener, fileNameList, fileUri);
    }


    public static Set<File> getFiles(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String... fileUri) {
        // Files are fetched for the given URIs and then passed one by one through the temp-file
        // step in decodeFileMethod.
        Set<File> sets = new HashSet<File>();
        Set<ClientFileDto> clientFiles = getClientFiles(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        //判断文件是否存在着加密文件 如果是加密文件则执行解密方法
        sets = decodeFileMethod(sets, clientFiles);
        return sets;
    }

    /**
     * Each DTO is swapped for the result of EncryptUtils.getFileMoveToTempFile, and that result's
     * file is added to the given set. A null or empty input leaves the set unchanged, and the same
     * set is returned.
     */
    private static Set<File> decodeFileMethod(Set<File> sets, Set<ClientFileDto> clientFiles) {
        if (clientFiles != null && clientFiles.size() > 0) {
            for (ClientFileDto client : clientFiles) {
                client = EncryptUtils.getFileMoveToTempFile(client);
                sets.add(client.getFile());
            }
        }
        return sets;
    }


    public static Set<ClientFileDto> getClientFiles(String pool, String... fileUri) {
        return getClientFiles(pool, 0, null, null, fileUri);
    }

    public static Set<ClientFileDto> getClientFilesAndListen(String pool, OccHotUpdateListener listener, String... fileUri) {
        List<String> fileNameList = new ArrayList();
        if (fileUri != null && fileUri.length > 0) {
            for (String uri : fileUri) {
                String fileName = uri.substring(uri.lastIndexOf("/") + 1);
                fileNameList.add(fileName);
            }
        }
        return getClientFiles(pool, 1, listener, fileNameList, fileUri);
    }

    /**
     * Core of every URI-based lookup; the single-file readers, getProperties and getFiles all end
     * up here.
     */
    private static Set<ClientFileDto> getClientFiles(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String... fileUri) {

        Set<String> fileUriSet = null;
        // Duplicate URIs collapse in the LinkedHashSet while first-seen order is kept; null or
        // empty varargs leave the set null.
        if (fileUri != null && fileUri.length > 0) {
            fileUriSet = new LinkedHashSet<String>(Arrays.asList(fileUri));
        }
        if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}' staring,fileUri={}...", pool, fileUri);
        }

        Set<ClientFileDto> sets = OccDownloadService.getInstance().init(pool, 1, fileUriSet, ".api", hotUpdateUpload, listener, fileNameList);

        if (sets == null || sets.isEmpty()) {
            // 未获取到文件时，退回读取本地local或snapshot目录下的文件
            sets = new LinkedHashSet<>();
            // Each requested URI gets one DTO. The local copy is preferred and is used without
            // encryption details. Otherwise the snapshot path is set and encryption details are
            // attached, even when the snapshot file does not exist, so callers must check
            // exists().
            for (String uri : fileUri) {
                File file = new File(OccClientConstant.LOCAL_FILE, uri);
                ClientFileDto clientFileDto = new ClientFileDto();
                if (!file.exists()) {
                    file = new File(OccClientConstant.SNAPSHOT_FILE, uri);
                    clientFileDto.setFile(file);
                    clientFileDto = getEncryptInfo(pool, uri, clientFileDto);
                } else {
                    clientFileDto.setFile(file);
                }
                sets.add(clientFileDto);
            }

        } else if (logger.isInfoEnabled()) {
            logger.info("[api]Load pool '{}',fileUri={}, files count:{}", pool, fileUri, sets.size());
        }
        return sets;
    }

    public static Set<Properties> getProperties(String pool, String... fileUri) {
        return getProperties(pool, 0, null, null, fileUri);
    }

    public static Set<Properties> getPropertiesAndListen(String pool, OccHotUpdateListener listener, String... fileUri) {
        List<String> fileNameList = new ArrayList();
        if (fileUri != null && fileUri.length > 0) {
            for (String uri : fileUri) {
                String fileName = uri.substring(uri.lastIndexOf("/") + 1);
                fileNameList.add(fileName);
            }
        }
        return getProperties(pool, 1, listener, fileNameList, fileUri);
    }

    public static Set<Properties> getPropertiesAndAutowired(String pool, String... fileUri) {
        List<String> fileNameList = new ArrayList();
        if (fileUri != null && fileUri.length > 0) {
            for (String uri : fileUri) {
                String fileName = uri.substring(uri.lastIndexOf("/") + 1);
                fileNameList.add(fileName);
            }
        }
        return getProperties(pool, 2, new OccAutoWiredListener(), fileNameList, fileUri);
    }

    public static Set<Properties> getProperties(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String... fileUri) {
        // Conversion of the DTOs, including any decoding, is left to
        // OccClientUtil.convertFiles2Properties.
        Set<ClientFileDto> files = getClientFiles(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        return OccClientUtil.convertFiles2Properties(files);
    }

    /**
     * 读取yaml配置文件，返回YamlStream<T>
     *
     * @param pool
     * @param fileUri
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> YamlStream<T> getYamlFileIterable(String pool, String fileUri, Class<T> clazz) throws FileNotFoundException {
        // Mode 0 with no listener; returns null when no DTO is found.
        return getYamlFileIterable(pool, 0, null, null, fileUri, clazz);
    }

    public static <T> YamlStream<T> getYamlFileIterableAndListen(String pool, OccHotUpdateListener listener, String fileUri, Class<T> clazz) throws FileNotFoundException {
        // The listener list holds the full fileUri here, whereas the varargs overloads strip each
        // URI down to its last segment.
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getYamlFileIterable(pool, 1, listener, fileNameList, fileUri, clazz);
    }

    public static <T> YamlStream<T> getYamlFileIterable(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri, Class<T> clazz) throws FileNotFoundException {
        // The content is decoded first. Only when getGlobalVarKeys finds keys is the
        // variable-substitution decode run on that text. The result is then parsed by jyaml as a
        // stream of documents of the given type. Null is returned when no DTO is found.
        ClientFileDto clientFileDto = getClientFile(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        if (clientFileDto != null) {
            String decodeFileContent = EncryptUtils.decodeFileContent(clientFileDto);
            List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
            if (globalVarKeys.size() > 0) {
                decodeFileContent = EncryptUtils.decodeVarFileContent(clientFileDto, decodeFileContent);
            }
            return Yaml.loadStreamOfType(decodeFileContent, clazz);
        }
        return null;
    }

    public static <T> T getYamlFile(String pool, String fileUri, Class<T> clazz) throws IOException {
        return getYamlFile(pool, 0, null, null, fileUri, clazz);
    }

    public static <T> T getYamlFileAndListen(String pool, OccHotUpdateListener listener, String fileUri, Class<T> clazz) throws IOException {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getYamlFile(pool, 1, listener, fileNameList, fileUri, clazz);
    }

    public static <T> T getYamlFile(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri, Class<T> clazz) throws IOException {

        // Same decode and variable-substitution pipeline as getYamlFileIterable, but parsed as a
        // single YAML document of the requested type.
        ClientFileDto clientFileDto = getClientFile(pool, hotUpdateUpload, listener, fileNameList, fileUri);

        if (clientFileDto != null) {
            String decodeFileContent = EncryptUtils.decodeFileContent(clientFileDto);
            List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
            if (globalVarKeys.size() > 0) {
                decodeFileContent = EncryptUtils.decodeVarFileContent(clientFileDto, decodeFileContent);
            }
            return Yaml.loadType(decodeFileContent, clazz);
        }
        return null;
    }

    public static <T> T getJsonFile(String pool, String fileUri, OccTypeReference<T> typeReference) throws IOException {
        return getJsonFile(pool, 0, null, null, fileUri, typeReference);
    }

    public static <T> T getJsonFileAndListen(String pool, OccHotUpdateListener listener, String fileUri, OccTypeReference<T> typeReference) throws IOException {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getJsonFile(pool, 1, listener, fileNameList, fileUri, typeReference);
    }

    public static <T> T getJsonFile(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri, OccTypeReference<T> typeReference) throws IOException {
        // Same pipeline as the YAML readers, then fastjson parses the text using the supplied type
        // reference; null is returned when no DTO is found.
        ClientFileDto clientFileDto = getClientFile(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        if (clientFileDto != null) {
            String decodeFileContent = EncryptUtils.decodeFileContent(clientFileDto);
            List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
            if (globalVarKeys.size() > 0) {
                decodeFileContent = EncryptUtils.decodeVarFileContent(clientFileDto, decodeFileContent);
            }
            return JSON.parseObject(decodeFileContent, typeReference);
        }
        return null;

    }

    /**
     * 读取json配置文件并转为指定类型对象
     *
     * @param pool
     * @param fileUri
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T getJsonFile(String pool, String fileUri, Class<T> clazz) throws IOException {
        return getJsonFile(pool, 0, null, null, fileUri, clazz);
    }

    public static <T> T getJsonFileAndListen(String pool, OccHotUpdateListener listener, String fileUri, Class<T> clazz) throws IOException {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getJsonFile(pool, 1, listener, fileNameList, fileUri, clazz);
    }

    public static <T> T getJsonFile(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri, Class<T> clazz) throws IOException {
        // Same pipeline as the type-reference variant, but fastjson binds the text to a plain
        // class.
        ClientFileDto clientFileDto = getClientFile(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        if (clientFileDto != null) {
            String decodeFileContent = EncryptUtils.decodeFileContent(clientFileDto);
            List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
            if (globalVarKeys.size() > 0) {
                decodeFileContent = EncryptUtils.decodeVarFileContent(clientFileDto, decodeFileContent);
            }
            return JSON.parseObject(decodeFileContent, clazz);
        }
        return null;
    }

    /**
     * The buffer size comes from available() on the freshly opened stream, and one read fills it
     * before the bytes are decoded with the given charset. Any IOException, including an unknown
     * charset name, is rethrown as OccClientConfigException carrying the absolute path. The stream
     * is closed in finally, where it is still null if opening failed.
     */
    static String readFileToString(File file, String charset) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            return new String(buffer, charset);

        } catch (IOException e) {
            throw new OccClientConfigException("Failed to read " + file.getAbsolutePath(), e);

        } finally {
            close(in);
        }

    }


    public static File getFile(String pool, String fileUri) {
        return getFile(pool, 0, null, null, fileUri);
    }

    public static File getFileAndListen(String pool, OccHotUpdateListener listener, String fileUri) {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getFile(pool, 1, listener, fileNameList, fileUri);
    }

    private static File getFile(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri) {
        // The first matching DTO goes through the temp-file step and its resulting file is
        // returned; null is returned when nothing matched.
        ClientFileDto clientFileDto = getClientFile(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        if (clientFileDto != null) {
            clientFileDto = EncryptUtils.getFileMoveToTempFile(clientFileDto);
            return clientFileDto.getFile();
        }
        return null;
    }

    public static ClientFileDto getClientFile(String pool, String fileUri) {
        return getClientFile(pool, 0, null, null, fileUri);
    }

    public static ClientFileDto getClientFileAndListen(String pool, OccHotUpdateListener listener, String fileUri) {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getClientFile(pool, 1, listener, fileNameList, fileUri);
    }

    /**
     * The loop body returns on its first pass, so the result is the first element in the set's
     * iteration order, or null for a null or empty set. For the local/snapshot path that order
     * follows the LinkedHashSet.
     */
    public static ClientFileDto getClientFile(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri) {
        Set<ClientFileDto> fs = getClientFiles(pool, hotUpdateUpload, listener, fileNameList, fileUri);
        if (fs != null) {
            for (Iterator<ClientFileDto> its = fs.iterator(); its.hasNext(); ) {
                return its.next();
            }
        }

        return null;
    }

    public static Properties getProperties(String pool, String fileUri) {
        return getProperties(pool, 0, null, null, fileUri);
    }

    public static Properties getPropertiesAndListen(String pool, OccHotUpdateListener listener, String fileUri) {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getProperties(pool, 1, listener, fileNameList, fileUri);
    }

    public static Properties getPropertiesAndAutowired(String pool, String fileUri) {
        List<String> fileNameList = new ArrayList();
        fileNameList.add(fileUri);
        return getProperties(pool, 2, new OccAutoWiredListener(), fileNameList, fileUri);
    }

    public static Properties getProperties(String pool, int hotUpdateUpload, OccHotUpdateListener listener, List<String> fileNameList, String fileUri) {
        // The single URI is wrapped in a one-element array so the varargs overload is chosen; the
        // first converted Properties is returned, or null if none is produced.
        Set<Properties> ps = getProperties(pool, hotUpdateUpload, listener, fileNameList, new String[]{fileUri});
        if (ps != null) {
            for (Iterator<Properties> its = ps.iterator(); its.hasNext(); ) {
                return its.next();
            }
        }

        return null;
    }


    /**
     * Like the lookups below, this needs putAll to have run first.
     */
    public static boolean containsKey(String key) {
        return _ALL_PROS.containsKey(key);
    }

    public static boolean containsValue(Object value) {
        return _ALL_PROS.containsValue(value);
    }

    public static boolean contains(Object obj) {
        return _ALL_PROS.contains(obj);
    }

    public static Object getValue(String key) {
        // Uses Hashtable.get rather than getProperty, so defaults of the Properties object are not
        // consulted and non-String values come back unchanged.
        return _ALL_PROS.get(key);
    }

    public static String getStringValue(String key) {
        Object value = getValue(key);
        // Non-String values are turned into text with String.valueOf; a missing key stays null.
        return value == null ? null : String.valueOf(value);
    }

    public static Long getLongValue(String key) {
        String value = getStringValue(key);
        // A missing key gives null, while a malformed value throws NumberFormatException: "12"
        // gives 12L, but "12.0" throws. The numeric getters below follow the same rule for their
        // own types.
        return value == null ? null : Long.parseLong(value);
    }

    public static Double getDoubleValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public static Float getFloatValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : Float.parseFloat(value);
    }

    public static Integer getIntValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : Integer.parseInt(value);
    }

    public static Byte getByteValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : Byte.parseByte(value);
    }

    public static Short getShortValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : Short.parseShort(value);
    }

    public static Boolean getBooleanValue(String key) {
        String value = getStringValue(key);
        // Only "true", in any letter case, gives true; any other text such as "yes" gives false,
        // and a missing key gives null.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public static char[] getCharValue(String key) {
        String value = getStringValue(key);
        return value == null ? null : value.toCharArray();
    }

    public static byte[] getBytesValue(String key) {
        String value = getStringValue(key);
        // The bytes are encoded with the platform default charset.
        return value == null ? null : value.getBytes();
    }

    /**
     * Lookup order: GLOBAL_CONFIG_PATH/local, then GLOBAL_CONFIG_PATH/snapshot, then a download in
     * temp mode. If the download yields no existing file, the DTO from the download is kept but
     * pointed at GLOBAL_CONFIG_PATH/fileUri, without checking that this file exists.
     */
    public static ClientFileDto readClientFile(String fileUri) {
        ClientFileDto clientFileDto = new ClientFileDto();
        File file = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + "local", fileUri);
        if (!file.exists()) {
            file = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + "snapshot", fileUri);
            if (!file.exists()) {
                clientFileDto = OccDownloadService.getInstance().loadFile(new FileAttributesDTO(fileUri), "temp");
                if (clientFileDto.getFile() == null || !clientFileDto.getFile().exists()) {
                    file = new File(OccClientConstant.GLOBAL_CONFIG_PATH, fileUri);
                    clientFileDto.setFile(file);
                } else {
                    // The downloaded file also gets encryption details and the temp-file step; the
                    // empty pool makes getFileEncryptInfo take the pool from the first URI
                    // segment.
                    clientFileDto = getDecodeFile("", fileUri, clientFileDto);
                }
            } else {
                //此处需要判断文件对应的加密密钥
                clientFileDto.setFile(file);
                clientFileDto = getDecodeFile("", fileUri, clientFileDto);
            }
        } else {
            // A local file is returned as is, without any encryption details.
            clientFileDto.setFile(file);
        }

        return clientFileDto;
    }

    public static File readFile(String fileUri) {

        // Returns only the file from readClientFile, following the same lookup order.
        return readClientFile(fileUri).getFile();

    }

    private static ClientFileDto getDecodeFile(String pool, String fileUri, ClientFileDto clientFileDto) {
        // Encryption details are attached first, because the temp-file step in EncryptUtils
        // receives the DTO carrying them.
        return decodeFileMethod(getEncryptInfo(pool, fileUri, clientFileDto));
    }


    private static ClientFileDto getEncryptInfo(String pool, String fileUri, ClientFileDto clientFileDto) {
        //先判断var文件
        clientFileDto = getVarEncryptInfo(clientFileDto);
        //再判断配置文件
        clientFileDto = getFileEncryptInfo(pool, fileUri, clientFileDto);
        // Both steps fill in and return the same DTO object.
        return clientFileDto;
    }


    private static ClientFileDto getVarEncryptInfo(ClientFileDto clientFileDto) {
        // Variable properties held by the download service are preferred. If they are null or
        // empty, snapshot/variable.secret.ini is read as UTF-8, and if that file is absent an
        // empty Properties is used. Either way the DTO ends up with a non-null varProperties. On a
        // read failure the cause is logged and a new OccClientConfigException is thrown without
        // it.
        Properties varProperties = OccDownloadService.getVarProperties();
        if (varProperties == null || varProperties.isEmpty()) {
            varProperties = new Properties();
            File varFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + "snapshot", "variable.secret.ini");
            if (varFile.exists()) {
                InputStreamReader envPublishFr = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(varFile);
                    envPublishFr = new InputStreamReader(fis, "UTF-8");
                    varProperties.load(envPublishFr);
                } catch (IOException e) {
                    OccPropertiesLoaderUtils.logger.error(e.getMessage(), e);
                    throw new OccClientConfigException("read varProperties error, cannot find ns-var encryptInfo");
                } finally {
                    close(envPublishFr, fis);
                }
            }
        }
        clientFileDto.setVarProperties(varProperties);
        return clientFileDto;
    }


    private static ClientFileDto getFileEncryptInfo(String pool, String uri, ClientFileDto clientFileDto) {
        File poolPublishFile;
        // With a pool given, only SNAPSHOT_FILE/<pool>.publish.ini is checked. Otherwise the pool
        // is the first URI segment: "order/app.properties" gives "order", and a URI with no slash
        // is used whole.
        if (pool != null && !"".equals(pool)) {
            poolPublishFile = new File(OccClientConstant.SNAPSHOT_FILE, pool + ".publish.ini");
        } else {
            pool = uri.split("/")[0];
            poolPublishFile = new File(OccClientConstant.SNAPSHOT_FILE, pool + ".publish.ini");
        }
        if (poolPublishFile.exists()) {
            //文件存在  是主配置文件
            Properties poolPublishPro = checkPublishIni(poolPublishFile);
            if (poolPublishPro.containsKey(uri)) {
                // The entry for the URI is trimmed and split on "|"; the third field, split on
                // ",", gives the encrypt type and prkEncrypt. For example "a|b|T,K" sets type "T"
                // and prkEncrypt "K", while an entry with fewer than three fields leaves both
                // unset.
                String encryptInfo = poolPublishPro.getProperty(uri).trim();
                String[] encryptSet = encryptInfo.split("\\|");
                if (encryptSet.length > 2) {
                    String[] encrypt = encryptSet[2].split(",");
                    clientFileDto.setEncryptType(encrypt[0]);
                    clientFileDto.setPrkEncrypt(encrypt[1]);
                }
            }
        } else {
            // Without the pool's ini, every file in GLOBAL_CONFIG_PATH/snapshot whose name ends in
            // "publish.ini" is searched in listFiles order. The first one holding the URI key ends
            // the search, even when its entry has no encryption field.
            File snapshotFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + "snapshot");
            File[] publishFiles = snapshotFile.listFiles();
            //snapshot目录下没有文件时，直接返回不含加密信息的clientFileDto
            if (publishFiles == null || publishFiles.length == 0) {
                return clientFileDto;
            }
            for (File publishFile : publishFiles) {
                if (publishFile.getName().endsWith("publish.ini")) {
                    Properties poolPublishPro = checkPublishIni(publishFile);
                    //遍历所有publish.ini，查找包含该uri的加密信息
                    if (poolPublishPro.containsKey(uri)) {
                        String encryptInfo = poolPublishPro.getProperty(uri).trim();
                        String[] encryptSet = encryptInfo.split("\\|");
                        if (encryptSet.length > 2) {
                            String[] encrypt = encryptSet[2].split(",");
                            clientFileDto.setEncryptType(encrypt[0]);
                            clientFileDto.setPrkEncrypt(encrypt[1]);
                        }
                        return clientFileDto;
                    }
                }
            }
        }
        return clientFileDto;
    }


    private static ClientFileDto decodeFileMethod(ClientFileDto clientFileDto) {
        // Single-DTO counterpart of the set-based decodeFileMethod above.
        return EncryptUtils.getFileMoveToTempFile(clientFileDto);
    }

    private static Properties checkPublishIni(File poolPublishFile) {
        // Loads the given publish ini as UTF-8 properties. Any IOException is logged and then
        // rethrown as OccClientConfigException carrying only the message text.
        Properties poolPublishPro = new Properties();
        InputStreamReader envPublishFr = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(poolPublishFile);
            envPublishFr = new InputStreamReader(fis, "UTF-8");
            poolPublishPro.load(envPublishFr);
        } catch (IOException e) {
            OccPropertiesLoaderUtils.logger.error(e.getMessage(), e);
            throw new OccClientConfigException("Failed to read 'pool.publish.ini',cause by " + e.getMessage());
        } finally {
            close(envPublishFr, fis);
        }
        return poolPublishPro;
    }


    /**
     * 通过temp模式读取此文件，并转为properties对象
     *
     * @return
     */
    public static Properties getProFileByOcc(String fileUri, Integer fileVersion) {
        // The file is downloaded in temp mode; the version is set only when one is given, and
        // otherwise the FileAttributesDTO keeps its own default.
        FileAttributesDTO avd = new FileAttributesDTO(fileUri);
        if (fileVersion != null) {
            avd.setFileVersion(fileVersion);
        }
        ClientFileDto clientFileDto = OccDownloadService.getInstance().loadFile(avd, "temp");

        Properties pro = new Properties();
        try {
            // The content is decoded, variables are substituted only when global variable keys are
            // found, and the text is loaded through a StringReader. An IOException is logged and
            // whatever was loaded so far is returned, so the result is never null.
            String decodeFileContent = EncryptUtils.decodeFileContent(clientFileDto);

            List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(decodeFileContent, false);
            if (globalVarKeys.size() > 0) {
                decodeFileContent = EncryptUtils.decodeVarFileContent(clientFileDto, decodeFileContent);
            }
            pro.load(new StringReader(decodeFileContent));
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return pro;
    }

    public static Properties getProFileByOcc(String fileUri) {
        return getProFileByOcc(fileUri, null);
    }

    public static Object getValueByOcc(String fileUri, Integer fileVersion, String key) {
        // Downloads the file anew on every call; a missing key gives null through getProperty.
        Properties proFile = getProFileByOcc(fileUri, fileVersion);
        return proFile.getProperty(key);
    }

    public static Map<String, Object> getValueByOcc(String fileUri, Integer fileVersion, String... keys) {
        // With no keys an empty map is returned and nothing is downloaded. Otherwise the
        // LinkedHashMap keeps key order, missing keys map to null, and a repeated key keeps one
        // entry.
        if (keys != null && keys.length > 0) {
            Properties proFile = getProFileByOcc(fileUri, fileVersion);
            Map<String, Object> map = new LinkedHashMap();
            for (String key : keys) {
                map.put(key, proFile.getProperty(key));
            }
            return map;
        }
        return new HashMap<String, Object>();
    }

    public static Object getValueByOcc(String fileUri, String key) {
        // A call such as getValueByOcc(uri, "k") resolves to this non-varargs overload, because
        // Java prefers fixed-arity methods over varargs ones.
        Properties proFile = getProFileByOcc(fileUri, null);
        return proFile.getProperty(key);
    }

    public static Map<String, Object> getValueByOcc(String fileUri, String... keys) {
        if (keys != null && keys.length > 0) {
            Properties proFile = getProFileByOcc(fileUri, null);
            Map<String, Object> map = new LinkedHashMap();
            for (String key : keys) {
                map.put(key, proFile.getProperty(key));
            }
            return map;
        }
        return new HashMap<String, Object>();
    }

    public static <T> T getSpecificYamlFile(String nsCode, String envCode, String pool, String fileUri, Class<T> clazz) throws FileNotFoundException {
        // No secret key is passed, so null goes to the download service.
        return getSpecificYamlFile(nsCode, envCode, pool, fileUri, null, clazz);
    }

    public static <T> T getSpecificYamlFile(String nsCode, String envCode, String pool, String fileUri, String secretKey, Class<T> clazz) throws FileNotFoundException {
        // The file from the download service is parsed directly by jyaml, with none of the decode
        // or variable-substitution steps that getYamlFile applies. Null is returned when the file
        // is null or absent.
        File file = getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
        return file == null || !file.exists() ? null : Yaml.loadType(file,clazz);
    }

    public static <T> YamlStream<T> getSpecificYamlFileIterable(String nsCode, String envCode, String pool, String fileUri, Class<T> clazz) throws FileNotFoundException {
        return getSpecificYamlFileIterable(nsCode, envCode, pool, fileUri, null, clazz);
    }

    public static <T> YamlStream<T> getSpecificYamlFileIterable(String nsCode, String envCode, String pool, String fileUri, String secretKey, Class<T> clazz) throws FileNotFoundException {
        // Same direct parsing as getSpecificYamlFile, but as a stream of documents; null is
        // returned when the file is null or absent.
        File file = getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
        return file == null || !file.exists() ? null : Yaml.loadStreamOfType(file, clazz);
    }

    public static <T> T getSpecificJsonFile(String nsCode, String envCode, String pool, String fileUri, Class<T> clazz) {
        return getSpecificJsonFile(nsCode, envCode, pool, fileUri, null, clazz);
    }

    public static <T> T getSpecificJsonFile(String nsCode, String envCode, String pool, String fileUri, String secretKey, Class<T> clazz) {
        // The whole file is read as UTF-8 through readFileToString and bound by fastjson; null is
        // returned when the file is null or absent.
        File file = getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
        return file == null || !file.exists() ? null : JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), clazz);
    }

    public static <T> T getSpecificJsonFile(String nsCode, String envCode, String pool, String fileUri, OccTypeReference<T> typeReference) {
        return getSpecificJsonFile(nsCode, envCode, pool, fileUri, null, typeReference);
    }

    public static <T> T getSpecificJsonFile(String nsCode, String envCode, String pool, String fileUri, String secretKey, OccTypeReference<T> typeReference) {
        // Same as the class-based variant, but fastjson binds the text using the supplied type
        // reference.
        File file = getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
        return file == null || !file.exists() ? null : JSON.parseObject(OccPropertiesLoaderUtils.readFileToString(file, "UTF-8"), typeReference);
    }

    public static Properties getSpecificProperties(String nsCode, String envCode, String pool, String fileUri) {
        return getSpecificProperties(nsCode, envCode, pool, fileUri, null);
    }

    /**
     * 读取指定命名空间、环境下的配置文件，并转为properties对象
     *
     * @param nsCode
     * @param envCode
     * @param pool
     * @param fileUri
     * @param secretKey 明文秘钥
     * @return
     */
    public static Properties getSpecificProperties(String nsCode, String envCode, String pool, String fileUri, String secretKey) {
        File file = getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
        // Unlike the YAML and JSON variants, a null or missing file gives an empty Properties
        // rather than null.
        if (file == null || !file.exists()) {
            return new Properties();
        }
        return OccClientUtil.convertFile2Properties(new ClientFileDto(file));
    }


    public static File getSpecificFile(String nsCode, String envCode, String pool, String fileUri) {
        return getSpecificFile(nsCode, envCode, pool, fileUri, null);
    }

    public static File getSpecificFile(String nsCode, String envCode, String pool, String fileUri, String secretKey) {
        // File resolution, including any use of the secret key, is left entirely to the download
        // service.
        return OccDownloadService.getInstance().getSpecificFile(nsCode, envCode, pool, fileUri, secretKey);
    }

    public static void cleanOfflineMode() {
        // Turns the download service's offline mode off through its singleton setter.
        OccDownloadService.getInstance().setOfflineMode(false);
    }


    /**
     * 指定log4j2配置文件的uri地址
     *
     * @param uri
     */
    public static void appointLog4j2Conf(String uri) {
        OccLog4j2AutoConfiguration.appointLog4j2Conf(uri);
    }

}
