/*
 * Drives an edit form that sets, for one business object, which HR-person fields in its entries
 * act as limiting conditions. Choosing a business object in biz_obj fills biz_app from that
 * object's form config and rebuilds the person-field drop-downs from its metadata. The entry1
 * grid's entrynum and person_filter2 combos are refilled whenever the grid binds data or a row is
 * added. Edits to entrynum and person_filter2 are checked against the other rows and against the
 * chosen entry; a failed check clears the value and shows an error. The biz_obj lookup only offers
 * entity numbers not yet configured, and a successful save clears the rule cache, notifies the
 * parent view and closes this page.
 */
package kd.hr.hies.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.TreeSubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hr.hies.common.util.MetaMenuUtil;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.common.util.TemplateUtil;

/**
 * @desc 单据体字段限制条件配置编辑插件
 */
public final class TplFieldCondiCfgEdit extends HRDataBaseEdit implements BeforeF7SelectListener, EntryGridBindDataListener {

    /**
     * Action id that closedCallBack matches to refresh this view after a child page closes.
     */
    private static final String CLOSECALLBACK_SAVE = "closeCallBack_save";
    public static final String OPKEY_SAVE = "save";
    public static final String FIELD_BIZ_OBJ = "biz_obj";
    public static final String FIELD_ENTRYNUM = "entrynum";
    public static final String FIELD_BIZ_APP = "biz_app";
    public static final String FIELD_PERSON_FILTER2 = "person_filter2";
    public static final String PARAM_IS_VIEW = "isView";
    public static final String FIELD_NUMBER = "number";
    /**
     * Entity-metadata table queried by getBillNumbers; its name is used both as entity name and as
     * algo key for the query.
     */
    public static final String TABLE_BOS_ENTITYOBJECT = "bos_entityobject";


    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 业务对象下拉字段
        BasedataEdit mainEntityBaseData = (BasedataEdit) this.getView().getControl(FIELD_BIZ_OBJ);
        // Registering here routes lookups on biz_obj to beforeF7Select, which must still check the
        // field key because the listener interface is shared.
        mainEntityBaseData.addBeforeF7SelectListener(this);
        // Clicks on these three buttons arrive in click below, where btncancel closes the page.
        this.addClickListeners(new String[]{"btnsave","btncancel","btnclose"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        switch (ctlSource.getKey()) {
            case "btnsave":
                break;
            case "btncancel":
                // Closing discards unsaved edits; nothing is validated or saved on this path.
                this.getView().close();
                break;
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        switch (evt.getItemKey()) {
            case "btnsave":
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        // Handles the header business object; everything downstream (biz_app, all combo lists) is
        // derived from it, so changing it refreshes them here.
        if (HRStringUtils.equals(FIELD_BIZ_OBJ, fieldKey)) {
            IFormView view = this.getView();
            IDataModel model = view.getModel();
            DynamicObject entity = (DynamicObject)model.getValue(FIELD_BIZ_OBJ);
            if (!ObjectUtils.isEmpty(entity)) {
                // The form config is looked up by the selected object's id, and its biz app number
                // is mapped to an app id so biz_app always follows biz_obj.
                FormConfig formConfig = FormMetadataCache.getFormConfig(entity.getString("id"));
                model.setValue("biz_app", MetaMenuUtil.getAppId(formConfig.getBizAppNumber()));
                // 重新构建人员字段筛选条件下拉项
                this.rebuildPersonFilterComboItems();
            } else {
                // With no business object, every combo is emptied so options from a previously
                // chosen object can no longer be picked.
                this.clearComboItems();
            }
        }
        // 校验：不能重复选择单据体
        if (FIELD_ENTRYNUM.equals(fieldKey)) {
            //获取当前变更行索引
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            //获取选中的单据体名称
            String entryName = (String) this.getModel().getValue(FIELD_ENTRYNUM, rowIndex);
            // Clearing the entry also clears that row's person field, because a person field is
            // only meaningful inside a chosen entry.
            if (StringUtils.isBlank(entryName)) {
                this.getModel().setValue(FIELD_PERSON_FILTER2,null,rowIndex);
                return;
            }
            // 获取分录实体集合 entry1
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry1");
            // Each entry may be used by only one row; the loop compares against every other row,
            // so it costs one pass over entry1 per change.
            for (int i = 0; i < entryEntity.size(); i++) {
                if(i == rowIndex) continue; // 跳过当前行
                String existingValue = entryEntity.get(i).getString(FIELD_ENTRYNUM);
                // On a duplicate, the new value is reset to null and the method returns before
                // person_filter2 is touched. Example: row 0 has entryA and row 1 picks entryA, so
                // row 1 is reset and the error is shown.
                if (StringUtils.equals(entryName, existingValue)) {
                    // 清空当前行并提示
                    this.getModel().setValue(FIELD_ENTRYNUM, null, rowIndex);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("不允许重复选择单据体", HiesCommonRes.TplFieldCondiCfgEdit_1.resId(), "hrmp-hies-common"));
                    return;
                }
            }
            // A distinct, non-blank entry was accepted, so any person field chosen for the old
            // entry is cleared; row 1 switching to entryB ends with an empty person_filter2.
            this.getModel().setValue(FIELD_PERSON_FILTER2,null,rowIndex);
        }
        if (FIELD_PERSON_FILTER2.equals(fieldKey)) {
            //获取当前变更行索引
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            //获取选中的人员字段标识
            String filterValue = (String) this.getModel().getValue(FIELD_PERSON_FILTER2, rowIndex);
            // Blank values skip all checks, which lets the clears done elsewhere in this method
            // pass through without error.
            if (StringUtils.isBlank(filterValue)) {
                return;
            }
            // 校验:不能重复
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry1");
            // A person field may appear in only one row, whatever entry each row names.
            for (int i = 0; i < entryEntity.size(); i++) {
                if(i == rowIndex){ continue;} // 跳过当前行
                String existingValue = entryEntity.get(i).getString(FIELD_PERSON_FILTER2);
                if (StringUtils.equals(filterValue, existingValue)) {
                    this.getModel().setValue(FIELD_PERSON_FILTER2, null, rowIndex);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("不允许重复选择人员筛选条件", HiesCommonRes.TplFieldCondiCfgEdit_2.resId(), "hrmp-hies-common"));
                    return;
                }
            }


            // 校验是否选择了单据体 单据体字段下拉
            // entrynum

            String entryName = (String) this.getModel().getValue(FIELD_ENTRYNUM, rowIndex);
            // The person field depends on the row's entry, so the entry has to be picked first;
            // otherwise the choice is undone.
            if (StringUtils.isBlank(entryName)) {
                this.getModel().setValue(FIELD_PERSON_FILTER2, null, rowIndex);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("请先选择单据体名称", HiesCommonRes.TplFieldCondiCfgEdit_3.resId(), "hrmp-hies-common"));
                return;
            }
            // 校验选择的人员字段是否属于该单据体
           boolean isValid = this.isPersonFieldInEntry(entryName, filterValue);
            // The person_filter2 list holds person fields from every entry, so a field of another
            // entry can be picked; this metadata check rejects it.
            if (!isValid) {
                this.getModel().setValue(FIELD_PERSON_FILTER2, null, rowIndex);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("当前人员字段不属于所选单据体", HiesCommonRes.TplFieldCondiCfgEdit_4.resId(), "hrmp-hies-common"));
            }
        }
    }
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        switch (evt.getItemKey()) {
            case "btnsave":
                break;
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }
    @Override
    public void beforeBindData(final EventObject args) {
        super.beforeBindData(args);

        IFormView view = this.getView();
        // biz_app is always read-only because propertyChanged derives it from biz_obj.
        view.setEnable(Boolean.FALSE, new String[]{FIELD_BIZ_APP});
        FormShowParameter formShowParameter = view.getFormShowParameter();
        /**查看模式：业务对象不可编辑，隐藏保存、取消按钮，显示关闭按钮*/
        String isView = (String) formShowParameter.getCustomParam(PARAM_IS_VIEW);
        // Any non-blank isView value switches to view mode: biz_obj is locked, save and cancel are
        // hidden and close is shown.
        if (StringUtils.isNotBlank(isView)){
            view.setEnable(Boolean.FALSE, new String[]{FIELD_BIZ_OBJ});
            view.setVisible(Boolean.FALSE,new String[]{"btnsave","btncancel"});
            view.setVisible(Boolean.TRUE,new String[]{"btnclose"});
        }
            // 注册entryGrid数据加载监听器
            EntryGrid entryGrid = view.getControl("entry1");
            // Registered before binding so entryGridBindData runs as soon as the grid receives
            // data and its combos get their options.
            entryGrid.addDataBindListener(this);
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final FormOperate formOperate = (FormOperate)args.getSource();
        // Only the Save operation whose key is "save" triggers the follow-up; other operations
        // pass through unchanged.
        if(formOperate instanceof Save && StringUtils.equals(OPKEY_SAVE, formOperate.getOperateKey())){
            // 保存操作成功处理
            if(null != args.getOperationResult() && args.getOperationResult().isSuccess()){
                /** 刷新缓存 */
                OpBizRuleSetServiceHelper.clearCache();
                /** 在父页面提示成功并关闭当前页面 */
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功。", HiesCommonRes.TplFieldCondiCfgEdit_0.resId(), "hrmp-hies-common"));
           // Closing comes after the parent notification, which is shown on the parent view so it
           // stays visible once this page is gone.
           this.getView().close();
            }
        }
    }
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        final FormShowParameter formShowParameter = e.getFormShowParameter();
        String isView = (String) formShowParameter.getCustomParam(TplFieldCondiCfgEdit.PARAM_IS_VIEW);
    }
    /**
     * 业务对象过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The filter limits the lookup list to numbers from getBillNumbers; other lookup fields
        // return early and keep their default lists.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (!StringUtils.equals(fieldKey, FIELD_BIZ_OBJ))
            return;
        // 业务对象
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // 仅显示可选单据编码
        showParameter.getListFilterParameter().setFilter(new QFilter(FIELD_NUMBER, "in", getBillNumbers()));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 数据绑定完成后，重新构建人员字段筛选条件下拉项
        DynamicObject bizObject = (DynamicObject)this.getModelVal(FIELD_BIZ_OBJ);
        // Only rebuilt when a business object is set, since rebuildPersonFilterComboItems reads
        // biz_obj without a null check.
        if(bizObject != null){
            this.rebuildPersonFilterComboItems();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // 回调标识校验
        if (CLOSECALLBACK_SAVE.equals(actionId)) {
            // A child page closing with the save action id reloads this form's data.
            this.getView().invokeOperation("refresh");
        }
    }
    /**
     * 实现EntryGridBindDataListener接口，在分录数据绑定前动态设置下拉项
     * 手动把后端动态生成的选项通过 ComboEdit 的 setComboItems 方法来直接为单据体下拉框设置选项。
     * entryGrid.addDataBindListener 是在明细分录 Grid 控件（EntryGrid）准备好接收数据时触发，会先调用这个 entryGridBindData 方法。
     * 在 entryGridBindData 方法里面获取并设置下拉
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        // 构建单据体下拉项
        List<ComboItem> entryItems = this.buildEntrynumComboItems();
        // 为单据体列设置下拉选项
        ComboEdit entryCombo = (ComboEdit)this.getView().getControl("entrynum");
        // Options are set on the column control, so every row of entry1 shares the same entrynum
        // list.
        entryCombo.setComboItems(entryItems);

        List<ComboItem> filterItems = this.buildAllEntryPersonFilterItems();
        ComboEdit filterCombo = (ComboEdit)this.getView().getControl("person_filter2");
        // Also refreshed on every bind, so person_filter2 always matches the current business
        // object's entries.
        filterCombo.setComboItems(filterItems);
    }
    /**
     * 新增分录行后重新加载下拉字段
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // A new row needs the same option lists as the bound rows, so both combos are rebuilt from
        // the current biz_obj.
        super.afterAddRow(e);
        // 构建单据体下拉项
        List<ComboItem> items = this.buildEntrynumComboItems();
        // 为单据体列设置下拉选项
        ComboEdit combo = (ComboEdit)this.getView().getControl("entrynum");
        combo.setComboItems(items);

        List<ComboItem> filterItems = this.buildAllEntryPersonFilterItems();
        ComboEdit filterCombo = (ComboEdit)this.getView().getControl("person_filter2");
        filterCombo.setComboItems(filterItems);
    }
    /**
     * 根据业务对象，构建entrynum下拉项
     */
    private List<ComboItem> buildEntrynumComboItems() {
        // With no business object, an empty list is returned and the combo ends up with no
        // options.
        List<ComboItem> items = new ArrayList<>();
        DynamicObject bizObject = (DynamicObject)this.getModelVal(FIELD_BIZ_OBJ);
        if (bizObject == null) {
            return items;
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizObject.getString(FIELD_NUMBER));
        // Only ordinary entries are offered; subentries, tree entries, tree subentries and link
        // entries are skipped, so every value names a plain EntryType.
        dataEntityType.getAllEntities().forEach((key, value) -> {
            if (value instanceof EntryType) {
                EntryType entryType = (EntryType)value;
                // 排除子单据体、树形单据体、树形子单据体和关联单据体
                if( !(entryType instanceof SubEntryType)
                        && !(entryType instanceof TreeEntryType)
                        && !(entryType instanceof TreeSubEntryType)
                        && !(entryType instanceof LinkEntryType ))
                {
                    ComboItem item = new ComboItem();
                    item.setCaption(entryType.getDisplayName());
                    // The value is the entry's name, which isPersonFieldInEntry later uses as the
                    // key into getAllEntities.
                    item.setValue(entryType.getName());
                    items.add(item);
                }
            }
        });
        return items;
    }
    /**
     * 获取所有单据体的人员字段下拉项
     */
    private List<ComboItem> buildAllEntryPersonFilterItems(){
        // Empty when no business object is set, mirroring buildEntrynumComboItems.
        List<ComboItem> items = new ArrayList();
        DynamicObject bizObject = (DynamicObject)this.getModelVal(FIELD_BIZ_OBJ);
        if (bizObject == null) {
            return items;
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizObject.getString(FIELD_NUMBER));
        Map<String, EntityType> entities = dataEntityType.getAllEntities();
        // Collects person fields from every EntryType, including subentry and tree types that the
        // entrynum list leaves out, into one flat list.
        entities.forEach((key, entityType) -> {
            if (entityType instanceof EntryType) {
                EntryType entryType = (EntryType)entityType;
                entryType.getProperties().forEach((prop) -> {
                    // Multi-select base data fields are dropped; return inside the lambda only
                    // skips this property.
                    if (prop instanceof MulBasedataProp) {
                        return;
                    }
                    if (prop instanceof IBasedataField) {
                        IBasedataField basedataField = (IBasedataField)prop;
                        // A field is kept only when its base entity is an HR person entity, going
                        // by HRPersonUtil.
                        if (HRPersonUtil.isHRPersonEntity(basedataField.getBaseEntityId())) {
                            ComboItem item = new ComboItem();
                            item.setCaption(basedataField.getDisplayName());
                            item.setValue(basedataField.getName());
                            items.add(item);
                        }
                    }
                });
            }
        });
        return items;
    }
    /**
     * 判断指定字段是否属于指定单据体
     * @param entryName 单据体名称（标识）
     * @param fieldName 字段名称
     * @return true-属于该单据体，false-不属于
     */
    private boolean isPersonFieldInEntry(String entryName, String fieldName) {
        // No business object means no metadata to check against, so every field is rejected.
        DynamicObject bizObject = (DynamicObject)this.getModelVal(FIELD_BIZ_OBJ);
        if (bizObject == null) {
            return false;
        }
        // 获取单据元数据
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizObject.getString(FIELD_NUMBER));

        // 获取指定的单据体类型
        IDataEntityType entryEntityType = dataEntityType.getAllEntities().get(entryName);
        // Names that are not in the metadata, or that name a non-entry entity, fail the check.
        if (entryEntityType == null || !(entryEntityType instanceof EntryType)) {
            return false;
        }

        // 遍历该单据体的字段，检查是否包含指定字段
        EntryType entryType = (EntryType) entryEntityType;
        // Uses the same rules as the option builders: multi-select skipped, base data only, the
        // name must match and the base entity must be an HR person entity.
        for (Object prop : entryType.getProperties()) {
            // 跳过多选基础资料
            if (prop instanceof MulBasedataProp) {
                continue;
            }

            // 检查是否是基础资料字段
            if (prop instanceof IBasedataField) {
                IBasedataField basedataField = (IBasedataField) prop;

                // 检查字段名称是否匹配
                if (fieldName.equals(basedataField.getName())) {
                    // 检查是否是HR人员基础资料字段
                    if (HRPersonUtil.isHRPersonEntity(basedataField.getBaseEntityId())) {
                        // Returns on the first match; e.g. field "applier" in entry "entryA"
                        // passes only if entryA has a single-select base data field named applier
                        // that points to an HR person entity.
                        return true;
                    }
                }
            }
        }

        // No property of the entry matched both the name and the person-entity rules.
        return false;
    }
    /**
     * 清空所有下拉框
     */
    private void clearComboItems() {
        // One shared empty list is handed to all three combos.
        List<ComboItem> emptyItems = Collections.emptyList();

        // 清空人员字段下拉框
        ComboEdit personFilterCombo = (ComboEdit)this.getView().getControl("person_filter");
        // person_filter is the header-level person field combo, separate from the per-row
        // person_filter2.
        personFilterCombo.setComboItems(emptyItems);

        // 清空单据体下拉框
        ComboEdit entryNumCombo = (ComboEdit)this.getView().getControl("entrynum");
        entryNumCombo.setComboItems(emptyItems);

        // 清空分录中人员字段下拉框
        ComboEdit personFilter2Combo = (ComboEdit)this.getView().getControl(FIELD_PERSON_FILTER2);
        personFilter2Combo.setComboItems(emptyItems);
    }
    /**
     * 重建并设置 person_filter、person_filter2 两个下拉框的选项。
     */
    private void rebuildPersonFilterComboItems(){
        // 根据业务对象，构建person_filter下拉项
        DynamicObject bizObject = (DynamicObject)this.getModelVal(FIELD_BIZ_OBJ);

        // Precondition: biz_obj must be set, because bizObject is dereferenced below without a
        // check; both callers check this first.
        List<ComboItem> items = new ArrayList<>();
        // 获取业务对象的主实体元数据
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizObject.getString(FIELD_NUMBER));

        // Scans only the main entity's own properties, so person_filter lists header person fields
        // while person_filter2 lists entry person fields.
        dataEntityType.getProperties().forEach((property) -> {
            // 排除多选基础资料
            if (property instanceof MulBasedataProp) {
                return;
            }
            // 支持所有基础资料类型
            if (property instanceof IBasedataField) {
                IBasedataField basedataField = (IBasedataField)property;
                // 仅保留HR人员基础资料字段
                if (HRPersonUtil.isHRPersonEntity(basedataField.getBaseEntityId())) {
                    ComboItem item = new ComboItem();
                    item.setCaption(basedataField.getDisplayName());
                    item.setValue(basedataField.getName());
                    items.add(item);
                }
            }
        });
        // 为人员字段列设置下拉选项
        ComboEdit combo = (ComboEdit)this.getView().getControl("person_filter");
        // Replaces the previous list outright; options from an earlier business object do not
        // survive.
        combo.setComboItems(items);

        //重新构建person_filter2
        List<ComboItem> entryFilterItems = this.buildAllEntryPersonFilterItems();
        // Rebuilt here too, so one business-object change refreshes both person combos at once.
        ComboEdit filterCombo = (ComboEdit)this.getView().getControl(FIELD_PERSON_FILTER2);
        filterCombo.setComboItems(entryFilterItems);
    }

    private List<String> getBillNumbers(){
        // Only the number column is selected, which is all the lookup filter needs.
        String selectFields = FIELD_NUMBER;
        String bizAppOrder ="bizappid asc";
        // The TemplateUtil filter is the base set of eligible entities; the list form lets more
        // filters be appended.
        QFilter[] validEntityNumberFilter = TemplateUtil.getValidEntityNumberFilter(true);
        List<QFilter> filters = MethodUtil.arrayToList(validEntityNumberFilter);
        // 1.过滤已经配置过的业务对象
        DynamicObject[] savedConfigs = BusinessDataServiceHelper
                .load("hies_tplfieldcondicfg", FIELD_BIZ_OBJ, new QFilter[0]);
        // Every saved configuration's business object is collected, so each object can be chosen
        // by at most one configuration through this lookup.
        if (ArrayUtils.isNotEmpty(savedConfigs)) {
            // Primary keys are gathered into a set, so repeated objects collapse, and then
            // excluded through a "not in" filter on id.
            Set<Object> entityIdSet = Arrays.stream(savedConfigs)
                    .map(o -> o.getDynamicObject(FIELD_BIZ_OBJ).getPkValue()).collect(Collectors.toSet());
            QFilter entityIdFilter = new QFilter("id", "not in",entityIdSet);
            filters.add(entityIdFilter);
        }
        List<String> billNumbers = new ArrayList<>();
        // Try-with-resources closes the DataSet, and sorting by bizappid ascending keeps the
        // numbers grouped by application.
        try (DataSet ds = ORM.create().queryDataSet(TABLE_BOS_ENTITYOBJECT, TABLE_BOS_ENTITYOBJECT, selectFields,
                filters.toArray(new QFilter[0]), bizAppOrder)) {
            for (Row r : ds) {
                billNumbers.add(r.getString(FIELD_NUMBER));
            }
        }
        // The numbers feed the "in" filter in beforeF7Select.
        return billNumbers;
    }

}
