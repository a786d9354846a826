/*
 * Drives a form that configures which fields of a business entity go into an import or export
 * template, and mirrors each change to the template form that opened it. The fields sit in the
 * treeentryentity grid as a parent/child tree. beforeBindData builds that tree from custom
 * parameters supplied by the opener. Click handlers open modal forms for display names, export
 * attributes and default values, and closedCallBack writes their results back into the current
 * row. propertyChanged cascades checkbox changes down through checkChildren and up through
 * checkParent, which assume that a parent row always sits above its children and that each row's
 * pid holds its parent's id. The opener's model supplies the template type and the unique-key and
 * relation settings that decide which fields a group toggle must skip.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.constant.TemplateConfConst;
import kd.hr.hies.common.dto.DisplayField;
import kd.hr.hies.common.dto.EntityFieldContext;
import kd.hr.hies.common.util.HIESUtil;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.common.util.TemplateEntityFieldUtil;
import kd.hr.hies.common.util.TemplateExportAttrUtil;
import kd.hr.hies.common.util.TemplateFormCommonUtil;

/**
 * Plugin for the field-configuration form. It keeps no instance state, so every handler reads what
 * it needs at call time from this form's model, the show parameter or the parent view's model.
 */
@ExcludeFromJacocoGeneratedReport
public final class TemplateFieldConfPlugin extends HRDynamicFormBasePlugin implements TemplateConfConst {

    private static final Log LOGGER = LogFactory.getLog(TemplateFieldConfPlugin.class);

    /**
     * Compared case-insensitively with the status name of the show parameter; in that status both
     * beforeClick and click return right after calling super.
     */
    private static final String STATUS_VIEW = "VIEW";
    /**
     * closedCallBack matches this action id exactly, unlike the other callbacks, which it matches
     * by substring, and sends such returns to export-attribute handling.
     */
    private static final String CALLBACK_SELECTREFPROPS = "selectrefprops";

    /**
     * Builds the whole field tree and fixes visibility and status before binding. The click and
     * change handlers all read rows of treeentryentity, so they depend on this running first.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // All configuration arrives as custom parameters. isImport, isClear and isDownloadCond are
        // unboxed below, and operationStatus must be an OperationStatus constant name, so the
        // opener has to supply all of them.
        String entityNumber = (String) formShowParameter.getCustomParam("entityId");
        String queryEntityNumber = (String) formShowParameter.getCustomParam("queryentityId");
        Boolean isImport = (Boolean) formShowParameter.getCustomParam("isImport");
        Boolean isOpen = (Boolean) formShowParameter.getCustomParam("isOpen");
        Boolean isClear = (Boolean) formShowParameter.getCustomParam("isClear");
        Boolean canEdit = (Boolean) formShowParameter.getCustomParam("canEdit");
        Boolean baseCanEdit = (Boolean) formShowParameter.getCustomParam("baseCanEdit");
        Boolean isDownloadCond = (Boolean) formShowParameter.getCustomParam("isDownloadCond");
        String uniqueval = (String) formShowParameter.getCustomParam("mainentityuniqueval");
        String operationStatus = (String) formShowParameter.getCustomParam("operationStatus");
        String dataMapString = (String) formShowParameter.getCustomParam("datamap");
        // Parsed into nested LinkedHashMaps so the saved configuration keeps its JSON order; the
        // same map goes both to the tree builder and to resetTreeEntry.
        LinkedHashMap<String, LinkedHashMap<String, Object>> dataMap = JSON.parseObject(dataMapString,
                new TypeReference<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {
                });
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 导入模板相关字段处理
        this.getView().setVisible(isImport, "ismustinput", "iscondgetdata", "fieldimportdesc", "imptattr", "flexpanelap5");
        // Import-only columns and panels show only for import templates, and exptattr is their
        // export counterpart, so exactly one of the two attribute columns is visible.
        this.getView().setVisible(isImport, "issheet", "sheetbdfieldnames");
        this.getView().setVisible(!isImport, "exptattr");
        // The download-condition column needs both flags; the non-short-circuit & unboxes both
        // values.
        this.getView().setVisible(isDownloadCond & isImport, "isdownloadcond");
        TemplateEntityFieldUtil templateFieldUtil = TemplateEntityFieldUtil.newInstance();
        // The context bundles the view, root entity, tree entry key, edit flags, unique value and
        // saved map, so that buildBillTreeFieldsExt can fill treeentryentity with the entity's
        // field tree.
        EntityFieldContext entityFieldContext = new EntityFieldContext(view, entityNumber, "treeentryentity", isImport,
                isOpen, canEdit, baseCanEdit, uniqueval, dataMap);
        templateFieldUtil.buildBillTreeFieldsExt(entityFieldContext);
        // When isClear is false, resetTreeEntry receives the saved dataMap for the rows just
        // built; when isClear is true, that step is skipped and the built tree stays as is.
        if (!isClear) {
            templateFieldUtil.resetTreeEntry(view, model, "treeentryentity", entityNumber, dataMap, isImport);
        }
        // Status comes straight from the parameter string. The operation column is hidden only
        // when the string is exactly VIEW, a case-sensitive comparison, unlike the
        // case-insensitive checks in the click handlers.
        view.setStatus(OperationStatus.valueOf(operationStatus));
        view.setVisible(!OperationStatus.VIEW.toString().equals(operationStatus), "operationcolumnap");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The three text edits get click listeners unconditionally, so the form must contain
        // displayname, defvalname and exptattr; the label is optional and is wired only when
        // present.
        TextEdit displayNameText = this.getView().getControl("displayname");
        TextEdit defvalNameText = this.getView().getControl("defvalname");
        TextEdit exptattrText = this.getView().getControl("exptattr");
        Label lblconfigdefaut = this.getView().getControl("lblconfigdefaut");
        displayNameText.addClickListener(this);
        exptattrText.addClickListener(this);
        defvalNameText.addClickListener(this);
        if (Objects.nonNull(lblconfigdefaut)) {
            lblconfigdefaut.addClickListener(this);
        }
    }

    /**
     * @param evt 事件，判断禁用行避免点击
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // Outside view status, for a cell of treeentryentity, clicks on the isimport and
        // ismustinput columns are cancelled, but only while at least one grid row is selected.
        if (evt.getSource() instanceof TextEdit) {
            TextEdit source = (TextEdit) evt.getSource();
            String entryKey = source.getEntryKey();
            if (source.getView().getFormShowParameter().getStatus().name().equalsIgnoreCase(STATUS_VIEW)) {
                return;
            }
            if ("treeentryentity".equals(entryKey)) {
                EntryGrid entryGrid = this.getView().getControl("treeentryentity");
                // The check uses the grid's selected rows, not the row of the clicked cell.
                int[] selectRows = entryGrid.getSelectRows();
                if (selectRows == null || selectRows.length == 0) {
                    return;
                }
                String fieldKey = source.getKey();
                if (HRStringUtils.equals("isimport", fieldKey) || HRStringUtils.equals("ismustinput", fieldKey)) {
                    evt.setCancel(true);
                }
            }
        }
    }

    /**
     * @param evt 事件，文本框点击触发，弹框显示列表
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only text-edit clicks inside treeentryentity are handled, and only when a row is
        // selected. The first selected row is the one acted on, so any other selected rows are
        // ignored.
        if (evt.getSource() instanceof TextEdit) {
            TextEdit source = (TextEdit) evt.getSource();
            String entryKey = source.getEntryKey();
            if (source.getView().getFormShowParameter().getStatus().name().equalsIgnoreCase(STATUS_VIEW)) {
                return;
            }
            if ("treeentryentity".equals(entryKey)) {
                EntryGrid entryGrid = this.getView().getControl("treeentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                if (selectRows == null || selectRows.length == 0) {
                    return;
                }
                int rowNum = selectRows[0];
                String fieldKey = source.getKey();
                // Each clickable column opens its own modal form, and every result comes back
                // through closedCallBack.
                if (HRStringUtils.equals("displayname", fieldKey)) {
                    openDisplayField(rowNum, source);
                } else if (HRStringUtils.equals("exptattr", fieldKey)) {
                    TemplateExportAttrUtil.showSelectExportPropForm(this.getView(), this);
                } else if (HRStringUtils.equals("defvalname", fieldKey)) {
                    showDefValForm(rowNum, source);
                }
            }
        }
    }

    private void showDefValForm(int rowNum, TextEdit source) {
        // childentity and fieldnumber go to the default-value form, and closedCallBack reads the
        // same keys back from the returned map to resolve the property. fieldname only feeds the
        // caption.
        DynamicObject entity = this.getModel().getEntryRowEntity("treeentryentity", rowNum);
        String entityNumber = entity.getString("childentity");
        String fieldNumber = entity.getString("fieldnumber");
        String fieldName = entity.getString("fieldname");
        Boolean isField = entity.getBoolean("isfield");
        // Group rows, where isfield is false, have no default value, so nothing opens for them.
        if (!isField) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(
                ResManager.loadKDString("%s字段默认值配置", HiesCommonRes.TemplateFieldConfPlugin_1.resId(),
                        "hrmp-hies-common", fieldName));
        showParameter.setFormId("hies_fielddefaultval");
        showParameter.getCustomParams().put("childentity", entityNumber);
        showParameter.getCustomParams().put("fieldnumber", fieldNumber);
        showParameter.getCustomParams().put("defvalprop", entity.getString("defvalprop"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("600");
        styleCss.setHeight("300");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // The action id embeds the row, but closedCallBack matches it only by the substring
        // defvalname and writes to the entry's current row.
        showParameter.setCloseCallBack(new CloseCallBack(this, "defvalname" + "_" + rowNum));
        this.getView().showForm(showParameter);
    }

    private void openDisplayField(int rowNum, TextEdit source) {
        // Builds the display-field list for one row, based on the parent template's type, and
        // opens hies_displayfield with that list as JSON. Group rows and custom fields are
        // skipped.
        IDataModel parentModel = this.getView().getParentView().getModel();
        DynamicObject fieldDy = this.getModel().getEntryRowEntity("treeentryentity", rowNum);
        String entityNumber = fieldDy.getString("childentity");
        String fieldNumber = fieldDy.getString("fieldnumber");
        // tmpltype is read from the opener's model. Any value other than IMPT or EXPT, compared
        // case-insensitively, leaves the list empty, so nothing opens.
        String tmpltype = (String) parentModel.getValue("tmpltype");
        boolean isField = fieldDy.getBoolean("isfield");
        boolean isCusField = fieldDy.getBoolean("iscusfield");
        if (!isField || isCusField) {
            return;
        }
        // The field's property is looked up in entity metadata so that the list builders can
        // branch on its property class.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        IDataEntityProperty property = mainType.getAllFields().get(fieldNumber);
        FormShowParameter showParameter = new FormShowParameter();
        List<DisplayField> displayFieldList = new LinkedList<>();
        if ("IMPT".equalsIgnoreCase(tmpltype)) {
            displayFieldList = getImptDisplayField(property, fieldDy);
            showParameter.getCustomParams().put("tmpltype", "IMPT");
        }
        if ("EXPT".equalsIgnoreCase(tmpltype)) {
            displayFieldList = getExptDisplayField(property, fieldDy);
            showParameter.getCustomParams().put("tmpltype", "EXPT");
        }
        // An empty list also results when an import basedata field has no imptattr, after
        // getImptDisplayField has shown its tip.
        if (CollectionUtils.isEmpty(displayFieldList)) {
            return;
        }

        showParameter.setFormId("hies_displayfield");
        String displayFieldJson = SerializationUtils.toJsonString(displayFieldList);
        showParameter.getCustomParams().put("fieldJson", displayFieldJson);
        // For basedata fields the referenced entity id is passed along as f7BaseEntityId.
        if (property instanceof IBasedataField) {
            showParameter.getCustomParams().put("f7BaseEntityId", ((IBasedataField) property).getBaseEntityId());
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // As with default values, closedCallBack does not read back the row number in this action
        // id; it uses the current row.
        showParameter.setCloseCallBack(new CloseCallBack(this, "entitydescription" + "_" + rowNum));
        this.getView().showForm(showParameter);
    }

    /**
     * @param args 事件，用于更改字段选择中的父子级联
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // update uses this proxy to push cascaded cell values, and it does nothing when the proxy
        // is null.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        IDataModel model = this.getModel();
        IDataModel parentModel = this.getView().getParentView().getModel();
        String propertyName = args.getProperty().getName();
        // 临时属性不处理
        if ("imptattrtemp".equalsIgnoreCase(propertyName) || "exptattrtemp".equalsIgnoreCase(propertyName)) {
            return;
        }
        String entryEntity = args.getProperty().getParent().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first entry of the change set is read, so a batch change is treated as a change
        // to its first row.
        Object newValue = changeSet[0].getNewValue();
        int row = args.getChangeSet()[0].getRowIndex();
        String tmpltype = (String) parentModel.getValue("tmpltype");
        // isImport, true for import templates, enables the business-unique filter in
        // checkChildren.
        boolean isImport = "IMPT".equalsIgnoreCase(tmpltype);
        boolean isCheckImport = "isimport".equalsIgnoreCase(propertyName);
        boolean isCheckMustInput = "ismustinput".equalsIgnoreCase(propertyName);
        boolean isCheckDownloadcond = "isdownloadcond".equals(propertyName);
        boolean isCondDownloadcond = "iscondgetdata".equals(propertyName);
        // Toggling ismustinput on a group row cascades to its children first; then the parent
        // chain is recalculated from each level's siblings.
        if (isCheckMustInput) {
            boolean isMustInput = (Boolean) model.getValue("ismustinput", row);
            boolean isField = Boolean.TRUE.equals(model.getValue("isfield", row));
            if (!isField) {
                checkChildren(isImport, model, proxy, "ismustinput", isMustInput, row);
            }
            checkParent(model, proxy, "ismustinput", isMustInput, row);
            DynamicObjectCollection entryEntityDyn = model.getEntryEntity("treeentryentity");
            //必填的导入字段时，其是否导入字段也设置为是
            boolean isCheckKey = !isCheckImport && isMustInput;
            // Inside this branch isCheckImport is always false, so the condition reduces to the
            // new ismustinput value. Ticking required also forces isimport on, while unticking
            // required leaves isimport unchanged.
            if (isCheckKey) {
                model.setValue("isimport", isMustInput, row);
                if (!isField) {
                    // This cascade passes isCheckImport, which is false, as isImport, so
                    // checkChildren does not skip business-unique fields here.
                    checkChildren(isCheckImport, model, proxy, "isimport", isMustInput, row);
                }
                checkParent(model, proxy, "isimport", isMustInput, row);
                this.getView().updateView("ismustinput", row);
            }
            TemplateFormCommonUtil.setChildEntryRootInput(this.getView(), entryEntityDyn,
                    entryEntityDyn.get(row), true);
        }
        // The two download-condition flags cascade the same way as ismustinput. isCheckImport is
        // false here too, so no unique-field filtering applies.
        if (isCheckDownloadcond || isCondDownloadcond) {
            boolean val = (Boolean) model.getValue(propertyName, row);
            boolean isField = Boolean.TRUE.equals(model.getValue("isfield", row));
            if (!isField) {
                checkChildren(isCheckImport, model, proxy, propertyName, val, row);
            }
            checkParent(model, proxy, propertyName, val, row);
        }

        IFormView view = this.getView();
        if ("exptattr".equalsIgnoreCase(propertyName) || "displayname".equalsIgnoreCase(propertyName)) {
            //对单据字段和显示字段属性处理
            imptExptAttrPropertyChange(args);
        }
        if ("imptattr".equalsIgnoreCase(propertyName)) {
            // 属性变化的时候，displayname和entitydescription清空
            model.setValue("displayname", "", row);
            model.setValue("entitydescription", "", row);
        }
        // Any change to a tree-entry field other than fieldnumber or fieldname is mirrored to the
        // parent template at the same row, with the new value.
        if ("treeentryentity".equals(entryEntity)) {
            if ("fieldnumber".equals(propertyName) || "fieldname".equals(propertyName)) {
                return;
            }
            TemplateFormCommonUtil.updateParentEntry(view, row, propertyName, newValue);
        }
    }

    /**
     * 设置当前触发选择是否导入的父级选择状态
     */
    private void checkParent(IDataModel model, IClientViewProxy proxy, String propertyName, boolean val, int row) {
        // The parent row is found by scanning upward for a row whose id equals this row's pid,
        // which relies on parents preceding their children. For row 0 the loop does not run, and
        // only the root step at the end applies.
        long parentEntryId = (Long) model.getEntryRowEntity("treeentryentity", row).get("pid");
        for (int i = row - 1; i >= 0; i--) {
            long entryId = (Long) model.getEntryRowEntity("treeentryentity", i).get("id");
            if (parentEntryId != entryId) {
                continue;
            }
            // If the parent already holds val, nothing changes there. Otherwise its direct
            // children, the rows after it whose pid equals its id, are counted along with how many
            // are ticked.
            if (val != (Boolean) model.getValue(propertyName, i)) {
                int totalCount = 0;
                int checkCount = 0;
                int count = model.getEntryRowCount("treeentryentity");
                for (int j = i + 1; j < count; j++) {
                    // 父级ID相等，说明是同层级的兄弟节点
                    if (entryId == (Long) model.getEntryRowEntity("treeentryentity", j).get("pid")) {
                        totalCount++;
                        if (Boolean.TRUE.equals(model.getValue(propertyName, j))) {
                            checkCount++;
                        }
                    }
                }
                // A parent is ticked only when every child is ticked, and unticked when at least
                // one is not. With three children, ticking the third while two are ticked gives 3
                // of 3 and ticks the parent; unticking any of them gives 2 of 3 and unticks it.
                // Otherwise the upward walk stops.
                if (totalCount > 0 && ((val && checkCount == totalCount) || (!val && checkCount < totalCount))) {
                    // The value is set between beginInit and endInit. update and updateParentEntry
                    // then carry it to the client grid and to the parent template, and the
                    // recursion moves on to the grandparent.
                    model.beginInit();
                    model.setValue(propertyName, val, i);
                    model.endInit();
                    update(proxy, propertyName, val, i);
                    TemplateFormCommonUtil.updateParentEntry(this.getView(), i, propertyName, val);
                    checkParent(model, proxy, propertyName, val, i);
                } else {
                    break;
                }
            }
        }
        // 取消选择时，树的根节点需要同步更新选择状态
        if (!val) {
            // Row 0 is treated as the tree root. Any untick clears it when it is ticked, no matter
            // how many other rows remain ticked.
            boolean rootVal = (Boolean) model.getValue(propertyName, 0);
            if (rootVal) {
                model.beginInit();
                model.setValue(propertyName, val, 0);
                model.endInit();
                update(proxy, propertyName, false, 0);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), 0, propertyName, val);
            }
        }
    }

    /**
     * 设置当前触发选择是否导入的子级选择状态，用于改变父级行下所有子行的是否导入与是否必填导入
     */
    private void checkChildren(boolean isImport, IDataModel model, IClientViewProxy proxy, String propertyName, boolean val,
                               int row) {
        // Only direct children are matched by pid. Grandchildren are reached by recursion when a
        // child is itself a group row, meaning isfield is not true.
        long entryId = (Long) model.getEntryRowEntity("treeentryentity", row).get("id");
        String entityNumber = (String) model.getEntryRowEntity("treeentryentity", row).get("childentity");
        IDataModel parentModel = this.getView().getParentView().getModel();
        // uniqueval holds the business-unique and relation field keys for the group row's entity,
        // computed once per call and reused for every child.
        String uniqueval = getMustInputField(entityNumber);
        int count = model.getEntryRowCount("treeentryentity");
        for (int i = row + 1; i < count; i++) {
            if (entryId != (Long) model.getEntryRowEntity("treeentryentity", i).get("pid")) {
                continue;
            }
            // A child that already holds val is skipped together with its whole subtree, because
            // the recursion happens only inside this branch.
            if (val != (Boolean) model.getValue(propertyName, i)) {
                String fieldNumber = (String) model.getValue("fieldnumber", i);
                boolean isCusField = (Boolean) model.getValue("iscusfield", i);
                //过滤业务唯一字段
                if (isImport) {
                    // When isImport is true, a child whose field key appears in uniqueval for the
                    // same entity keeps its current value, whichever way the group is toggled, and
                    // its subtree is not visited.
                    Boolean ifMustInput = isMustInput(model, propertyName, uniqueval, entityNumber, i, fieldNumber);
                    if (ifMustInput) {
                        continue;
                    }
                }
                // Unlike the parent updates in checkParent, this setValue runs outside beginInit;
                // update also queues the new value for the client grid.
                model.setValue(propertyName, val, i);
                update(proxy, propertyName, val, i);
                if (!Boolean.TRUE.equals(model.getValue("isfield", i))) {
                    checkChildren(isImport, model, proxy, propertyName, val, i);
                }
            }
        }
    }

    /**
     * @param entityNumber ，用于获取当前业务模型的业务唯一字段与主键唯一字段
     * @return 将获取到的业务字段逗号分隔返回
     */
    private String getMustInputField(String entityNumber) {
        // Stays empty when the entity has no entry in the unique map, and then isMustInput never
        // matches.
        String uniqueVal = "";
        // 获取分录信息，供查询使用
        Map<String, Map<String, Object>> importTypeUniqueMap = getAllEntityUnique();
        Map<String, Map<String, Object>> importTypeRelationFieldMap = getAllEntityRelationField();
        // Map keys are unique, so at most one entry matches. The relation field text for the same
        // entity is appended directly after its unique value.
        for (Map.Entry<String, Map<String, Object>> entityEntry : importTypeUniqueMap.entrySet()) {
            if (entityEntry.getKey().equals(entityNumber)) {
                Map<String, Object> uniqueDataMap = entityEntry.getValue();
                Map<String, Object> relationFieldDataMap = importTypeRelationFieldMap.get(entityNumber);
                uniqueVal = (String) uniqueDataMap.get("uniqueVal");
                if (!ObjectUtils.isEmpty(relationFieldDataMap)) {
                    uniqueVal = uniqueVal + relationFieldDataMap.get("uniqueVal");
                }
            }
        }
        return uniqueVal;
    }

    /**
     * 获取所有导入模板的业务唯一字段
     */
    private Map<String, Map<String, Object>> getAllEntityUnique() {
        // 获取主模板页面
        IDataModel model = this.getView().getParentView().getModel();
        // 获取业务唯一键字段，数据格式：Map<entityNumber, uniqueVal> entityNumber 业务实体编码
        Map<String, Map<String, Object>> uniqueMap = new LinkedHashMap<>(16);
        // The main entity's entry takes the template's mainentityuniqueval. Each entityrelation
        // row with an rentity then adds its own entityuniqueval, and a later row with the same
        // entity number replaces the earlier entry, including the main one.
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        if (Objects.nonNull(mainDyObj)) {
            String entityNumber = mainDyObj.getString("number");
            Map<String, Object> data = new HashMap<>(2);
            String value = (String) model.getValue("mainentityuniqueval");
            data.put("uniqueVal", value);
            // cancelUnique is always an empty list in these maps; this class reads only uniqueVal.
            data.put("cancelUnique", new ArrayList<>());
            uniqueMap.put(entityNumber, data);
        }
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        if (subEntityCollection.size() > 0) {
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
                    .forEach(entityDynamicObject -> {
                        String subEntityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
                        String uniqueVal = entityDynamicObject.getString("entityuniqueval");
                        Map<String, Object> subData = new HashMap<>(2);
                        subData.put("uniqueVal", uniqueVal);
                        subData.put("cancelUnique", new ArrayList<>());
                        uniqueMap.put(subEntityNumber, subData);
                    });
        }
        return uniqueMap;
    }

    /**
     * 获取所有导入模板的关联字段
     */
    private Map<String, Map<String, Object>> getAllEntityRelationField() {
        // 获取主模板页面
        IDataModel model = this.getView().getParentView().getModel();
        // 获取关联字段，数据格式：Map<entityNumber, propVal> entityNumber 业务实体编码
        Map<String, Map<String, Object>> relationFieldMap = new LinkedHashMap<>(16);
        // Relation rows contribute in two directions. The main entity collects the last path
        // segment of every relationrightprop, each followed by a comma, and each related entity
        // gets the last segment of its own relationleftprop. For example, right props a.b.pid and
        // c.eid give the main entity pid,eid, and a left prop x.y.mid gives that related entity
        // mid.
        DynamicObjectCollection subEntityCollection = model.getEntryEntity("entityrelation");
        DynamicObject mainDyObj = (DynamicObject) model.getValue("entity");
        // The main entity gets an entry only when a main entity is set and at least one relation
        // row exists. A related entity with the same number as the main entity replaces that entry
        // when it is put later.
        if (Objects.nonNull(mainDyObj)) {
            String mainEntityNumber = mainDyObj.getString("number");
            if (subEntityCollection.size() > 0) {
                StringBuilder sb = new StringBuilder();
                subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity"))).forEach(entityDynamicObject -> {
                    String rightPropVal = entityDynamicObject.getString("relationrightprop");
                    if (HRStringUtils.isNotBlank(rightPropVal)) {
                        String[] split = rightPropVal.split("\\.");
                        String propVal = split[split.length - 1];
                        sb.append(propVal).append(",");
                    }
                });
                Map<String, Object> data = new HashMap<>(2);
                data.put("uniqueVal", sb.toString());
                data.put("cancelUnique", new ArrayList<>());
                relationFieldMap.put(mainEntityNumber, data);
            }
        }
        if (subEntityCollection.size() > 0) {
            subEntityCollection.stream().filter(entityDynamicObject -> Objects.nonNull(entityDynamicObject.get("rentity")))
                    .forEach(entityDynamicObject -> {
                        String entityNumber = ((DynamicObject) entityDynamicObject.get("rentity")).getString("number");
                        String leftPropVal = entityDynamicObject.getString("relationleftprop");
                        String propVal;
                        Map<String, Object> relationData = new HashMap<>(2);
                        propVal = "";
                        // A blank relationleftprop still creates an entry for the related entity,
                        // with an empty uniqueVal.
                        if (HRStringUtils.isNotBlank(leftPropVal)) {
                            String[] split = leftPropVal.split("\\.");
                            propVal = split[split.length - 1];
                        }
                        relationData.put("uniqueVal", propVal);
                        relationData.put("cancelUnique", new ArrayList<>());
                        relationFieldMap.put(entityNumber, relationData);
                    });
        }
        return relationFieldMap;
    }

    /**
     * @return 判断该字段是业务唯一字段，不能修改
     */
    private Boolean isMustInput(IDataModel model, String propertyName, String uniqueval, String entityNumber, int i, String fieldNumber) {
        // Returns true only when row i belongs to the same entity as the group row, the property
        // is isimport or ismustinput, and fieldNumber exactly equals one comma-separated piece of
        // uniqueval. For example, number,pid, splits into number and pid because String.split
        // drops the trailing empty piece, so field pid matches and pnumber does not.
        String[] uniqueValArray;
        boolean isMustInput = false;
        String childEntity = (String) model.getValue("childentity", i);
        Boolean isImportOrMustInput = "isimport".equals(propertyName) || "ismustinput".equals(propertyName);
        if (StringUtils.equals(entityNumber, childEntity)) {
            if (StringUtils.isNotBlank(uniqueval) && isImportOrMustInput) {
                uniqueValArray = uniqueval.split(",");
                for (String field : uniqueValArray) {
                    if (StringUtils.isNotBlank(fieldNumber) && field.equals(fieldNumber)) {
                        isMustInput = true;
                    }
                }
            }
        }
        return isMustInput;
    }

    /**
     * Queues a client action u that sets one cell of treeentryentity: r is the row, k the field
     * key and v the value. checkParent changes parent rows inside beginInit/endInit and relies on
     * this action to show them in the grid.
     */
    private void update(IClientViewProxy proxy, String propertyName, boolean val, int i) {
        if (proxy == null) {
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("k", "treeentryentity");
        Map<String, Object> state = new HashMap<>();
        state.put("r", i);
        state.put("v", val);
        state.put("k", propertyName);
        dataMap.put("fieldstates", Collections.singletonList(state));
        proxy.addAction("u", dataMap);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The handler is chosen by action id: the substring entitydescription selects display
        // names, the exact selectrefprops id selects export attributes, and the substring
        // defvalname selects default values. In every case the result is applied to the entry's
        // current row.
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.contains("entitydescription")) {
            String returnData = (String) closedCallBackEvent.getReturnData();
            if (StringUtils.isNotBlank(returnData)) {
                IDataModel model = this.getModel();
                //{"demo1":"{"displayname":"demo_displayname","fieldimportdesc":"demo_fieldimportdesc"}"}
                Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(returnData, Map.class);
                int entryCurrentRowIndex = model.getEntryCurrentRowIndex("treeentryentity");
                //存在所有字段描述
                ILocaleString descLang = new LocaleString();
                descLang.setLocaleValue(returnData);
                // Both values are set inside beginInit/endInit. updateView then redraws the grid,
                // and updateParentEntry copies entitydescription to the parent template.
                model.beginInit();
                model.setValue("entitydescription", descLang, entryCurrentRowIndex);
                // displayname 设置为描述中的 LocaleString.localeValue 用英文逗号串起来
                List<String> list = new ArrayList<>(4);
                // Each map value is itself JSON whose displayname entry is a serialized
                // LocaleString. Non-empty locale values are joined with commas, so two fields
                // shown as Code and Name give Code,Name.
                map.values().forEach(x -> {
                    Map<String, Object> fieldData = (Map<String, Object>) SerializationUtils.fromJsonString(x, Map.class);
                    LocaleString lang = SerializationUtils.fromJsonString((String) fieldData.get("displayname"), LocaleString.class);
                    if (StringUtils.isNotEmpty(lang.getLocaleValue())) {
                        list.add(lang.getLocaleValue());
                    }
                });
                model.setValue("displayname", String.join(",", list), entryCurrentRowIndex);
                model.endInit();
                this.getView().updateView("treeentryentity");
                TemplateFormCommonUtil.refreshChildEntryFieldDisplay(this.getView());
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "entitydescription", returnData);
            }
        } else if (CALLBACK_SELECTREFPROPS.equals(actionId)) {
            // The return is a list of selected attribute keys; a null return changes nothing.
            List<String> retdata = (List<String>) closedCallBackEvent.getReturnData();
            if (retdata != null) {
                IDataModel model = this.getModel();
                // The entity number is taken from row 0, the tree root, while the attributes are
                // applied to the current row. The parent template receives them as one
                // comma-joined string.
                String entityNumber = (String) model.getEntryRowEntity("treeentryentity", 0).get("childentity");
                TemplateExportAttrUtil.setExportProps(entityNumber, this.getView(), retdata,
                        model.getEntryCurrentRowIndex("treeentryentity"));
                TemplateFormCommonUtil.updateParentEntry(this.getView(),
                        model.getEntryCurrentRowIndex("treeentryentity"), "exptattr",
                        String.join(",", retdata));
            }
        } else if (actionId.contains("defvalname")) {
            // 默认值返回处理
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (ObjectUtils.isEmpty(returnData)) {
                return;
            }
            // The returned map carries childentity, fieldnumber and defvalprop. The field's
            // metadata class then decides how defvalprop is displayed in defvalname and stored in
            // defvalprop.
            String entityNumber = (String) returnData.get("childentity");
            String fieldNumber = (String) returnData.get("fieldnumber");
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            IDataEntityProperty property = mainType.getAllFields().get(fieldNumber);
            IDataModel model = this.getModel();
            int entryCurrentRowIndex = model.getEntryCurrentRowIndex("treeentryentity");
            // QueryProp is tested inside the BasedataProp branch, so it is handled as a basedata
            // subtype whose display name comes from the HR person name field. Other basedata uses
            // the name field of the referenced entity's main properties, and both store the
            // selected object's primary key.
            if (property instanceof BasedataProp) {
                if (property instanceof QueryProp) {
                    DynamicObject dyn = (DynamicObject) returnData.get("defvalprop");
                    Map<String, Object> hrPersonMainProp = HRPersonUtil.getHRPersonMainProp(((BasedataProp) property).getBaseEntityId());
                    String nameField = (String) hrPersonMainProp.get("name");
                    this.getModel().setValue("defvalname", dyn.getString(nameField));
                    this.getModel().setValue("defvalprop", dyn.getPkValue());
                    TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop",
                            dyn.getPkValue());
                } else {
                    DynamicObject dyn = (DynamicObject) returnData.get("defvalprop");
                    Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(((BasedataProp) property).getBaseEntityId());
                    String name = dyn.getString((String) bdMainProp.get("name"));
                    this.getModel().setValue("defvalname", name);
                    this.getModel().setValue("defvalprop", dyn.getPkValue());
                    TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop",
                            dyn.getPkValue());
                }
            } else if (property instanceof ComboProp || property instanceof BooleanProp) {
                // defvalprop is a comma-separated list of item values; Splitter trims each one and
                // drops empty ones. A combo passes each value through getItemByName, a boolean
                // shows it as it is; nulls are dropped by the joiner, and the results are joined
                // with semicolons for display, while the raw list is stored unchanged.
                String comboItems = (String) returnData.get("defvalprop");
                List<String> displayItems = Splitter.on(',').trimResults().omitEmptyStrings().splitToStream(comboItems)
                        .map(item -> property instanceof ComboProp ? ((ComboProp) property).getItemByName(item) : item)
                        .collect(Collectors.toList());
                this.getModel().setValue("defvalname", Joiner.on(";").skipNulls().join(displayItems));
                this.getModel().setValue("defvalprop", comboItems);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", comboItems);
            } else if (property instanceof DateProp) {
                // Dates are displayed with getDateStrWithoutMin and stored as epoch milliseconds
                // from getTime. Date-times below are stored the same way but displayed with the
                // YYYY_MM_DD_HH_MM_SS pattern.
                Date date = (Date) returnData.get("defvalprop");
                this.getModel().setValue("defvalname", HRDateTimeUtils.getDateStrWithoutMin(date));
                this.getModel().setValue("defvalprop", date.getTime());
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", date.getTime());
            } else if (property instanceof TimeProp) {
                // Times and decimals go into both columns unchanged.
                Integer time = (Integer) returnData.get("defvalprop");
                this.getModel().setValue("defvalname", time);
                this.getModel().setValue("defvalprop", time);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", time);
            } else if (property instanceof DecimalProp) {
                BigDecimal decimal = (BigDecimal) returnData.get("defvalprop");
                this.getModel().setValue("defvalname", decimal);
                this.getModel().setValue("defvalprop", decimal);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", decimal);
            } else if (property instanceof MuliLangTextProp) {
                // A multi-language value is displayed as the OrmLocaleValue itself but stored as
                // its JSON text.
                OrmLocaleValue localeValue = (OrmLocaleValue) returnData.get("defvalprop");
                String jsonString = SerializationUtils.toJsonString(localeValue);
                this.getModel().setValue("defvalname", localeValue);
                this.getModel().setValue("defvalprop", jsonString);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", jsonString);
            } else if (property instanceof DateTimeProp) {
                //日期时间
                Date date = (Date) returnData.get("defvalprop");
                this.getModel().setValue("defvalname", DateUtils.dateToString(date, DatePattern.YYYY_MM_DD_HH_MM_SS));
                this.getModel().setValue("defvalprop", date.getTime());
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", date.getTime());
            } else {
                //其他类型
                String text = (String) returnData.get("defvalprop");
                // Every other property type is expected to return a String, which is used for both
                // columns.
                this.getModel().setValue("defvalname", text);
                this.getModel().setValue("defvalprop", text);
                TemplateFormCommonUtil.updateParentEntry(this.getView(), entryCurrentRowIndex, "defvalprop", text);
            }
        }
    }

    /**
     * 获取面向导入的显示字段列表
     *
     * @param property 数据实体属性
     * @param fieldDy  树型结构根下每个字段的分录数据
     * @return 显示字段列表
     */
    private List<DisplayField> getImptDisplayField(IDataEntityProperty property, DynamicObject fieldDy) {
        // 模板类型：导入模板
        List<DisplayField> displayFieldList = new LinkedList<>();
        // imptattr selects which basedata attributes become display fields; it is ignored for
        // non-basedata fields.
        String baseInfoFormat = fieldDy.getString("imptattr");
        String fieldName = fieldDy.getString("fieldname");
        // entitydescription holds the saved per-field settings as JSON keyed by field or attribute
        // key, each value being JSON with displayname, fieldimportdesc and isshow. When the
        // description is empty, map stays null and every entry keeps DisplayField's defaults.
        String entitydescription = HIESUtil.trimTplFieldEntitydescription(fieldDy.getString("entitydescription"));
        Map<String, String> map = null;
        if (StringUtils.isNotEmpty(entitydescription)) {
            map = (Map<String, String>) SerializationUtils.fromJsonString(entitydescription, Map.class);
        }

        String fieldNumber = fieldDy.getString("fieldnumber");
        if (property instanceof IBasedataField) {
            // 未配置导入属性时提示
            if (StringUtils.isEmpty(baseInfoFormat)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请配置导入属性。", HiesCommonRes.TemplateFieldConfPlugin_0.resId(),
                                "hrmp-hies-common", new Object[0]));
                return displayFieldList;
            }
            // 基础资料的ID，和内码名称获取到
            Map<String, String> bdNumberNameText = MethodUtil.getBdNumberNameText(property);
            // 获取基础资料主实体信息
            String entityId = ((IBasedataField) property).getComplexType().getName();
            // HR person entities swap the generic main properties for the person-specific ones, so
            // number and name below refer to that entity's own fields.
            Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(entityId);
            if (HRPersonUtil.isHRPersonEntity(entityId)) {
                bdMainProp = HRPersonUtil.getHRPersonMainProp(entityId);
            }
            // Each format adds entries keyed by attribute key. number adds the number field, plus
            // the name field when the entity has one; name adds only the name field; number_name
            // adds one entry for the field itself; id adds an id entry with a localized caption;
            // any other format adds nothing here.
            switch (baseInfoFormat) {
                case "number":
                    // 编码
                    String number = (String) bdMainProp.get("number");
                    // 名称
                    String name = (String) bdMainProp.get("name");
                    String nameDisplayInfo = "";
                    String numberDisplayInfo = "";
                    // Saved settings are looked up by the entry's key. When found, displayname and
                    // fieldimportdesc are copied and a missing isshow counts as true; when absent,
                    // those values stay at DisplayField's defaults. The other cases follow the
                    // same pattern.
                    if (map != null && map.size() > 0) {
                        nameDisplayInfo = map.getOrDefault(name, "");
                        numberDisplayInfo = map.getOrDefault(number, "");
                    }
                    DisplayField displayFieldNumber = new DisplayField();
                    displayFieldNumber.setName(bdNumberNameText.get("number"));
                    displayFieldNumber.setNumber(number);
                    if (HRStringUtils.isNotEmpty(numberDisplayInfo)) {
                        Map<String, Object> numberFieldInfo = (Map<String, Object>) SerializationUtils
                                .fromJsonString(numberDisplayInfo, Map.class);
                        displayFieldNumber.setDisplayName((String) numberFieldInfo.get("displayname"));
                        displayFieldNumber.setFieldimportdesc((String) numberFieldInfo.get("fieldimportdesc"));
                        Boolean isShow = (Boolean) numberFieldInfo.get("isshow");
                        displayFieldNumber.setIsshow(isShow == null? true: isShow);
                    }
                    displayFieldList.add(displayFieldNumber);
                    if (StringUtils.isNotEmpty(name)) {
                        DisplayField displayFieldName = new DisplayField();
                        displayFieldName.setName(bdNumberNameText.get("name"));
                        displayFieldName.setNumber(name);
                        if (HRStringUtils.isNotEmpty(nameDisplayInfo)) {
                            Map<String, Object> nameFieldInfo = (Map<String, Object>) SerializationUtils
                                    .fromJsonString(nameDisplayInfo, Map.class);
                            displayFieldName.setDisplayName((String) nameFieldInfo.get("displayname"));
                            displayFieldName.setFieldimportdesc((String) nameFieldInfo.get("fieldimportdesc"));
                            Boolean isShow = (Boolean) nameFieldInfo.get("isshow");
                            displayFieldName.setIsshow(isShow == null? true: isShow);
                        }
                        displayFieldList.add(displayFieldName);
                    }
                    break;
                case "name":
                    String nameOnly = (String) bdMainProp.get("name");
                    String nameOnlyDisplayInfo = "";
                    if (map != null && map.size() > 0) {
                        nameOnlyDisplayInfo = map.getOrDefault(nameOnly, "");
                    }
                    DisplayField nameOnlyField = new DisplayField();
                    nameOnlyField.setName(bdNumberNameText.get("name"));
                    nameOnlyField.setNumber(nameOnly);
                    if (HRStringUtils.isNotEmpty(nameOnlyDisplayInfo)) {
                        Map<String, Object> nameFieldInfo = (Map<String, Object>) SerializationUtils
                                .fromJsonString(nameOnlyDisplayInfo, Map.class);
                        nameOnlyField.setDisplayName((String) nameFieldInfo.get("displayname"));
                        nameOnlyField.setFieldimportdesc((String) nameFieldInfo.get("fieldimportdesc"));
                        Boolean isShow = (Boolean) nameFieldInfo.get("isshow");
                        nameOnlyField.setIsshow(isShow == null? true: isShow);
                    }
                    displayFieldList.add(nameOnlyField);
                    break;
                case "number_name":
                    DisplayField displayField = new DisplayField();
                    displayField.setNumber(fieldNumber);
                    displayField.setName(fieldName);
                    String displayInfo = "";
                    if (map != null && map.size() > 0) {
                        // In this case the saved settings are keyed by the property name rather
                        // than by an attribute key.
                        displayInfo = map.getOrDefault(property.getName(), "");
                    }
                    if (HRStringUtils.isNotEmpty(displayInfo)) {
                        Map<String, Object> displayInfoMap = (Map<String, Object>) SerializationUtils
                                .fromJsonString(displayInfo, Map.class);
                        displayField.setDisplayName((String) displayInfoMap.get("displayname"));
                        displayField.setFieldimportdesc((String) displayInfoMap.get("fieldimportdesc"));
                        Boolean isShow = (Boolean) displayInfoMap.get("isshow");
                        displayField.setIsshow(isShow == null? true: isShow);
                    }
                    displayFieldList.add(displayField);
                    break;
                case "id":
                    DisplayField idDisplayField = new DisplayField();
                    idDisplayField.setNumber("id");
                    idDisplayField.setName(ResManager
                            .loadKDString("内码", HiesCommonRes.TemplateFieldConfPlugin_2.resId(), "hrmp-hies-common",
                                    new Object[0]));
                    String idDisplayInfo = "";
                    if (map != null && map.size() > 0) {
                        idDisplayInfo = map.getOrDefault("id", "");
                    }
                    if (HRStringUtils.isNotEmpty(idDisplayInfo)) {
                        Map<String, Object> displayInfoMap = (Map<String, Object>) SerializationUtils
                                .fromJsonString(idDisplayInfo, Map.class);
                        idDisplayField.setDisplayName((String) displayInfoMap.get("displayname"));
                        idDisplayField.setFieldimportdesc((String) displayInfoMap.get("fieldimportdesc"));
                        Boolean isShow = (Boolean) displayInfoMap.get("isshow");
                        idDisplayField.setIsshow(isShow == null? true: isShow);
                    }
                    displayFieldList.add(idDisplayField);
                    break;
                default:
                    break;
            }
            // HR人员类实体增加主键ID配置项，员工实体需开启enablepersonid
            if (HRPersonUtil.isHRPersonEntity(entityId)) {
                boolean enablepersonid = this.getView().getParentView().getModel().getDataEntity()
                        .getBoolean("enablepersonid");
                // For an employee entity, when enablepersonid is off in the opener's data, the
                // list is returned as built so far, without the person-id entry.
                if (HRPersonUtil.isHRPersonEmployeeEntity(entityId) && !enablepersonid) {
                    return displayFieldList;
                }
                DisplayField personIdField = new DisplayField();
                // The person-id entry uses the entity's key from HRPersonUtil.entityFieldKeyMap
                // and looks up its saved settings under that same key.
                personIdField.setNumber(HRPersonUtil.entityFieldKeyMap.get(entityId));
                personIdField.setName(HRPersonUtil.getEntityFieldNameMap().get(entityId));
                String personDisplayInfo = "";
                if (map != null && map.size() > 0) {
                    personDisplayInfo = map.getOrDefault(HRPersonUtil.entityFieldKeyMap.get(entityId), "");
                }
                if (HRStringUtils.isNotEmpty(personDisplayInfo)) {
                    Map<String, Object> displayInfoMap = (Map<String, Object>) SerializationUtils
                            .fromJsonString(personDisplayInfo, Map.class);
                    personIdField.setDisplayName((String) displayInfoMap.get("displayname"));
                    personIdField.setFieldimportdesc((String) displayInfoMap.get("fieldimportdesc"));
                    Boolean isShow = (Boolean) displayInfoMap.get("isshow");
                    personIdField.setIsshow(isShow == null? true: isShow);
                }
                displayFieldList.add(personIdField);
            }
        } else {
            // A non-basedata field yields exactly one entry, keyed by its field number.
            DisplayField displayField = new DisplayField();
            displayField.setNumber(fieldNumber);
            displayField.setName(fieldName);
            String fieldDisplayInfo = "";
            if (map != null && map.size() > 0) {
                fieldDisplayInfo = map.getOrDefault(fieldNumber, "");
            }
            if (HRStringUtils.isNotEmpty(fieldDisplayInfo)) {
                Map<String, Object> displayInfoMap = (Map<String, Object>) SerializationUtils
                        .fromJsonString(fieldDisplayInfo, Map.class);
                displayField.setDisplayName((String) displayInfoMap.get("displayname"));
                displayField.setFieldimportdesc((String) displayInfoMap.get("fieldimportdesc"));
                Boolean isShow = (Boolean) displayInfoMap.get("isshow");
                displayField.setIsshow(isShow == null? true: isShow);
            }
            displayFieldList.add(displayField);
        }
        return displayFieldList;
    }

    /**
     * 获取面向导出的显示字段列表
     *
     * @param property 数据实体属性
     * @param entity   树型结构根下每个字段的分录数据
     * @return 显示字段列表
     */
    private List<DisplayField> getExptDisplayField(IDataEntityProperty property, DynamicObject entity) {
        // 模板类型：导出模板
        List<DisplayField> displayFieldList = new LinkedList<>();
        String entityNumber = entity.getString("childentity");
        String fieldName = entity.getString("fieldname");
        String entitydescription = HIESUtil.trimTplFieldEntitydescription(entity.getString("entitydescription"));
        String fieldNumber = entity.getString("fieldnumber");

        Map<String, String> map = null;
        if (StringUtils.isNotEmpty(entitydescription)) {
            map = (Map<String, String>) SerializationUtils.fromJsonString(entitydescription, Map.class);
        }
        // For basedata fields, the attributes chosen in exptattrtemp are kept only if they appear
        // among the selectable reference properties. Matching is case-insensitive, each kept
        // attribute is named by that property's caption, and unmatched keys are dropped silently.
        if (property instanceof IBasedataField || property instanceof MulBasedataProp) {
            // 基础资料
            List<ComboItem> refProps = TemplateExportAttrUtil.getRefProps(entityNumber, fieldNumber,
                    this.getView().getParentView());
            // 已经配置的基础资料字段
            String[] split = StringUtils.split(entity.getString("exptattrtemp"), ",");
            for (String item : split) {
                Optional<ComboItem> first = refProps.stream().filter(x -> x.getValue().equalsIgnoreCase(item)).findFirst();
                if (first.isPresent()) {
                    DisplayField displayField = new DisplayField();
                    displayField.setNumber(item);
                    displayField.setName(first.get().getCaption().getLocaleValue());
                    String displayInfo = "";
                    if (map != null && map.size() > 0) {
                        displayInfo = map.getOrDefault(item, "");
                    }
                    if (HRStringUtils.isNotEmpty(displayInfo)) {
                        Map<String, Object> displayInfoMap = (Map<String, Object>) SerializationUtils
                                .fromJsonString(displayInfo, Map.class);
                        displayField.setDisplayName((String) displayInfoMap.get("displayname"));
                        displayField.setFieldimportdesc((String) displayInfoMap.get("fieldimportdesc"));
                        // Unlike the import builder, isshow is copied exactly as stored, so a
                        // missing value is passed on as null.
                        displayField.setIsshow((Boolean) displayInfoMap.get("isshow"));
                    }
                    displayFieldList.add(displayField);
                }
            }
        } else {
            // Any other field gives a single entry whose display name is all saved description
            // values concatenated without a separator.
            DisplayField displayField = new DisplayField();
            displayField.setNumber(fieldNumber);
            displayField.setName(fieldName);
            if (map != null) {
                displayField.setDisplayName(String.join("", map.values()));
            }
            displayFieldList.add(displayField);
        }
        return displayFieldList;
    }

    /**
     * 处理单据字段和显示字段属性修改
     */
    private void imptExptAttrPropertyChange(PropertyChangedArgs args) {
        // Rebuilds displayname for the changed row from entitydescription: per attribute, JSON
        // whose displayname is a serialized LocaleString. Only keys listed in exptattrtemp
        // contribute, in the description's own order. For example, with exptattrtemp number,name
        // and saved names Code, Title and Id for number, name and id, displayname becomes
        // Code,Title.
        int row = args.getChangeSet()[0].getRowIndex();
        DynamicObject entity = this.getModel().getEntryRowEntity("treeentryentity", row);
        String entitydescription = HIESUtil.trimTplFieldEntitydescription(entity.getString("entitydescription"));
        String[] split = StringUtils.split(entity.getString("exptattrtemp"), ",");
        List<String> exptattrList = Arrays.asList(split);
        // Starting from an empty map means an absent description yields an empty displayname
        // rather than a null map.
        Map<String, String> map = Maps.newLinkedHashMapWithExpectedSize(16);
        if (StringUtils.isNotEmpty(entitydescription)) {
            map = (Map<String, String>) SerializationUtils.fromJsonString(entitydescription, Map.class);
        }
        List<String> list = new LinkedList<>();
        map.forEach((key, val) -> {
            Map<String, Object> fieldData = (Map<String, Object>) SerializationUtils.fromJsonString(val, Map.class);
            LocaleString lang = SerializationUtils
                    .fromJsonString((String) fieldData.get("displayname"), LocaleString.class);
            if (exptattrList.contains(key) && StringUtils.isNotEmpty(lang.getLocaleValue())) {
                list.add(lang.getLocaleValue());
            }
        });
        // propertyChanged routes displayname changes back to this method, so this setValue can
        // re-enter it for the same row.
        this.getModel().setValue("displayname", String.join(",", list), row);
    }
}
