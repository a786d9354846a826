/*
 * Fills in display-only columns on each page of template list rows after the base provider has
 * loaded them. Rows are returned as-is when the page is empty; otherwise every row gets a scope
 * description, a fallback query entity and, for export templates, a blank import type.
 */
package kd.hr.hies.formplugin;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 模板列表数据提供
 */
@ExcludeFromJacocoGeneratedReport
public class TemplateListDataProvider extends ListDataProvider {

    /**
     * Row property that receives the scope text, even though it is named "description".
     */
    private static final String KEY_TPLAPPLYSCOPE = "description";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        DynamicObjectCollection rows = super.getData(start, limit);
        if(rows.isEmpty()){
            return rows;
        }
        // Metadata is loaded once per page and reused to look up the combo items for every row.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hies_diaetplconf");
        for (DynamicObject row : rows) {
            // When allocationpolicy is "0", the description comes from that policy's combo item.
            // Otherwise it comes from the applyscope multi-combo item matching the row's
            // applyscope value.
            if("0".equals(row.get("allocationpolicy"))){
                row.set(KEY_TPLAPPLYSCOPE, ((ComboProp) mainType.getAllFields().get("allocationpolicy")).getItemByName("0"));
            }else{
                String applyScope = row.getString("applyscope");
                row.set(KEY_TPLAPPLYSCOPE, ((MulComboProp) mainType.getAllFields().get("applyscope")).getItemByName(applyScope));
            }
            Object queryEntity =  row.get("queryentity");
            Object mainEntity = row.get("entity");
            // Rows with no query entity show their main entity instead.
            if(Objects.isNull(queryEntity)){
                row.set("queryentity",  mainEntity);
            }
            // Only "EXPT" rows have their import type cleared, so export templates show no import
            // type.
            boolean isExport = "EXPT".equals(row.getString("tmpltype"));
            if(isExport){
                row.set("importtype", "");
            }
        }
        return rows;
    }
}
