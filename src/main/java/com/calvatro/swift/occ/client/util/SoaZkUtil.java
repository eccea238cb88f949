/*
 * Helpers for hot update. They build node paths and node-data strings and send a ZkSnapshotDto to
 * an agent over HTTP. They also work out the ZooKeeper address and namespace for an nsCode/envCode
 * pair. populateZkSnapshotZkAddressInfo fills those two fields from the DTO itself, then from a
 * static cache keyed by nsCode||envCode, and finally from the cluster1.serverList entry of
 * osoa/zookeeper-cluster.properties, read through getSoaZkAddressInfo. That entry is split at its
 * first slash into address and namespace. Results are cached, so later calls for the same pair
 * skip the config lookup.
 */
package com.calvatro.swift.occ.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.calvatro.swift.comm.util.http.HttpUtil;
import com.calvatro.swift.occ.client.model.dto.ZkSnapshotDto;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;


public class SoaZkUtil {

    private static final Logger logger = LoggerFactory.getLogger( SoaZkUtil.class);

    /**
     * A fair lock that makes config lookups in getSoaZkAddressInfo run one thread at a time.
     */
    private static Lock getPropertiesLock = new ReentrantLock(true);

    /**
     * Maps nsCode||envCode to {namespace, address}, shared by all threads; entries are only put or
     * overwritten, never removed.
     */
    private static Map<String,String[]> zkConfigMap = new ConcurrentHashMap<String, String[]>();

    private static final String HTTP_FIX = "http://";

    /**
     * Appended to the snapshot's ip when the caller passes no agent URL.
     */
    private static final String AGENT_PORT = ":33433";

    /**
     * 发送http请求 zkSnapshot
     */

    public static ZkSnapshotDto sendAgentAndReturn(ZkSnapshotDto zkSnapshotDto ,String zkUrl) throws Exception {
        final long timeBegin = System.currentTimeMillis();
        // Collapses doubled slashes, e.g. /OCC//a becomes /OCC/a; this is a single pass, so ///
        // becomes //.
        zkSnapshotDto.setNodePath(zkSnapshotDto.getNodePath().replace("//","/"));
        if(logger.isInfoEnabled()) {
            logger.info(" populateZkSnapshotZkAddressInfo cost {} ms", (System.currentTimeMillis() - timeBegin));
            logger.info(" zkSnapshot is {}", JSON.toJSONString(zkSnapshotDto));
        }
        if (!StringUtils.isEmpty(zkSnapshotDto.getNodePath())) {
            // The path is sent Base64-encoded using the platform default charset, so the caller's
            // DTO is left modified after this call.
            zkSnapshotDto.setNodePath(java.util.Base64.getEncoder().encodeToString(zkSnapshotDto.getNodePath().getBytes()));
        }

        if(zkUrl == null){
            zkUrl = HTTP_FIX + zkSnapshotDto.getIp() + AGENT_PORT;
        }
        logger.info("-----zkUrl-----");
        logger.info(zkUrl);
        // The anonymous TypeReference subclass carries the ZkSnapshotDto type to HttpUtil for the
        // response.
        return HttpUtil.sendAndReturn(zkUrl, zkSnapshotDto, 5000, 10000, null, new TypeReference<ZkSnapshotDto>() {});

    }



    /**
     * Builds one node-data line, e.g. (g, app.properties, 3) gives g/app.properties=3 followed by
     * a newline.
     */
    public static StringBuilder sortNodeData(String group,String fileName,String fileVersion) {
        return SoaZkUtil.sortNodeData(group, fileName).append("=").append(fileVersion).append("\n");
    }

    public static StringBuilder sortNodeData(String group,String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(group).append("/").append(fileName);
        return sb;
    }


    /**
     * Example: ns1, dev, p1 gives /OCC/occHotUpdate/ns1_dev/p1.
     */
    public static String sortNodePath(String nsCode, String envCode,String poolCode){
        return sortNodePath(nsCode,envCode)+"/"+poolCode;
    }

    public static String sortNodePath(String nsCode, String envCode){
        return "/OCC"+"/"+"occHotUpdate"+"/"+nsCode+"_"+envCode;
    }

    public static <C> void addAll( Collection<C> collection, C[] elements) {
        for (C element : elements) {
            collection.add(element);
        }

    }

    /**
     * Every name, including the last, is followed by ||, e.g. [a, b] gives a||b||; null or empty
     * input gives an empty string.
     */
    public static String getFileNameString(List<String> fileNameList){
        if(fileNameList == null || fileNameList.isEmpty()){
            return "";
        }
        StringBuilder fileNameSet = new StringBuilder();
        for(String fileName : fileNameList){
            fileNameSet.append(fileName).append("||");
        }
        return fileNameSet.toString();
    }

    /**
     * Writes String.valueOf of the value in UTF-8, so null is stored as the text null and
     * deserialize always returns a String.
     */
    public static class MyZkSerializer implements ZkSerializer {
        @Override
        public byte[] serialize(Object obj) throws ZkMarshallingError {
            return String.valueOf(obj).getBytes(Charset.forName("UTF-8"));
        }

        @Override
        public Object deserialize(byte[] bytes) throws ZkMarshallingError {
            return new String(bytes, Charset.forName("UTF-8"));
        }
    }

    /**
     * 拿到zk的ip
     */
    public static String getZkAddressIp(String zkServerList){
        if (StringUtils.isEmpty(zkServerList)) {
            throw new IllegalArgumentException("zkAddress can not be null");
        }
        if (zkServerList.contains(",")) {
            zkServerList = zkServerList.substring(0,zkServerList.indexOf(","));
        }
        int off = zkServerList.indexOf(':');
        return zkServerList.substring(0, off);
    }


    /**
     * Takes everything before the first slash, e.g. h1:2181,h2:2181/soa gives h1:2181,h2:2181; a
     * value with no slash throws StringIndexOutOfBoundsException.
     */
    private static String getZkAddress(String zkServerList) {
        if (StringUtils.isEmpty(zkServerList)) {
            throw new IllegalArgumentException("zkAddress can not be null");
        }

        int off = zkServerList.indexOf('/');
        return zkServerList.substring(0, off);
    }

    /**
     * Takes everything after the first slash, so the same example gives soa.
     */
    private static String getZkNamespace(String zkServerList) {
        if (StringUtils.isEmpty(zkServerList)) {
            throw new IllegalArgumentException("zkNamespace can not be null");
        }

        int off = zkServerList.indexOf('/');
        return zkServerList.substring(off + 1);
    }

    public static void populateZkSnapshotZkAddressInfo(ZkSnapshotDto zkSnapshotDto) {

        String nsCode = zkSnapshotDto.getNsCode();
        String envCode = zkSnapshotDto.getEnvCode();

        // A DTO that already carries both fields wins and refreshes the cache entry for its pair.
        if(!StringUtils.isEmpty(zkSnapshotDto.getZkNamespace()) && !StringUtils.isEmpty(zkSnapshotDto.getZkAddress())){
            zkConfigMap.put(nsCode+"||"+envCode,new String[]{zkSnapshotDto.getZkNamespace(),zkSnapshotDto.getZkAddress()});
            return ;
        }
        String[] zkConfig = zkConfigMap.get(nsCode + "||" + envCode);

        // A cached entry is used only when both parts are non-empty, so an entry stored with an
        // empty namespace forces a fresh lookup.
        if (zkConfig != null && zkConfig.length > 1 && !zkConfig[0].isEmpty() && !zkConfig[1].isEmpty()) {
            zkSnapshotDto.setZkNamespace(zkConfig[0]);
            zkSnapshotDto.setZkAddress(zkConfig[1]);
            return;
        }

        // The lookup is asked to throw, so any failure propagates out of this method and nothing
        // is cached.
        final SoaZkAddressInfo zkAddressInfo = getSoaZkAddressInfo(nsCode, envCode, true);
        String soaZkNamespace = zkAddressInfo.getSoaZkNamespace();

        // Fields the caller already set are kept; only empty ones are filled.
        if (StringUtils.isEmpty(zkSnapshotDto.getZkAddress())) {
            zkSnapshotDto.setZkAddress(zkAddressInfo.getZkAddress());
        }

        if (StringUtils.isEmpty(zkSnapshotDto.getZkNamespace())) {
            StringBuilder zkNamespaceBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(soaZkNamespace)) {
                // Gets a leading slash, e.g. soa becomes /soa; a missing namespace stays empty and
                // is only logged.
                zkNamespaceBuilder.append("/").append(soaZkNamespace);
            } else {
                logger.error(" soaZkNamespace should not be null for nsCode {} envCode {} , please check it ",nsCode,envCode);
            }

            zkSnapshotDto.setZkNamespace(zkNamespaceBuilder.toString());
        }

        zkConfigMap.put(nsCode+"||"+envCode,new String[]{zkSnapshotDto.getZkNamespace(),zkSnapshotDto.getZkAddress()});
    }

    public static SoaZkAddressInfo getSoaZkAddressInfo(String nsCode, String envCode, boolean throwExceptionIfNull) {

        String zkAddressFromConfig =  null;
        SoaZkAddressInfo soaZkAddressInfo ; 

        try {
            // The finally block releases the shared lock on every path, including rethrown
            // failures.
            getPropertiesLock.lock();
            Properties properties = OccPropertiesLoaderUtils.getSpecificProperties(nsCode,envCode,"osoa", "osoa/zookeeper-cluster.properties");
            if(logger.isInfoEnabled()) {
                logger.info(" get specificProperties nsCode:{} envCode:{} return {}",nsCode, envCode,properties);
            }
            if (properties != null) {
                zkAddressFromConfig = properties.getProperty("cluster1.serverList");
            }
            // Missing properties and a missing serverList key both end here as
            // IllegalStateException.
            if (StringUtils.isEmpty(zkAddressFromConfig)) {
                throw new IllegalStateException("can not found soa namespace for nsCode " + nsCode + " envCode:" + envCode);
            }

            // A value still containing ${ is taken as an unresolved placeholder and rejected.
            if (!zkConfigValid(zkAddressFromConfig)) {
                throw new IllegalStateException("illegal zk address :" + zkAddressFromConfig + " for nsCode " + nsCode + " envCode:" + envCode);
            }

            if(logger.isInfoEnabled()) {
                logger.info(" found zkAddressFromConfig {}",zkAddressFromConfig);
            }
            String zkAddress = getZkAddress(zkAddressFromConfig);
            String soaZkNamespace = getZkNamespace(zkAddressFromConfig);

            if(logger.isInfoEnabled()) {
                logger.info("nsCode:{} envCode:{} ==> zkAddress:{}", nsCode, envCode, zkAddress);
                logger.info("nsCode:{} envCode:{} ==> soaZkNamespace:{}", nsCode, envCode, soaZkNamespace);
            }

            soaZkAddressInfo = new SoaZkAddressInfo(zkAddress, soaZkNamespace);

        } catch (Exception e) {
            logger.error("get soa namespace error",e);
            // With throwExceptionIfNull false, the caller gets an info with empty address and
            // namespace instead of the logged exception.
            if(!throwExceptionIfNull) {
                soaZkAddressInfo = new SoaZkAddressInfo("","");
            }else{
                throw e;
            }
        } finally {
            getPropertiesLock.unlock();
        }
        return soaZkAddressInfo;
    }

    /**
     * Holds the address and namespace split from one serverList value; its constructor is
     * package-private.
     */
    public static class SoaZkAddressInfo {

        private String zkAddress;
        private String soaZkNamespace;


        SoaZkAddressInfo(String zkAddress, String soaZkNamespace) {
            this.zkAddress = zkAddress;
            this.soaZkNamespace = soaZkNamespace;
        }

        public String getSoaZkNamespace() {
            return soaZkNamespace;
        }

        public void setSoaZkNamespace(String soaZkNamespace) {
            this.soaZkNamespace = soaZkNamespace;
        }

        public String getZkAddress() {
            return zkAddress;
        }

        public void setZkAddress(String zkAddress) {
            this.zkAddress = zkAddress;
        }
    }



    private static boolean zkConfigValid(String configFromConf) {
        return !StringUtils.isEmpty(configFromConf) && !configFromConf.contains("${");
    }
}
