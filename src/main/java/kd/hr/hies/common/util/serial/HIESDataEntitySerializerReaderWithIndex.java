/*
 * Reads serialized entity maps that carry an "index" list of property names, building each type's
 * property maps from that list instead of the type's own property order. readObject stores the
 * index before the base reader walks the data. getPropertyMaps then turns each index position into
 * the slot read from the value array. A collection's item type gets its own index sublist,
 * recorded when the parent collection property is mapped, so a parent type must be mapped before
 * its item type. Referenced types keep their own property order.
 */
package kd.hr.hies.common.util.serial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.StringUtils;

class HIESDataEntitySerializerReaderWithIndex extends HIESDataEntitySerializerReader {

	/**
	 * Top-level index list from the current map; null means no index was written and the base
	 * property order applies.
	 */
	protected List<Object> indexes;

	HIESDataEntitySerializerReaderWithIndex(HIESDataEntitySerializerOption option) {
		super(option);
	}

	/**
	 * Index sublists keyed by collection item type; filled during getPropertyMaps and kept for
	 * later calls on this reader.
	 */
	private Map<IDataEntityType, List<Object>> mapIndexes = new HashMap<>(16);

	/**
	 * The type read from the current map; the top-level index applies to it alone.
	 */
	private IDataEntityType indexedType;

	@Override
	public Object readObject(IDataEntityType dt, Map<String, Object> mapObj) {
		indexes = (List<Object>) mapObj.get("index");
		indexedType = dt;
		return super.readObject(dt, mapObj);
	}

	@Override
	protected boolean isHasState(IDataEntityType currentDataEntityType, List<Object> values) {
		// State is read whenever either flag enables it; the values themselves are not inspected.
		return includeDataEntityState || option.isIncludeDataEntityState();
	}

	@Override
	protected List<PropertyMap> getPropertyMaps(IDataEntityType dt) {
		// Referenced objects are written in their own property order, so a type that neither the
		// index nor a collection's sublist describes uses the base order.
		if (indexes == null || (dt != indexedType && !mapIndexes.containsKey(dt))) {
			return super.getPropertyMaps(dt);
		}
		List<Object> currentIndexes = indexes;
		if (mapIndexes.containsKey(dt)) {
			currentIndexes = mapIndexes.get(dt);
		}
		List<PropertyMap> propMaps = new ArrayList<>();
		for (int i = 0; i < currentIndexes.size(); i++) {
			Object o = currentIndexes.get(i);
			String name;
			if (o instanceof String) {
				name = (String) o;
			} else {
				// collection entries are lists whose first element is the property name
				List<Object> cols = (List<Object>) currentIndexes.get(i);
				name = (String) cols.get(0);
			}
			// A name with no matching property gives null and falls through every branch, so that
			// position is skipped.
			IDataEntityProperty p = dt.getProperties().get(name);
			if (p instanceof ILocaleProperty) {
				GLangLocalePropertyMap prop = new GLangLocalePropertyMap(i, (ILocaleProperty) p);
				propMaps.add(prop);
			} else if (p instanceof ISimpleProperty) {
				SimplePropertyMap prop = new SimplePropertyMap(i, p);
				propMaps.add(prop);
			} else if (p instanceof IComplexProperty && includeComplexProperty) {
				IComplexProperty cmp = (IComplexProperty) p;
				int index = i;
				// With a reference id property that the index lists, the slot is that property's
				// position in the index, so the key is read from the reference id property's slot.
				if (!StringUtils.isBlank(cmp.getRefIdPropName())) {
					RefObject<IDataEntityProperty> refProperty = new RefObject<>(null);
					if (dt.getProperties().tryGetValue(cmp.getRefIdPropName(), refProperty)
							&& currentIndexes.contains(cmp.getRefIdPropName())) {
						index = currentIndexes.indexOf(cmp.getRefIdPropName());
					}
				}
				ComplexPropertyMap prop = new ComplexPropertyMap(index, cmp);
				propMaps.add(prop);
			} else if (p instanceof ICollectionProperty) {
				mapIndexes.put(((ICollectionProperty) p).getItemType(), (List<Object>) currentIndexes.get(i));
				CollectionPropertyMap prop = new CollectionPropertyMap(i, (ICollectionProperty) p);
				propMaps.add(prop);
			}
		}
		return propMaps;
	}
}
