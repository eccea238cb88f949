/*
 * Stand-in for the OCC configuration centre server, which cannot be had here (see README "Stand-ins").
 * It serves <data>/<namespace>/<env>/<uri> over the two calls of HttpConfigCenterDriver, keeps every
 * content it has seen for a URI as a version (a file changed on disk is the next version), and records
 * the tamper alarm in <data>/alarms.log. The URIs listed in <data>/<namespace>/<env>/encrypted.uris are
 * served RSA-encrypted, and so are the variables of <data>/<namespace>/variables.properties.
 */
package com.calvatro.swift.occ.stub;

import com.alibaba.fastjson.JSON;
import com.calvatro.swift.occ.client.http.HttpConfigCenterDriver;
import com.calvatro.swift.occ.client.model.dto.FileAttributesDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigRecordClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;
import com.calvatro.swift.occ.client.model.util.DecodePrkEncrypt;
import com.calvatro.swift.occ.client.util.OccClientUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

public class OccServerStub {

    public static final String ALARM_PATH = "/ody/swift/chae/alarm/aeroTamper";

    /** EncryptType code of RSA */
    private static final String RSA_TYPE = "2";

    private final File dataDir;
    private final HttpServer server;
    /** file -> every content seen, version n at index n-1 */
    private final Map<String, List<String>> versions = new HashMap<>();
    private final KeyPair keyPair;
    /** Base64 PKCS8 private key, sent with every encrypted file */
    private final String privateKey;

    public OccServerStub(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try {
            // a fixed seed gives the same key pair at every start, so snapshots stay readable, as with a real server
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed("occ-server-stub".getBytes(StandardCharsets.UTF_8));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            this.keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(HttpConfigCenterDriver.VERSION_PATH, json(OccPublishVersionDTO.class, this::version));
        server.createContext(HttpConfigCenterDriver.CONFIG_PATH, json(OccConfigCriteriaClientDTO.class, this::config));
        server.createContext(ALARM_PATH, json(String.class, this::alarm));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private OccPublishVersionResultDTO version(OccPublishVersionDTO request) {
        File envDir = new File(dataDir, request.getNsCode() + File.separator + request.getEnvCode());
        OccPublishVersionResultDTO result = new OccPublishVersionResultDTO();
        result.setDefaultUri(attributes(envDir, request, request.getDefaultUri()));
        result.setAppointUri(attributes(envDir, request, request.getAppointUri()));
        File moduleDir = new File(envDir, String.valueOf(request.getModule()));
        if (!Integer.valueOf(1).equals(request.getSearchType()) && moduleDir.isDirectory()) {
            List<FileAttributesDTO> moduleFiles = new ArrayList<>();
            for (String uri : uris(envDir, moduleDir)) {
                if (result.getDefaultUri().stream().noneMatch(a -> a.getUri().equals(uri))
                        && result.getAppointUri().stream().noneMatch(a -> a.getUri().equals(uri))) {
                    moduleFiles.add(new FileAttributesDTO(uri));
                }
            }
            result.getDefaultUri().addAll(attributes(envDir, request, moduleFiles));
        }
        return result;
    }

    private List<FileAttributesDTO> attributes(File envDir, OccPublishVersionDTO request, List<FileAttributesDTO> asked) {
        List<FileAttributesDTO> answer = new ArrayList<>();
        for (FileAttributesDTO ask : asked == null ? new ArrayList<FileAttributesDTO>() : asked) {
            List<String> history = history(envDir, ask.getUri());
            if (history != null) {
                FileAttributesDTO attributes = new FileAttributesDTO(ask.getUri());
                int version = versionOf(ask.getFileVersion(), history);
                attributes.setFileVersion(version);
                attributes.setPublishVersion(version);
                attributes.setNsCode(request.getNsCode());
                attributes.setEnvCode(request.getEnvCode());
                attributes.setIsHotUpdate(1);
                if (encrypted(envDir, ask.getUri())) {
                    attributes.setIsEncrypt(1);
                    attributes.setEncryptType(RSA_TYPE);
                    attributes.setPrkEncrypt(privateKey);
                }
                answer.add(attributes);
            }
        }
        return answer;
    }

    private OccConfigRecordClientDTO config(OccConfigCriteriaClientDTO criteria) {
        File envDir = new File(dataDir, criteria.getNsCode() + File.separator + criteria.getEnvCode());
        OccConfigRecordClientDTO record = new OccConfigRecordClientDTO();
        record.setGroupPath(criteria.getGroupPath());
        record.setFileName(criteria.getFileName());
        String uri = criteria.getGroupPath() + "/" + criteria.getFileName();
        List<String> history = history(envDir, uri);
        if (history != null) {
            int version = versionOf(criteria.getFileVersion(), history);
            record.setFileVersion(version);
            record.setFileContent(history.get(version - 1));
            if (encrypted(envDir, uri)) {
                record.setFileContent(encrypt(record.getFileContent()));
                record.setIsEncrypt(1);
                record.setEncryptType(RSA_TYPE);
                record.setPrkEncrypt(privateKey);
            }
        }
        File variables = new File(dataDir, criteria.getNsCode() + File.separator + "variables.properties");
        if (variables.isFile()) {
            Properties varProperties = new Properties();
            OccClientUtil.convertFile2Properties(variables).forEach((name, value) -> varProperties.put(name,
                    encrypt(String.valueOf(value)) + "|" + RSA_TYPE + "|" + DecodePrkEncrypt.getBase64(privateKey)));
            record.setVarProperties(varProperties);
        }
        return record;
    }

    private String alarm(String body) {
        try {
            Files.write(new File(dataDir, "alarms.log").toPath(), (body + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[occ-stub] tamper alarm: " + body);
        return "{}";
    }

    /**
     * the versions of a URI, the file's current content last; null when the file is not served
     */
    private synchronized List<String> history(File envDir, String uri) {
        File file = new File(envDir, uri);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try {
            content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<String> history = versions.computeIfAbsent(file.getPath(), k -> new ArrayList<>());
        if (history.isEmpty() || !history.get(history.size() - 1).equals(content)) {
            history.add(content);
        }
        return history;
    }

    private boolean encrypted(File envDir, String uri) {
        File setting = new File(envDir, "encrypted.uris");
        try {
            return setting.isFile() && Files.readAllLines(setting.toPath()).stream().anyMatch(line -> line.trim().equals(uri));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA with the public key, block by block, Base64 of all blocks
     */
    private String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            byte[] plain = content.getBytes(StandardCharsets.UTF_8);
            int blockSize = ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                out.writeBytes(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int versionOf(Integer asked, List<String> history) {
        return asked != null && asked >= 1 && asked <= history.size() ? asked : history.size();
    }

    private static List<String> uris(File envDir, File moduleDir) {
        try (Stream<Path> files = Files.walk(moduleDir.toPath())) {
            return files.filter(Files::isRegularFile)
                    .map(p -> envDir.toPath().relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> HttpHandler json(Class<T> type, Function<T, Object> handler) {
        return (HttpExchange exchange) -> {
            byte[] answer;
            int status = 200;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object result = handler.apply(type == String.class ? type.cast(body) : JSON.parseObject(body, type));
                answer = (result instanceof String ? (String) result : JSON.toJSONString(result)).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }
}
