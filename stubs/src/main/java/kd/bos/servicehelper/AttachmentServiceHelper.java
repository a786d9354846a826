// Stand-in for the host platform: the attachments of data entities, kept per form, key and attachment panel.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.url.UrlService;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new ConcurrentHashMap<>();
    private static final Map<String, DisposableUrlParam> DISPOSABLE = new ConcurrentHashMap<>();

    private static String key(String formId, Object pk, String panelKey) {
        return formId + "/" + pk + "/" + panelKey;
    }

    /** Attaches a file (its attributes: name, url, size…) to the data entity's panel. */
    public static void addAttachment(String formId, Object pk, String panelKey, Map<String, Object> attachment) {
        ATTACHMENTS.computeIfAbsent(key(formId, pk, panelKey), k -> new ArrayList<>()).add(attachment);
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        return new ArrayList<>(ATTACHMENTS.getOrDefault(key(formId, String.valueOf(pk), panelKey),
                ATTACHMENTS.getOrDefault(key(formId, pk, panelKey), new ArrayList<>())));
    }

    /** A download URL for the file that can be used once; the parameter is kept under its token. */
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        String token = UUID.randomUUID().toString().replace("-", "");
        DISPOSABLE.put(token, param);
        return UrlService.getAttachmentFullUrl(param.getPath()) + "&token=" + token;
    }
}
