/*
 * Stand-in for the OCC configuration centre server, which cannot be had here (see README "Stand-ins").
 * It serves <data>/<namespace>/<env>/<uri> over the two calls of HttpConfigCenterDriver, keeps every
 * content it has seen for a URI as a version (a file changed on disk is the next version), and records
 * the tamper alarm in <data>/alarms.log.
 */
package com.calvatro.swift.occ.stub;

import com.alibaba.fastjson.JSON;
import com.calvatro.swift.occ.client.http.HttpConfigCenterDriver;
import com.calvatro.swift.occ.client.model.dto.FileAttributesDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigCriteriaClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccConfigRecordClientDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionDTO;
import com.calvatro.swift.occ.client.model.dto.OccPublishVersionResultDTO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OccServerStub {

    public static final String ALARM_PATH = "/ody/swift/chae/alarm/aeroTamper";

    private final File dataDir;
    private final HttpServer server;
    /** namespace/env/uri -> every content seen, version n at index n-1 */
    private final Map<String, List<String>> versions = new HashMap<>();

    public OccServerStub(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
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
        List<String> history = history(envDir, criteria.getGroupPath() + "/" + criteria.getFileName());
        if (history != null) {
            int version = versionOf(criteria.getFileVersion(), history);
            record.setFileVersion(version);
            record.setFileContent(history.get(version - 1));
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
        List<String> history = versions.computeIfAbsent(envDir.getName() + "@" + envDir.getParentFile().getName() + "/" + uri, k -> new ArrayList<>());
        if (history.isEmpty() || !history.get(history.size() - 1).equals(content)) {
            history.add(content);
        }
        return history;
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
