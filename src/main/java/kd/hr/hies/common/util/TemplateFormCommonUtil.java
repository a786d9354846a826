/*
 * Helpers of the field-configuration form (treeentryentity) that keep the template form that
 * opened it (its tpltreeentryentity) in step: a changed cell is mirrored to the opener's tree at
 * the same row; when the two trees differ in size, the opener's tree first takes a copy of this
 * one, so that rows line up.
 */
package kd.hr.hies.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class TemplateFormCommonUtil {

    private static final String TREE_ENTRY = "treeentryentity";
    private static final String PARENT_TREE_ENTRY = "tpltreeentryentity";

    private TemplateFormCommonUtil() {
    }

    /**
     * Sets prop to value on the same row of the opener's tree. Nothing happens when the opener has
     * no template tree or no such column.
     */
    public static void updateParentEntry(IFormView view, int row, String prop, Object value) {
        IFormView parentView = view.getParentView();
        if (parentView == null || parentView.getModel() == null) {
            return;
        }
        IDataModel parentModel = parentView.getModel();
        EntityType parentTree = parentModel.getDataEntityType().getAllEntities().get(PARENT_TREE_ENTRY);
        if (parentTree == null || parentTree.getProperty(prop) == null) {
            return;
        }
        DynamicObjectCollection rows = view.getModel().getEntryEntity(TREE_ENTRY);
        if (parentModel.getEntryRowCount(PARENT_TREE_ENTRY) != rows.size()) {
            copyTree(rows, parentModel);
        }
        parentModel.setValue(prop, value, row);
    }

    private static void copyTree(DynamicObjectCollection rows, IDataModel parentModel) {
        parentModel.beginInit();
        parentModel.deleteEntryData(PARENT_TREE_ENTRY);
        for (DynamicObject row : rows) {
            DynamicObject target = parentModel.getEntryRowEntity(PARENT_TREE_ENTRY,
                    parentModel.createNewEntryRow(PARENT_TREE_ENTRY));
            for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                if (target.getDataEntityType().getProperty(p.getName()) != null) {
                    target.set(p.getName(), row.get(p.getName()));
                }
            }
        }
        parentModel.endInit();
    }

    /**
     * Once a field of an entry is required, the group rows above it (the root row aside) are
     * imported too; with mirror, the opener's tree follows.
     */
    public static void setChildEntryRootInput(IFormView view, DynamicObjectCollection rows, DynamicObject changedRow,
            boolean mirror) {
        if (!changedRow.getBoolean("ismustinput")) {
            return;
        }
        IDataModel model = view.getModel();
        long pid = changedRow.getLong("pid");
        // Parents precede their children, so one backward pass meets every ancestor.
        for (int i = rows.indexOf(changedRow) - 1; i > 0; i--) {
            DynamicObject row = rows.get(i);
            if (row.getLong("id") != pid) {
                continue;
            }
            if (!row.getBoolean("isimport")) {
                model.beginInit();
                model.setValue("isimport", Boolean.TRUE, i);
                model.endInit();
                if (mirror) {
                    updateParentEntry(view, i, "isimport", Boolean.TRUE);
                }
            }
            pid = row.getLong("pid");
        }
    }

    /** Shows the tree's rows again after their display names changed. */
    public static void refreshChildEntryFieldDisplay(IFormView view) {
        view.updateView(TREE_ENTRY);
    }
}
