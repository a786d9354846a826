// Stand-in for the host platform: a text per language; "GLang" names the request's language, and zh_CN is the fallback.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    public static final String GLANG = "GLang";
    private static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    private static String currentLang() {
        return RequestContext.get().getLang().name();
    }

    public String getLocaleValue() {
        String value = get(currentLang());
        if (value == null) {
            value = get(DEFAULT_LANG);
        }
        if (value == null) {
            value = values().stream().filter(v -> v != null).findFirst().orElse(null);
        }
        return value;
    }

    public void setLocaleValue(String value) {
        put(currentLang(), value);
    }

    public String getItem(String lang) {
        return GLANG.equals(lang) ? getLocaleValue() : get(lang);
    }

    public void setItem(String lang, String value) {
        put(GLANG.equals(lang) ? currentLang() : lang, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
