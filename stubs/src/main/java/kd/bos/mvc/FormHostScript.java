// Stand-in for the host platform: the example that starts the module: runs a script of user actions, one a line, through the form host and prints what the form shows after each.
package kd.bos.mvc;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.ProgressBar;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Actions (field@row addresses an entry row; values are JSON when they parse as true, false, "text", {..} or [..]):
 * open FORM [JSON custom params] | set FIELD[@ROW] VALUE | click KEY[@ROW] | item KEY | select ENTRY ROW... |
 * addrow ENTRY | f7 FIELD[@ROW] | op KEY | return JSON | close | tick BAR | call CLASS.METHOD [ARGS...] | print.
 * An action that throws prints the exception's class and message, and the script goes on.
 */
public class FormHostScript {
    /** The one instance per class that methods which are not static run on, so a script can use an object across calls. */
    private static final Map<Class<?>, Object> INSTANCES = new java.util.HashMap<>();
    private final List<FormView> roots = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        FormHostScript host = new FormHostScript();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                try {
                    System.out.println(host.run(line.trim()));
                } catch (Exception e) {
                    Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("! " + t.getClass().getName() + ": " + t.getMessage());
                }
            }
        }
    }

    /** Runs one action and gives what the form shown now shows (with what a call returned). */
    public String run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = w.length > 2 ? w[2] : "";
        FormView form = current();
        String result = "";
        switch (w[0]) {
            case "open":
                FormShowParameter p = new FormShowParameter();
                p.setFormId(w[1]);
                if (!rest.isEmpty()) {
                    p.setCustomParams(JSON.parseObject(rest));
                }
                if (form == null) {
                    roots.add(FormView.open(p, null));
                } else {
                    form.showForm(p);
                }
                break;
            case "set":
                form.setValue(name(w[1]), value(rest), row(w[1]));
                break;
            case "click":
                form.click(name(w[1]), row(w[1]));
                break;
            case "item":
                form.itemClick(w[1]);
                break;
            case "select":
                String[] rows = (w.length > 2 ? rest : "").trim().split("\\s+");
                form.selectRows(w[1], Arrays.stream(rows).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray());
                break;
            case "addrow":
                form.getModel().createNewEntryRow(w[1]);
                break;
            case "f7":
                form.showF7(name(w[1]), row(w[1]));
                break;
            case "op":
                OperationResult r = form.invokeOperation(w[1]);
                result = r == null ? "cancelled" : r.isSuccess() ? "done " + r.getSuccessPkIds() : "failed " + r.getAllErrorOrValidateInfo();
                break;
            case "return":
                form.returnDataToParent(value((w[1] + " " + rest).trim()));
                form.close();
                break;
            case "close":
                form.close();
                break;
            case "tick":
                Thread.sleep(300);
                ((ProgressBar) form.getControl(w[1])).tick();
                result = "progress " + ((ProgressBar) form.getControl(w[1])).getPercent();
                break;
            case "call":
                Object returned = call(form, w[1], rest.isEmpty() ? new String[0] : rest.split("\\s+"));
                // A stored object, also in a map or an array, prints as its own text.
                result = returned instanceof DynamicObject ? returned.toString() : JSON.toJSONString(returned,
                        (ValueFilter) (o, k, v) -> v instanceof DynamicObject ? v.toString()
                                : v instanceof DynamicObject[] ? Arrays.stream((Object[]) v).map(String::valueOf).toArray() : v);
                result = result.length() > 400 ? result.substring(0, 400) + "..." : result;
                break;
            case "print":
                break;
            default:
                throw new IllegalArgumentException("unknown action " + w[0]);
        }
        FormView shown = current();
        String closedNow = form != null && form != shown && form.isClosed() ? form.describe() + "\n" : "";
        return (result.isEmpty() ? "" : "= " + result + "\n") + closedNow + (shown == null ? "(no form open)" : shown.describe());
    }

    /** The form the user sees: the newest open child of the newest open form. */
    public FormView current() {
        FormView shown = null;
        for (FormView root : roots) {
            shown = root.isClosed() ? shown : root;
        }
        while (shown != null) {
            FormView child = null;
            for (FormView c : shown.getChildren()) {
                child = c.isClosed() ? child : c;
            }
            if (child == null) {
                break;
            }
            shown = child;
        }
        return shown;
    }

    private static String name(String address) {
        return address.split("@")[0];
    }

    private static int row(String address) {
        return address.contains("@") ? Integer.parseInt(address.split("@")[1]) : -1;
    }

    private static Object value(String text) {
        try {
            Object v = JSON.parse(text);
            return v instanceof Number ? text : v;
        } catch (RuntimeException e) {
            return text;
        }
    }

    /**
     * A method by class and name (a method that is not static runs on a new instance), called with the
     * arguments converted to its parameter types: @form is the form shown, @model its data, @ENTITY:NUMBER
     * the stored object with that number; any other text is read as JSON where it parses, else as text. Methods
 * that are not static run on one instance of their class, kept for the whole script. An overload is taken only
     * when every argument whose text is not null converts to a value that is not null.
     */
    private static Object call(FormView form, String className, String[] args) throws Exception {
        Class<?> cls = Class.forName(className.substring(0, className.lastIndexOf('.')));
        String method = className.substring(className.lastIndexOf('.') + 1);
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = TypeUtils.cast(argument(form, args[i]), m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                        if (values[i] == null && !"null".equals(args[i])) {
                            throw new IllegalArgumentException(args[i]);
                        }
                    }
                } catch (RuntimeException e) {
                    continue;
                }
                Object target = Modifier.isStatic(m.getModifiers()) ? null : INSTANCES.computeIfAbsent(cls, FormHostScript::newInstance);
                return m.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(className + "/" + args.length);
    }

    private static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object argument(FormView form, String arg) {
        if ("@form".equals(arg)) {
            return form;
        }
        if ("@model".equals(arg)) {
            return form.getModel();
        }
        if (arg.startsWith("@") && !arg.contains(":") && arg.contains(".")) {
            String[] ref = arg.substring(1).split("\\.", 2);
            return EntityMetadataCache.getDataEntityType(ref[0]).getAllFields().get(ref[1]);
        }
        if (arg.startsWith("@") && arg.contains(":")) {
            String[] ref = arg.substring(1).split(":", 2);
            return new HRBaseServiceHelper(ref[0]).queryOne("id", new QFilter[] {new QFilter("number", "=", ref[1])});
        }
        return value(arg);
    }

    /** A job's task for the example: saves the job parameter "content" as a temporary file and feeds back its URL. */
    public static class FileTask extends AbstractTask {
        @Override
        public void execute(RequestContext requestContext, Map<String, Object> params) {
            String content = String.valueOf(params.get("content"));
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(params.get("fileName") + "",
                    new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 600);
            JSONObject data = new JSONObject();
            data.put("downloadUrl", url);
            feedbackCustomdata(data);
        }
    }
}
