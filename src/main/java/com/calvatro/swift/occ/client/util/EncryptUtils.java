/*
 * Turns a configuration file described by a ClientFileDto into plain text and, when any decoding
 * happened, stages that text under the JVM temp directory. getFileMoveToTempFile drives the flow.
 * It decrypts the whole file when an encrypt type is set and otherwise reads it raw. It then
 * resolves ${key} placeholders whose encrypted values come from the DTO's var properties. Every
 * decryption goes through decodeFile, which asks GetEncryptBean for the IEncrypt implementation
 * matching the encrypt type.
 */
package com.calvatro.swift.occ.client.util;

import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;
import com.calvatro.swift.occ.client.model.encrypt.EncryptType;
import com.calvatro.swift.occ.client.model.encrypt.IEncrypt;
import com.calvatro.swift.occ.client.model.util.DecodePrkEncrypt;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptUtils {

    private final static Logger logger = LoggerFactory.getLogger(EncryptUtils.class);

    /**
     * 解密
     * @return 返回解密好的文件内容
     */
    public static String decodeFileContent(ClientFileDto clientFileDto){
        String deCodeFileContent = "";
        String encryptFileContent;
        try {
            encryptFileContent = FileUtils.readFileToString(clientFileDto.getFile(), "Utf-8");
            // A null or empty encrypt type means the file content is returned exactly as read.
            if(clientFileDto.getEncryptType() == null || "".equals(clientFileDto.getEncryptType())){
                deCodeFileContent = encryptFileContent;
            }else{
                // The stored private key is passed through DecodePrkEncrypt.getFromBase64 before
                // it reaches the decryptor.
                deCodeFileContent = decodeFile(encryptFileContent, clientFileDto.getEncryptType(), DecodePrkEncrypt.getFromBase64(clientFileDto.getPrkEncrypt()));
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // IO failures are logged and rethrown as the unchecked OccClientConfigException, whose
            // message names only the file.
            throw new OccClientConfigException("read occConfig error , file name is :" + clientFileDto.getFile().getName());
        }
        return deCodeFileContent;


    }

    public static ClientFileDto getFileMoveToTempFile(ClientFileDto client) {
        String decodeFileContent = null;
        boolean isDecode = false;
        if(client.getEncryptType() != null && !"".equals(client.getEncryptType())){
            isDecode = true;
            decodeFileContent = EncryptUtils.decodeFileContent(client);
        }
        if(!isDecode){
            try {
                // A missing plain file is not an error: the DTO comes back unchanged, still
                // pointing at the missing path. A missing encrypted file instead fails inside
                // decodeFileContent.
                if(!client.getFile().exists()){
                    logger.warn("can not find file :"+client.getFile().getAbsolutePath());
                    return client;
                }
                decodeFileContent = FileUtils.readFileToString(client.getFile(), "Utf-8");
            } catch (IOException e) {
                logger.error(e.getMessage(),e);
                throw new OccClientConfigException("read occConfig error , file name is :" + client.getFile().getName());
            }
        }
        // Any placeholder key found here marks the content for a temp copy, even when the file
        // itself was not encrypted.
        List<String> globalVarKeys =  OccClientUtil.getGlobalVarKeys(decodeFileContent,false);
        if(globalVarKeys.size() > 0){
            isDecode = true;
            decodeFileContent = EncryptUtils.decodeVarFileContent(client,decodeFileContent);
        }

        if(isDecode){
            // The temp copy keeps the source file's bare name, so two sources with the same name
            // share one temp file.
            File file = new File(System.getProperty("java.io.tmpdir"), client.getFile().getName());
            try {
                if(file.exists()){
                    String fileToString = FileUtils.readFileToString(file, "UTF-8");
                    // Identical existing content is reused without rewriting; a read failure only
                    // logs and falls through to rewriting the file.
                    if(decodeFileContent.equals(fileToString) ){
                        client.setFile(file);
                        return client;
                    }
                }
            } catch (IOException e) {
                logger.error(e.getMessage(),e);
            }
            OccClientUtil.decodeFileToTmpFile(decodeFileContent, file);
            client.setFile(file);
        }else{
            // Plain files without placeholders keep their original path, and any same-named
            // leftover temp copy is deleted.
            File file = new File(System.getProperty("java.io.tmpdir"), client.getFile().getName());
            if(file.exists()){
                file.delete();
            }
        }
        return client;
    }

    /**
     * Each var property value is split on | into content, encrypt type and stored key; the
     * decrypted content replaces every literal ${key} in the text. Example: key pwd with value
     * X|t|K turns ${pwd} into the decryption of X under type t. A value with fewer than three
     * parts, such as X|t| (split drops trailing empties), throws ArrayIndexOutOfBoundsException.
     */
    public static String  decodeVarFileContent(ClientFileDto clientFileDto, String deCodeFileContent){
        Map<String,String> map = new HashMap<String,String>();

        if(clientFileDto.getVarProperties() != null && !clientFileDto.getVarProperties().isEmpty()){
            Properties varProperties = clientFileDto.getVarProperties();
            Set<String> propertyNames = varProperties.stringPropertyNames();
            if(propertyNames != null && propertyNames.size() > 0){
                for(String key : propertyNames){
                    if(varProperties.containsKey(key) && varProperties.getProperty(key) != null){
                        String property = varProperties.getProperty(key);
                        String[] varContent = property.split("\\|");
                        String decodeFile = decodeFile(varContent[0], varContent[1], DecodePrkEncrypt.getFromBase64(varContent[2]));
                        map.put(key,decodeFile);
                    }
                }
            }
        }
        if(map != null && map.size() > 0){
            for(Map.Entry entry: map.entrySet()){
                // Empty text is left as is; replace substitutes literal occurrences, not a regex.
                if(!deCodeFileContent.equals("")){
                    deCodeFileContent = deCodeFileContent.replace("${"+entry.getKey()+"}",entry.getValue().toString());
                }
            }
        }
        return deCodeFileContent;
    }

    /**
     * 解密
     */
    private static String decodeFile(String content, String encryptType, String prkEncrypt){
        // getIEncrypt returns null when no provider matches, and the call below then throws
        // NullPointerException.
        IEncrypt iEncrypt = GetEncryptBean.getIEncrypt(encryptType);
        return iEncrypt.decodeContent(content, prkEncrypt);
    }

    public static void main(String[] args){
        ServiceLoader<IEncrypt> load = ServiceLoader.load(IEncrypt.class);
        IEncrypt iEncrypts = null;
        for(IEncrypt iEncrypt : load){
            String name = iEncrypt.getClass().getName();
            if(name.contains(EncryptType.getImpl("2").getImplName())){
                iEncrypts = iEncrypt;
            }
        }
        String decodeContent = iEncrypts.decodeContent("","");
        System.out.println(decodeContent);
    }
}
