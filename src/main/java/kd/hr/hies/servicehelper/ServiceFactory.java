/*
 * Resolves service interfaces to singleton implementations through a static table of names to
 * classes, which maps only IHIESService to HIESServiceImpl.
 */
package kd.hr.hies.servicehelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.mservice.HIESServiceImpl;

/**
 * 服务工厂
 */
public class ServiceFactory {

    /**
     * Keys are simple interface names, not fully qualified ones, so two interfaces with the same
     * simple name would share one entry.
     */
    private static Map<String, String> serviceMap = new HashMap<>();
    static {
    	serviceMap.put("IHIESService", HIESServiceImpl.class.getName());
    }
    
    /**
     * 获取服务实例，按服务接口的简单类名查找
     * 
     * @param <T> 服务接口类型
     * @param clazz 服务接口的class
     * @return 注册后的服务实例
     */
    public static <T> T getService(Class<T> clazz) {
        
        // The unchecked cast relies on the table pairing each interface name with a class that
        // implements that interface.
        return (T)ServiceFactory.getService(clazz.getSimpleName());
    }
    
    /**
     * 获取服务实例，注意此方法不推荐使用！由于参数是String所以编译器无法随着重构自动修改引用关系
     * 
     * @param serviceName 服务名称
     * @return 注册后的服务实例
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // An unregistered name fails at once with a localized business exception rather than
        // returning null.
        if (className == null) {
            throw new KDBizException(
                String.format(Locale.ROOT,
                        ResManager.loadKDString("未找到%s对应的服务实现。", HiesCommonRes.ServiceFactory_1.resId(), "hrmp-hies-common"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
    
}
