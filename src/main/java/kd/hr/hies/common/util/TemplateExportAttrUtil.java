/*
 * Builds the list of reference attributes that a user can choose to export for a basedata field,
 * caches it, and feeds it to a modal multi-select popup. cacheRefProps computes the choices with
 * getF7ReferAttrs and stores them as JSON in the page cache under "refprops_" + entity + "." +
 * field. getRefProps reads that entry back and may append a person-id item, and both the popup
 * opener and getExportPropsDisplayName depend on it, so the cache must be filled first or they see
 * an empty list. The chosen keys come back through the "selectrefprops" close callback and are
 * written to the row by setExportProps.
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.HiesCommonRes;

@ExcludeFromJacocoGeneratedReport
public class TemplateExportAttrUtil {
    /**
     * Custom-parameter keys read by the popup form: "maxselect" caps the selection count and
     * "values" carries the keys to preselect.
     */
    private static final String BOS_POPCOMBO_MAXSELECT = "maxselect";
    private static final String BOS_POPCOMBO_VALUES = "values";
    /**
     * Action id of the close callback; the plugin's callback handler must compare against this
     * value to pick up the selection.
     */
    private static final String CALLBACK_SELECTREFPROPS = "selectrefprops";

    /**
     * 打开导出属性选择form。
     */
    public static void showSelectExportPropForm(IFormView view, IFormPlugin plugin) {
        // 配置弹出层
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("选择属性", HiesCommonRes.TemplateExportAttrUtil_1.resId(), "hrmp-hies-common"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hies_popcombo");
        // 设置弹窗入参，最多可选20个
        showParameter.setCustomParam(BOS_POPCOMBO_MAXSELECT, 20);
        // 获取选中的行
        int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("treeentryentity");
        // The field number of the current tree row is the suffix of the cache key that getRefProps
        // builds.
        String propName = String.valueOf(view.getModel().getValue("fieldnumber", entryCurrentRowIndex));
        // 第0行代表树的根节点实体，获取根节点实体
        String entityNumber = (String)view.getModel().getEntryRowEntity("treeentryentity", 0).get("childentity");
        // getRefProps reads the page cache of the parent view, so cacheRefProps must have written
        // there. A missing entry yields an empty list rather than null, and the popup then opens
        // with no items.
        List<ComboItem> comboItems = getRefProps(entityNumber, propName, view.getParentView());
        if (comboItems == null) {
            return;
        }
        // 弹窗可选项
        showParameter.setCustomParam("items", comboItems);

        // exptattrtemp holds the comma-joined keys written by setExportProps; for example
        // "name,number" becomes ["name","number"] and is shown as already selected.
        String valStr = (String)view.getModel().getValue("exptattrtemp");
        // 回显已选的属性
        if (StringUtils.isNotBlank(valStr)) {
            showParameter.setCustomParam(BOS_POPCOMBO_VALUES, Arrays.asList(valStr.split(",")));
        }
        // 传入父页面的模板类型
        String templatetype = (String)view.getParentView().getModel().getValue("tmpltype");
        showParameter.setCustomParam("tmpltype", templatetype);
        // 设置弹出组件后的回调函数，然后打开弹出组件
        showParameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_SELECTREFPROPS));
        view.showForm(showParameter);
    }

    /**
     * 缓存基础资料字段关联属性，pageCache的key格式：refprops_实体.字段。导入模板不缓存。
     */
    public static void cacheRefProps(IDataModel model, String entityId, IDataEntityProperty fldProperty, IFormView view) {
        // Only plain basedata fields are cached; flex fields are excluded even though they pass
        // the IBasedataField test. Import templates (tmpltype "IMPT") write nothing, so
        // getRefProps later returns an empty list for their fields.
        if (fldProperty instanceof IBasedataField && !(fldProperty instanceof FlexProp)) {
            String templateType = (String)view.getModel().getValue("tmpltype");
            if ("IMPT".equals(templateType)) {
                return;
            }
            // The flag decides whether employee-type person entities offer the person-id item.
            boolean enablepersonid = (boolean)view.getModel().getValue("enablepersonid");
            // 获取自定义可导出字段
            List<ComboItem> refItems = getF7ReferAttrs(fldProperty, enablepersonid);
            // 缓存字段的基础资料属性列表
            view.getPageCache().put("refprops_" + entityId + "." + fldProperty.getName(),
                    SerializationUtils.toJsonString(refItems));
        }
    }

    /**
     * 获取基础资料字段引用属性。
     */
    public static List<ComboItem> getF7ReferAttrs(IDataEntityProperty fldProperty, boolean enablepersonid) {
        // A LinkedList keeps insertion order, and that order is the order of items in the popup.
        List<ComboItem> refItems = new LinkedList<>();

        // The referenced entity type drives every branch below, including the trailing number_name
        // or id item.
        BasedataEntityType type = (BasedataEntityType)((IBasedataField)fldProperty).getComplexType();
        // Item-class and flex fields offer only name and number and skip the scan of the entity's
        // properties.
        if (fldProperty instanceof ItemClassProp || fldProperty instanceof FlexProp) {
            // 添加默认引用属性
            refItems.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("名称", HiesCommonRes.TemplateExportAttrUtil_2.resId(), "hrmp-hies-common")),
                    "name"));
            refItems.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("编码", HiesCommonRes.TemplateExportAttrUtil_3.resId(), "hrmp-hies-common")),
                    "number"));
        } else {
            if (HRPersonUtil.isHRPersonEntity(type.getName())) {
                String baseEntityId = type.getName();

                // 人员类基础资料：编码、名称
                Map<String, String> hrPersonColumnId = HRPersonUtil.getHRPersonColumnId2();
                refItems.add(new ComboItem(new LocaleString(HRPersonUtil.getHRPersonColumnName(baseEntityId).get("number")),
                        hrPersonColumnId.get("number")));
                refItems.add(new ComboItem(new LocaleString(HRPersonUtil.getHRPersonColumnName(baseEntityId).get("name")),
                        hrPersonColumnId.get("name")));
                // 员工类实体仅在启用人员id时提供人员id属性
                if (!HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId)
                        || (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId) && enablepersonid)) {
                    refItems.add(new ComboItem(new LocaleString(HRPersonUtil.getEntityFieldNameMap().get(baseEntityId)),
                            HRPersonUtil.entityFieldKeyMap.get(baseEntityId)));
                }
            } else {
                // For any other basedata, each exportable, non-system, non-attachment property
                // becomes an item. When the display name is blank, the property name is used as
                // the caption.
                for (IDataEntityProperty refProp : type.getProperties()) {
                    // 过滤附件、不可导出及系统字段
                    if (refProp instanceof AttachmentProp || !(refProp instanceof IFieldHandle)
                            || !((IFieldHandle)refProp).isExportable() || ((IFieldHandle)refProp).isSysField()) {
                        continue;
                    }
                    LocaleString disp = refProp.getDisplayName();
                    refItems.add(new ComboItem(StringUtils.isNotBlank(disp) ? disp : new LocaleString(refProp.getName()),
                            refProp.getName()));
                    if (fldProperty instanceof MaterielProp) {
                        // When getMasteridType() returns 2, the expanded sub-properties are
                        // inserted right after the master-id property's own item.
                        if (type.getMasteridType() == 2) {
                            // 展开物料主数据属性
                            if (StringUtils.equals(type.getMasteridPropName(), refProp.getName())) {
                                refItems.addAll(handleMaterielProp(refProp));
                            }
                        }
                    }
                }
            }
        }

        // getBdMainProp reports the entity's name and number properties. If both are present,
        // "number_name" is added. If both are absent, "id" is added. If only one is present,
        // neither extra item is added.
        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(type.getName());
        if (!ObjectUtils.isEmpty(bdMainProp.get("name")) && !ObjectUtils.isEmpty(bdMainProp.get("number"))) {
            refItems.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("编码##名称", HiesCommonRes.TemplateExportAttrUtil_0.resId(), "hrmp-hies-common")),
                    "number_name"));
        }

        // 基础资料既无编码也无名称时提供内码
        if (ObjectUtils.isEmpty(bdMainProp.get("name")) && ObjectUtils.isEmpty(bdMainProp.get("number"))) {
            refItems.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("内码", HiesCommonRes.TemplateExportAttrUtil_6.resId(), "hrmp-hies-common")), "id"));
        }
        return refItems;
    }

    /**
     * Unlike getF7ReferAttrs, system fields are kept and there is no special handling for person,
     * item-class or material fields. The result is keyed by property name for lookup, and the hash
     * map keeps no order.
     */
    public static Map<String, IDataEntityProperty> getF7ReferAttrsProp(IDataEntityProperty fldProperty){
        Map<String, IDataEntityProperty> map = Maps.newHashMapWithExpectedSize(16);
        BasedataEntityType type = (BasedataEntityType) ((IBasedataField) fldProperty).getComplexType();
        // 获取基础资料实体下的所有属性，
        for (IDataEntityProperty refProp : type.getProperties()) {
            // 过滤附件和不可导出的字段属性
            if (refProp instanceof AttachmentProp || !(refProp instanceof IFieldHandle) || !((IFieldHandle)refProp).isExportable()) {
                continue;
            }
            map.put(refProp.getName(), refProp);
        }
        return map;
    }

    /**
     * 设置指定行的导出属性及其显示值，null时清空
     */
    public static void setExportProps(String entityId, IFormView view, List<String> exportprops, int row) {
        // Captions are computed first from the row's current fieldnumber. A null or empty list
        // gives an empty caption string.
        String captions = getExportPropsDisplayName(entityId, view, exportprops, row);

        // A null list clears exptattrtemp, while an empty list stores "".
        view.getModel().setValue("exptattrtemp", exportprops == null ? null : String.join(",", exportprops), row);
        // captions is already one joined string, and joining a single element returns it
        // unchanged.
        view.getModel().setValue("exptattr", String.join(",", captions), row);
    }

    /**
     * 获取导出属性的显示值，以逗号分隔
     */
    public static String getExportPropsDisplayName(String entityId, IFormView view, List<String> exportprops, int row) {
        List<String> captions = new ArrayList<>();
        if (exportprops == null || exportprops.isEmpty()) {
            return String.join(",", captions);
        }

        String propName = String.valueOf(view.getModel().getValue("fieldnumber", row));
        // The cached items are read through the parent view, the same place
        // showSelectExportPropForm reads them.
        List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityId, propName, view.getParentView());
        // Captions follow the cached item order, not the order of exportprops. With cache order
        // name, number and exportprops ["number","name"], the name caption comes first. Keys not
        // found in the cache are dropped.
        for (ComboItem item : refProps) {
            if (exportprops.contains(item.getValue())) {
                LocaleString disp = item.getCaption();
                // A blank caption falls back to the key itself.
                captions.add(StringUtils.isNotBlank(disp) ? disp.toString() : item.getValue());
            }
        }
        return String.join(",", captions);
    }

    /**
     * 将物料主数据的属性展开为「物料.属性」形式的引用属性
     */
    private static List<ComboItem> handleMaterielProp(IDataEntityProperty materielProp) {
        // The material property is itself a basedata field, and every exportable property of its
        // referenced entity is expanded here; system fields are not filtered out.
        BasedataEntityType type = (BasedataEntityType)((IBasedataField)materielProp)
                .getComplexType();
        List<ComboItem> materielItems = new ArrayList<>();
        String materielName = materielProp.getName();
        LocaleString displayName = materielProp.getDisplayName();
        for (IDataEntityProperty refProp : type.getProperties()) {
            // 过滤附件和不可导出的字段属性
            if (refProp instanceof AttachmentProp || !(refProp instanceof IFieldHandle)
                    || !((IFieldHandle)refProp).isExportable()) {
                continue;
            }
            LocaleString name = refProp.getDisplayName();
            // The value is always "field.property". The caption uses both display names only when
            // both are non-blank: field "m" shown as "Material" with sub-property "code" shown as
            // "Code" gives caption "Material.Code" and value "m.code".
            String appendName = materielName + "." + refProp.getName();
            if (StringUtils.isNotBlank(displayName) && StringUtils.isNotBlank(name)) {
                appendName = displayName.toString() + "." + name.toString();
            }
            materielItems.add(new ComboItem(new LocaleString(appendName), materielName + "." + refProp.getName()));
        }
        return materielItems;

    }

    /**
     * 获取可用引用属性列表。从pageCache读取refprops_实体.字段的缓存，不存在时返回空列表
     */
    public static List<ComboItem> getRefProps(String entityId, String propName, IFormView view) {
        // The key must match the format written by cacheRefProps.
        String refpropStr = view.getPageCache().get("refprops_" + entityId + "." + propName);
        if (refpropStr == null) {
            return new ArrayList<>(0);
        }
        // The JSON is deserialized on each call, so items added below do not change the cached
        // string.
        List<ComboItem> refItems = SerializationUtils.fromJsonStringToList(refpropStr, ComboItem.class);

        // The field is looked up by name in the entity metadata only to find out which entity it
        // references.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        IDataEntityProperty fldProperty = dataEntityType.getAllFields()
                .get(propName);

        BasedataEntityType type = (BasedataEntityType)((IBasedataField)fldProperty).getComplexType();
        if (HRPersonUtil.isHRPersonEntity(type.getName())) {
            // The flag is read at call time from the view passed in, which the callers in this
            // class pass as the parent view.
            boolean enablepersonid = (boolean)view.getModel().getValue("enablepersonid");
            // 员工类实体在启用人员id时追加人员id属性. The cached list already holds it if the flag
            // was on when the list was built.
            String personIdKey = HRPersonUtil.entityFieldKeyMap.get(type.getName());
            if (HRPersonUtil.isHRPersonEmployeeEntity(type.getName()) && enablepersonid
                    && refItems.stream().noneMatch(item -> personIdKey.equals(item.getValue()))) {
                refItems.add(new ComboItem(new LocaleString(HRPersonUtil.getEntityFieldNameMap().get(type.getName())),
                        personIdKey));
            }
        }
        return refItems;
    }
}
