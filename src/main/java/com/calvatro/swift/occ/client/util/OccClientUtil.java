package com.calvatro.swift.occ.client.util;

import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.model.dto.ClientFileDto;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class OccClientUtil {

    /**
     * Matches ${name}, with group 1 the name. A name cannot be empty or contain '}'. For example,
     * "a=${x}/${y}" yields x and y.
     */
    private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * 解密文件和游离变量后转为properties
     */
    public static Properties convertFile2Properties(ClientFileDto clientFileDto) {
        // Whole-file decryption runs first. The variable pass runs only when the decrypted text
        // still holds ${...}.
        String content = EncryptUtils.decodeFileContent(clientFileDto);
        if (getGlobalVarKeys(content, false).size() > 0) {
            content = EncryptUtils.decodeVarFileContent(clientFileDto, content);
        }
        // The file is passed only for the error message.
        return load(content, clientFileDto.getFile());
    }

    public static Properties convertFile2Properties(File file) {
        try {
            return load(FileUtils.readFileToString(file, StandardCharsets.UTF_8), file);
        } catch (IOException e) {
            throw new OccClientConfigException("Failed to read " + file.getAbsolutePath(), e);
        }
    }

    public static Set<Properties> convertFiles2Properties(Set<ClientFileDto> files) {
        // LinkedHashSet keeps input order. Two Properties with equal content compare equal and
        // collapse into one entry.
        Set<Properties> sets = new LinkedHashSet<>();
        for (ClientFileDto clientFileDto : files) {
            // Files missing on disk are skipped, so the result may be smaller than the input.
            if (clientFileDto.getFile().exists()) {
                sets.add(convertFile2Properties(clientFileDto));
            }
        }
        return sets;
    }

    public static Set<Properties> convertFiles2PropertiesNoEncry(Set<File> files) {
        Set<Properties> sets = new LinkedHashSet<>();
        for (File file : files) {
            // Unlike the variant above, a missing file is not skipped; the read fails with
            // OccClientConfigException.
            sets.add(convertFile2Properties(file));
        }
        return sets;
    }

    /**
     * 内容中${...}的变量名
     * @param distinct 是否去重
     */
    public static List<String> getGlobalVarKeys(String content, boolean distinct) {
        List<String> keys = new ArrayList<>();
        Matcher matcher = VAR_PATTERN.matcher(content);
        while (matcher.find()) {
            // keys.contains is a linear scan, so distinct mode grows quadratically with the number
            // of matches.
            if (!distinct || !keys.contains(matcher.group(1))) {
                keys.add(matcher.group(1));
            }
        }
        return keys;
    }

    /**
     * 将解密后的内容写入临时文件
     */
    public static void decodeFileToTmpFile(String content, File file) {
        try {
            FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new OccClientConfigException("Failed to write " + file.getAbsolutePath(), e);
        }
    }

    /**
     * 兼容模式忽略的目录（隐藏目录，如.svn、.git）
     */
    public static boolean isIgnoreDirectory(File directory) {
        // Any name starting with '.' counts, not only .svn and .git.
        return directory.getName().startsWith(".");
    }

    /**
     * The file is used only to name it in the error message.
     */
    private static Properties load(String content, File file) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(content));
        } catch (IOException e) {
            throw new OccClientConfigException("Failed to load " + file.getAbsolutePath(), e);
        }
        return properties;
    }
}
