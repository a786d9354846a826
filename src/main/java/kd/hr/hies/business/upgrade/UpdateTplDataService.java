/*
 * Runs a one-time template data upgrade guarded by a version flag in the hies application cache;
 * updateAll returns early once the stored flag matches and otherwise runs the upgrade and records it.
 */
package kd.hr.hies.business.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hies.common.util.MethodUtil;

public class UpdateTplDataService {
    private static final Log logger = LogFactory.getLog(UpdateTplDataService.class);
    private static DBRoute hmpDbRoute = new DBRoute("hr");

    public static void updateAll() {
        long start = System.currentTimeMillis();
        String version = "1";
        String key = MethodUtil.getUpgradeFlagCachePath("UpdateTplDataService_updateAll");
        IHRAppCache cache = HRAppCache.get("hies");
        String val = cache.get(key, String.class);

        // A stored flag equal to version, ignoring case, means this version has already run;
        // changing version makes it run again.
        if (version.equalsIgnoreCase(val)) {
            return;
        }

        updateTplQueryentityid();
        // Once the flag is stored, later calls return at the check above.
        cache.put(key, version);
        logger.info("UpdateTplDataService->updateAll expense:{}", System.currentTimeMillis() - start);
    }

    private static void updateTplQueryentityid() {
        logger.info("UpdateTplFieldConfigServiceImpl_updateTplQueryentityid excute.");

        try {
            // Copies the entity id into the query entity id for template rows where that field is
            // null or a single space; any error is only logged, so the caller goes on.
            String sql = "UPDATE T_HIES_DIAETPLCONF SET FQUERYENTITYID = FENTITYID  WHERE FQUERYENTITYID  IS NULL OR FQUERYENTITYID = ' '";
            DB.execute(hmpDbRoute, sql);
        } catch (Throwable e) {
            logger.error(e);
        }
    }
}
