/*
 * Moves import files between local disk and the platform's file services. It downloads into local
 * temp files either from the temporary file cache, by a URL's configKey and id, or from the
 * attachment file service, by server path. It can then upload them as attachments to get an upload
 * id and URLs, re-publish them to the temp cache under a new name, zip them, or remove them from
 * disk. Download methods return a local path that the caller must delete with deleteLocalTempFile
 * or the directory helpers; downloadRenameFile does this itself.
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.url.UrlService;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.FileNameUtils;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.utils.FilePathUtil;
import kd.bos.zip.ZipFile;
import kd.bos.zip.exception.ZipException;
import kd.bos.zip.model.ZipParameters;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

import org.apache.commons.io.FileUtils;

/**
 * Hr导入工具类
 */
public class ImportFileUtil {

    private static final Log logger = LogFactory.getLog(ImportFileUtil.class);

    /**
     * 复制一个文件到本地临时文件（临时文件）
     */
    public static String downloadTempFile(String tempUrl) throws IOException {
        logger.info("downloadTempFile_tempUrl=" + tempUrl);
        // The random UUID prefix keeps concurrent downloads from sharing a file name.
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), "xlsx");
        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory().getTempFileCache();

        // Splits the URL query into key/value pairs, e.g. configKey=k&id=7 gives configKey→k and
        // id→7. Every pair must contain "=", and only configKey and id are used below.
        String[] queryParams = new URL(tempUrl).getQuery().split("&");
        Map<String, String> downloadFileParams = Maps.newHashMapWithExpectedSize(queryParams.length);
        for (String queryParam : queryParams) {
            String[] p = queryParam.split("=");
            downloadFileParams.put(p[0], p[1]);
        }
        TempFileCacheDownloadable.Content content = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
        // try-with-resources closes the cache stream even if the copy fails, and the temp file is
        // then deleted.
        try (InputStream in = content.getInputStream()) {
            FileUtils.copyInputStreamToFile(in, tempFile);
        } catch (IOException | RuntimeException e) {
            FileUtils.deleteQuietly(tempFile);
            throw e;
        }
        logger.info("downloadTempFile_tempFile=" + tempFile.getPath());
        logger.info("downloadTempFile_tempFile.size=" + tempFile.length());
        return tempFile.getPath();
    }

    //从xxx目录服务下载到本地，并返回本地路径
    public static String downloadFile(String serverPath) throws IOException {
        logger.info("downloadFile_tempUrl=" + serverPath);
        // serverPath is a path inside the attachment file service; its content is copied to a new
        // local temp file whose path is returned. If the copy fails, the temp file is deleted.
        FileService service = FileServiceFactory.getAttachmentFileService();
        File tempFile = File.createTempFile(UUID.randomUUID().toString(), "xlsx");
        try (InputStream in = service.getInputStream(serverPath)) {
            FileUtils.copyInputStreamToFile(in, tempFile);
        } catch (IOException | RuntimeException e) {
            FileUtils.deleteQuietly(tempFile);
            throw e;
        }
        logger.info("downloadFile_tempFile=" + tempFile.getPath());
        logger.info("downloadFile_tempFile.size=" + tempFile.length());
        return tempFile.getPath();
    }

    @ExcludeFromJacocoGeneratedReport
    public static String downloadRenameFile(String fullUrl,String fileName) throws IOException {
        // The file id is the text between "path=" and the next "&", e.g. ...?path=/a/b.xlsx&x=1
        // gives /a/b.xlsx, so the URL needs a parameter after path.
        String fileId = StringUtils.substringBetween(fullUrl, "path=", "&");
        String localPath=downloadFile(fileId);
        File temp =new File (localPath);
        TempFileCache tfc= CacheFactory.getCommonCacheFactory().getTempFileCache();
        String tempUrl=null;
        try(FileInputStream fis = new FileInputStream(temp)){
            // Caches the local copy under fileName (passing 60 as the timeout argument) and keeps
            // the full URL. The local file is deleted whether or not the save succeeds; an
            // IOException is rethrown unchecked.
            tempUrl= tfc.saveAsFullUrl(fileName, fis,60);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            //获取以后删除本地临时文件，否则会影响磁盘空间
            deleteLocalTempFile(localPath);
        }
        return tempUrl;
    }

    @ExcludeFromJacocoGeneratedReport
    public static String downloadAttachPanelFileToDisk(String fullUrl) throws IOException {
        // Uses the same path= parsing as downloadRenameFile, but leaves the returned local copy
        // for the caller to delete.
        String fileId = StringUtils.substringBetween(fullUrl, "path=", "&");
        return downloadFile(fileId);
    }


    /**
     * Uploads the local file under a newly chosen attachment path and returns uploadId, serverUrl
     * and clientUrl. The nested try/finally blocks close the buffered stream, then the raw stream,
     * attaching close failures as suppressed to any primary error. fileItem is closed at the end
     * in every case, and any failure is logged and rethrown.
     */
    public static Map<String, String> uploadFile(String fileName, String localPath) throws IOException {
        Map<String, String> result = null;
        FileItem fileItem = null;
        File file = new File(localPath);

        try {
            InputStream inputStream = new FileInputStream(file);
            Throwable inputError = null;

            try {
                BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
                Throwable buffError = null;

                try {
                    fileItem = new FileItem(fileName, localPath, buffInputStream);

                    // The file name is passed as both old path and name; since a plain name has no
                    // "/", a new path is generated under the attachment root.
                    String serverUrl = getNewFilePath(fileItem.getFileName(), fileItem.getFileName());
                    serverUrl = FilePathUtil.dealPath(serverUrl, "attach");
                    //格式修改 兼容带+的文件名
                    if (serverUrl.contains("+")) {
                        // For example, a path ending a+b.xlsx becomes a_b.xlsx.
                        serverUrl = serverUrl.replace('+', '_');
                    }
                    fileItem.setPath(serverUrl);
                    logger.info("uploadFile_before_serverUrl=" + serverUrl);
                    FileService service = FileServiceFactory.getAttachmentFileService();
                    String uploadId = service.upload(fileItem);
                    String clientUrl = UrlService.getAttachmentFullUrl(uploadId);
                    // After upload, serverUrl is replaced by the real storage path that the
                    // service resolves from the upload id.
                    serverUrl = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(uploadId);
                    logger.info("uploadFile_after_serverUrl=" + serverUrl);

                    result = Maps.newHashMapWithExpectedSize(2);
                    result.put("uploadId", uploadId);
                    result.put("serverUrl", serverUrl);
                    result.put("clientUrl", clientUrl);
                } catch (Throwable ex) {
                    buffError = ex;
                    throw ex;
                } finally {
                    if (buffInputStream != null) {
                        if (buffError != null) {
                            try {
                                buffInputStream.close();
                            } catch (Throwable closeError) {
                                buffError.addSuppressed(closeError);
                            }
                        } else {
                            buffInputStream.close();
                        }
                    }

                }
            } catch (Throwable ex) {
                inputError = ex;
                throw ex;
            } finally {
                if (inputStream != null) {
                    if (inputError != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable closeError) {
                            inputError.addSuppressed(closeError);
                        }
                    } else {
                        inputStream.close();
                    }
                }

            }
        } catch (Throwable ex) {
            logger.error(ex);
            throw ex;
        } finally {
            if (fileItem != null) {
                fileItem.close();
            }

        }

        return result;
    }

    public static void deleteLocalTempFile(String localPath) throws IOException {
        Path path = Paths.get(localPath);
        // deleteIfExists makes a missing file a no-op rather than an error.
        Files.deleteIfExists(path);
    }

    /**
     * Sorting the walk in reverse order puts children before parents, so d/x.txt is deleted before
     * d. A false result from File.delete is ignored, and a missing directory does nothing. The
     * walk stream is closed explicitly because it holds open directory handles.
     */
    public static void deleteDirectory(Path directory) throws IOException {
        if (Files.exists(directory)) {
            Stream<Path> stream = Files.walk(directory);
            Throwable walkError = null;

            try {
                stream.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (Throwable ex) {
                walkError = ex;
                throw ex;
            } finally {
                if (stream != null) {
                    if (walkError != null) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            walkError.addSuppressed(closeError);
                        }
                    } else {
                        stream.close();
                    }
                }

            }
        }

    }

    /**
     * Generates a new path when the attachment service reports path encryption, or when oldPath is
     * null or has no "/"; otherwise oldPath is used unchanged. The flag comes from a BOS service
     * call on every invocation, so any reply other than "true" counts as false.
     */
    private static String getNewFilePath(String oldPath, String fileName) {
        String selfPath = oldPath;
        boolean encryptPath = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(IAttachmentService.class.getSimpleName(), "isEncrptyPath", new Object[0])));
        if ((oldPath == null || !oldPath.contains("/"))) {
            selfPath = generateAttPath(fileName);
        }

        return !encryptPath ? selfPath : generateAttPath(fileName);
    }

    /**
     * Normalises the configured root (default "/") to start with "/" and not end with one:
     * "attach/" becomes "/attach" and "/" becomes empty. FileNameUtils builds the rest from
     * tenant, account, a dash-free UUID and the file name, so a RequestContext must exist.
     */
    private static String generateAttPath(String fileName) {
        String rootPath = ConfigurationUtil.getString("attachment.rootpath", "/");
        if (!rootPath.startsWith("/")) {
            rootPath = "/" + rootPath;
        }

        if (rootPath.endsWith("/")) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        String uuid = UUID.randomUUID().toString().replace("-", "");
        RequestContext rc = RequestContext.get();
        return rootPath + FileNameUtils.getAttachmentFileName(rc.getTenantCode(), rc.getAccountId(), uuid, fileName);
    }

    /**
     * Unlike the Path overload, deletes each file as it is visited and each directory after its
     * contents, stopping at the first failure. A missing directory makes walkFileTree throw.
     */
    public static void deleteDirectory(String directory) throws IOException {
        Path path = Paths.get(directory);
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    @ExcludeFromJacocoGeneratedReport
    public static String createZip(String directory, List<String> files, String zipName) throws ZipException {
        File parent = new File(directory);
        ZipParameters zipParameters = new ZipParameters();
        List<File> filesToAdd = new LinkedList<>();
        for (String file : files) {
            filesToAdd.add(new File(parent, file));
        }
        ZipFile zipFile = new ZipFile(zipName);
        zipFile.addFiles(filesToAdd, zipParameters);
        return zipName;
    }
}
