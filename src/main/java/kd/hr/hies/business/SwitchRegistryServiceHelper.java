/*
 * The module's local switch registry: named on/off flags pushed in from outside through
 * IHIESService.refreshSwitchRegistry. The registry lives in this class, in a map held in the memory
 * of this process (one registry per node, empty after a restart until the next push).
 * refreshSwitchRegistry applies the incoming flags (a null flag counts as off) and returns every
 * switch of the registry as a row {"switch", "enable"}, grouped under "enabled" and "disabled" and
 * sorted by name.
 */
package kd.hr.hies.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SwitchRegistryServiceHelper {

    private static final Map<String, Boolean> REGISTRY = new TreeMap<>();

    private SwitchRegistryServiceHelper() {
    }

    public static Map<String, List<Map<String, Object>>> refreshSwitchRegistry(Map<String, Boolean> registryMap) {
        Map<String, List<Map<String, Object>>> grouped = new HashMap<>(2);
        grouped.put("enabled", new ArrayList<>());
        grouped.put("disabled", new ArrayList<>());
        synchronized (REGISTRY) {
            if (registryMap != null) {
                registryMap.forEach((name, flag) -> REGISTRY.put(name, Boolean.TRUE.equals(flag)));
            }
            REGISTRY.forEach((name, enable) -> {
                Map<String, Object> row = new HashMap<>(2);
                row.put("switch", name);
                row.put("enable", enable);
                grouped.get(enable ? "enabled" : "disabled").add(row);
            });
        }
        return grouped;
    }
}
