// Stand-in for the host platform: the open views of the current session, by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.MetadataFiles;
import kd.bos.mvc.list.ListView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private static volatile Function<FormShowParameter, IFormView> viewFactory =
            p -> p instanceof ListShowParameter || isList(p.getFormId()) ? new ListView(p) : new FormView(p);
    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private boolean requestThread;

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    private static boolean isList(String formId) {
        JSONObject meta = MetadataFiles.find(formId);
        return meta != null && "list".equals(meta.getString("type"));
    }

    /** How views are built (by default: a FormView, or a ListView for a list parameter or a form of type "list"). */
    public static void setViewFactory(Function<FormShowParameter, IFormView> factory) {
        viewFactory = factory;
    }

    public IFormView createView(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (viewFactory == null) {
            throw new IllegalStateException("no form host to build views");
        }
        IFormView view = viewFactory.apply(parameter);
        views.put(parameter.getPageId(), view);
        return view;
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public void setRequestThread(boolean requestThread) {
        this.requestThread = requestThread;
    }

    public boolean isRequestThread() {
        return requestThread;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    public IPageCache getPageCache(String pageId) {
        IFormView view = views.get(pageId);
        return view == null ? null : view.getPageCache();
    }
}
