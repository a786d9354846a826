// Stand-in for the host platform: a zip file on disk, written with java.util.zip.
package kd.bos.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.zip.exception.ZipException;
import kd.bos.zip.model.ZipParameters;

public class ZipFile {
    private final Path zip;

    public ZipFile(String zipName) {
        this.zip = Path.of(zipName);
    }

    /** Adds each file as an entry named after it; entries already in the zip are kept. */
    public void addFiles(List<File> files, ZipParameters parameters) throws ZipException {
        Path out = null;
        try {
            out = Files.createTempFile("zip", ".tmp");
            try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
                if (Files.exists(zip)) {
                    try (java.util.zip.ZipFile old = new java.util.zip.ZipFile(zip.toFile())) {
                        for (Enumeration<? extends ZipEntry> en = old.entries(); en.hasMoreElements(); ) {
                            ZipEntry e = en.nextElement();
                            try (InputStream in = old.getInputStream(e)) {
                                write(zos, e.getName(), in);
                            }
                        }
                    }
                }
                for (File f : files) {
                    try (InputStream in = Files.newInputStream(f.toPath())) {
                        write(zos, f.getName(), in);
                    }
                }
            }
            Files.move(out, zip, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (out != null) {
                out.toFile().delete();
            }
            throw new ZipException(e);
        }
    }

    private static void write(ZipOutputStream zos, String name, InputStream in) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        in.transferTo(zos);
        zos.closeEntry();
    }
}
