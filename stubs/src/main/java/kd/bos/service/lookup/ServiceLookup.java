// Stand-in for the host platform: which apps are deployed: those listed in the system property "bos.deployed.apps" (comma separated).
package kd.bos.service.lookup;

import java.util.Arrays;

public class ServiceLookup {
    public static boolean hasDeployedAppId(String appId) {
        return Arrays.asList(System.getProperty("bos.deployed.apps", "").split(",")).contains(appId);
    }
}
