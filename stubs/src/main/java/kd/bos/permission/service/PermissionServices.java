// Stand-in for the host platform: registers the permission services by name ("bos/PermissionService", "bos/IBaseDataService", "hrcs/IHRCSDataPermissionService") when DispatchServiceHelper is first used.
package kd.bos.permission.service;

import kd.bos.servicehelper.DispatchServiceHelper;

public final class PermissionServices {
    static {
        DispatchServiceHelper.register("bos/PermissionService", new PermissionServiceImpl());
        DispatchServiceHelper.register("bos/IBaseDataService", new BaseDataServiceImpl());
        DispatchServiceHelper.register("hrcs/IHRCSDataPermissionService", new HRCSDataPermissionServiceImpl());
    }

    private PermissionServices() {
    }

    /** Loading the class registers the services. */
    public static void load() {
    }
}
