// Stand-in for the host platform: entity types built from the metadata files, cached by number.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.*;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.metadata.MetadataFiles;
import kd.bos.orm.DataStore;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> REFS = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            synchronized (TYPES) {
                type = TYPES.get(number);
                if (type == null) {
                    type = build(number, MetadataFiles.get(number));
                }
            }
        }
        return type;
    }

    /** The "filter" set on a field (of the header or any entry) in the entity's metadata file, or null. */
    @SuppressWarnings("unchecked")
    public static kd.bos.entity.filter.FilterCondition getBaseDataFieldFilterMeta(String number, String fieldKey) {
        JSONObject field = findField(MetadataFiles.get(number), fieldKey);
        JSONArray filter = field == null ? null : field.getJSONArray("filter");
        return filter == null ? null : new kd.bos.entity.filter.FilterCondition((List<Map<String, Object>>) (List<?>) filter);
    }

    private static JSONObject findField(JSONObject json, String fieldKey) {
        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (fieldKey.equals(fields.getJSONObject(i).getString("key"))) {
                return fields.getJSONObject(i);
            }
        }
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject found = findField(entries.getJSONObject(i), fieldKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MainEntityType build(String number, JSONObject json) {
        MainEntityType type = newType(number, json, true);
        // Loading a type here also creates its tables in the in-memory store; the platform's
        // metadata cache only reads metadata and does not create tables.
        DataStore.get().createTables(type);
        return type;
    }

    /**
     * The type of the objects a base-data field refers to: the entity's properties under the name
     * "entity[selected,...]". The references inside it reach one level further; those a level below
     * hold only their key, so describing a type that refers to itself ends.
     */
    public static MainEntityType getRefEntityType(String number, String extendName, int level) {
        String key = extendName + "#" + Math.min(level, 3);
        MainEntityType ref = REFS.get(key);
        if (ref == null) {
            synchronized (TYPES) {
                ref = REFS.get(key);
                if (ref == null) {
                    JSONObject json = MetadataFiles.get(number);
                    if (level > 2) {
                        json = (JSONObject) json.clone();
                        json.remove("fields");
                        json.remove("entries");
                    }
                    ref = newType(number, json, false);
                    ref.setExtendName(extendName);
                    REFS.put(key, ref);
                    nestRefTypes(ref, level + 1);
                }
            }
        }
        return ref;
    }

    private static void nestRefTypes(EntityType type, int level) {
        for (Object p : type.getProperties()) {
            if (p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId() != null) {
                BasedataProp bp = (BasedataProp) p;
                bp.setComplexType(getRefEntityType(bp.getBaseEntityId(), bp.getDynamicComplexPropertyType().getName(), level));
            } else if (p instanceof EntryProp) {
                nestRefTypes((EntityType) ((EntryProp) p).getItemType(), level);
            }
        }
    }

    private static MainEntityType newType(String number, JSONObject json, boolean cache) {
        String kind = json.getString("type");
        MainEntityType type;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType();
            if (json.containsKey("billNo")) {
                bill.setBillNo(json.getString("billNo"));
            }
            type = bill;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType bd = new BasedataEntityType();
            bd.setNameProperty(json.getString("nameProperty") == null ? "name" : json.getString("nameProperty"));
            bd.setNumberProperty(json.getString("numberProperty") == null ? "number" : json.getString("numberProperty"));
            bd.setBillStatus(json.getString("billStatus"));
            bd.setForbidStatus(json.getString("forbidStatus"));
            bd.setMasteridPropName(json.getString("masteridPropName"));
            bd.setMasteridType(json.getIntValue("masteridType"));
            type = bd;
        } else if ("query".equals(kind)) {
            QueryEntityType query = new QueryEntityType();
            query.setMainEntityNumber(json.getString("mainEntity"));
            type = query;
        } else {
            type = new MainEntityType();
        }
        type.setName(number);
        type.setDisplayName(locale(json.get("name")));
        type.setAlias(json.getString("table") == null ? "T_" + number.toUpperCase() : json.getString("table"));
        type.setMainOrg(json.getString("mainOrg"));
        type.setInheritPath(json.getString("inheritPath"));
        type.setAppId(json.getString("appId"));
        if (cache) {
            TYPES.put(number, type);
        }
        fill(type, json, "FID", "string".equals(json.getString("pkType")));
        return type;
    }

    private static void fill(EntityType type, JSONObject json, String pkColumn, boolean stringPk) {
        FieldProp id = stringPk ? new TextProp() : new LongProp();
        id.setName("id");
        id.setAlias(pkColumn);
        id.setPrimaryKey(true);
        type.registerSimpleProperty(id);
        if (type instanceof EntryType) {
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias("FSEQ");
            seq.setDefaultValue(0);
            type.registerSimpleProperty(seq);
        }
        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            type.registerProperty(field(fields.getJSONObject(i)));
        }
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject e = entries.getJSONObject(i);
            EntryType entry = entryType(e.getString("type"), type instanceof EntryType);
            entry.setName(e.getString("key"));
            entry.setDisplayName(locale(e.get("name")));
            entry.setAlias(e.getString("table") == null ? "T_" + e.getString("key").toUpperCase() : e.getString("table"));
            entry.setParent(type);
            fill(entry, e, type instanceof EntryType ? "FDETAILID" : "FENTRYID", false);
            EntryProp prop = new EntryProp(e.getString("key"), entry);
            prop.setDisplayName(entry.getDisplayName());
            type.registerCollectionProperty(prop);
        }
    }

    private static EntryType entryType(String kind, boolean sub) {
        if ("tree".equals(kind)) {
            return sub ? new TreeSubEntryType() : new TreeEntryType();
        }
        if ("link".equals(kind)) {
            return new LinkEntryType();
        }
        return sub ? new SubEntryType() : new EntryType();
    }

    private static DynamicProperty field(JSONObject f) {
        String kind = f.getString("type") == null ? "text" : f.getString("type");
        DynamicProperty p;
        switch (kind) {
            case "multilangtext": p = new MuliLangTextProp(); break;
            case "long": p = new LongProp(); break;
            case "integer": p = new IntegerProp(); break;
            case "bigint": p = new BigIntProp(); break;
            case "decimal": p = new DecimalProp(); break;
            case "boolean": p = new BooleanProp(); break;
            case "date": p = new DateProp(); break;
            case "datetime": p = new DateTimeProp(); break;
            case "time": p = new TimeProp(); break;
            case "combo": p = new ComboProp(); break;
            case "mulcombo": p = new MulComboProp(); break;
            case "billstatus": p = new BillStatusProp(); break;
            case "itemclasstype": p = new ItemClassTypeProp(); break;
            case "checkboxgroup": p = new CheckboxGroupProp(); break;
            case "admindivision": p = new AdminDivisionProp(); break;
            case "attachmentcount": p = new AttachmentCountProp(); break;
            case "icon": p = new IconProp(); break;
            case "picture": p = new PictureProp(); break;
            case "printcount": p = new PrintCountProp(); break;
            case "basedata": p = new BasedataProp(); break;
            case "itemclass": p = new ItemClassProp(); break;
            case "flex": p = new FlexProp(); break;
            case "mainorg": p = new MainOrgProp(); break;
            case "materiel": p = new MaterielProp(); break;
            case "modifier": p = new ModifierProp(); break;
            case "adminorg": p = new AdminOrgFieldProp(); break;
            case "position": p = new PositionFieldProp(); break;
            case "hisbasedata": p = new HisModelBasedataProp(); break;
            case "query": p = new QueryProp(); break;
            case "mulbasedata": p = new MulBasedataProp(); break;
            case "attachment": p = new AttachmentProp(); break;
            case "muladminorg": p = new MulAdminOrgFieldProp(); break;
            case "mulposition": p = new MulPositionFieldProp(); break;
            case "mulhisbasedata": p = new MulHisModelBasedataProp(); break;
            case "mulquery": p = new MulQueryProp(); break;
            case "refbill": p = new RefBillProp(); break;
            case "text": p = new TextProp(); break;
            default: throw new IllegalArgumentException("unknown field type " + kind);
        }
        String key = f.getString("key");
        p.setName(key);
        p.setDisplayName(locale(f.get("name")));
        p.setAlias(f.containsKey("column") ? f.getString("column") : "F" + key.toUpperCase());
        if (f.getBooleanValue("dbIgnore")) {
            p.setDbIgnore(true);
            p.setAlias("");
        }
        if (p instanceof DynamicSimpleProperty && f.containsKey("default")) {
            ((DynamicSimpleProperty) p).setDefaultValue(f.get("default"));
        } else if (p instanceof BooleanProp) {
            ((BooleanProp) p).setDefaultValue(Boolean.FALSE);
        } else if (p instanceof DynamicSimpleProperty && p.getPropertyType() == String.class) {
            ((DynamicSimpleProperty) p).setDefaultValue("");
        }
        if (p instanceof FieldProp) {
            FieldProp fp = (FieldProp) p;
            fp.setMustInput(f.getBooleanValue("mustInput"));
            fp.setMustInputCondition(f.getString("mustInputCondition"));
            fp.setImportable(!Boolean.FALSE.equals(f.getBoolean("importable")));
            fp.setExportable(!Boolean.FALSE.equals(f.getBoolean("exportable")));
            fp.setSysField(f.getBooleanValue("sysField"));
        }
        if (p instanceof ComboProp) {
            List<ValueMapItem> items = new ArrayList<>();
            JSONArray arr = f.getJSONArray("items");
            for (int i = 0; arr != null && i < arr.size(); i++) {
                JSONObject item = arr.getJSONObject(i);
                items.add(new ValueMapItem(item.getString("value"), locale(item.get("name")),
                        !Boolean.FALSE.equals(item.getBoolean("visible"))));
            }
            ((ComboProp) p).setComboItems(items);
        }
        if (p instanceof ItemClassProp) {
            ((ItemClassProp) p).setTypePropName(f.getString("typeProp"));
        }
        if (p instanceof BasedataProp) {
            BasedataProp bp = (BasedataProp) p;
            bp.setBaseEntityId(f.getString("baseEntity"));
            bp.setMustInput(f.getBooleanValue("mustInput"));
            bp.setMustInputCondition(f.getString("mustInputCondition"));
            bp.setOrgProp(f.getString("orgProp"));
            bp.setShowUsed(!Boolean.FALSE.equals(f.getBoolean("showUsed")));
            bp.setImportable(!Boolean.FALSE.equals(f.getBoolean("importable")));
            bp.setExportable(!Boolean.FALSE.equals(f.getBoolean("exportable")));
            bp.setSysField(f.getBooleanValue("sysField"));
            JSONArray refProps = f.getJSONArray("refProps");
            bp.setRefProps(refProps == null ? null : refProps.toJavaList(String.class));
        }
        if (p instanceof MulBasedataProp) {
            MulBasedataProp mp = (MulBasedataProp) p;
            mp.setBaseEntityId(f.getString("baseEntity"));
            mp.setMustInput(f.getBooleanValue("mustInput"));
            mp.setOrgProp(f.getString("orgProp"));
            mp.setShowUsed(!Boolean.FALSE.equals(f.getBoolean("showUsed")));
        }
        if (p instanceof QueryProp) {
            ((QueryProp) p).setDisplayProp(f.getString("displayProp"));
            ((QueryProp) p).setNumberProp(f.getString("numberProp"));
            ((QueryProp) p).setEditSearchProp(f.getString("editSearchProp"));
        }
        if (p instanceof AdminOrgFieldProp) {
            ((AdminOrgFieldProp) p).setAdminClassify(f.getString("adminClassify"));
        } else if (p instanceof MulAdminOrgFieldProp) {
            ((MulAdminOrgFieldProp) p).setAdminClassify(f.getString("adminClassify"));
        } else if (p instanceof PositionFieldProp) {
            ((PositionFieldProp) p).setShowBasedata(f.getString("showBasedata"));
        } else if (p instanceof MulPositionFieldProp) {
            ((MulPositionFieldProp) p).setShowBasedata(f.getString("showBasedata"));
        } else if (p instanceof RefBillProp) {
            ((RefBillProp) p).setBillEntityId(f.getString("billEntity"));
            ((RefBillProp) p).setMustInput(f.getBooleanValue("mustInput"));
        }
        return p;
    }

    /** A caption given as plain text (the zh_CN text) or as a map of language to text. */
    public static LocaleString locale(Object value) {
        if (value == null) {
            return null;
        }
        LocaleString ls = new LocaleString();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> ls.put(String.valueOf(k), String.valueOf(v)));
        } else {
            ls.put("zh_CN", value.toString());
        }
        return ls;
    }
}
