/*
 * Checks that ServiceFactory hands out one IHIESService instance whether it is asked by interface
 * or by simple name, and that an unknown name raises a business error. The switch-registry test
 * makes its calls in a fixed order on that shared instance. Each later expectation depends on what
 * the earlier calls registered, for example hies.b staying enabled after the second call omits it.
 */
package kd.hr.hies.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hies.mservice.api.IHIESService;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @SuppressWarnings("unchecked")
    private static List<String> names(HRMServiceResult result, String group) {
        Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) result.getData();
        return data.get(group).stream().map(row -> (String) row.get("switch")).collect(Collectors.toList());
    }

    @Test
    void refreshesTheSwitchRegistry() {
        IHIESService service = ServiceFactory.getService(IHIESService.class);
        // Both lookups give the same instance, so registry state carries from one
        // refreshSwitchRegistry call to the next.
        assertSame(service, ServiceFactory.getService("IHIESService"));
        HRMServiceResult first = service.refreshSwitchRegistry(Map.of("hies.b", true, "hies.a", false));
        assertTrue(first.isSuccess());
        assertEquals(List.of("hies.b"), names(first, "enabled"));
        assertEquals(List.of("hies.a"), names(first, "disabled"));

        // A HashMap is used because Map.of rejects null values, and this call needs hies.c mapped
        // to null.
        Map<String, Boolean> second = new HashMap<>();
        second.put("hies.a", true);
        second.put("hies.c", null);
        HRMServiceResult result = service.refreshSwitchRegistry(second);
        // hies.a moves to enabled and hies.b stays there from the first call. Both are expected in
        // name order, and the null value of hies.c is expected to count as disabled.
        assertEquals(List.of("hies.a", "hies.b"), names(result, "enabled"));
        assertEquals(List.of("hies.c"), names(result, "disabled"));
        // A null map is expected to leave the registry as it was, so the enabled list matches the
        // previous result.
        assertEquals(names(result, "enabled"), names(service.refreshSwitchRegistry(null), "enabled"));

        // Collections.singletonMap accepts a null key where Map.of would throw. The service is
        // expected to report the bad key as an unsuccessful result rather than throw.
        HRMServiceResult failed = service.refreshSwitchRegistry(Collections.singletonMap(null, true));
        assertFalse(failed.isSuccess());
    }

    @Test
    void unknownServiceNameIsABusinessError() {
        // The expected message embeds the requested name exactly as passed.
        KDBizException e = assertThrows(KDBizException.class, () -> ServiceFactory.getService("INoSuchService"));
        assertEquals("未找到INoSuchService对应的服务实现。", e.getMessage());
    }
}
