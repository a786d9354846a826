// Stand-in for the host platform: names of attachment files.
package kd.bos.util;

public class FileNameUtils {
    /** "/<tenant>/<account>/<uuid>/<fileName>". */
    public static String getAttachmentFileName(String tenantCode, String accountId, String uuid, String fileName) {
        return "/" + tenantCode + "/" + accountId + "/" + uuid + "/" + fileName;
    }
}
