// Stand-in for the host platform: builds full URLs of this server (base from system property hies.host.url).
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlService {
    public static String getBaseUrl() {
        return System.getProperty("hies.host.url", "http://localhost:8080/ierp");
    }

    /** The download URL of an attachment path; the path goes in unencoded, followed by the encoded file name. */
    public static String getAttachmentFullUrl(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return getBaseUrl() + "/attachment/download.do?path=" + path + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }
}
