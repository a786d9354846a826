// Stand-in for the host platform: resource texts; without a translation pack every id gives its default text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String defaultText, String resId, String project, Object... args) {
        if (defaultText == null || args == null || args.length == 0) {
            return defaultText;
        }
        return String.format(defaultText, args);
    }
}
