/*
 * Gives each helper service one full id string with no shared prefix: the import, export and
 * common ids sit under kd.hr, while the entry ones sit under kd.hrmp, and any changed character
 * names another service.
 */
package kd.hr.hies.common.constant;

public interface ServiceConstant {
    /** 导入ServiceId */
    public final static String IMPT_SERVICE_HELPER = "kd.hr.impt.servicehelper";
    public final static String EXPT_SERVICE_HELPER = "kd.hr.expt.servicehelper";
    public final static String COMMON_SERVICE_HELPER = "kd.hr.hies.servicehelper";

    /** 分录引入导入ServiceId */
    @Deprecated
    public final static String ENTRY_IMPT_SERVICE_HELPER = "kd.hrmp.hies.entry.servicehelper";

    /** 多分录引入导入ServiceId */
    public final static String MULTIENTRY_IMPT_SERVICE_HELPER = "kd.hrmp.hies.multientry.servicehelper";

    /** API ServiceId */
    //注意："空格 kd.hr.hies.api.servicehelper"不能少
    public final static String API_SERVICE_HELPER = " kd.hr.hies.api.servicehelper";
}
