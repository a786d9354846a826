// Stand-in for the host platform: a cache of temporary files handed out by URL.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    /** Saves the stream under a new id, kept for timeoutSeconds, and returns the full download URL. */
    String saveAsFullUrl(String name, InputStream in, int timeoutSeconds);
}
