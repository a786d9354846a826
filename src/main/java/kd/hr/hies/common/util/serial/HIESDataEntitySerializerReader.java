/*
 * Rebuilds data entity objects from a parsed structure in which each entity is a list of values,
 * positioned by property ordinal. The map entry point reads "data", an optional "ref" section and
 * an optional "state" flag, then builds one PropertyMap per property and applies each map to a
 * fresh instance between beginInit and endInit. Collection properties recurse into their item
 * type. Complex properties look up an id in the ref data, and the built objects are cached per
 * extend name so that repeated ids share one instance. The two include flags are set on the
 * instance and stay on for later calls on the same reader.
 */
package kd.hr.hies.common.util.serial;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Holds per-call state (the flags, the ref data and its cache), so one instance is meant for one
 * read and its nested reads.
 */
class HIESDataEntitySerializerReader {
	@FunctionalInterface
	private interface IConverter {
		Object convert(Object value);
	}
	
	protected interface PropertyMap {
		void mapValue(Object obj, List<Object> values);
	}

	private static final String TYPE_NAME = "HIESDataEntitySerializer";
	private static final String METHOD_READOBJECT = "readObject";
	private static final String METHOD_READCOLLECTION = "readCollection";
	/**
	 * Cache of complex objects already built: extend name, then id, then object. Repeated
	 * references to one id therefore share one instance.
	 */
	private Map<String, Map<Object, Object>> refComplexProperties = new HashMap<>();
	/**
	 * Raw ref section: extend name, then id as a string, then that object's positional value list.
	 */
	private Map<String, Map<Object, List<Object>>> refComplexPropertyData = new HashMap<>();
	/**
	 * Used as the fallback converter for property types that have no dedicated converter.
	 */
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Full timestamp pattern, used for date strings longer than ten characters and set on the
	 * ObjectMapper.
	 */
	private SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Day-only pattern, used for date strings of ten characters or fewer.
	 */
	private SimpleDateFormat noTimeDF = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Complex properties get a map only while this is true, and only the map entry point sets it
	 * when "ref" is present.
	 */
	protected boolean includeComplexProperty = false;
	protected boolean includeDataEntityState = false;
	
	protected HIESDataEntitySerializerOption option;
	
	/**
	 * A null option is replaced by a default option in the other constructor, so option is never
	 * null.
	 */
	public HIESDataEntitySerializerReader() {
		this(null);
	}

	public HIESDataEntitySerializerReader(HIESDataEntitySerializerOption option) {
		if (option == null) {
			this.option = new HIESDataEntitySerializerOption();
		} else {
			this.option = option;
		}
	}
	
	public Object readObject(IDataEntityType dt, Map<String, Object> mapObj) {
		EntityTraceSpan span = null;
		try {
			span = EntityTracer.create(TYPE_NAME, METHOD_READOBJECT, EntityTraceHint.getHintDisLinkAPM());
			if (span.isRealtime()) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("mapObj", mapObj);
				span.fireEvent(null);
			}
			// Lets the ObjectMapper fallback parse dates with the same full pattern.
			objectMapper.setDateFormat(this.DF);
			List<Object> values = (List<Object>) mapObj.get("data");
			Object refDataObj = mapObj.get("ref");
			if (refDataObj != null) {
				includeComplexProperty = true;
				refComplexPropertyData = (Map<String, Map<Object, List<Object>>>)refDataObj;
				// A new ref section starts a new cache, so objects built from earlier ref data are
				// not reused.
				refComplexProperties = new HashMap<>();
			}
			Object state = mapObj.get("state");
			// String.valueOf keeps this working for a Boolean or a String; "true" in any case
			// turns state reading on, while anything else leaves the flag as it was.
			if (state != null && Boolean.parseBoolean(String.valueOf(state))) {
				includeDataEntityState = true;
			}
			
			// The property maps are built after the flags are set, because getPropertyMaps checks
			// includeComplexProperty.
			return readObject(dt, values, getPropertyMaps(dt));
		} catch (RuntimeException e) {
			if (span != null) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("mapObj", mapObj);
				span.throwException(e);
			}
			throw e;
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}
	
	/**
	 * Leaves the flags alone, so complex properties are read here only if an earlier map call on
	 * this reader turned them on.
	 */
	public Object readObject(IDataEntityType dt, List<Object> values) {
		EntityTraceSpan span = null;
		try {
			span = EntityTracer.create(TYPE_NAME, METHOD_READOBJECT, EntityTraceHint.getHintDisLinkAPM());
			if (span.isRealtime()) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("values", values);
				span.fireEvent(null);
			}
			return readObject(dt, values, getPropertyMaps(dt));
		} catch (RuntimeException e) {
			if (span != null) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("values", values);
				span.throwException(e);
			}
			throw e;
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Object readObject(IDataEntityType currentDataEntityType, List<Object> values, List<PropertyMap> propMaps) {
		if (values == null) {
			return null;
		}
		// Decided before the maps run, from the flags or from the list length.
		boolean hasState = isHasState(currentDataEntityType, values);

		Object obj = currentDataEntityType.createInstance();
		// Values are set inside a beginInit/endInit pair when the instance supports it, so it sees
		// one bulk load.
		if (ISupportInitialize.class.isInstance(obj)) {
			((ISupportInitialize) obj).beginInit();
		}
		for (PropertyMap p : propMaps) {
			p.mapValue(obj, values);
		}
		if (hasState && obj instanceof DataEntityBase) {
			// The state map is always the last element, after the property slots.
			Map<String, Object> state = (Map<String, Object>)values.get(values.size() - 1);
			if (state != null) {
				DataEntityBase dataEntityBase = (DataEntityBase) obj;
				setState(dataEntityBase.getDataEntityState(), state);
			}
		}
		if (ISupportInitialize.class.isInstance(obj)) {
			((ISupportInitialize) obj).endInit();
		}
		return obj;
	}

	// The entity state, when present, is stored as one extra element after the property values
	protected boolean isHasState(IDataEntityType currentDataEntityType, List<Object> values) {
		boolean hasState = this.includeDataEntityState || option.isIncludeDataEntityState();
		if (!hasState) {
			// Without the flags, one extra element means a trailing state: a type with 5
			// properties and 6 values has state, while 5 values has none.
			hasState = values.size() == currentDataEntityType.getProperties().size() + 1;
		}
		return hasState;
	}

	/**
	 * Appends each row to target and returns the same list. The property maps are built once and
	 * reused for every row.
	 */
	public List<DynamicObject> readCollection(List<DynamicObject> target, List<List<Object>> objs, IDataEntityType dt) {
		EntityTraceSpan span = null;
		try {
			span = EntityTracer.create(TYPE_NAME, METHOD_READCOLLECTION, EntityTraceHint.getHintDisLinkAPM());
			if (span.isRealtime()) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("objs", objs);
				span.fireEvent(null);
			}
			List<PropertyMap> propertyMaps = getPropertyMaps(dt);
			for (List<Object> vs : objs) {
				target.add((DynamicObject) readObject(dt, vs, propertyMaps));
			}
			return target;
		} catch (RuntimeException e) {
			if (span != null) {
				span.addTag("type", dt.getName());
				span.addLocaleTag("dt", dt);
				span.addLocaleTag("objs", objs);
				span.throwException(e);
			}
			throw e;
		} finally {
			if (span != null) {
				span.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setState(DataEntityState state, Map<String, Object> doc) {
		if (doc == null) {
			return;
		}
		
		// A missing "isfromdb" gives String.valueOf(null), which is "null" and so parses as false.
		boolean fromDatabase = Boolean.parseBoolean(String.valueOf(doc.get("isfromdb")));
		state.setFromDatabase(fromDatabase);
		
		Object value = doc.get("rmitems");
		if (value != null) {
			state.setRemovedItems(Boolean.parseBoolean(value.toString()));
		}
		
		Object instanceId = doc.get("instanceid");		
		if (instanceId != null) {
			state.setInstanceId(Long.parseLong(String.valueOf(instanceId)));
		}
		
		Map<String, Object> pksnapshots = (Map<String, Object>) doc.get("pksnapshots");
		if (pksnapshots != null) {
			state.setPkSnapshotSet(fromPkSnapshotSet(pksnapshots));
		}
		
		List<Object> bizChangedList = (List<Object>) doc.get("bizchanged");
		if (bizChangedList != null) {
			// Parsers give Integer for small numbers and Long for large ones, so each element is
			// widened to long; for example Integer 7 becomes 7L.
			long[] bizChangeFlags = new long[bizChangedList.size()];
			for (int i = 0; i < bizChangedList.size(); i++) {
				Object v = bizChangedList.get(i);
				if (v instanceof Integer) {
					bizChangeFlags[i] = ((Integer) v).longValue();
				} else if (v instanceof Long) {
					bizChangeFlags[i] = (Long)v;
				} else if (v instanceof Number) {
					bizChangeFlags[i] = ((Number) v).longValue();
				} else {
					bizChangeFlags[i] = (Long)v;
				}
			}
			state.setBizChangeFlags(bizChangeFlags);
		}
		
		List<Object> dirtyList = (List<Object>) doc.get("dirtyprops");
		if (dirtyList != null) {
			long[] dirtyprops = new long[dirtyList.size()];
			for (int i = 0; i < dirtyList.size(); i++) {
				Object v = dirtyList.get(i);
				if (v instanceof Integer) {
					dirtyprops[i] = ((Integer) v).longValue();
				} else if (v instanceof Long) {
					dirtyprops[i] = (Long)v;
				} else if (v instanceof Number) {
					dirtyprops[i] = ((Number) v).longValue();
				} else {
					dirtyprops[i] = (Long)v;
				}				
			}
			state.setDirtyFlags(dirtyprops);
		}
		
		// Each entry's key is kept, and its map is turned into an EntryInfo.
		Map<String, Map<String, Object>> mapEntryInfos = (Map<String, Map<String, Object>>) doc.get("entryinfos");
		if (mapEntryInfos != null) {
			Map<String, EntryInfo> entryInfos = new HashMap<>(mapEntryInfos.size());
			for (Map.Entry<String, Map<String, Object>> mapEntry : mapEntryInfos.entrySet()) {
				entryInfos.put(mapEntry.getKey(), fromEntryInfo(mapEntry.getValue()));
			}
			state.setEntryInfos(entryInfos);
		}
		
		// Passed on as-is, without copying or converting its values.
		Map<String, Boolean> cacheState = (Map<String, Boolean>) doc.get("cachestate");
		if (cacheState != null) {
			state.setCacheState(cacheState);
		}
	}

	@SuppressWarnings("unchecked")
	private PkSnapshotSet fromPkSnapshotSet(Map<String, Object> doc) {
		if (doc == null || doc.isEmpty()) {
			return null;
		}
		PkSnapshotSet set = new PkSnapshotSet();
		set.Snapshots = new ArrayList<PkSnapshot>(doc.size());
		for (Map.Entry<String, Object> table : doc.entrySet()) {
			PkSnapshot snapshot = new PkSnapshot();
			snapshot.TableName = table.getKey();
			
			List<?> pkarray = (List<?>)table.getValue();
			List<?> oids = (List<?>)pkarray.get(0);
			if (oids != null) {
				snapshot.Oids = new Object[oids.size()];
				for (int i = 0; i < snapshot.Oids.length; i++) {
					Object v = oids.get(i);
					if (v instanceof Integer) {
						// Integer ids are widened to Long; other id types are stored unchanged.
						snapshot.Oids[i] = ((Integer) v).longValue();
					} else {
						snapshot.Oids[i] = v;
					}					
				}
			}
			if (pkarray.size() > 1) {
				List<?> opids = (List<?>)pkarray.get(1);
				snapshot.Opids = new Object[opids.size()];
				for (int i = 0; i < snapshot.Opids.length; i++) {
					Object v = opids.get(i);
					if (v instanceof Integer) {
						snapshot.Opids[i] = ((Integer) v).longValue();
					} else {
						snapshot.Opids[i] = v;
					}					
				}
			}			
			set.Snapshots.add(snapshot);
		}
		return set;
	}
	
	/**
	 * Keys that are absent leave the EntryInfo's own defaults in place.
	 */
	private EntryInfo fromEntryInfo(Map<String, Object> doc) {
		EntryInfo info = new EntryInfo();
		Integer rowCount =  (Integer) doc.get("rowCount");
		if (rowCount != null) {
			info.setRowCount(rowCount);
		}
		Integer startRowIndex = (Integer) doc.get("startRowIndex");
		if (startRowIndex != null) {
			info.setStartRowIndex(startRowIndex);
		}
		Integer pageSize = (Integer) doc.get("pageSize");
		if (pageSize != null) {
			info.setPageSize(pageSize);
		}
		return info;
	}
	
	@SuppressWarnings("unchecked")
	protected List<PropertyMap> getPropertyMaps(IDataEntityType dt) {
		List<PropertyMap> propMaps = new ArrayList<>();
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ILocaleProperty) {
				GLangLocalePropertyMap prop = new GLangLocalePropertyMap(p.getOrdinal(), (ILocaleProperty) p);
				propMaps.add(prop);
			} else if (p instanceof ISimpleProperty) {
				SimplePropertyMap prop = new SimplePropertyMap(p.getOrdinal(), p);
				propMaps.add(prop);
			} else if (p instanceof IComplexProperty && this.includeComplexProperty) {
				IComplexProperty cmp = ((IComplexProperty) p);
				int index = p.getOrdinal();
				// A complex property reads its id from the slot of its ref-id property. For
				// example, a complex property at ordinal 3 whose ref-id property sits at ordinal 2
				// reads values[2]. If the name is not found, its own ordinal is kept.
				if (!StringUtils.isBlank(cmp.getRefIdPropName())) {
					RefObject<IDataEntityProperty> refProperty = new RefObject<IDataEntityProperty>(null);
					if (dt.getProperties().tryGetValue(cmp.getRefIdPropName(), refProperty)) {
						index = refProperty.argvalue.getOrdinal();
					}
				}
				ComplexPropertyMap prop = new ComplexPropertyMap(index, cmp);
				propMaps.add(prop);
			} else if (p instanceof ICollectionProperty) {
				CollectionPropertyMap prop = new CollectionPropertyMap(p.getOrdinal(), (ICollectionProperty) p);
				propMaps.add(prop);
			}
		}
		return propMaps;
	}
	
	/**
	 * Sets a locale property through setGlangValue. A map value becomes a LocaleString with one
	 * item per key, and any other value is passed unchanged.
	 */
	protected class GLangLocalePropertyMap implements PropertyMap {
		private int index;
		private ILocaleProperty prop;

		private IConverter converter;

		public GLangLocalePropertyMap(int ordinal, ILocaleProperty p) {
			this.index = ordinal;
			this.prop = p;
			this.converter = value -> {
					if (value instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, String> mapval = (Map<String, String>) value;
						LocaleString val = new LocaleString();
						for (Map.Entry<String, String> o : mapval.entrySet()) {
							val.setItem(o.getKey(), o.getValue());
						}
						value = val;
					}
				return value;
			};
		}

		@Override
		public void mapValue(Object obj, List<Object> values) {
			Object value = values.get(this.index);
			// A null slot is skipped, so the instance keeps its default value.
			if (value == null) {
				return;
			}
			value = this.converter.convert(value);
			prop.setGlangValue(obj, value);
		}
	}

	protected class SimplePropertyMap implements PropertyMap {
		private int index;
		private IDataEntityProperty prop;
		private IConverter converter;

		public SimplePropertyMap(int ordinal, IDataEntityProperty p) {
			this.index = ordinal;
			this.prop = p;
			this.converter = getConverter(this.prop.getPropertyType());
		}

		/**
		 * Chooses a converter from the declared property type. Only primitive boolean matches the
		 * boolean branch, so other types, including the Boolean wrapper, fall through to the
		 * ObjectMapper.
		 */
		private IConverter getConverter(Class<?> typeCls) {
			if (typeCls == long.class || typeCls == Long.class) {
				return getLongConverter();
			} else if (typeCls == String.class) {
				return value -> value;
			} else if (typeCls == Date.class) {
				return getDateConverter();
			} else if (typeCls == int.class || typeCls == Integer.class) {
				return getIntConverter();
			} else if (typeCls == BigDecimal.class) {
				return getBigDecimalConverter();
			} else if (typeCls == boolean.class) {
				return getBooleanConverter();
			} else if (typeCls == List.class) {
				return getListConverter();
			} else if (typeCls == ILocaleString.class) {
				return getLocaleStringConverter();
			} else if (Enum.class.isAssignableFrom(typeCls)) {
				return getEnumConverter(typeCls);
			} else {
				return value -> objectMapper.convertValue(value, typeCls);
			}
		}
		
		private IConverter getEnumConverter(Class<?> typeCls) {
			// Expects a String that exactly matches a constant name; any other value makes the
			// cast or valueOf throw.
			return value -> Enum.valueOf((Class<Enum>)typeCls, (String) value);
		}

		private IConverter getLocaleStringConverter() {
			return value -> {
				if (value instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, String> mapval = (Map<String, String>) value;
					LocaleString val = new LocaleString();
					for (Map.Entry<String, String> o : mapval.entrySet()) {
						val.setItem(o.getKey(), o.getValue());
					}
					value = val;
				}
				return value;
			};
		}

		private IConverter getDateConverter() {
			// A Long is taken as epoch milliseconds. A string of ten or fewer characters is read
			// as a day only; a longer one is read with the time pattern. Other values pass
			// unchanged.
			return value -> {
				if (value instanceof Long) {
					value = new Date((Long) value);
				} else if (value instanceof String) {
					String s = (String) value;
					try {
						if (s.length() <= 10) {
							value = noTimeDF.parse(s);
						} else {
							value = DF.parse(s);
						}
					} catch (ParseException e) {
						// Wraps the parse failure with a localized message that names the property
						// and the bad value, and keeps the cause.
						throw new IllegalArgumentException(String.format(
								ResManager.loadKDString("属性%1$s日期格式不正确：%2$s", "DataEntitySerializerReader_0", "bos-dataentity",
										new Object[0]),
								new Object[] { this.prop.getName(), value }), e);
					}
				}
				return value;
			};
		}

		private IConverter getLongConverter() {
			return value -> {
				// An Integer is widened to Long; every other value passes unchanged.
				if (value.getClass() == Integer.class) {
					value = ((Integer) value).longValue();
				}
				return value;
			};
		}

		private IConverter getBigDecimalConverter() {
			return value -> {					
					if (value.getClass() == String.class) {
						value = new BigDecimal((String) value);
					} else if (value.getClass() == Integer.class) {
						value = new BigDecimal(((Integer) value).intValue());
					} else if (value.getClass() == Long.class) {
						value = new BigDecimal(((Long) value).longValue());
					} else if (value.getClass() == Double.class) {
						// A Double goes through toString so the decimal text is kept; for example
						// 0.1 becomes exactly 0.1, not its binary expansion.
						value = new BigDecimal(value.toString());
					}
					return value;
				};
		}

		private IConverter getIntConverter() {
			return value -> value;
		}

		private IConverter getBooleanConverter() {			
			return value -> value;
		}
		
		private IConverter getListConverter() {
			return value -> {
				// A value that is not already a List is turned into one by the ObjectMapper.
				if(!List.class.isAssignableFrom(value.getClass())) {
					value = objectMapper.convertValue(value, List.class);
				}
				return value;
			};
		} 

		@Override
		public void mapValue(Object obj, List<Object> values) {
			Object value = values.get(this.index);
			if (value == null) {
				return;
			}
			value = this.converter.convert(value);
			prop.setValueFast(obj, value);
		}
	}

	/**
	 * Adds each nested row to the list the property already holds; it does not replace that list.
	 */
	protected class CollectionPropertyMap implements PropertyMap {
		private int index;
		private ICollectionProperty prop;

		public CollectionPropertyMap(int ordinal, ICollectionProperty p) {
			this.index = ordinal;
			this.prop = p;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void mapValue(Object obj, List<Object> values) {
			List<List<Object>> objs = (List<List<Object>>) values.get(this.index);
			if (objs == null) {
				return;
			}
			List<Object> items = (List<Object>) prop.getValue(obj);
			IDataEntityType dt = prop.getItemType();
			for (List<Object> vs : objs) {
				// Builds the item type's property maps again for every row.
				items.add(readObject(dt, vs, getPropertyMaps(dt)));
			}
		}
	}
	
	/**
	 * The key used in both the ref data and the cache: the extend name for a dynamic type,
	 * otherwise the type name.
	 */
	private String getExtendName(IDataEntityType dt) {
		if(dt instanceof DynamicObjectType) {
			return ((DynamicObjectType)dt).getExtendName();
		}
		return dt.getName();
	}

	protected class ComplexPropertyMap implements PropertyMap {
		private int index;
		private IComplexProperty prop;

		public ComplexPropertyMap(int ordinal, IComplexProperty p) {
			this.index = ordinal;
			this.prop = p;
		}
		
		@Override
		public void mapValue(Object obj, List<Object> values) {
			// The slot holds the referenced id, not the object; a null id leaves the property
			// unset.
			Object id = values.get(this.index);
			if (id != null) {
				Object cmpObj = null;
				String extendName = getExtendName(prop.getComplexType());
				Map<Object, Object> refObjs = refComplexProperties.get(extendName);
				// On a cache miss the object is built from the ref data and stored under the id,
				// so later rows with the same id get that same instance.
				if (refObjs == null) {
					refObjs = new HashMap<>();
					cmpObj = readComplexObject(id, extendName);
					refObjs.put(id, cmpObj);
					refComplexProperties.put(extendName, refObjs);
				} else {
					Object o = refObjs.get(id);
					if(o == null) {
						cmpObj = readComplexObject(id, extendName);
						refObjs.put(id, cmpObj);
					}else {
						cmpObj = o;
					}
				}
				prop.setValue(obj, cmpObj);
			}
		}
		
		private Object readComplexObject(Object id, String extendName) {
			Map<Object, List<Object>> refObjData = refComplexPropertyData.get(extendName);
			if (refObjData != null) {
				// Ids are looked up as strings because the ref section's keys are strings; for
				// example Long 100 finds key "100". A missing id gives null values, which
				// readObject turns into null.
				List<Object> refValues = refObjData.get(ConvertUtils.convert(id, String.class));
				return readObject(prop.getComplexType(), refValues, getPropertyMaps(prop.getComplexType()));
			} else {
				// With no ref data for this extend name, the property is set to null.
				return null;
			}
		}
	}

}
