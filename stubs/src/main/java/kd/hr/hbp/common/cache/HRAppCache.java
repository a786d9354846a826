// Stand-in for the host platform: one in-process cache per application id, values kept as text.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class HRAppCache {
    private static final Map<String, IHRAppCache> CACHES = new ConcurrentHashMap<>();

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new TextCache());
    }

    /** A String is kept as it is and anything else as its JSON text; reads as String give the text, other types parse it. */
    private static class TextCache implements IHRAppCache {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public <T> T get(String key, Class<T> type) {
            String text = values.get(key);
            if (text == null || type == String.class) {
                return type.cast(text);
            }
            return JSON.parseObject(text, type);
        }

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
