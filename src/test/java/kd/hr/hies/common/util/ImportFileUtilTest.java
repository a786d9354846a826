/*
 * Tests ImportFileUtil's file handling for imports. It covers uploading a local file as an
 * attachment, and downloading it back from the attachment service or through a temporary cache
 * URL. It also covers zipping named files of a directory and deleting temp files and directory
 * trees. Before each test, hies.host.files is set to a path inside the JUnit temp directory; after
 * each test, it and attachment.rootpath are cleared so settings do not carry over.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportFileUtilTest {
    private static final byte[] DATA = "工号,姓名\n001,张三\n".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    @BeforeEach
    void useTempHostFiles() {
        System.setProperty("hies.host.files", dir.resolve("host").toString());
    }

    @AfterEach
    void clearSettings() {
        System.clearProperty("hies.host.files");
        System.clearProperty("attachment.rootpath");
    }

    @Test
    void uploadsAttachmentAndMovesItThroughTheTempCache() throws IOException {
        // The root path "imports/" becomes the leading part of the upload id.
        System.setProperty("attachment.rootpath", "imports/");
        Path local = Files.write(dir.resolve("in.xlsx"), DATA);

        // The "+" in the name becomes "_" in the stored file name, and serverUrl points at a local
        // copy with the same bytes.
        Map<String, String> uploaded = ImportFileUtil.uploadFile("a+b.xlsx", local.toString());
        String uploadId = uploaded.get("uploadId");
        assertTrue(uploadId.startsWith("/imports/tenant/acct/") && uploadId.endsWith("/a_b.xlsx"), uploadId);
        assertArrayEquals(DATA, Files.readAllBytes(Path.of(uploaded.get("serverUrl"))));

        // downloadFile writes a local temp copy equal to the upload, and deleteLocalTempFile then
        // removes it.
        String fromService = ImportFileUtil.downloadFile(uploadId);
        assertArrayEquals(DATA, Files.readAllBytes(Path.of(fromService)));
        ImportFileUtil.deleteLocalTempFile(fromService);
        assertFalse(Files.exists(Path.of(fromService)));

        // downloadRenameFile takes the client URL and returns a temporary cache URL, which
        // downloadTempFile resolves to a local file.
        String tempUrl = ImportFileUtil.downloadRenameFile(uploaded.get("clientUrl"), "copy.xlsx");
        String fromCache = ImportFileUtil.downloadTempFile(tempUrl);
        assertArrayEquals(DATA, Files.readAllBytes(Path.of(fromCache)));
        ImportFileUtil.deleteLocalTempFile(fromCache);
    }

    @Test
    void urlsWithoutTheExpectedParametersFail() {
        // A URL without a query string gives NullPointerException, and a parameter without "="
        // gives ArrayIndexOutOfBoundsException.
        assertThrows(NullPointerException.class, () -> ImportFileUtil.downloadTempFile("http://host/tempfile/download.do"));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ImportFileUtil.downloadTempFile("http://host/tempfile/download.do?configKey&id=1"));
        // "path=" must be followed by "&", otherwise no server path is found.
        assertThrows(RuntimeException.class, () -> ImportFileUtil.downloadRenameFile("http://host/a?path=/x.xlsx", "x.xlsx"));
    }

    @Test
    void zipsTheNamedFilesOfADirectory() throws Exception {
        Files.write(dir.resolve("a.xlsx"), DATA);
        Files.writeString(dir.resolve("b.txt"), "b");
        String zipName = dir.resolve("out.zip").toString();

        // createZip returns the zip path it was given, and each entry keeps its file name.
        assertEquals(zipName, ImportFileUtil.createZip(dir.toString(), List.of("a.xlsx", "b.txt"), zipName));
        try (ZipFile zip = new ZipFile(zipName)) {
            assertEquals(2, zip.size());
            assertArrayEquals(DATA, zip.getInputStream(zip.getEntry("a.xlsx")).readAllBytes());
            assertEquals("b", new String(zip.getInputStream(zip.getEntry("b.txt")).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void deletesFilesAndDirectoryTrees() throws IOException {
        // Deleting a file that does not exist raises no exception.
        ImportFileUtil.deleteLocalTempFile(dir.resolve("missing.xlsx").toString());

        Path tree = Files.createDirectories(dir.resolve("t1/sub"));
        Files.writeString(tree.resolve("x.txt"), "x");
        // The Path overload accepts a directory that is already gone, while the String overload
        // throws NoSuchFileException for it.
        ImportFileUtil.deleteDirectory(dir.resolve("t1"));
        assertFalse(Files.exists(dir.resolve("t1")));
        ImportFileUtil.deleteDirectory(dir.resolve("t1"));

        tree = Files.createDirectories(dir.resolve("t2/sub"));
        Files.writeString(tree.resolve("x.txt"), "x");
        ImportFileUtil.deleteDirectory(dir.resolve("t2").toString());
        assertFalse(Files.exists(dir.resolve("t2")));
        assertThrows(NoSuchFileException.class, () -> ImportFileUtil.deleteDirectory(dir.resolve("t2").toString()));
    }
}
