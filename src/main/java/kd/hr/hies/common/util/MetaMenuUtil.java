/*
 * Menu and app information of a form for the task records: the app of a form is an entry of
 * bos_devportal_bizapp, found by its id or its number; its business field is the app's
 * business cloud (bizcloud).
 */
package kd.hr.hies.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hies.common.bo.MetaMenuBO;

public class MetaMenuUtil {

    private static final String BIZAPP = "bos_devportal_bizapp";

    private MetaMenuUtil() {
    }

    private static DynamicObject getApp(String appIdOrNumber) {
        QFilter filter = new QFilter("id", "=", appIdOrNumber).or(new QFilter("number", "=", appIdOrNumber));
        return BusinessDataServiceHelper.loadSingleFromCache(BIZAPP, "id,number,bizcloud", new QFilter[]{filter});
    }

    /**
     * The primary key of the app with this id or number, or null when there is no such app.
     */
    public static Object getAppId(String appIdOrNumber) {
        DynamicObject app = getApp(appIdOrNumber);
        return app == null ? null : app.getPkValue();
    }

    /**
     * The business field of the app, or null when the app or its field is unknown.
     */
    public static String getBusinessField(String appId) {
        DynamicObject app = getApp(appId);
        return app == null ? null : app.getString("bizcloud");
    }

    /**
     * The operation page of a form as JSON: the form, the service app and the app's id.
     */
    public static String warpOprPageInfo(String appId, String entityId, String serviceAppId) {
        MetaMenuBO metaMenuBO = new MetaMenuBO();
        metaMenuBO.setFormId(entityId);
        metaMenuBO.setServiceAppId(serviceAppId);
        Object appPk = getAppId(appId);
        metaMenuBO.setAppId(appPk == null ? appId : String.valueOf(appPk));
        return SerializationUtils.toJsonString(metaMenuBO);
    }
}
