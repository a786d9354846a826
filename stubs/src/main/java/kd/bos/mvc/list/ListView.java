// Stand-in for the host platform: an open list: the entity is the parameter's bill form (or the list form's "billFormId"), the columns its "listcolumn" items, the rows come from a ListDataProvider.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private DynamicObjectCollection rows;

    public ListView(FormShowParameter parameter) {
        super(parameter);
    }

    /** Creates the provider (list plug-ins may hand over their own), then loads the rows. */
    @Override
    protected void bindData() {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeCreateListDataProvider(args);
            }
        });
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        ListShowParameter parameter = getFormShowParameter() instanceof ListShowParameter
                ? (ListShowParameter) getFormShowParameter() : new ListShowParameter();
        provider.setEntityId(parameter.getBillFormId() != null ? parameter.getBillFormId() : getForm().getString("billFormId"));
        List<String> columns = new ArrayList<>();
        JSONArray items = getForm().getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("listcolumn".equals(item.getString("type"))) {
                columns.add(item.containsKey("listFieldId") ? item.getString("listFieldId") : item.getString("key"));
            }
        }
        provider.setColumns(columns);
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.add(parameter.getListFilterParameter().getFilter());
        provider.setFilters(filters.toArray(new QFilter[0]));
        // With a limit of 0 every matching row loads at once and no sort order is set, whereas the
        // platform's list fetches one page at a time.
        rows = provider.getData(0, 0);
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    @Override
    protected void describeMore(StringBuilder sb) {
        sb.append("\n  ").append(rows.size()).append(" rows");
        rows.forEach(r -> sb.append("\n    ").append(r));
    }
}
