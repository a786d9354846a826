// Stand-in for the host platform: extra queries on the attachment file service.
package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileServiceFactory;

public class FileServiceExtFactory {
    public static FileServiceExt getAttachFileServiceExt() {
        return path -> FileServiceFactory.getAttachmentFile(path).toAbsolutePath().toString();
    }
}
