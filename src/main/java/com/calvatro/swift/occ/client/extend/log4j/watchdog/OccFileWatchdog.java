/*
 * Runs as a single daemon thread that keeps log4j configuration in step with whichever of three
 * copies of one config file is current: a local copy, a decode copy and a snapshot copy, all
 * resolved from the same uri under fixed directories. build sorts the given file by its directory,
 * derives the other two paths and runs one check at once. run then waits delay milliseconds, calls
 * OccPropertiesLoaderUtils.getFile for the uri and runs the same check, and repeats this in a
 * loop. The check prefers the local copy, then decode, then snapshot, and reloads through
 * doOnChange when the chosen copy is newer than last seen.
 */
package com.calvatro.swift.occ.client.extend.log4j.watchdog;

import com.calvatro.swift.occ.client.constant.OccClientConstant;
import com.calvatro.swift.occ.client.extend.OccLog4j2AutoConfiguration;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OccFileWatchdog extends Thread {

	final static Logger logger = LoggerFactory.getLogger(OccFileWatchdog.class);

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference whose
     * construction other threads cannot yet see.
     */
    static volatile OccFileWatchdog occFileWatchdog = null;

	/**
	 * The default delay between every file modification check, set to 60
	 * seconds.
	 */
	public static final long DEFAULT_DELAY = 60 * 1000;

	/**
	 * The delay to observe between every check. By default set {@link
	 * #DEFAULT_DELAY}.
	 */
	protected long delay = DEFAULT_DELAY;
	
	String uri;

	/**
	 * Records whether the active configuration came from the local copy; this lets
	 * checkAndConfigure switch back to the local copy even when its timestamp is not newer.
	 */
	boolean isLastLocal;
	
	File snapshotFile;
	/**
	 * Last-modified times start at 0, so the first time a copy is seen with a positive timestamp
	 * it counts as changed and is loaded.
	 */
	long snapshotLastModif = 0;
	
	File localFile;
	long localLastModif = 0;
	
	File decodeFile;
	long decodeLastModif = 0;
	

	boolean warnedAlready = false;
	boolean interrupted = false;

	private OccFileWatchdog() {
		super("OccFileWatchdog");
		
	}
	
	/**
	 * The thread is marked daemon so it never keeps the JVM alive, and it is not started here;
	 * build works on this one shared instance and returns it, so each call repoints the same
	 * watchdog.
	 */
	public static OccFileWatchdog getInstance(){
	    if(occFileWatchdog == null){
	        synchronized(OccFileWatchdog.class){
	            if(occFileWatchdog == null){
	            	occFileWatchdog = new OccFileWatchdog();
	            	//看守进程设置为收尾进程
	            	occFileWatchdog.setDaemon(true);
	            }
	        }
	    }
	    return occFileWatchdog;
	}


	public OccFileWatchdog build(String uri, File log4jFile){
		
		this.uri = uri;
		
		if(OccLog4j2AutoConfiguration.isAssignableFrom(log4jFile, OccClientConstant.LOCAL_FILE)){
			localFile = log4jFile;
			snapshotFile = new File(OccClientConstant.SNAPSHOT_FILE, uri);
			decodeFile =  new File(OccClientConstant.DECODE_FILE, uri);
			isLastLocal = true;
		} else if(OccLog4j2AutoConfiguration.isAssignableFrom(log4jFile, OccClientConstant.SNAPSHOT_FILE)){
			localFile = new File(OccClientConstant.LOCAL_FILE, uri);
			snapshotFile = log4jFile;
			decodeFile =  new File(OccClientConstant.DECODE_FILE, uri);
			isLastLocal = false;
		} else if(OccLog4j2AutoConfiguration.isAssignableFrom(log4jFile, OccClientConstant.DECODE_FILE)){
			localFile = new File(OccClientConstant.LOCAL_FILE, uri);
			snapshotFile = new File(OccClientConstant.SNAPSHOT_FILE, uri);
			decodeFile =  log4jFile;
			isLastLocal = false;
		} else if(OccLog4j2AutoConfiguration.isAssignableFrom(log4jFile, OccClientConstant.TEMP_FILE)){
			localFile = new File(OccClientConstant.LOCAL_FILE, uri);
			snapshotFile = new File(OccClientConstant.SNAPSHOT_FILE, uri);
			decodeFile =  new File(OccClientConstant.DECODE_FILE, uri);
			isLastLocal = true;
		} else {
			// A file outside these directories is still applied once, but the watchdog is marked
			// interrupted, so run exits without polling.
			doOnChange(log4jFile);
			logger.warn("The path '{}' does not match the following 3 items,ignore OccWatchDog:\n\t{}\n\t{}\n\t{}",
					log4jFile.getAbsolutePath(),
					OccClientConstant.LOCAL_FILE.getAbsolutePath(),
					OccClientConstant.SNAPSHOT_FILE.getAbsolutePath(),
					OccClientConstant.TEMP_FILE.getAbsolutePath());
			logger.warn("ignore OccWatchDog");
			interrupted = true;
			return this;
		}
		checkAndConfigure();
		return this;
	}

	/**
	 * Set the delay to observe between each check of the file changes.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}

	private void checkAndConfigure() {
		Boolean fileExists = checkFileExists(localFile);
		if(fileExists == null){
			return;
		}
		if (fileExists) {
			long l = localFile.lastModified(); // this can also throw a SecurityException
			
			if (l > localLastModif) {
				localLastModif = l;
				doOnChange(localFile);
				warnedAlready = false;
				isLastLocal = true;
			} else if(!isLastLocal) {
				localLastModif = l;
				doOnChange(localFile);
				warnedAlready = false;
				isLastLocal = true;
			}
		 } else {
			 fileExists = checkFileExists(decodeFile);
			 if(fileExists == null){
					return;
			 }
			 if (fileExists) {
					long l = decodeFile.lastModified(); // this can also throw a SecurityException
					if (l > decodeLastModif) {
						decodeLastModif = l;
						doOnChange(decodeFile);
						warnedAlready = false;
						isLastLocal = false;
					}
			 } else {
				 fileExists = checkFileExists(snapshotFile);
				 if(fileExists == null){
						return;
				 }
				 if (fileExists) {
						long l = snapshotFile.lastModified(); // this can also throw a SecurityException
						if (l > snapshotLastModif) {
							snapshotLastModif = l;
							doOnChange(snapshotFile);
							warnedAlready = false;
							isLastLocal = false;
						}
				 } else {
					 // The all-missing case is logged once; any successful load resets
					 // warnedAlready, so a later disappearance is logged again.
					 if (!warnedAlready) {
							logger.debug("[" + snapshotFile.getAbsolutePath() + "] does not exist.");
							warnedAlready = true;
					 }
				 }
			 }
		 }
	}
	
	private Boolean checkFileExists(File file) {
		try {
			return file.exists(); // this can also throw a SecurityException
		} catch (SecurityException e) {
			logger.warn("Was not allowed to read check file existance, file:["+file.getAbsolutePath() +"].");
			interrupted = true; // there is no point in continuing
			// null makes checkAndConfigure end the current pass without touching any timestamps.
			return null;
		}
	}

	/**
	 * Reconfigure logging from the given file.
	 */
	protected void doOnChange(File file) {
		OccLog4j2AutoConfiguration.reConf(file);
		logger.info("OCCFileWatchdog found new files '{}', reload successful.",file.getAbsolutePath());
	}

	public void run() {
		while (!interrupted) {
			try {
				// Sleep comes before the first check because build has already checked once.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// no interruption expected
			}
			//先更新文件，再执行check和重载
			checkUpdateFile();
			checkAndConfigure();
		}
	}
	
	private void checkUpdateFile() {
		OccPropertiesLoaderUtils.getFile("", uri);
	}
}
