/*
 * Runs a scheduled task behind the progress popup hies_tpldownprogress. The popup starts the task
 * named in its parameters and keeps its id in the page cache under "tpl_taskid". Each progress-bar
 * tick then polls the task: a running task moves the bar, a finished task's download URL is
 * fetched and the popup closes, and a failed task's message is shown while the popup stays open.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.ProgressBar;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/** A job run behind a progress bar (hies_tpldownprogress). */
class TplDownLoadProgressEditTest {
    /**
     * Holds UrlTask until the test counts it down, so the bar can be ticked while the task is
     * still running. With a count of 1, any later run finds it already released.
     */
    static final CountDownLatch RELEASE = new CountDownLatch(1);

    /**
     * Waits for the latch, then reports a download URL built from the "file" parameter and the
     * running user, so the test can check both reached the task.
     */
    public static class UrlTask extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> params) {
            try {
                RELEASE.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the task then still reports its URL.
                Thread.currentThread().interrupt();
            }
            feedbackCustomdata(Map.of("downloadUrl", "http://files/" + params.get("file") + "?user=" + requestContext.getCurrUserId()));
        }
    }

    /**
     * Fails at once; the exception message, including the file name, is what the popup must show.
     */
    public static class FailingTask extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> params) {
            throw new IllegalStateException("no template " + params.get("file"));
        }
    }

    /**
     * The task is given by class name, and its parameters as a JSON string that the task receives
     * as a map.
     */
    private static FormView open(Class<?> task) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_tpldownprogress");
        p.setCustomParam("taskClass", task.getName());
        p.setCustomParam("taskParam", "{\"file\":\"tpl.xlsx\"}");
        return FormView.open(p, null);
    }

    @Test
    void showsProgressThenDownloadsTheFile() throws InterruptedException {
        FormView popup = open(UrlTask.class);
        ProgressBar bar = popup.getControl("progressbarap");
        bar.tick();
        // Each tick while the task runs adds 5 percent: 5 after the first, 10 after the second.
        assertEquals(5, bar.getPercent());
        bar.tick();
        assertEquals(10, bar.getPercent());
        RELEASE.countDown();
        ScheduleServiceHelper.await(popup.getPageCache().get("tpl_taskid"), 5000);
        // After the task ends, one tick takes the bar to 100, starts the download, closes the
        // popup and stops the bar.
        bar.tick();
        assertEquals(100, bar.getPercent());
        assertEquals("http://files/tpl.xlsx?user=" + RequestContext.get().getCurrUserId(), popup.getDownloads().get(0));
        assertTrue(popup.isClosed() && !bar.isStarted());
    }

    @Test
    void showsTheErrorOfAFailedJob() throws InterruptedException {
        FormView popup = open(FailingTask.class);
        ScheduleServiceHelper.await(popup.getPageCache().get("tpl_taskid"), 5000);
        ((ProgressBar) popup.getControl("progressbarap")).tick();
        // The task's exception message is shown as an error, and the popup stays open.
        assertEquals("error: no template tpl.xlsx", popup.getMessages().get(0));
        assertFalse(popup.isClosed());
    }
}
