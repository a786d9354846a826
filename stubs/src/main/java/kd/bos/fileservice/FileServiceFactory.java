// Stand-in for the host platform: the attachment file service, kept as files under <host files root>/attachment.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileServiceFactory {
    private static final FileService ATTACHMENTS = new LocalFileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }

    /** The one directory holding all host files: system property hies.host.files, else <tmpdir>/hies-host-files. */
    public static Path getRootDir() {
        String dir = System.getProperty("hies.host.files");
        return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("java.io.tmpdir"), "hies-host-files");
    }

    /** The file on disk for an attachment server path. */
    public static Path getAttachmentFile(String path) {
        return getRootDir().resolve("attachment").resolve(path.replaceFirst("^/+", ""));
    }

    private static class LocalFileService implements FileService {
        @Override
        public InputStream getInputStream(String path) {
            try {
                return Files.newInputStream(getAttachmentFile(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public String upload(FileItem item) {
            Path file = getAttachmentFile(item.getPath());
            try {
                Files.createDirectories(file.getParent());
                Files.copy(item.getInputStream(), file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return item.getPath();
        }
    }
}
