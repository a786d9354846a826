// Stand-in for the host platform: extra file-service queries.
package kd.bos.fileservice.extension;

public interface FileServiceExt {
    /** The real storage location of a server path. */
    String getRealPath(String path);
}
