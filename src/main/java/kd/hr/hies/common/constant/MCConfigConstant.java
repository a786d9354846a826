/*
 * Holds fixed tuning limits for the import and export engine, such as timeouts, batch sizes,
 * thread counts, polling intervals, memory floors and row thresholds, next to the keys of settings
 * read at run time. Each static reader fetches its key as text with a built-in default string,
 * then parses it, so nothing is cached and every call sees the current setting. Numeric readers
 * turn unparsable text into a fixed number instead of failing. getAllConfigInfo calls every reader
 * once to build a snapshot keyed by the same setting names. The Excel split limit of 1048576
 * matches the xlsx row maximum.
 */
package kd.hr.hies.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.ConfigurationUtil;

/**
 * 导入配置项常量
 *
 */
public interface MCConfigConstant {
    //监控超时时间, 单位: 分钟
    int MONITOR_TIMEOUT = 10;

    //将任务放入队列最大超时时间, 单位: 秒
    int PUT_QUEUE_TIMEOUT = 10;

    // 校验算法批处理数据量
    int VALIDATE_BATCH_SIZE = 1000;

    // 工人批处理数据量
    int WORKER_BATCH_SIZE = 1000;

    // 数据库事物, 每次批处理行数, 保证不会存在大事物
    int DB_TRAN_BATCH_SIZE = 50;

    // 拆解单据生成编号时每批次处理的行数
    int MIN_OP_SUGGEST_BATCH_SIZE = 500;

    // 操作合法性检查以及拆解单据生成编号时线程数
    int MIN_OP_SUGGEST_THREADS = 1;

    // 超过20min停止一个任务
    int RUN_TASK_TIME_OUT = 20;

    // 放入队列超时最大重试次数
    int MAX_PUT_QUEUE_RETRY_TIMES = 100;

    // 拆分Excel时sheet的最大行数
    int SPLIT_EXCEL_MAX_ROW_COUNT = 1048576;

    //进度管理器计算间隔, 单位: 毫秒
    int PROGRESSER_INTERVAL = 1000;

    //停止Excel解析线程的时间间隔, 单位: 毫秒
    int TERMINATOR_INTERVAL = 2000;

    //监控线程池任务状态的时间间隔, 单位: 毫秒
    int MONITOR_INTERVAL = 2000;

    //任务剩余时间计算时间间隔, 单位: 毫秒
    int TIME_REMAININGANALYSER_INTERVAL = 1000;

    //进入导入算法的剩余内存最小比例, 单位: M
    int ALGO_MIN_REMAIN_MEMORY_SIZE = 3024;

    //关联云进入导入算法时的剩余内存最小比例, 单位: M
    int ALGO_JOIN_MIN_REMAIN_MEMORY_SIZE = 1048;

    // 临时数据表超过20w时, 用嵌套循环, 否则用Map模式
    int ALGO_RELATE_TEMP_DATA_NEST_LOOP_MODEL_THRESHOLD = 200_000;

    // 临时数据表采用嵌套循环时, 每次加载的批量大小
    int ALGO_RELATE_TEMP_DATA_NEST_LOOP_MODEL_BATCH_SIZE = 1_000;

    // Excel行访问窗口大小
    int EXCEL_ROW_ACCESS_WINDOW_SIZE = 5_000;

    // F7基础资料加载最大数量
    int F7BD_QUERY_MAX_COUNT = 100_000;

    // F7基础资料加载关系自动填充时最大数量
    int F7BD_RELQUERY_MAX_COUNT = 10_000;

    // 数据库缓存组件的磁盘大小(单位: MB)
    int EHCACHE_DISK_CACHE_SIZE = 300;

    // 最小每个Sheet输出数量(1w)
    int EXPT_LIST_MIN_BATCH_SIZE = 10_000;

    // 最大每个Sheet输出数量(2w)
    int EXPT_LIST_MAX_BATCH_SIZE = 20_000;


    /*********************************************** 监控配置项 ***********************************************/
    /**
     * 该属性设置为true时, 将不按照MQ调度执行任务, 而是直接放入线程池队列内, 仅用于线上调试
     */
    String KEY_HR_HIES_DEBUGOFFLINETASK = "hr.hies.debugOffLineTask";

    /**
     * 该属性设置为true时, 将不会将任务放入队列(多个用户同时操作时无序), 一旦启动任务将直接被排程引擎执行
     */
    String KEY_HR_HIES_DISABLETASKQUEUE = "hr.hies.disableTaskQueue";

    /**
     * 监控线程分配最大线程数
     */
    String KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD = "hr.hies.taskDispatcher.maxThread";

    /**
     * 是否打印监控日志
     */
    String KEY_HR_HIES_ISPRINTMONITORLOG = "hr.hies.isPrintMonitorLog";
    /*********************************************** 监控配置项 ***********************************************/



    /*********************************************** 调度机配置项 *********************************************/
    /**
     * 工人线程分配最大线程数
     */
    String KEY_HR_HIES_WORKER_MAXTHREAD = "hr.hies.worker.maxThread";
    /**
     * 标准费用
     */
    String KEY_HR_HIES_STAND_EXPENSE = "hr.hies.standExpense";
    /**
     * 单次操作最大行数
     */
    String KEY_HR_HIES_CALLOP_MAXBATCHSIZE = "hr.hies.callOpMaxBatchSize";
    /**
     * 工人任务队列长度
     */
    String KEY_HR_HIES_QUEUE_SIZE = "hr.hies.queueSize";
    /*********************************************** 调度机配置项 *********************************************/



    /*********************************************** 基础资料配置项 *********************************************/

    /**
     * 单据头基础资料标准容器缓存行数，在JVM维护的默认虚拟堆内。
     */
    String KEY_HR_HIES_F7_CACHEMAXCOUNT = "hr.hies.cacheMaxCount";
    /**
     * 单据头基础资料自定容器缓存行数。
     */
    String KEY_HR_HIES_F7_OUTJVMHEAP_SIZE = "hr.hies.outJVMHeapSize";

    /**
     * 模板下载时,要解析的单据头基础资料字段的最大数量
     */
    String KEY_HR_HIES_F7_MAX_COUNT_FOR_TPL_DOWNLOAD = "hr.hies.maxF7CountForTplDownload";
    /*********************************************** 基础资料配置项 *********************************************/



    /******************************** 导出配置项 *******************************************/
    /**
     * 单据导出最大数量。
     */
    String KEY_HR_HIES_MAX_EXPORT_COUNT = "hr.hies.maxExportCount";
    /******************************** 导出配置项 *******************************************/


    static Map<String, Object> getAllConfigInfo() {
        // Twelve entries go in; with the default load factor of 0.75 a capacity of 16 holds up to
        // 12 before resizing, so this map fills without growing.
        Map<String, Object> map = new HashMap<>(16);

        // Each value is read live, so two snapshots taken apart can differ, and each entry keeps
        // its reader's type once autoboxed, as Boolean, Integer or String.
        map.put(KEY_HR_HIES_DEBUGOFFLINETASK, MCConfigConstant.debugOffLineTask());
        map.put(KEY_HR_HIES_DISABLETASKQUEUE, MCConfigConstant.isDisableTaskQueue());
        map.put(KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD, MCConfigConstant.getTaskDispatcherMaxThread());
        // This entry is the raw configured text, not a parsed boolean, because isPrintMonitorLog
        // returns a String.
        map.put(KEY_HR_HIES_ISPRINTMONITORLOG, MCConfigConstant.isPrintMonitorLog());
        map.put(KEY_HR_HIES_WORKER_MAXTHREAD, MCConfigConstant.getWorkerMaxThread());
        map.put(KEY_HR_HIES_STAND_EXPENSE, MCConfigConstant.getStandExpense());
        map.put(KEY_HR_HIES_CALLOP_MAXBATCHSIZE, MCConfigConstant.getCallOpMaxBatchSize());
        map.put(KEY_HR_HIES_QUEUE_SIZE, MCConfigConstant.getQueueSize());
        map.put(KEY_HR_HIES_F7_CACHEMAXCOUNT, MCConfigConstant.getF7CacheMaxCount());
        map.put(KEY_HR_HIES_F7_OUTJVMHEAP_SIZE, MCConfigConstant.getOutJVMHeapSize());
        map.put(KEY_HR_HIES_F7_MAX_COUNT_FOR_TPL_DOWNLOAD, MCConfigConstant.getMaxF7CountForTplDownload());
        map.put(KEY_HR_HIES_MAX_EXPORT_COUNT, MCConfigConstant.getMaxExportCount());

        return map;
    }



    static boolean debugOffLineTask() {
        // Boolean.parseBoolean yields true only for the text true in any letter case; yes, 1 or a
        // typo all read as false, so offline debugging stays off unless set exactly.
        return Boolean.parseBoolean(ConfigurationUtil.getString(MCConfigConstant.KEY_HR_HIES_DEBUGOFFLINETASK, "false"));
    }

    static boolean isDisableTaskQueue() {
        // Same parsing rule as debugOffLineTask: only a case-insensitive true switches the queue
        // off.
        return Boolean.parseBoolean(ConfigurationUtil.getString(MCConfigConstant.KEY_HR_HIES_DISABLETASKQUEUE, "false"));
    }

    /**
     * An unset key yields 8 through the default string; text that is not a whole number, such as
     * 8.5 or an empty value, makes parseInt throw and the catch also returns 8. The parsed number
     * has no bounds, so 0 or -2 reach the caller unchanged.
     */
    static int getTaskDispatcherMaxThread() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD, "8"));
        } catch (Throwable e) {
            return 8;
        }
    }

    static String isPrintMonitorLog() {
        // Callers get the text as configured, with true when unset, and must parse it themselves.
        return ConfigurationUtil.getString(KEY_HR_HIES_ISPRINTMONITORLOG, "true");
    }

    /**
     * Same pattern as getTaskDispatcherMaxThread, with 4 as both default and fallback; a value
     * written as four gives 4.
     */
    static int getWorkerMaxThread() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_WORKER_MAXTHREAD, "4"));
        } catch (Throwable e) {
            return 4;
        }
    }

    /**
     * Default and fallback are both 3000; a whole number such as 5000 is returned as parsed.
     */
    static int getStandExpense() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_STAND_EXPENSE, "3000"));
        } catch (Throwable e) {
            return 3000;
        }
    }

    /**
     * Gives 1000 when unset or unparsable, otherwise the configured row limit as is.
     */
    static int getCallOpMaxBatchSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_CALLOP_MAXBATCHSIZE, "1000"));
        } catch (Throwable e) {
            return 1000;
        }
    }

    /**
     * A value beyond the int range, such as 3000000000, makes parseInt throw, so 3000 is returned
     * instead.
     */
    static int getQueueSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_QUEUE_SIZE, "3000"));
        } catch (Throwable e) {
            return 3000;
        }
    }

    /**
     * Row count for the in-heap header cache, 1000 when unset or unparsable.
     */
    static int getF7CacheMaxCount() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_F7_CACHEMAXCOUNT, "1000"));
        } catch (Throwable e) {
            return 1000;
        }
    }

    /**
     * Returns the configured size as a bare number, 200 by default, with no unit conversion here.
     */
    static int getOutJVMHeapSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_F7_OUTJVMHEAP_SIZE, "200"));
        } catch (Throwable e) {
            return 200;
        }
    }

    /**
     * An unset key gives 20 through the default string, as does text that is no whole number; a
     * whole number such as 35 is returned as parsed.
     */
    static int getMaxF7CountForTplDownload() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_F7_MAX_COUNT_FOR_TPL_DOWNLOAD, "20"));
        } catch (Throwable e) {
            return 20;
        }
    }

    /**
     * The 2000000 default fits easily in an int, whose limit is 2147483647.
     */
    static int getMaxExportCount() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_MAX_EXPORT_COUNT, "2000000"));
        } catch (Throwable e) {
            return 2000000;
        }
    }
}
