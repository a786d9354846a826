/*
 * The importType part of a task cache key (see MethodUtil.getTaskCachePath): "imp" for import
 * tasks and "exp" for export tasks.
 */
package kd.hr.hies.common.constant;

public interface ImportCacheKeyType {
    String IMPORT = "imp";
    String EXPORT = "exp";
}
