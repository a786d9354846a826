/*
 * Popup that turns the option list passed in by the opener into grid rows, pre-selects the rows
 * whose values were passed in, and returns the checked values when OK is clicked.
 * afterCreateNewData builds the rows from the "items" custom parameter. afterBindData then selects
 * rows by matching them against "values". click checks the selection against "tmpltype" and
 * "maxselect" before handing a List<String> back to the parent and closing. Row order is the link
 * between all three steps: row i always comes from items[i].
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.HiesCommonRes;

/**
 * 模板下拉选项弹窗，根据传入的选项生成分录并返回勾选的值。
 */
@ExcludeFromJacocoGeneratedReport
public final class TemplatePopComboEditPlugin extends AbstractFormPlugin {

    /**
     * Entry grid that holds one row per option; each row has the fields "name" and "value".
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String VALUE = "value";

    /**
     * 事件监听。
     * @param e 入参
     */
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    /**
     * 生成新数据。
     * @param e 入参
     */
    @Override
    public void afterCreateNewData(EventObject e){
        FormShowParameter params = this.getView().getFormShowParameter();
        // Each item is a JSON object with a "caption" and a "value". A null or empty array leaves
        // the grid with no rows.
        JSONArray items = (JSONArray)params.getCustomParam("items");
        if(items == null || items.isEmpty()){return;}
        // Creates exactly items.size() rows, so the loop below can pair row i with items[i] by
        // position.
        this.getModel().batchCreateNewEntryRow(ENTRYENTITY, items.size());
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity(ENTRYENTITY);
        int i = 0;
        // Language name used as the key when a caption is a per-language map.
        String lang = RequestContext.get().getLang().name();
        for(DynamicObject dyn : dynColl){
            JSONObject item = items.getJSONObject(i);
            Object caption = item.get("caption");
            // A map caption is reduced to the text for the current language, or null if that
            // language is missing. Any other caption object is stored as it is.
            dyn.set("name", caption instanceof Map ? ((Map)caption).get(lang) : caption);
            dyn.set("value", item.getString(VALUE));
            i++;
        }
    }

    /**
     * 加载数据，根据参数选中。
     * @param e 入参
     */
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        FormShowParameter params = this.getView().getFormShowParameter();
        // Values to pre-check. If this is null, no row is selected.
        JSONArray values = (JSONArray)params.getCustomParam("values");
        DynamicObjectCollection dynColl = this.getModel().getEntryEntity(ENTRYENTITY);
        int i = 0;
        List<Integer> selectRowKeys = new ArrayList<>(10);
        for(DynamicObject dyn : dynColl){
            Object val = dyn.getString(VALUE);
            // Collects each matching row's index. For example, rows with values [a,b,c] and values
            // ["c","a"] give selected indices [0,2].
            if(values != null && values.contains(val)){
                selectRowKeys.add(i);
            }
            i++;
        }
        if(!selectRowKeys.isEmpty()){
            EntryGrid grid = this.getControl(ENTRYENTITY);
            int[] selRks = new int[selectRowKeys.size()];
            i = 0;
            for(Integer rk : selectRowKeys){
                selRks[i++] = rk;
            }
            // Selects all collected rows and makes the first of them the focused row.
            grid.selectRows(selRks, selectRowKeys.get(0));
        }
    }

    /**
     * 按钮处理模板选择。
     * @param evt 入参
     */
    @Override
    public void click(EventObject evt){
        String key = ((Control)evt.getSource()).getKey();
        if("btnok".equals(key)) {
            IFormView view = this.getView();
            FormShowParameter params = view.getFormShowParameter();
            // The opener must always pass "maxselect"; it is unboxed directly to an int.
            int maxselect = (Integer) params.getCustomParam("maxselect");
            List<String> values = new ArrayList<>(10);
            AbstractGrid grid = this.getControl(ENTRYENTITY);
            IDataModel model = this.getModel();
            // Reads the value of each checked row in selection order.
            for (int i : grid.getEntryState().getSelectedRows()) {
                values.add((String) model.getValue(VALUE, i));
            }
            // Export templates need at least one checked option. Other template types may return
            // an empty list.
            if ("EXPT".equals(params.getCustomParam("tmpltype"))){
                if(values.isEmpty()) {
                    view.showErrorNotification(ResManager.loadKDString("请至少勾选一个属性。", HiesCommonRes.TemplatePopComboEditPlugin_0.resId(), "hrmp-hies-common", new Object[0]));
                    return;
                }
            }
            // Too many checks keep the popup open. For example, maxselect 3 with 4 checked rows
            // shows a tip with 3 filled into the message and returns nothing.
            if(values.size() > maxselect) {
                String msgfmt = ResManager.loadKDString("最多支持选择%s条数据。", HiesCommonRes.TemplatePopComboEditPlugin_1.resId(), "hrmp-hies-common", new Object[0]);
                view.showTipNotification(String.format(msgfmt, maxselect));
                return;
            }
            // The parent receives the list of value strings in its close callback.
            view.returnDataToParent(values);
            view.close();
        }
    }

}
