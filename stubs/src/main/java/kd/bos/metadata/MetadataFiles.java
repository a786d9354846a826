// Stand-in for the host platform: reads the metadata files (metadata/<number>.json on the classpath).
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class MetadataFiles {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private MetadataFiles() {
    }

    /** The metadata of an entity or form, or null when there is no such file. */
    public static JSONObject find(String number) {
        if (number == null) {
            return null;
        }
        JSONObject json = FILES.get(number);
        if (json == null) {
            String text = read(number);
            if (text == null) {
                return null;
            }
            json = JSON.parseObject(text);
            FILES.put(number, json);
        }
        return json;
    }

    public static JSONObject get(String number) {
        JSONObject json = find(number);
        if (json == null) {
            throw new IllegalArgumentException("no metadata for " + number);
        }
        return json;
    }

    /** The file's text, for versioning. */
    public static String text(String number) {
        return find(number) == null ? null : TEXTS.get(number);
    }

    private static String read(String number) {
        try (InputStream in = MetadataFiles.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            TEXTS.put(number, text);
            return text;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers of every metadata file found in classpath folders. */
    public static List<String> allNumbers() {
        List<String> numbers = new ArrayList<>();
        try {
            Enumeration<URL> dirs = MetadataFiles.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
                    files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                            .forEach(n -> numbers.add(n.substring(0, n.length() - 5)));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }
}
