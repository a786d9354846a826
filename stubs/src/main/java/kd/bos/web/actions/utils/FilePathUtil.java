// Stand-in for the host platform: normalises file-service paths.
package kd.bos.web.actions.utils;

public class FilePathUtil {
    /** Uses "/" as separator, drops repeated separators and makes the path absolute; type names the store ("attach"). */
    public static String dealPath(String path, String type) {
        String p = path.replace('\\', '/').replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }
}
