// Stand-in for the host platform: the temporary file cache, kept as files under <host files root>/<configKey>/<id>.
package kd.bos.cache.tempfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.TempFileCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

public class TempFileCacheDownloadable implements TempFileCache {
    private final String configKey;
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public TempFileCacheDownloadable(String configKey) {
        this.configKey = configKey;
    }

    @Override
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Path file = FileServiceFactory.getRootDir().resolve(configKey).resolve(id);
        try {
            Files.createDirectories(file.getParent());
            Files.copy(in, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        expiries.put(configKey + "/" + id, System.currentTimeMillis() + timeoutSeconds * 1000L);
        return UrlService.getBaseUrl() + "/tempfile/download.do?configKey=" + configKey + "&id=" + id;
    }

    /** Returns null when nothing is saved under configKey and id, or when it has expired (it is then deleted). */
    public Content get(String configKey, String id) {
        Path file = FileServiceFactory.getRootDir().resolve(configKey).resolve(id);
        Long expiry = expiries.get(configKey + "/" + id);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            expiries.remove(configKey + "/" + id);
            file.toFile().delete();
        }
        return Files.isRegularFile(file) ? new Content(file) : null;
    }

    public static class Content {
        private final Path file;

        Content(Path file) {
            this.file = file;
        }

        public InputStream getInputStream() {
            try {
                return Files.newInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
