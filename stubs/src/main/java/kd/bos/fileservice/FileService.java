// Stand-in for the host platform: a file store addressed by server paths.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    InputStream getInputStream(String path);

    /** Stores the item's stream at the item's path and returns that path as the upload id. */
    String upload(FileItem item);
}
