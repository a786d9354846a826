/*
 * Turns a data entity into nested maps and arrays, with each value in the array slot given by its
 * property's ordinal. An optional type description, reference table and state flag sit beside the
 * data. serializerToMap drives writeObject, which recurses into collections through
 * writeCollectionProperty and into complex properties through writeComplexProperty. Complex values
 * are written once into the shared refComplexProperties table, keyed by extended type name and
 * primary key, and only the key goes in the referring slot. The dataEntityBinder from the option
 * decides which properties are written.
 */
package kd.hr.hies.common.util.serial;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;

public class HIESDataEntitySerializerWriter {

	/**
	 * Extended type name to primary key to value array; it lives as long as the writer, so a
	 * reused writer carries entries from earlier calls into later "ref" output.
	 */
	private Map<String, Map<Object, Object[]>> refComplexProperties = new HashMap<>();

	private HIESDataEntitySerializerOption serOption;
	private HIESIDataEntityBinder dataEntityBinder;

	public HIESDataEntitySerializerWriter() {
		this(null);
	}

	public HIESDataEntitySerializerWriter(HIESDataEntitySerializerOption option) {
		if (option == null) {
			this.serOption = new HIESDataEntitySerializerOption();
		} else {
			this.serOption = option;
		}
		this.dataEntityBinder = this.serOption.getDataEntityBinder();
	}

	public Map<String, Object> serializerToMap(Object dataEntity) {
		Map<String, Object> objMap = new HashMap<>();
		IDataEntityType dt;
		if (dataEntity instanceof DynamicObject) {
			dt = ((DynamicObject) dataEntity).getDataEntityType();
		} else {
			dt = OrmUtils.getDataEntityType(dataEntity.getClass());
		}
		if (serOption.isIncludeType()) {
			objMap.put("dt", writeObjectType(dt));
		}
		objMap.put("data", writeObject(dataEntity, dt));
		if (serOption.isIncludeComplexProperty()) {
			objMap.put("ref", refComplexProperties);
		}
		if (serOption.isIncludeDataEntityState()) {
			objMap.put("state", true);
		}
		return objMap;
	}

	/**
	 * Describes the type recursively: each property gets its name, and complex and collection
	 * properties also get "cmp" or "cp" and the description of their nested type.
	 */
	private Map<String, Object> writeObjectType(IDataEntityType dt) {
		Map<String, Object> dtMap = new HashMap<>();
		dtMap.put("name", dt.getName());
		dtMap.put("extname", this.getExtendName(dt));
		List<Map<String, Object>> props = new ArrayList<>();
		dtMap.put("properties", props);
		for (IDataEntityProperty p : dt.getProperties()) {
			Map<String, Object> prop = new HashMap<>();
			prop.put("name", p.getName());
			if (!(p instanceof ISimpleProperty)) {
				if (p instanceof IComplexProperty) {
					prop.put("type", "cmp");
					prop.put("dt", writeObjectType(((IComplexProperty) p).getComplexType()));
				} else if (p instanceof ICollectionProperty) {
					prop.put("type", "cp");
					prop.put("dt", writeObjectType(((ICollectionProperty) p).getItemType()));
				}
			}
			props.add(prop);
		}
		return dtMap;
	}

	private String getExtendName(IDataEntityType dt) {
		if (dt instanceof DynamicObjectType) {
			return ((DynamicObjectType) dt).getExtendName();
		} else {
			return dt.getName();
		}
	}

	/**
	 * Returns one slot per property, indexed by ordinal, and properties the binder skips leave
	 * null. For example, a type with three properties and state enabled gives a four-slot array
	 * whose last slot holds the state map.
	 */
	private Object[] writeObject(Object dataEntity, IDataEntityType dt) {
		boolean writeState = serOption.isIncludeDataEntityState() && dataEntity instanceof DataEntityBase;
		Object[] values;
		// one extra slot at the end holds the entity state
		if (writeState) {
			values = new Object[dt.getProperties().size() + 1];
		} else {
			values = new Object[dt.getProperties().size()];
		}
		Object value;
		for (IDataEntityProperty p : dt.getProperties()) {
			if (!dataEntityBinder.isSerializProperty(p, serOption)) {
				continue;
			}
			value = p.getValueFast(dataEntity);
			if (p instanceof ILocaleProperty) {
				// Locale values keep only their GLang item.
				value = ((ILocaleString) value).getItem("GLang");
				values[p.getOrdinal()] = value;
			}
			if (p instanceof ISimpleProperty) {
				this.writeSimpleValue(values, p, value);
				continue;
			} else if (p instanceof IComplexProperty) {
				IComplexProperty cmp = (IComplexProperty) p;
				Object id = writeComplexProperty(value, cmp.getComplexType());
				// With a reference id property set, this slot stays null and the key is left to
				// that reference id property's own slot.
				if (StringUtils.isBlank(cmp.getRefIdPropName())) {
					values[p.getOrdinal()] = id;
				}
				continue;
			} else if (p instanceof ICollectionProperty) {
				values[p.getOrdinal()] = writeCollectionProperty((List) value, ((ICollectionProperty) p).getItemType());
			}
		}
		if (writeState) {
			Object entityState = writeDataEntityState(((DataEntityBase) dataEntity).getDataEntityState());
			if (entityState != null) {
				values[dt.getProperties().size()] = entityState;
			}
		}
		return values;
	}

	protected void writeSimpleValue(Object[] values, IDataEntityProperty p, Object value) {
		// BigDecimal becomes its string form and Date its millisecond time value, so a Date at the
		// epoch is written as 0. Other values are stored unchanged.
		if (value instanceof BigDecimal) {
			value = String.valueOf(value);
		} else if (value instanceof Date) {
			value = ((Date) value).getTime();
		}
		values[p.getOrdinal()] = value;
	}

	/**
	 * Always writes the origin, change, dirty and instance fields; removed items, PK snapshots,
	 * entry infos and cache state are added only when present.
	 */
	private Map<String, Object> writeDataEntityState(DataEntityState state) {
		Map<String, Object> ret = new HashMap<>();
		boolean isfromdb = state.getFromDatabase();

		ret.put("isfromdb", isfromdb);

		ret.put("bizchanged", state.getBizChangeFlags());

		ret.put("dirtyprops", state.getDirtyFlags());

		ret.put("instanceid", state.getInstanceId());

		if (state.getRemovedItems()) {
			ret.put("rmitems", state.getRemovedItems());
		}

		PkSnapshotSet pksnapshots = state.getPkSnapshotSet();
		if (pksnapshots != null && !pksnapshots.Snapshots.isEmpty()) {
			Map<String, Object> mapPk = new HashMap<>(pksnapshots.Snapshots.size());
			for (PkSnapshot pk : pksnapshots.Snapshots) {
				// Each table maps to an array of its oids, plus the opids when these exist.
				if (pk.Opids == null) {
					mapPk.put(pk.TableName, new Object[] { pk.Oids });
				} else {
					mapPk.put(pk.TableName, new Object[] { pk.Oids, pk.Opids });
				}
			}
			ret.put("pksnapshots", mapPk);
		}

		Map<String, EntryInfo> entryInfos = state.getEntryInfos();
		if (entryInfos != null) {
			ret.put("entryinfos", entryInfos);
		}

		Map<String, Boolean> cacheState = state.getCacheState();
		if (cacheState != null) {
			ret.put("cachestate", cacheState);
		}
		return ret;
	}

	/**
	 * Keeps list order, with one value array per element; the list must not be null.
	 */
	public Object[] writeCollectionProperty(List<?> objs, IDataEntityType dt) {
		Object[] collection = new Object[objs.size()];
		int index = 0;
		for (Object dataEntity : objs) {
			collection[index] = writeObject(dataEntity, dt);
			index++;
		}
		return collection;
	}

	/**
	 * Returns the primary key, or null for a null value. The value array is written only the first
	 * time a key is seen under its type name, so two rows referring to key 5 store one entry and
	 * both slots hold 5.
	 */
	private Object writeComplexProperty(Object dataEntity, IDataEntityType dt) {
		if (dataEntity == null) {
			return null;
		}
		String extendName = getExtendName(dt);
		Map<Object, Object[]> refObj = refComplexProperties.get(extendName);
		if (refObj == null) {
			refObj = new HashMap<>();
			refComplexProperties.put(extendName, refObj);
		}
		Object id = dt.getPrimaryKey().getValue(dataEntity);
		if (!refObj.containsKey(id)) {
			Object[] values = writeObject(dataEntity, dt);
			refObj.put(id, values);
		}
		return id;
	}
}
