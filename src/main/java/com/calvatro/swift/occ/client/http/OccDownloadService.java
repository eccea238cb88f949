/*
 * Resolves a pool's configuration files from env.ini settings, and can return them from one of
 * several sources: a local override, the cached snapshot, the config-center server, a rollback
 * list, or a plain directory scan ("compatible mode"). A single lazily built instance loads
 * env.ini once, and each init call then reloads that pool's version, publish and rollback ini
 * files into instance fields. The flow runs from commFiles or rollbackFiles, through download or
 * downloadAndSendAgent, and into loadFile, which uses isNeedDown to decide between cache and
 * network. isNeedDown and loadFile both update poolPublishPro, and serializeToDisk writes
 * poolPublishPro out after all loads so the publish and rollback copies match what was served. An
 * offline flag skips the server and disk write-back until a timer clears it.
 */
package com.calvatro.swift.occ.client.http;

import com.alibaba.fastjson.JSON;
import com.calvatro.swift.comm.closeable.SwiftCloseAble;
import com.calvatro.swift.occ.client.ConfigCenterDriver;
import com.calvatro.swift.occ.client.DriverManager;
import com.calvatro.swift.occ.client.alarm.ErrorMD5AlarmPool;
import com.calvatro.swift.occ.client.constant.OccClientConstant;
import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.exception.OccClientException;
import com.calvatro.swift.occ.client.extend.OccLog4j2AutoConfiguration;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.model.dto.FileAttributesDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigDownloadDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;
import com.calvatro.swift.occ.client.model.dto.ZkSnapshotDto;
import com.calvatro.swift.occ.client.model.util.DecodePrkEncrypt;
import com.calvatro.swift.occ.client.model.util.OccConstantClient;
import com.calvatro.swift.occ.client.spring.listener.OccHotUpdateListener;
import com.calvatro.swift.occ.client.util.EncryptUtils;
import com.calvatro.swift.occ.client.util.FileCopyUtil;
import com.calvatro.swift.occ.client.util.MD5Util;
import com.calvatro.swift.occ.client.util.OccClientUtil;
import com.calvatro.swift.occ.client.util.SoaZkUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 获取配置
 */
public class OccDownloadService extends SwiftCloseAble {
	
	private static final Logger logger = LoggerFactory.getLogger(OccDownloadService.class);

	/**
	 * Guards both the singleton creation in getInstance and writes to isOfflineMode in
	 * setOfflineMode.
	 */
	private static final Lock _LOCK = new ReentrantLock();
	
	/**
	 * Volatile so the unlocked first null check in getInstance sees a fully built instance.
	 */
	private static volatile OccDownloadService OCC_CONFIGURE_SERVICE;

	/**
	 * A daemon timer, so pending offline-reset tasks never keep the JVM alive on their own.
	 */
	private static volatile Timer _TIMER = new Timer(true);
	
	/**
	 * Directory name passed as dir to loadFile; only downloads into it write MD5 and encryption
	 * info back into poolPublishPro.
	 */
	private static final  String _SNAPSHOT_DIR = "snapshot";
	
	/**
	 * When dir equals this name, loadFile skips the local override and isNeedDown forces a
	 * download unless offline.
	 */
	private static final  String _TEMP_DIR = "temp";
	
	/**
	 * 游离的变量
	 */
	private static volatile Properties varProperties = new Properties();
	
	/**
	 * Returns the current shared reference; loadFile can swap in a new Properties object, so a
	 * caller that keeps an earlier result will not see later merges.
	 */
	public static Properties getVarProperties() {
		return varProperties;
	}

	/**
	 * Read from env.ini and passed unchanged to every OccRequestService call made by this
	 * instance.
	 */
	private String secretKey;
	private File envFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH, "env.ini");

	/**
	 * All env.ini keys; getEnv, getNamespace and getAddress read from it, and so do the server
	 * requests.
	 */
	private Properties envPro = new Properties();

	/**
	 * Chosen by DriverManager from envPro; it stays null if env.ini could not be read.
	 */
	private ConfigCenterDriver driver;

	/**
	 * pool.version.ini（用户自定义版本号）
	 */
	private File poolVersionFile;
	/**
	 * Pinned versions keyed by uri, as "fileVersion,publishVersion" with an optional third part;
	 * separation and correctAppointVersion parse them.
	 */
	private Properties poolVersionPro;

	/**
	 * pool.publish.ini（最后一次成功下载的配置文件版本号）
	 */
	private File poolPublishFile;
	/**
	 * Keyed by uri with values of the form "fileVersion,publishVersion,c,e|md5|encryptType,prk",
	 * where c and e are 0/1 flags for COMM_NS and COMM_ENV; the later segments may be missing.
	 */
	private Properties poolPublishPro;

	/**
	 * pool.rollback.ini(同pool.publish.ini，用于再次升级失败时回滚配置)
	 */
	private File poolRollbackFile;
	/**
	 * serializeToDisk writes the rollback copy here, in a "rollback" subfolder; init only looks
	 * for a rollback file in the config root.
	 */
	private File poolRollbackFileBak;
	/**
	 * Set to true when the version lookup fails to come back as a result type, and cleared by the
	 * timer. While true, isNeedDown serves from cache and serializeToDisk does not write.
	 */
	private boolean isOfflineMode;
	/**
	 * Reset by each init(pool); isNeedDown fills it with snapshot paths whose MD5 differs from the
	 * recorded one.
	 */
	private Set<String> errorMD5FileList;
	
	/**
	 * The order matters: env.ini is created from GLOBAL_CONFIG_CONTENT if needed, then loaded
	 * before the driver, secret and checks use it. checkEnvChange must run before any pool state
	 * is read, because it can wipe the snapshot ini files. If env.ini does not exist, the read
	 * failure is swallowed and the instance stays with an empty envPro and a null driver; init
	 * then takes the compatible-mode path.
	 */
	private OccDownloadService() {
		if (OccClientConstant.GLOBAL_CONFIG_PATH == null) {
			throw new IllegalArgumentException("'global.config.path' was not found!");
		}
		autoCreateEnvIni();
		InputStreamReader envFr = null;
		FileInputStream fis = null;
		try {
			// fis is assigned inline so that the finally block can close both the reader and the
			// underlying stream.
			envFr = new InputStreamReader(fis=new FileInputStream(envFile),"UTF-8");
			envPro.load(envFr);
			this.driver = DriverManager.getConfigCenterDriver(envPro);
			secretKey=envPro.getProperty("secretKey");
			checkEnv();
			checkEnvChange();
			startingLog();
			return;
		} catch(IllegalArgumentException e){
			throw e;
		}
		catch (Exception e) {
			if (envFile.exists()) {
				throw new OccClientConfigException("Failed to read \"env.ini\",cause by " + e.getMessage(), e);
			}
		} finally {
			close(envFr,fis);
		}
	}
	/**
	 * Overwrites env.ini whenever GLOBAL_CONFIG_CONTENT is non-empty, turning each comma into a
	 * line break. For example, "env=dev,namespace=ns1" becomes two property lines.
	 */
	private void autoCreateEnvIni() {
		if(!StringUtils.isEmpty(OccClientConstant.GLOBAL_CONFIG_CONTENT)){
			String content = StringUtils.replace(OccClientConstant.GLOBAL_CONFIG_CONTENT, ",", "\r\n");
			try {
				envFile.getParentFile().mkdirs();
				FileUtils.write(envFile, content,"UTF-8");
			} catch (IOException e) {
				throw new RuntimeException("Failed to create env.ini automatically.", e);
			}
		}
	}
	/**
	 * Runs only after env.ini has loaded successfully, so the driver it prints is non-null at this
	 * point.
	 */
	private void startingLog(){
		System.out.printf("                .__  _____  __                                \n"
							 + "  ________  _  _|__|/ ____\\/  |_  _____    ___________  ____  \n"
							 + " /  ___/\\ \\/ \\/ /  \\   __\\\\   __\\ \\__  \\ _/ __ \\_  __ \\/  _ \\ \n"
							 + " \\___ \\  \\     /|  ||  |   |  |    / __ \\\\  ___/|  | \\(  <_> )\n"
							 + "/____  >  \\/\\_/ |__||__|   |__|   (____  /\\___  >__|   \\____/ \n"
							 + "     \\/                                \\/     \\/              \n"
					    	 + "**************************************************************\n"
					    	 + "    Swift Aero Client %s            \n"
					    	 + "    address = [%s]                  \n"
					    	 + "    driver = [%s]                   \n"
					    	 + "    namespace = [%s]                \n"
					    	 + "    env = [%s]                      \n"
					    	 + "**************************************************************\n", 
					    	 OccClientConstant.CLIENT_VERSION,
							 this.getAddress(),
							 this.driver.getClass().getSimpleName(),
							 this.getNamespace(),
							 this.getEnv());
	}
	/**
	 * Missing env, namespace or address only logs a warning. The only fatal case is a namespace
	 * equal to "COMM_NS" in any letter case, which is reserved for shared files.
	 */
	private void checkEnv()throws IllegalArgumentException{
		if(this.getEnv()==null){
			logger.warn("env.ini => property 'env' is null!");
		}
		if(this.getNamespace()==null){
			logger.warn("env.ini => property 'namespace' is null!");
		}else if("COMM_NS".equalsIgnoreCase(this.getNamespace())){
			throw new IllegalArgumentException("[namespace="+this.getNamespace()+"] is system reserved word,please specify the specific name!!!");
		}
		if (this.getAddress() == null) {
			logger.warn("env.ini => property 'address' is null!");
		}
	}
	/**
	 * Maps the shared "COMM_NS" code to this client's namespace; the hot-update grouping key and
	 * ZooKeeper node use the result.
	 */
	private String replaceNs(String nsCode)throws IllegalArgumentException{
		if("COMM_NS".equalsIgnoreCase(nsCode)){
			return this.getNamespace();
		}
		return nsCode;
	}
	/**
	 * Substitutes this client's env when envCode equals "COMM_NS", ignoring case; any other code
	 * is returned unchanged.
	 */
	private String replaceEnv(String envCode)throws IllegalArgumentException{
		if("COMM_NS".equalsIgnoreCase(envCode)){
			return this.getEnv();
		}
		return envCode;
	}
	/**
	 * Compares namespace, env and address against the env.last.ini copy of the previous start. On
	 * the first run, or on any difference, every cached publish ini is deleted, so versions
	 * recorded for another environment cannot mark a snapshot file as up to date.
	 */
	private void checkEnvChange(){
		File envLastFile=new File(OccClientConstant.SNAPSHOT_FILE,"env.last.ini");
		if(!envLastFile.exists()){
			if(!envLastFile.getParentFile().exists()){
				envLastFile.getParentFile().mkdirs();
			}
			deletePublishIni(envLastFile);
		}else{
			Properties envLastPro = OccClientUtil.convertFile2Properties(new ClientFileDto(envLastFile));
			if(!Objects.equals(this.getNamespace(), envLastPro.get("namespace")) 
				|| !Objects.equals(this.getEnv(), envLastPro.get("env"))
				|| !Objects.equals(this.getAddress(), envLastPro.get("address"))){
				deletePublishIni(envLastFile);
			}
		}
	}
	private void deletePublishIni(File envLastFile){
		// Also removes env.last.ini itself, since it ends in ".ini"; deletePublishIni then
		// recreates it from env.ini. listFiles returns null when the folder is missing, hence the
		// null check.
		File[] publishInis=OccClientConstant.SNAPSHOT_FILE.listFiles((dir, name)-> name.endsWith(".ini"));
		if(publishInis!=null && publishInis.length>0){
			for (File publishIni : publishInis) {
				publishIni.delete();
			}
		}
		// A failed copy is ignored; on the next start env.last.ini is missing or stale again, and
		// the ini files are cleared once more.
		try {
			FileCopyUtil.CopyFile(this.envFile, envLastFile);
		} catch (IOException e) {}
	}
	/**
	 * Double-checked locking on _LOCK, so concurrent first calls build only one instance.
	 */
	public static OccDownloadService getInstance() {
		if(OCC_CONFIGURE_SERVICE==null){
			_LOCK.lock();
			try {
				if (OCC_CONFIGURE_SERVICE == null) {
					OCC_CONFIGURE_SERVICE = new OccDownloadService();
				}
			} finally {
				_LOCK.unlock();
			}
		}
		return OCC_CONFIGURE_SERVICE;
	}
	/**
	 * Synchronized because the pool fields set by init(pool) are shared by the whole call. Without
	 * env.ini, only local files are scanned. Otherwise a pending rollback ini replays that version
	 * list instead of asking the server.
	 */
	public synchronized Set<ClientFileDto> init(String pool, int searchType, Set<String> uriSet, String from, int hotUpdateUpload, OccHotUpdateListener listener, List<String> key){
		if(logger.isInfoEnabled()){
			logger.info("Load pool '{}' starting...",pool);
		}
		Set<ClientFileDto> returnSet;
		if (!envFile.exists()) {
			returnSet = compatibleFiles(pool, searchType, uriSet, from, "\"env.ini\" is not exists.");
		} else {
			// Must run before commFiles or rollbackFiles, which read poolVersionPro,
			// poolPublishPro and the rollback file paths it sets.
			init(pool);
			if (!poolRollbackFile.exists()) {
				returnSet = commFiles(pool, searchType, uriSet, from, hotUpdateUpload, listener, key);
			} else {
				if(logger.isInfoEnabled()){
					logger.info("Find '{}' , ready to rollback.",poolRollbackFile.getName());
				}
				returnSet = rollbackFiles(pool);
				if(logger.isInfoEnabled()){
					logger.info("The rollback phase has been completed.");
				}
			}
		}
		return returnSet;
	}

	/**
	 * Recursively removes every entry under path except names that contain "env.ini" or "local"
	 * after lowercasing; a missing path returns at once.
	 */
	private void delConfigFileInfo(String path){
		File dir = new File(path);
		if(!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles(pathname -> {
			String filename = pathname.getName().toLowerCase();
			if(filename.contains("env.ini") || filename.contains("local")){
				return false;
			}
			return true;
		});
		for (File file : files) {
			delDir(file);
		}
	}
	/**
	 * Children are removed first because File.delete does not remove a non-empty directory.
	 */
	private void delDir(File file){
		if(file.isDirectory()){
			File[] zFiles = file.listFiles();
			for (File file2 : zFiles) {
				delDir(file2);
			}
			file.delete();
		}else{
			file.delete();
		}
	}

	public void setOfflineMode(boolean offlineStatus){
		_LOCK.lock();
		try {
			this.isOfflineMode = offlineStatus;
		} finally{
			_LOCK.unlock();
		}
	}
	/**
	 * Raises an alarm only when env is exactly "prod" (case-sensitive) and at least one MD5
	 * mismatch was recorded.
	 */
	private void checkErrorMD5Files(String pool){
		if("prod".equals(this.getEnv()) && errorMD5FileList!=null && !errorMD5FileList.isEmpty()){
			ErrorMD5AlarmPool.alarm(pool, errorMD5FileList);
		}
	}
	/**
	 * Builds fresh Properties on every call, so state from an earlier pool never leaks into this
	 * one. For pool "order" it reads "order.version.ini" from the config root and
	 * "order.publish.ini" from SNAPSHOT_FILE; an unreadable existing file aborts with
	 * OccClientConfigException.
	 */
	private void init(String pool){
		poolVersionPro = new Properties();
		poolPublishPro = new Properties();
		errorMD5FileList = new HashSet<>();
		poolVersionFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH,pool + ".version.ini");
		if (poolVersionFile.exists()) {
			InputStreamReader envVersionFr = null;
			FileInputStream fis = null;
			try {
				envVersionFr = new InputStreamReader(fis=new FileInputStream(poolVersionFile),"UTF-8");
				poolVersionPro.load(envVersionFr);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new OccClientConfigException("Failed to read \""+pool+".version.ini\",cause by "+e.getMessage());
			} finally {
				close(envVersionFr,fis);
			}
		}
		poolPublishFile = new File(OccClientConstant.SNAPSHOT_FILE, pool + ".publish.ini");
		if (poolPublishFile.exists()) {
			InputStreamReader envPublishFr = null;
			FileInputStream fis = null;
			try {
				envPublishFr = new InputStreamReader(fis=new FileInputStream(poolPublishFile),"UTF-8");
				poolPublishPro.load(envPublishFr);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				throw new OccClientConfigException("Failed to read 'pool.publish.ini',cause by " + e.getMessage());
			} finally {
				close(envPublishFr,fis);
			}
		}
		poolRollbackFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH,pool + ".rollback.ini");
		poolRollbackFileBak = new File(OccClientConstant.GLOBAL_CONFIG_PATH+File.separator+"rollback",pool+".rollback.ini");
	}

	/**
	 * Like the next two getters, this trims the raw env.ini value and returns null when the key is
	 * absent.
	 */
	public String getEnv() {
		String env = envPro.getProperty("env");
		return env != null ? env.trim() : null;
	}

	public String getNamespace() {
		String namespace = envPro.getProperty("namespace");
		return namespace != null ? namespace.trim() : null;
	}
	
	public String getAddress() {
		String address = envPro.getProperty("address");
		return address != null ? address.trim() : null;
	}

	/**
	 * Looks for a folder named after the pool; failing that, it looks under the part before the
	 * last dash. For example, "order-api" falls back to "order/order-api". A name with no dash, or
	 * one that starts with a dash, yields null.
	 */
	private File getPoolDirectory(String pool) {
		File poolDirectory = new File(OccClientConstant.GLOBAL_CONFIG_PATH,pool);
		if (!poolDirectory.exists()) {
			int index = pool.lastIndexOf("-");
			if (index > 0) {
				String parentPool=pool.substring(0, index);
				poolDirectory = new File(OccClientConstant.GLOBAL_CONFIG_PATH+File.separator+parentPool,pool);
				return poolDirectory.exists() ? poolDirectory : null;
			} else {
				return null;
			}
		} else {
			return poolDirectory;
		}
	}
	
	/**
	 * If the server answers, its version lists are used. Otherwise the versions recorded in
	 * poolPublishPro are used, and an empty poolPublishPro sends the call to compatible mode. If
	 * nothing at all was loaded, compatible mode is the last fallback.
	 */
	private Set<ClientFileDto> commFiles(String pool, int searchType, Set<String> uriSet, String from, int hotUpdateUpload, OccHotUpdateListener listener, List<String> key) {
		OccPublishVersionResultDTO resultDTO=null;
		if(!isOfflineMode){
			OccPublishVersionDTO publishDTO = makePublishDTO(uriSet, pool);
			// Normalises any positive searchType to 1 and everything else to 0 for the request.
			publishDTO.setSearchType(searchType>0?1:0);
			resultDTO=OccRequestService.retrieveVersion(envPro, publishDTO, secretKey, driver);
			setOfflineMode(resultDTO instanceof OccPublishVersionDTO);
		}
		if (isOfflineMode) {
			// Each offline pass schedules another reset after 60000 ms. Calls made within that
			// minute skip the server, even if it has already come back.
			_TIMER.schedule(new TimerTask() {
				@Override
				public void run() {
					OccDownloadService.this.setOfflineMode(false);
				}
			}, 60000);
			if(poolPublishPro==null || poolPublishPro.isEmpty()){
				return compatibleFiles(pool,searchType,uriSet,from,"In offline mode,\""+pool+".publish.ini\" is empty.");
			}
			// Null here means offline mode was already on before this call, so an empty
			// request-shaped DTO is built to hold the offline lists.
			if(resultDTO==null){
				resultDTO=makePublishDTO(uriSet, pool);
			}
			initOfflineDTO(resultDTO,pool,searchType,uriSet,from);
		}
		List<FileAttributesDTO> defaultUri = resultDTO.getDefaultUri();
		List<FileAttributesDTO> appointUri = resultDTO.getAppointUri();
		Set<ClientFileDto> files = new LinkedHashSet<>();
		if(hotUpdateUpload!=0) {
			downloadAndSendAgent(pool, files, defaultUri, appointUri, listener, key);
		} else {
			download(pool, files, defaultUri, appointUri);
		}
		return files.isEmpty()?compatibleFiles(pool,searchType,uriSet,from,"No files downloaded successfully."):files;
	}
	/**
	 * When the pool is blank and the server returns exactly one default file, the pool is taken
	 * from that file's module and reloaded with init(pool); this also resets the pool properties
	 * and the MD5 list. Pinned versions override only the default list. serializeToDisk runs after
	 * every load, so the entries written by isNeedDown and loadFile are persisted together.
	 */
	private void download(String pool, Set<ClientFileDto> files, List<FileAttributesDTO> defaultUri, List<FileAttributesDTO> appointUri) {
		if (defaultUri != null) {
			if((pool==null || "".equals(pool.trim())) && defaultUri.size()==1){
				pool=defaultUri.get(0).getModule();
				init(pool);
			}
			correctAppointVersion(defaultUri);
			add2Sets(files,pool,defaultUri);
		}
		if (appointUri != null) {
			add2Sets(files,pool,appointUri);
		}
		serializeToDisk();
		checkErrorMD5Files(pool);
	}
	/**
	 * Follows the same steps as download, but also groups newly loaded hot-update files by
	 * namespace, env and module. One ZooKeeper snapshot is sent per group. A failure in one group
	 * is logged, and the remaining groups are still sent.
	 */
	private void downloadAndSendAgent(String pool, Set<ClientFileDto> files, List<FileAttributesDTO> defaultUri, List<FileAttributesDTO> appointUri, OccHotUpdateListener listener, List<String> key) {
		Map<String, ZkSnapshotDto> hotUpdateMap = new ConcurrentHashMap<>();
		if (defaultUri != null) {
			if((pool==null || "".equals(pool.trim())) && defaultUri.size()==1){
				pool=defaultUri.get(0).getModule();
				init(pool);
			}
			correctAppointVersion(defaultUri);
			add2Sets(files,pool,defaultUri,hotUpdateMap);
		}
		if (appointUri != null) {
			add2Sets(files,pool,appointUri,hotUpdateMap);
		}
		serializeToDisk();
		checkErrorMD5Files(pool);
		if(!hotUpdateMap.isEmpty()){
			ZkSnapshotDto returnData = null;
			for (ZkSnapshotDto value : hotUpdateMap.values()) {
				try {
					returnData = OccZkWatcher.sendAgentAndReturn(value, listener, key);
				} catch (Exception e) {
					logger.error("upload zk-client error !!! ");
					// returnData still holds the previous group's answer (or null), since the
					// failed call never assigned it.
					logger.error(" return is {}", JSON.toJSONString(returnData));
					logger.error(" zkSnapshot is {}", JSON.toJSONString(value));
					logger.error(" filename is {}", JSON.toJSONString(listener));
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * files is a LinkedHashSet, so a DTO equal to one already present is not added twice, and the
	 * server's order is kept.
	 */
	private Set<ClientFileDto> add2Sets(Set<ClientFileDto> files,String pool,List<FileAttributesDTO> defaultUri){
		for (FileAttributesDTO avd : defaultUri) {
			ClientFileDto dto = loadFile(avd, _SNAPSHOT_DIR,pool);
			files.add(dto);
			//初始化log4j2配置
			OccLog4j2AutoConfiguration.initLog4j2(dto,avd.getUri());
		}
		return files;
	}
	/**
	 * Only files newly added to the set with isHotUpdate == 1 are grouped, under a key like
	 * "ns1||dev||order". A second hot file of the same module appends its node data to the
	 * existing snapshot instead of creating a new one.
	 */
	private void add2Sets(Set<ClientFileDto> files, String pool, final List<FileAttributesDTO> defaultUri, Map<String, ZkSnapshotDto> hotUpdateMap) {
		for (FileAttributesDTO avd : defaultUri) {
			String nsCode = replaceNs(avd.getNsCode());
			String envCode = replaceEnv(avd.getEnvCode());
			ClientFileDto dto = loadFile(avd, _SNAPSHOT_DIR,pool);
			boolean isAdd = files.add(dto);
			if(isAdd && avd.getIsHotUpdate() != null && avd.getIsHotUpdate() == 1){
				ZkSnapshotDto zkSnapshotDto = hotUpdateMap.get(nsCode + "||" + envCode + "||" + avd.getModule());
				StringBuilder zkUpdate=new StringBuilder();
				if(null==zkSnapshotDto){
					zkSnapshotDto = new ZkSnapshotDto();
					zkSnapshotDto.setAction("occUpsetData");
					zkSnapshotDto.setNsCode(nsCode);
					zkSnapshotDto.setEnvCode(envCode);
					zkSnapshotDto.setNodePath(SoaZkUtil.sortNodePath(nsCode, envCode, avd.getModule()));
				}else{
					zkUpdate = new StringBuilder(zkSnapshotDto.getNodeData());
				}
				zkUpdate.append(SoaZkUtil.sortNodeData(avd.getGroupPath(),avd.getFileName(),(avd.getFileVersion()+"."+avd.getPublishVersion())));
				zkSnapshotDto.setNodeData(zkUpdate.toString());
				hotUpdateMap.put(nsCode + "||" + envCode + "||" + avd.getModule(),zkSnapshotDto);
			}
			//初始化log4j2配置
			OccLog4j2AutoConfiguration.initLog4j2(dto,avd.getUri());
		}
	}
	/**
	 * Scans the pool directory located by getPoolDirectory. With searchType 0, it also adds each
	 * requested uri that exists directly under the config root; only those explicit files get
	 * log4j2 initialisation.
	 */
	private Set<ClientFileDto> compatibleFiles(String pool,int searchType,Set<String> uriSet,String from,String msg){
		if(logger.isInfoEnabled()){
			logger.info("[Occ Client] - open compatible mode. pool={},searchType={},uri={},from={},msg={}",pool,searchType,uriSet,from,msg);
		}
		File poolDirectory = this.getPoolDirectory(pool);
		// A missing pool directory yields an empty mutable set, so the uri loop below can still
		// add to it.
		Set<ClientFileDto> files = poolDirectory!=null?getAllCompatibleFile(poolDirectory,searchType,uriSet):new LinkedHashSet<>();
		if (searchType == 0 && uriSet != null && !uriSet.isEmpty()) {
			for (String uri : uriSet) {
				File f = new File(OccClientConstant.GLOBAL_CONFIG_PATH,uri);
				if(f.exists()){
					ClientFileDto dto = new ClientFileDto(f);
					files.add(dto);
					OccLog4j2AutoConfiguration.initLog4j2(dto,uri);
				}
			}
		}
		return files;
	}
	/**
	 * Recurses depth-first and skips ignored folders. With searchType 1 and a uri set, only
	 * matching files are kept, and the scan stops as soon as the match count equals the set size.
	 * With searchType 1 and no uris, or with any other searchType, every file is kept.
	 */
	private Set<ClientFileDto> getAllCompatibleFile(File poolDirectory,int searchType,Set<String> uriSet){
		if (!poolDirectory.isDirectory()) {
			return new LinkedHashSet<>();
		} else {
			File[] subList = poolDirectory.listFiles();
			if (subList != null && subList.length > 0) {
				Set<ClientFileDto> listFile = new LinkedHashSet<>();
				for (File file : subList) {
					if (file.isDirectory()) {
						if(!OccClientUtil.isIgnoreDirectory(file)){
							listFile.addAll(getAllCompatibleFile(file,searchType,uriSet));
							if(searchType==1 && uriSet!=null && !uriSet.isEmpty() && listFile.size()==uriSet.size()){
								return listFile;
							}
						}
					} else {
						if(searchType==1){
							if(containFile(uriSet,file)){
								listFile.add(new ClientFileDto(file));
								if(listFile.size()==uriSet.size()){
									return listFile;
								}
							}else if(uriSet==null||uriSet.isEmpty()){
								listFile.add(new ClientFileDto(file));
							}
						}else{
							listFile.add(new ClientFileDto(file));
						}
					}
				}
				return listFile;
			} else {
				return new LinkedHashSet<>();
			}
		} 
	}
	/**
	 * Matches by building the File for each uri under GLOBAL_CONFIG_PATH and using File.equals,
	 * which compares abstract paths, not canonical ones. A null or empty set never matches.
	 */
	private boolean containFile(Set<String> uriSet,File file){
		if(uriSet!=null && !uriSet.isEmpty()){
			for (String fileUri : uriSet) {
				File appointFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH,fileUri);
				if(appointFile.equals(file)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	/**
	 * Passes a null pool, which makes the download request use isComm -1. The finally block runs
	 * log4j2 setup and the MD5 alarm check even when loading throws, in which case dto is still
	 * null.
	 */
	public ClientFileDto loadFile(FileAttributesDTO avd, String dir){
		ClientFileDto dto = null;
		try {
			dto = loadFile(avd, dir,null);
			return dto;
		} finally{
			OccLog4j2AutoConfiguration.initLog4j2(dto,avd.getUri());
			checkErrorMD5Files(null);
		}
	}

	/**
	 * Precedence runs from a same-named file under LOCAL_FILE (except for the temp dir), to the
	 * cached copy when isNeedDown says it is current, to a server download. isNeedDown is called
	 * for its side effect as well: it rewrites the poolPublishPro entry for this uri.
	 */
	public ClientFileDto loadFile(FileAttributesDTO avd, String dir, String pool) {
		ClientFileDto clientFileDto = new ClientFileDto();
		//获取本地jvmtest环境配置文件
		if(!_TEMP_DIR.equals(dir)){
			File localFile=new File(OccClientConstant.LOCAL_FILE,avd.getUri());
			if(localFile.exists()){
				if(logger.isInfoEnabled()){
					logger.info("'{}' of downloading has been cancelled,use local file '{}'.",avd.getUri(),localFile.getAbsolutePath());
				}
				clientFileDto.setFile(localFile);
				return clientFileDto;
			}
		}
		if (!isNeedDown(avd, dir)) {
			// Cached copies live at GLOBAL_CONFIG_PATH/dir/uri.
			File file = new File(OccClientConstant.GLOBAL_CONFIG_PATH+File.separator+dir,avd.getUri());
			if(avd.getEncryptType()!=null && avd.getPrkEncrypt()!=null){
				clientFileDto.setEncryptType(avd.getEncryptType());
				clientFileDto.setPrkEncrypt(DecodePrkEncrypt.getBase64(avd.getPrkEncrypt()));
			}
			clientFileDto.setFile(file);
			//游离变量尚未读取时
			if(varProperties == null || varProperties.isEmpty()){
				//重新读到游离变量中
				File varFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + dir,"variable.secret.ini");
				if(varFile.exists()){
					try (FileInputStream varIn = new FileInputStream(varFile)) {
						varProperties.load(varIn);
					} catch (IOException e) {
						logger.error(e.getMessage(),e);
						throw new OccClientConfigException("read varProperties error, cannot find ns-var encryptInfo");
					}
				}
			}
			clientFileDto.setVarProperties(varProperties);
			return clientFileDto;
		} else {
			long start=System.currentTimeMillis();
			OccConfigCriteriaClientDTO occDTO = new OccConfigCriteriaClientDTO();
			occDTO.setNsCode(this.getNamespace());
			occDTO.setEnvCode(this.getEnv());
			occDTO.setModule(pool);
			occDTO.setGroupPath(avd.getGroupPath());
			occDTO.setFileName(avd.getFileName());
			if(avd.getFileVersion() != null){
				occDTO.setFileVersion(avd.getFileVersion());
			}
			occDTO.setPublishVersion(avd.getPublishVersion());
			// isComm becomes 1 for shared-namespace files and -1 when no pool is given; otherwise
			// it is not set.
			if("COMM_NS".equals(avd.getNsCode())){
				occDTO.setIsComm(1);
			}else if(pool==null){
				occDTO.setIsComm(-1);
			}
			if("COMM_ENV".equals(avd.getEnvCode())){
				occDTO.setIsCommEnv(1);
			}
			OccConfigDownloadDTO result = OccRequestService.getConfig(envPro, occDTO, dir, secretKey, driver);
			if(logger.isInfoEnabled()){
				long end=System.currentTimeMillis();
				logger.info("Download file '{}'({},{}{}) spend {} ms.",
						  avd.getUri(),
						  avd.getFileVersion(),
						  avd.getPublishVersion(),
						  getDHC(avd),
						  (end-start));
			}
			File returnFile = result.getProFile();
			// In the snapshot dir, the version isNeedDown has just stored gains the downloaded
			// file's MD5, plus the encryption type and key if there are any. For example,
			// "3,5,0,0" becomes "3,5,0,0|<md5>" or "3,5,0,0|<md5>|<type>,<key>". A failure here is
			// only logged.
			if(_SNAPSHOT_DIR.equals(dir)){
				//将MD5回写到pool.publish.ini
				String version = poolPublishPro.getProperty(avd.getUri());
				try {
					if(result.getEncryptType()!=null && !"".equals(result.getEncryptType())){
						poolPublishPro.put(avd.getUri(), version + "|" + MD5Util.getMD5(returnFile) + "|" + result.getEncryptType() + "," + result.getPrkEncrypt());
					} else {
						poolPublishPro.put(avd.getUri(), version + "|" + MD5Util.getMD5(returnFile));
					}
				} catch (Exception e) {
					logger.error("create publish.ini error!!! ");
					logger.error(e.getMessage(), e);
				}
			}
			File varFile = new File(OccClientConstant.GLOBAL_CONFIG_PATH + File.separator + dir, "variable.secret.ini");
			//游离变量
			if(result.getVarProperties() != null){
				OutputStreamWriter outputStreamWriter = null;
				FileOutputStream fileOutputStream = null;
				FileInputStream fileInputStream = null;
				try{
					// Merge order: the server's values win; keys missing from them are filled from
					// the current shared variables, then from the variable.secret.ini file on
					// disk.
					Properties varPro = result.getVarProperties();
					Set<String> varNames = varProperties.stringPropertyNames();
					if(varNames != null && varNames.size()>0){
						for(String key :varNames){
							if(!varPro.containsKey(key) && varProperties.get(key) != null){
								varPro.put(key,varProperties.get(key));
							}
						}
					}
					// Replaces the shared static reference; from this point getVarProperties
					// returns the merged object.
					varProperties = varPro;
					//重新读到游离变量中
					if(varFile.exists()){
						Properties properties = new Properties();
						properties.load(fileInputStream = new FileInputStream(varFile));
						Set<String> propertyNames = properties.stringPropertyNames();
						if(propertyNames != null && propertyNames.size()>0){
							for(String key :propertyNames){
								if(!varProperties.containsKey(key) && properties.get(key) != null){
									varProperties.put(key,properties.get(key));
								}
							}
						}
					}
					if(varProperties!=null && varProperties.size() >= 0){
						Set<String> varNamesFromVarProperties = varProperties.stringPropertyNames();
						for (String key:varNamesFromVarProperties) {
							// Each value is split on "|"; entries whose first part is "0" and
							// third part equals OOC_UNENCRYPTED are dropped before the set is
							// saved.
							String[] values = varProperties.getProperty(key).split("\\|");
							if("0".equals(values[0]) && OccConstantClient.OOC_UNENCRYPTED.equals(values[2])) {
								varProperties.remove(key);
							}
						}
					}
					if(varProperties!=null && varProperties.size() >= 0){
						clientFileDto.setVarProperties(varProperties);
						// Overwrites variable.secret.ini with the whole merged set, so the next
						// cached load can read the variables back in.
						outputStreamWriter = new OutputStreamWriter(fileOutputStream = new FileOutputStream(varFile),StandardCharsets.UTF_8);
						varProperties.store(outputStreamWriter, "");
					}
				}catch (IOException e){
					logger.error(e.getMessage(),e);
					throw new OccClientConfigException("read varProperties error, cannot find ns-var encryptInfo in download");
				}finally {
					// Each stream is closed in its own try, so a failure closing one still lets
					// the others close.
					try {
						if (outputStreamWriter != null) {
							outputStreamWriter.close();
						}
					} catch (IOException e) {
						logger.error(e.getMessage(),e);
					}
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						logger.error(e.getMessage(),e);
					}
					try {
						if(fileInputStream != null){
							fileInputStream.close();
						}
					} catch (IOException e) {
						logger.error(e.getMessage(),e);
					}
				}
			}
			clientFileDto.setFile(returnFile);
			clientFileDto.setEncryptType(result.getEncryptType());
			clientFileDto.setPrkEncrypt(result.getPrkEncrypt());
			return clientFileDto;
		}
	}
	/**
	 * 读取自动回滚配置文件下载
	 */
	private Set<ClientFileDto> rollbackFiles(String pool){
		InputStreamReader rollBackFr = null;
		FileInputStream fis = null;
		try {
			rollBackFr = new InputStreamReader(fis=new FileInputStream(poolRollbackFile),"UTF-8");
			Properties rollbackPro = new Properties();
			rollbackPro.load(rollBackFr);
			Set<ClientFileDto> files=new LinkedHashSet<>();
			for(Map.Entry<Object,Object> entry : rollbackPro.entrySet()){
				String uri=entry.getKey().toString();
				String[] versions=entry.getValue().toString().split(",");
				FileAttributesDTO avd = new FileAttributesDTO(uri,Integer.parseInt(versions[0]),Integer.parseInt(versions[1]));
				ClientFileDto dto = loadFile(avd, _SNAPSHOT_DIR,pool);
				files.add(dto);
				//初始化log4j2配置
				OccLog4j2AutoConfiguration.initLog4j2(dto,avd.getUri());
			}
			serializeToDisk();
			checkErrorMD5Files(pool);
			return files;
		} catch (IOException e) {
			throw new OccClientConfigException("'pool.rollback.file' is in an incorrect format.",e);
		} finally {
			close(rollBackFr,fis);
			poolRollbackFile.delete();
		}
	}
	/**
	 * Builds the server version as "fileVersion,publishVersion,c,e". For example, versions 3 and 5
	 * for a COMM_NS file give "3,5,1,0". It stores that string before comparing, and returns true
	 * when there is no record, the first segment differs, or the snapshot file is missing.
	 */
	private boolean isNeedDown(FileAttributesDTO avd,String dir){
		//离线模式
		if(isOfflineMode){
			logger.warn("'{}' run with offline mode.",avd.getUri());
			return false;
		}
		if(_TEMP_DIR.equals(dir)){
			return true;
		}
		String uriProp = poolPublishPro.getProperty(avd.getUri());
		String[] filePublish = null;
		String localPubVersion = null;
		if(uriProp != null){
			filePublish = uriProp.split("\\|");
			localPubVersion = filePublish[0];
		}
		// The suffix ",1" marks a shared namespace or env, and ",0" a pool-specific one; this
		// matches the flags getDHC prints.
		String endC=",0";
		String endV=",0";
		if("COMM_NS".equals(avd.getNsCode())){
			endC=",1";
		}
		if("COMM_ENV".equals(avd.getEnvCode())){
			endV=",1";
		}
		String serverPubVersion = avd.getFileVersion() + "," + avd.getPublishVersion() + endC + endV;
		poolPublishPro.put(avd.getUri(), serverPubVersion);
		if(filePublish!=null && localPubVersion != null){
			if(!localPubVersion.trim().equals(serverPubVersion)){
				return true;
			}
			File snapshotFile = new File(OccClientConstant.SNAPSHOT_FILE,avd.getUri());
			if(!snapshotFile.exists()){
				return true;
			}
			// An existing non-empty MD5 that differs from the snapshot's is recorded as an error,
			// and the stored MD5 and encryption segments are kept. A missing or empty MD5 is
			// replaced with the freshly computed one. If hashing fails, the entry stays as the
			// bare version string.
			try {
				String fileMD5 = MD5Util.getMD5(snapshotFile);
				if(filePublish.length>1){
					//检查pool.publish文件被修改或occ-client被破坏
					if(!fileMD5.equalsIgnoreCase(filePublish[1]) && !"".equals(filePublish[1])) {
						errorMD5FileList.add(snapshotFile.getAbsolutePath());
					}
					if("".equals(filePublish[1])){
						poolPublishPro.put(avd.getUri(), serverPubVersion+"|"+fileMD5+(avd.getEncryptType()!=null && !"".equals(avd.getEncryptType())?"|"+avd.getEncryptType()+","+DecodePrkEncrypt.getBase64(avd.getPrkEncrypt()):""));
					} else {
						poolPublishPro.put(avd.getUri(), serverPubVersion+"|"+filePublish[1]+(filePublish.length>2?"|"+filePublish[2]:""));
					}
				}else{
					poolPublishPro.put(avd.getUri(), serverPubVersion+"|"+fileMD5+(avd.getEncryptType()!=null && !"".equals(avd.getEncryptType())?"|"+avd.getEncryptType()+","+DecodePrkEncrypt.getBase64(avd.getPrkEncrypt()):""));
				}
			} catch (Exception e) {}
			if(logger.isInfoEnabled()){
				logger.info("'{}'({},{}{}) consistent with the server version, no need to update.",
							avd.getUri(),
							avd.getFileVersion(),
							avd.getPublishVersion(),
							getDHC(avd));
			}
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Produces the same ",c,e" flag pair that isNeedDown appends, for use in log lines only.
	 */
	private String getDHC(FileAttributesDTO avd){
		boolean nsComm = "COMM_NS".equals(avd.getNsCode());
		boolean envComm = "COMM_ENV".equals(avd.getEnvCode());
		if(nsComm && envComm){
			return ",1,1";
		}else if(nsComm){
			return ",1,0";
		}else if(envComm){
			return ",0,1";
		}else{
			return ",0,0";
		}
	}
	/**
	 * The unchecked casts rely on separation returning the default list at index 0 and the pinned
	 * list at index 1.
	 */
	private OccPublishVersionDTO makePublishDTO(Set<String> uriSet,String pool){
		OccPublishVersionDTO dto = new OccPublishVersionDTO();
		dto.setEnvCode(this.getEnv());
		dto.setNsCode(this.getNamespace());
		dto.setModule(pool);
		Object[] separation = separation(uriSet);
		dto.setDefaultUri((List<FileAttributesDTO>) separation[0]);
		dto.setAppointUri((List<FileAttributesDTO>) separation[1]);
		return dto;
	}
	
	/**
	 * 根据客户端配置pool.version.ini，将发布请求的URI按照默认和指定版本分类
	 */
	private Object[] separation(Set<String> uriSet){
		List<FileAttributesDTO> defaultVersionUri = new ArrayList<>();
		List<FileAttributesDTO> appointVersionUri = new ArrayList<>();
		if(uriSet!=null){
			for (String uri : uriSet) {
				if(!uri.contains("/")){
					logger.error("{} is a error uri,ignore.",uri);
					continue;
				}
				if (poolVersionPro.containsKey(uri)) {
					String version = poolVersionPro.getProperty(uri).trim();
					String[] vs=version.split(",");
					String nsCode=vs.length>1?"COMM_NS":this.getNamespace();
					FileAttributesDTO appoint=new FileAttributesDTO(uri,Integer.parseInt(vs[0]),nsCode);
					appointVersionUri.add(getEncrypt(appoint,uri));
				} else {
					FileAttributesDTO appoint=new FileAttributesDTO(uri);
					defaultVersionUri.add(getEncrypt(appoint,uri));
				}
			}
		}
		return new Object[]{defaultVersionUri,appointVersionUri};
	}
	/**
	 * Overwrites server versions in place with the pinned ones. "3,5" sets 3 and 5; "3,5,c" (any
	 * third part) also sets COMM_NS. A single part, or a second part equal to "c", throws
	 * OccClientConfigException.
	 */
	private List<FileAttributesDTO> correctAppointVersion(List<FileAttributesDTO> defaultUri){
		Iterator<FileAttributesDTO> iter = defaultUri.iterator();
		while(iter.hasNext()){
			FileAttributesDTO avd = iter.next();
			if(poolVersionPro.containsKey(avd.getUri())){
				String version = poolVersionPro.getProperty(avd.getUri()).trim();
				String[] vs=version.split(",");
				if(vs.length>=2 && !"c".equals(vs[1])){
					avd.setFileVersion(Integer.parseInt(vs[0]));
					avd.setPublishVersion(Integer.parseInt(vs[1]));
					if(vs.length>2){
						avd.setNsCode("COMM_NS");
					}
				}else{
					throw new OccClientConfigException("["+avd.getUri() + "=" + version+"]appoint version length is less than 2,the correct configuration is url={fileVersion},{publishVersion} or url={fileVersion},{publishVersion},c");
				}
			}
		}
		return defaultUri;
	}
	
	/**
	 * 初始化脱机模式的publisDTO
	 */
	private OccPublishVersionResultDTO initOfflineDTO(OccPublishVersionResultDTO resultDTO,String pool,int searchType, Set<String> uriSet,String from){
		if(poolPublishPro==null || poolPublishPro.isEmpty()){
			throw new OccClientException("offline:'snapshot/"+pool+".publish.ini' is not exits,from="+from);
		}
		if (searchType == 1 && uriSet != null) {
			resultDTO.setDefaultUri(getUriFrom(uriSet));
		} else {
			Set<String> uriSet2=poolPublishPro.stringPropertyNames();
			resultDTO.setDefaultUri(getUriFrom(uriSet2));
			if (searchType == 0 && uriSet != null) {
				resultDTO.getDefaultUri().addAll(getUriFrom(uriSet));
			}
		}
		return resultDTO;
	}
	private List<FileAttributesDTO> getUriFrom(Set<String> uriSet){
		List<FileAttributesDTO> list=new ArrayList<>();
		for (String uri : uriSet) {
			if(!uri.contains("/")){
				logger.error("{} is a error uri,ignore.",uri);
				continue;
			}
			FileAttributesDTO appoint=new FileAttributesDTO(uri);
			list.add(getEncrypt(appoint,uri));
		}
		return list;
	}
	/**
	 * A publish entry with a third "|" segment such as "type,base64key" marks the file as
	 * encrypted and decodes the key. An entry with fewer segments marks it as unencrypted. An
	 * absent entry, or an empty poolPublishPro, leaves the DTO untouched.
	 */
	private FileAttributesDTO getEncrypt(FileAttributesDTO attributesDTO,String uri){
		if(poolPublishPro==null || poolPublishPro.isEmpty()){
			return attributesDTO;
		}
		if(poolPublishPro.containsKey(uri)){
			String encryptInfo = poolPublishPro.getProperty(uri).trim();
			String[] encryptSet = encryptInfo.split("\\|");
			if(encryptSet.length > 2){
				String[] encrypt = encryptSet[2].split(",");
				attributesDTO.setIsEncrypt(1);
				attributesDTO.setEncryptType(encrypt[0]);
				attributesDTO.setPrkEncrypt(DecodePrkEncrypt.getFromBase64(encrypt[1]));
			}else {
				attributesDTO.setIsEncrypt(0);
			}
			return attributesDTO;
		}
		return attributesDTO;
	}
	/**
	 * 将发布或脱机模式下发布的配置文件写入磁盘，锁定发布版本
	 */
	private void serializeToDisk(){
		//脱机模式不回写
		if(isOfflineMode){
			return;
		}
		OutputStreamWriter publishOsw = null;
		FileOutputStream publishFos = null;
		OutputStreamWriter rollbackOsw=null;
		FileOutputStream rollbackFos=null;
		try {
			if(!poolPublishFile.getParentFile().exists()){
				poolPublishFile.getParentFile().mkdirs();
			}
			publishOsw = new OutputStreamWriter(publishFos=new FileOutputStream(poolPublishFile),"UTF-8");
			poolPublishPro.store(publishOsw, "Copyright (c) Occ Client " + OccClientConstant.CLIENT_VERSION + " [for update]");
			if(!this.poolRollbackFileBak.getParentFile().exists()){
				this.poolRollbackFileBak.getParentFile().mkdirs();
			}
			rollbackOsw=new OutputStreamWriter(rollbackFos=new FileOutputStream(this.poolRollbackFileBak),"UTF-8");
			poolPublishPro.store(rollbackOsw, "Copyright (c) Occ Client " + OccClientConstant.CLIENT_VERSION + " [for rollback]");
		} catch (IOException e) {
			throw new OccClientConfigException("Occ configuration files[pub/roll] write error,cause by " + e.getMessage(), e);
		} finally {
			close(publishOsw,rollbackOsw,publishFos,rollbackFos);
		}
	}

	/**
	 * 获取指定uri的配置内容
	 * @param nsCode 特定的nsCode名称
	 * @param envCode 特定的envCode名称
	 * @param pool 特定的module名称
	 * @param fileUri 特定的uri
	 * @param secretKey 特定的secretKey
	 */
	public File getSpecificFile(String nsCode,String envCode,String pool,String fileUri,String secretKey) {
		OccConfigCriteriaClientDTO occDTO = new OccConfigCriteriaClientDTO();
		occDTO.setNsCode(nsCode);
		occDTO.setEnvCode(envCode);
		occDTO.setModule(pool);

		FileAttributesDTO avd =new FileAttributesDTO(fileUri);
		occDTO.setGroupPath(avd.getGroupPath());
		occDTO.setFileName(avd.getFileName());
		occDTO.setIsComm(-1);

		OccConfigDownloadDTO result = OccRequestService.getConfig(this.envPro, occDTO, _TEMP_DIR + File.separator +"specific", secretKey, this.driver);
		ClientFileDto clientFileDto = new ClientFileDto();
		boolean isDecode = false;
		String fileContent=null;
		clientFileDto.setFile(result.getProFile());
		if(result.getEncryptType()!=null && !"".equals(result.getEncryptType())){
			isDecode = true;
			clientFileDto.setEncryptType(result.getEncryptType());
			clientFileDto.setPrkEncrypt(result.getPrkEncrypt());
			fileContent=EncryptUtils.decodeFileContent(clientFileDto);
		}
		if (!isDecode){
			try {
				fileContent = FileUtils.readFileToString(result.getProFile(),"Utf-8");
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
				throw new OccClientConfigException("read occConfig error , file name is :"+result.getProFile().getName());
			}
		}
		List<String> globalVarKeys = OccClientUtil.getGlobalVarKeys(fileContent,false);
		if(globalVarKeys.size()>0){
			isDecode = true;
			clientFileDto.setVarProperties(result.getVarProperties());
			fileContent=EncryptUtils.decodeVarFileContent(clientFileDto,fileContent);
		}
		if(isDecode){
			// The path is java.io.tmpdir plus groupPath plus the file name, so the same file
			// requested twice maps to the same place.
			File file = new File(System.getProperty("java.io.tmpdir"),result.getGroupPath()+"/"+result.getProFile().getName());
			try {
				if(file.exists()){
					String fileToString = FileUtils.readFileToString(file, "UTF-8");
					if(fileContent.equals(fileToString)){
						clientFileDto.setFile(file);
						return clientFileDto.getFile();
					}
				}
			} catch (IOException e) {
				logger.error(e.getMessage(),e);
			}
			OccClientUtil.decodeFileToTmpFile(fileContent,file);
			clientFileDto.setFile(file);
		}else{
			clientFileDto.setFile(result.getProFile());
		}
		return clientFileDto.getFile();
	}
}
