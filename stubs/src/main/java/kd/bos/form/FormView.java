// Stand-in for the host platform: an open form: its model and plug-ins come from its metadata file, its controls are found by key, the user's actions fire the plug-ins' events in the platform's order, and it records what it shows.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.MetadataFiles;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormView extends AbstractFormView {
    private FormShowParameter parameter;
    private JSONObject form = new JSONObject();
    private DataModel model;
    private FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Set<String> hidden = new TreeSet<>();
    private final Set<String> disabled = new TreeSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private int shownMessages;
    private int shownDownloads;
    private int shownChildren;

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    /**
     * Opens a form the way the client does: the custom parameters pass through JSON, then preOpenForm,
     * registerListener, the new data (afterCreateNewData) and the binding (beforeBindData, the grids'
     * entryGridBindData, afterBindData).
     */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        parameter.passThroughClient();
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        FormView view = (FormView) parameter.createView();
        view.parent = parent;
        view.initialize(parameter);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(view, parameter);
        view.fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            view.closed = true;
            return view;
        }
        if (parent != null) {
            parent.children.add(view);
        }
        view.registerListeners();
        EventObject e = new EventObject(view);
        view.fire(p -> p.afterCreateNewData(e));
        view.bindData();
        return view;
    }

    /** Builds the model from the form's metadata file and creates its plug-ins ("form.plugins"), without opening. */
    @Override
    public void initialize(FormShowParameter parameter) {
        this.parameter = parameter;
        JSONObject meta = MetadataFiles.find(parameter.getFormId());
        if (meta != null && meta.getJSONObject("form") != null) {
            form = meta.getJSONObject("form");
        }
        if (meta != null && model == null && (meta.containsKey("fields") || meta.containsKey("entries"))) {
            model = new DataModel(EntityMetadataCache.getDataEntityType(parameter.getFormId()));
            model.addChangeListener(c -> fire(p -> p.propertyChanged(new PropertyChangedArgs(c.property,
                    new ChangeData[] {new ChangeData(c.row, c.oldValue, c.newValue)}))));
            model.addRowAddedListener((entry, row) -> fire(p -> p.afterAddRow(new AfterAddRowEventArgs(entry, row))));
        }
        services.putIfAbsent(IPageCache.class, new PageCache());
        if (!(parameter instanceof ListShowParameter)) {
            getPageCache().put(FormShowParameter.class.getSimpleName(), parameter.toJsonString());
        }
        JSONArray classes = form.getJSONArray("plugins");
        for (int i = 0; plugins.isEmpty() && classes != null && i < classes.size(); i++) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(classes.getString(i)).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("plug-in " + classes.getString(i) + " of " + parameter.getFormId(), ex);
            }
        }
        fire(AbstractFormPlugin::initialize);
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    protected List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    protected JSONObject getForm() {
        return form;
    }

    public void registerListeners() {
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
    }

    /** beforeBindData, then each grid's data-bind listeners, then afterBindData. */
    protected void bindData() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        new ArrayList<>(controls.values()).forEach(c -> bindGrid(c));
        fire(p -> p.afterBindData(e));
    }

    private void bindGrid(Control c) {
        if (c instanceof EntryGrid && model != null) {
            EntryGridBindDataEvent e = new EntryGridBindDataEvent(c, model.getEntryEntity(c.getKey()));
            new ArrayList<>(((EntryGrid) c).getDataBindListeners()).forEach(l -> l.entryGridBindData(e));
        }
    }

    // ------------------------------------------------------------ the view

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return (IPageCache) services.get(IPageCache.class);
    }

    @Override
    public IFormView getParentView() {
        return parent != null ? parent : SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) getClientProxy();
        }
        if (type == IFormController.class) {
            return (T) new FormController(this);
        }
        return (T) services.get(type);
    }

    @Override
    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The control with this key: declared in "form.items" (by "type"), or the edit of a field, or the grid of an entry; null when there is none. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = newControl(key);
            if (c == null) {
                return null;
            }
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
        return (T) c;
    }

    private Control newControl(String key) {
        JSONObject item = findItem(form.getJSONArray("items"), key);
        if (item != null && !"field".equals(item.getString("type"))) {
            switch (String.valueOf(item.getString("type"))) {
                case "label": return new Label();
                case "progressbar": return new ProgressBar();
                case "container": return new Container();
                default: return new Control();
            }
        }
        if (model == null) {
            return null;
        }
        MainEntityType type = model.getDataEntityType();
        if (type.getAllEntities().get(key) instanceof EntryType) {
            return new EntryGrid();
        }
        IDataEntityProperty p = type.getAllFields().get(key);
        if (p == null) {
            return null;
        }
        if (p instanceof IBasedataField) {
            return new BasedataEdit();
        }
        if (p instanceof ComboProp) {
            ComboEdit combo = new ComboEdit();
            ((ComboProp) p).getComboItems().forEach(i -> combo.getComboItems().add(new ComboItem(i.getName(), i.getValue())));
            return combo;
        }
        TextEdit text = new TextEdit();
        text.setEntryKey(p.getParent() instanceof EntryType ? p.getParent().getName() : null);
        return text;
    }

    private static JSONObject findItem(JSONArray items, String key) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject found = key.equals(item.getString("key")) ? item : findItem(item.getJSONArray("items"), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter child) {
        open(child, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** beforeClosed (a plug-in may cancel), then the opener's closedCallBack with the CloseCallBack's action id and the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fire(p -> {
                if (callBack.getPlugin() == null || callBack.getPlugin() == p) {
                    p.closedCallBack(event);
                }
            });
        }
    }

    /**
     * This stub only records hidden keys, which isVisible and describe read, whereas the platform
     * sends the change to the client.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(enable)) {
                disabled.remove(key);
            } else {
                disabled.add(key);
            }
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    /**
     * This and the next two methods only record the text with a "tip: ", "error: " or "success: "
     * prefix for describe to list, whereas the platform shows a notification on the client.
     */
    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    /**
     * The URL is only recorded for describe, whereas the platform sends it to the client to
     * download.
     */
    @Override
    public void download(String url) {
        downloads.add(url);
    }

    /** Shows the control again: a grid binds its rows again. */
    @Override
    public void updateView(String key) {
        bindGrid(controls.get(key));
    }

    /**
     * Does nothing in this stub, whereas the platform refreshes that row of the control on the
     * client.
     */
    @Override
    public void updateView(String key, int row) {
    }

    /** beforeDoOperation (a plug-in may cancel), the operation, then afterDoOperation with its result. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        String entity = parameter.getFormId();
        FormOperate operate = "save".equals(operateKey) ? new Save(operateKey, entity) : new FormOperate(operateKey, entity);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = runOperationService(operate);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** The operation itself: "close" closes the form, "refresh" loads the model's object again and binds it; any other runs through the operation service. */
    protected OperationResult runOperationService(FormOperate operate) {
        if ("close".equals(operate.getOperateKey())) {
            close();
            return new OperationResult();
        }
        DynamicObject data = model.getDataEntity();
        if (!"refresh".equals(operate.getOperateKey())) {
            return operate.invokeOperation(data);
        }
        DynamicObject stored = data.getPkValue() == null ? null : new HRBaseServiceHelper(parameter.getFormId()).loadSingle(data.getPkValue());
        if (stored != null) {
            model.setDataEntity(stored);
        }
        bindData();
        return new OperationResult();
    }

    // ------------------------------------------------------------ the user's actions

    /** A click on a control (on an entry cell: the row becomes current): beforeClick, and unless cancelled, click, then the operation its item names. */
    public boolean click(String key, int row) {
        Control c = getControl(key);
        if (c instanceof TextEdit && ((TextEdit) c).getEntryKey() != null && row >= 0) {
            model.setEntryCurrentRowIndex(((TextEdit) c).getEntryKey(), row);
        }
        BeforeClickEvent before = new BeforeClickEvent(c);
        List<ClickListener> listeners = new ArrayList<>(c.getClickListeners());
        listeners.forEach(l -> l.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject e = new EventObject(c);
        listeners.forEach(l -> l.click(e));
        invokeItemOperation(key);
        return true;
    }

    /** A click on a toolbar item: beforeItemClick, and unless cancelled, itemClick, then the operation the item names. */
    public boolean itemClick(String key) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, key);
        fire(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            return false;
        }
        fire(p -> p.itemClick(new ItemClickEvent(this, key)));
        invokeItemOperation(key);
        return true;
    }

    /** The operation a form item names ("operation" in "form.items"), run through invokeOperation. */
    private void invokeItemOperation(String key) {
        JSONObject item = findItem(form.getJSONArray("items"), key);
        if (item != null && item.getString("operation") != null) {
            invokeOperation(item.getString("operation"));
        }
    }

    /** The user selects grid rows; the first becomes the entry's current row. */
    public void selectRows(String entryKey, int... rows) {
        EntryGrid grid = getControl(entryKey);
        grid.selectRows(rows, rows.length == 0 ? 0 : rows[0]);
    }

    /** The F7 button of a base-data field: the field's F7 listeners adjust the list, which opens as a child. */
    public FormView showF7(String key, int row) {
        BasedataEdit edit = getControl(key);
        IDataEntityProperty p = model.getDataEntityType().getAllFields().get(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(((IBasedataField) p).getBaseEntityId());
        list.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, list, row);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(e));
        return open(list, this);
    }

    public void setValue(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    // ------------------------------------------------------------ what it shows

    public boolean isClosed() {
        return closed;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public Object getReturnData() {
        return returnData;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    public boolean isEnabled(String key) {
        return !disabled.contains(key);
    }

    /** What the form shows: caption, header values, entry rows (tree rows indented), states, and the messages, downloads and child forms since the last time. */
    public String describe() {
        StringBuilder sb = new StringBuilder("[" + parameter.getFormId() + "] "
                + (parameter.getCaption() == null ? "" : parameter.getCaption() + " ") + parameter.getStatus()
                + (closed ? " (closed)" : ""));
        if (model != null && !closed) {
            sb.append("\n  ").append(values(model.getDataEntity()));
            for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
                if (p instanceof EntryProp && isVisible(p.getName()) && !model.getEntryEntity(p.getName()).isEmpty()) {
                    describeEntry(sb, p.getName());
                }
            }
            // The items a plug-in gave a combo whose metadata has none.
            new java.util.TreeMap<>(controls).forEach((key, c) -> {
                IDataEntityProperty p = model.getDataEntityType().getAllFields().get(key);
                if (c instanceof ComboEdit && p instanceof ComboProp && ((ComboProp) p).getComboItems().isEmpty()
                        && !((ComboEdit) c).getComboItems().isEmpty()) {
                    sb.append("\n  ").append(key).append(" items ").append(((ComboEdit) c).getComboItems().stream()
                            .map(i -> i.getValue() + " " + i.getCaption().getLocaleValue()).collect(java.util.stream.Collectors.toList()));
                }
            });
        }
        describeMore(sb);
        if (!closed && (!hidden.isEmpty() || !disabled.isEmpty())) {
            sb.append("\n  hidden ").append(hidden).append(" disabled ").append(disabled);
        }
        messages.subList(shownMessages, messages.size()).forEach(m -> sb.append("\n  ").append(m));
        downloads.subList(shownDownloads, downloads.size()).forEach(d -> sb.append("\n  download: ").append(d));
        children.subList(shownChildren, children.size()).forEach(c -> sb.append("\n  opened ")
                .append(c.parameter.getFormId()).append(" ").append(c.parameter.getCustomParams()));
        if (closed && returnData != null) {
            sb.append("\n  returned ").append(returnData);
        }
        shownMessages = messages.size();
        shownDownloads = downloads.size();
        shownChildren = children.size();
        return sb.toString();
    }

    protected void describeMore(StringBuilder sb) {
    }

    private void describeEntry(StringBuilder sb, String entryKey) {
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        EntryGrid grid = (EntryGrid) controls.get(entryKey);
        sb.append("\n  ").append(entryKey).append(": ").append(rows.size()).append(" rows");
        if (grid != null && grid.getSelectRows().length > 0) {
            sb.append(", selected ").append(java.util.Arrays.toString(grid.getSelectRows()));
        }
        Map<Object, Integer> depth = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            boolean tree = row.getDataEntityType().getProperty("pid") != null;
            int d = tree ? depth.getOrDefault(row.get("pid"), 0) : 0;
            depth.put(row.getPkValue(), d + 1);
            sb.append("\n    ").append(i).append(": ").append("  ".repeat(d)).append(values(row));
        }
    }

    private String values(DynamicObject obj) {
        Map<String, Object> shown = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            Object v = obj.get(p.getName());
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = ref.containsProperty("number") ? ref.get("number") : ref.getPkValue();
            } else if (v instanceof ILocaleString) {
                v = ((ILocaleString) v).getLocaleValue();
            }
            boolean empty = v == null || "".equals(v) || Boolean.FALSE.equals(v) || v instanceof List;
            if (!empty && isVisible(p.getName()) && !"id".equals(p.getName()) && !"pid".equals(p.getName())
                    && !"seq".equals(p.getName())) {
                shown.put(p.getName(), v);
            }
        }
        return shown.toString();
    }
}
