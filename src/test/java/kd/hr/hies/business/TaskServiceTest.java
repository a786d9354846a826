/*
 * Tests drive TaskService and HIESDiaeTaskInfoService against the task table "hies_taskinfo".
 * saveTaskParams builds a task row from a request parameter map, and later update calls move that
 * row through status values, which the tests check by reloading the row. The BeforeAll fixture
 * stores an app and a template that params() refers to by number and by id, so every test depends
 * on it running first. Serial numbers come from a day-prefixed counter in the distributed cache,
 * guarded by a distributed lock. Progress and cancel go through the "hies" app cache, and recovery
 * and history are checked through registered services and a proxy form view.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hies.business.taskinfo.HIESDiaeTaskInfoService;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.impt.servicehelper.TaskRecoveryService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TaskServiceTest {
    /**
     * Shared helper that reads task rows back by primary key after each service call.
     */
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("hies_taskinfo");
    /**
     * Set by data() and read by params(), so params() is only valid after the BeforeAll step has
     * run.
     */
    private static long tplId;

    @BeforeAll
    static void data() {
        // The app is stored by number "hiest_tsapp" with id TSAPP1 and cloud HRCLOUD; the first
        // test expects the task to carry app.id TSAPP1 and businessfield HRCLOUD, so
        // saveTaskParams resolves the appId parameter by app number.
        HRBaseServiceHelper apps = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObject app = apps.generateEmptyDynamicObject();
        app.set("id", "TSAPP1");
        app.set("number", "hiest_tsapp");
        app.set("bizcloud", "HRCLOUD");
        apps.saveOne(app);
        HRBaseServiceHelper tpls = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = tpls.generateEmptyDynamicObject();
        tpl.set("number", "TS_TPL");
        tpl.set("entitytype", "MESS");
        // The template's generated key is kept so params() can pass it as tplpkid and the test can
        // compare it with the task's usetpl.
        tplId = (Long) ((DynamicObject) tpls.saveOne(tpl)).getPkValue();
    }

    /**
     * Baseline request map; the mixed key casing ("ServiceAppId", "OprCategory") is kept as is,
     * and userStartTime must be present because saveTaskParams throws NullPointerException without
     * it.
     */
    private static Map<String, Object> params(String appId) {
        Map<String, Object> p = new HashMap<>();
        p.put("appId", appId);
        p.put("ServiceAppId", "hrmp");
        p.put("oprtype", "IMPT");
        p.put("oprFormId", "hies_diaetplconf");
        p.put("OprCategory", "list");
        p.put("tplpkid", String.valueOf(tplId));
        p.put("userStartTime", 1_700_000_000_000L);
        p.put("fileSize", 2048L);
        return p;
    }

    @Test
    void taskRecordMovesThroughItsStates() {
        RequestContext.get().setTraceId("trace-ts");
        long pk = TaskService.saveTaskParams(params("hiest_tsapp"));
        DynamicObject task = TASKS.loadSingle(pk);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The serial number is today's yyyyMMdd followed by a five-digit counter, for example the
        // date then 00001.
        assertTrue(task.getString("serialno").matches(today + "\\d{5}"), task.getString("serialno"));
        assertEquals("0", task.getString("status"));
        assertEquals("IMPT", task.getString("oprtype"));
        assertEquals("list", task.getString("oprcategory"));
        assertEquals("MESS", task.getString("entitytype"));
        assertEquals(tplId, task.getLong("usetpl"));
        assertEquals(2048L, task.getLong("filesize"));
        // Before any performance update, performancelog holds the trace id set on the request
        // context above.
        assertEquals("trace-ts", task.getString("performancelog"));
        assertEquals("TSAPP1", task.getString("app.id"));
        assertEquals("HRCLOUD", task.getString("businessfield"));
        // oprpage is JSON whose formId comes from oprFormId and whose appId is the resolved app id
        // TSAPP1, not the number passed in.
        JSONObject page = JSON.parseObject(task.getString("oprpage"));
        assertEquals("hies_diaetplconf", page.getString("formId"));
        assertEquals("TSAPP1", page.getString("appId"));
        // The appid column stays an empty string, while reqparam keeps the whole parameter map as
        // JSON.
        assertEquals("", task.get("appid"));
        assertEquals("hrmp", JSON.parseObject(task.getString("reqparam")).getString("ServiceAppId"));

        long next = TaskService.saveTaskParams(params("hiest_tsapp"));
        // A second save on the same day takes the next counter value, so a serial ending 00001 is
        // followed by one ending 00002.
        assertEquals(Long.parseLong(task.getString("serialno")) + 1, Long.parseLong(TASKS.loadSingle(next).getString("serialno")));

        // AFOOT sets status "1", the "waiting" schedule status puts the row in getAllWaitingTask,
        // and retry info sets retrynum to 2; oprtype is checked to show these updates leave other
        // columns alone.
        TaskService.updateTaskAFOOTStatus(pk);
        TaskService.updateTaskScheduleStatus(pk, "waiting");
        TaskService.updateTaskRetryInfo(pk, 2);
        assertTrue(TaskService.getAllWaitingTask().stream().anyMatch(r -> r.getLong("id") == pk));
        task = TASKS.loadSingle(pk);
        assertEquals("1", task.getString("status"));
        assertEquals(2, task.getInt("retrynum"));
        assertEquals("IMPT", task.getString("oprtype"));

        // The performance update overwrites the trace id stored at insert.
        TaskService.updateTaskPerformance(pk, "{\"cost\":12}");
        // Finishing with an exception sets status "2", result "0", intreason, and retrynum 3, and
        // resets schedulestatus to "started", which drops the row from the waiting list.
        TaskService.updateTaskExceptionFinished(pk, 3, "file broken");
        task = TASKS.loadSingle(pk);
        assertEquals("2", task.getString("status"));
        assertEquals("0", task.getString("result"));
        assertEquals("started", task.getString("schedulestatus"));
        assertEquals("file broken", task.getString("intreason"));
        assertEquals("{\"cost\":12}", task.getString("performancelog"));
        assertFalse(TaskService.getAllWaitingTask().stream().anyMatch(r -> r.getLong("id") == pk));
        assertEquals(3, TaskService.getSomeAttrsById(pk).getInt("retrynum"));
    }

    @Test
    void insertAndUpdateRules() {
        // With no appId and no tplpkid, the row has no app and an empty entitytype, and oprpage
        // falls back to the ServiceAppId value under serviceAppId.
        Map<String, Object> p = params(null);
        p.remove("tplpkid");
        long pk = TaskService.saveTaskParams(p);
        DynamicObject task = TASKS.loadSingle(pk);
        JSONObject page = JSON.parseObject(task.getString("oprpage"));
        assertEquals("hrmp", page.getString("serviceAppId"));
        assertNull(task.get("app"));
        assertEquals("", task.get("entitytype"));

        p.remove("userStartTime");
        assertThrows(NullPointerException.class, () -> TaskService.saveTaskParams(p));

        // Without an id the row is found by its task id.
        task.set("taskid", "TS-TASK-1");
        TASKS.saveOne(task);
        TaskInfo info = new TaskInfo();
        info.setTaskid("TS-TASK-1");
        info.setIntreason("by task id");
        HIESDiaeTaskInfoService service = new HIESDiaeTaskInfoService();
        // doUpdate returns true when the task id matches a row; an unknown or blank task id throws
        // IllegalArgumentException rather than returning false.
        assertTrue(service.doUpdate(info));
        assertEquals("by task id", TASKS.loadSingle(pk).getString("intreason"));
        info.setTaskid("TS-NONE");
        assertThrows(IllegalArgumentException.class, () -> service.doUpdate(info));
        info.setTaskid(" ");
        assertThrows(IllegalArgumentException.class, () -> service.doUpdate(info));
    }

    @Test
    void serialNumberRestartsEachDay() throws InterruptedException {
        // The counter key is the account id, "_hies_" and the TASK_NUMBER value; the stored text
        // is an 8-digit day plus a 5-digit counter, here a past day with counter 42.
        String key = RequestContext.get().getAccountId() + "_hies_" + HiesRedisKey.TASK_NUMBER.getValue();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(key, "2000010100042");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Because the stored day is not today, the counter restarts at 00001 instead of going on
        // to 00043.
        assertEquals(today + "00001", TASKS.loadSingle(TaskService.saveTaskParams(params("hiest_tsapp"))).getString("serialno"));
        assertEquals(today + "00002", TASKS.loadSingle(TaskService.saveTaskParams(params("hiest_tsapp"))).getString("serialno"));

        // Another node resets the day and hands out 00005 while this one waits for the lock.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(key, "2000010100042");
        // Same key pattern with TASK_NUMBER_LOCK; holding this lock makes saveTaskParams on the
        // other thread block.
        DLock lock = DLock.create(RequestContext.get().getAccountId() + "_hies_" + HiesRedisKey.TASK_NUMBER_LOCK.getValue());
        lock.lock();
        AtomicReference<Object> id = new AtomicReference<>();
        Thread waiting = new Thread(() -> id.set(TaskService.saveTaskParams(params("hiest_tsapp"))));
        waiting.start();
        // Spin until the worker is parked on the lock, or has died, so that the cache write below
        // happens while it waits.
        while (waiting.isAlive() && waiting.getState() != Thread.State.WAITING) {
            Thread.onSpinWait();
        }
        // The worker must read the counter only after taking the lock: reading this 00005 gives
        // 00006, whereas a value read before locking would still hold the past day and give 00001.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(key, today + "00005");
        lock.unlock();
        waiting.join();
        assertEquals(today + "00006", TASKS.loadSingle(id.get()).getString("serialno"));
    }

    @Test
    void progressAndCancelGoThroughTheAppCache() {
        // Cache paths come from MethodUtil.getTaskCachePath(task, type, kind), so the same task
        // under "imp" and "exp" uses separate entries.
        IHRAppCache cache = HRAppCache.get("hies");
        // getTaskProcess gives -1 when there is no processing entry, when the type differs, or
        // when the map has no "progress" key (ts2 has only "total").
        assertEquals(-1, TaskService.getTaskProcess("ts1", "imp"));
        cache.put(MethodUtil.getTaskCachePath("ts1", "imp", "processing"), Map.of("progress", 40));
        assertEquals(40, TaskService.getTaskProcess("ts1", "imp"));
        assertEquals(-1, TaskService.getTaskProcess("ts1", "exp"));
        cache.put(MethodUtil.getTaskCachePath("ts2", "imp", "processing"), Map.of("total", 9));
        assertEquals(-1, TaskService.getTaskProcess("ts2", "imp"));

        String status = MethodUtil.getTaskCachePath("ts1", "imp", "status");
        // terminatorTask is false with no status; for "RUN" it writes "stop" and returns true, an
        // existing "stop" still returns true, and "done" returns false and stays unchanged.
        assertFalse(TaskService.terminatorTask("ts1", "imp"));
        cache.put(status, "RUN");
        assertTrue(TaskService.terminatorTask("ts1", "imp"));
        assertEquals("stop", cache.get(status, String.class));
        assertTrue(TaskService.terminatorTask("ts1", "imp"));
        cache.put(status, "done");
        assertFalse(TaskService.terminatorTask("ts1", "imp"));
        assertEquals("done", cache.get(status, String.class));
    }

    @Test
    void recoveryIsRoutedToTheImportOrExportService() {
        // Services are registered under module, app id and interface name; import and export both
        // use TaskRecoveryService here.
        DispatchServiceHelper.register("kd.hr.impt.servicehelper/hiest_ts/IImportService", new TaskRecoveryService());
        DispatchServiceHelper.register("kd.hr.expt.servicehelper/hiest_ts/IExportService", new TaskRecoveryService());
        long pk = TaskService.saveTaskParams(params("hiest_tsapp"));
        // A successful recovery returns the task's serial number as data and leaves the task in
        // the waiting list.
        Result result = TaskService.invokeImportRecoveryTaskService("hiest_ts", pk);
        assertTrue(result.isSuccess());
        assertEquals(TASKS.loadSingle(pk).getString("serialno"), result.getData());
        assertTrue(TaskService.getAllWaitingTask().stream().anyMatch(r -> r.getLong("id") == pk));
        // An unknown task key gives an unsuccessful Result, while an app with no registered
        // service throws IllegalStateException.
        assertFalse(TaskService.invokeExportRecoveryTaskService("hiest_ts", -5L).isSuccess());
        assertThrows(IllegalStateException.class, () -> TaskService.invokeExportRecoveryTaskService("other", pk));
    }

    @Test
    void historyOpensTheTaskListInANewTab() {
        FormShowParameter own = new FormShowParameter();
        own.setCustomParam("oprtype", "EXPT");
        own.setCustomParam("checkRightAppId", "mine");
        own.setCustomParam("extra", 1);
        FormShowParameter[] shown = new FormShowParameter[1];
        // Proxy view that records the argument of showForm, returns the prepared parameter for
        // getFormShowParameter and null for every other call.
        IFormView view = (IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IFormView.class},
                (proxy, method, args) -> {
                    if ("showForm".equals(method.getName())) {
                        shown[0] = (FormShowParameter) args[0];
                    }
                    return "getFormShowParameter".equals(method.getName()) ? own : null;
                });
        // showHistory opens bos_list over hies_taskinfo in a new main tab; custom parameters of
        // the current form are copied, so oprtype EXPT wins over the "IMPT" argument and "extra"
        // survives, while checkRightAppId is replaced and isHyperlink4Oprtype is set false.
        new HIESDiaeTaskInfoService().showHistory(view, "IMPT", "hies_diaetplconf");
        ListShowParameter list = (ListShowParameter) shown[0];
        assertEquals("bos_list", list.getFormId());
        assertEquals("hies_taskinfo", list.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        assertEquals("EXPT", list.getCustomParam("oprtype"));
        assertEquals(Boolean.FALSE, list.getCustomParam("isHyperlink4Oprtype"));
        assertEquals(1, list.getCustomParam("extra"));
        assertEquals("15NPDX/GJFOO", list.getCustomParam("checkRightAppId"));
        assertEquals("hies_diaetplconf", list.getCustomParam("oprFormId"));
    }
}
