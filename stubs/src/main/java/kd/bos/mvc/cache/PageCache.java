// Stand-in for the host platform: the text cache of one open page, kept in memory.
package kd.bos.mvc.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private Map<String, String> all = new LinkedHashMap<>();

    public PageCache() {
    }

    public String get(String key) {
        return all.get(key);
    }

    public void put(String key, String value) {
        all.put(key, value);
    }

    public void put(Map<String, String> values) {
        all.putAll(values);
    }

    public void remove(String key) {
        all.remove(key);
    }

    public Map<String, String> getAll() {
        return all;
    }

    public void setAll(Map<String, String> all) {
        this.all = new LinkedHashMap<>(all);
    }
}
