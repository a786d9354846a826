/*
 * What the field tree of an entity is built from: the view that shows it, the entity, the key of
 * the tree entry, the template kind (import or export), the edit flags, the unique-key fields and
 * the opener's saved settings. The flags are Booleans because the opener may leave them out.
 */
package kd.hr.hies.common.dto;

import java.util.LinkedHashMap;

import kd.bos.form.IFormView;

public class EntityFieldContext {

    private final IFormView view;
    private final String entityNumber;
    private final String entryKey;
    private final Boolean isImport;
    private final Boolean isOpen;
    private final Boolean canEdit;
    private final Boolean baseCanEdit;
    private final String uniqueval;
    private final LinkedHashMap<String, LinkedHashMap<String, Object>> dataMap;

    public EntityFieldContext(IFormView view, String entityNumber, String entryKey, Boolean isImport, Boolean isOpen,
            Boolean canEdit, Boolean baseCanEdit, String uniqueval,
            LinkedHashMap<String, LinkedHashMap<String, Object>> dataMap) {
        this.view = view;
        this.entityNumber = entityNumber;
        this.entryKey = entryKey;
        this.isImport = isImport;
        this.isOpen = isOpen;
        this.canEdit = canEdit;
        this.baseCanEdit = baseCanEdit;
        this.uniqueval = uniqueval;
        this.dataMap = dataMap;
    }

    public IFormView getView() {
        return view;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public Boolean getIsImport() {
        return isImport;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public Boolean getCanEdit() {
        return canEdit;
    }

    public Boolean getBaseCanEdit() {
        return baseCanEdit;
    }

    public String getUniqueval() {
        return uniqueval;
    }

    public LinkedHashMap<String, LinkedHashMap<String, Object>> getDataMap() {
        return dataMap;
    }
}
