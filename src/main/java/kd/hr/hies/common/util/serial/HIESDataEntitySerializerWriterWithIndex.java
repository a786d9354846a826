/*
 * Adds an "index" entry to the base writer's map that lists property names in ordinal order, so a
 * reader can match value slots by name. writeIndex nests the index of each collection's item type
 * after the collection's name.
 */
package kd.hr.hies.common.util.serial;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;

class HIESDataEntitySerializerWriterWithIndex extends HIESDataEntitySerializerWriter {

	HIESDataEntitySerializerWriterWithIndex(HIESDataEntitySerializerOption option) {
		super(option);
	}

	@Override
	public Map<String, Object> serializerToMap(Object dataEntity) {

		Map<String, Object> objMap = super.serializerToMap(dataEntity);
		IDataEntityType dt;
		if (dataEntity instanceof DynamicObject) {
			dt = ((DynamicObject) dataEntity).getDataEntityType();
		} else {
			dt = OrmUtils.getDataEntityType(dataEntity.getClass());
		}
		objMap.put("index", writeIndex(dt));
		return objMap;
	}

	/**
	 * Property names in ordinal order; a collection property becomes an array
	 * of its name followed by the index of its item type.
	 */
	public Object[] writeIndex(IDataEntityType dt) {
		// For example, properties id, name and a collection entries with items seq and qty give
		// ["id", "name", ["entries", "seq", "qty"]].
		Object[] indexes = new Object[dt.getProperties().size()];
		int i = 0;
		Object value;
		for (IDataEntityProperty p : dt.getProperties()) {
			if (p instanceof ISimpleProperty) {
				value = p.getName();
			} else if (p instanceof IComplexProperty) {
				value = p.getName();
			} else {
				IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
				Object[] cols = writeIndex(itemType);
				Object[] newCols = new Object[cols.length + 1];
				newCols[0] = p.getName();
				System.arraycopy(cols, 0, newCols, 1, cols.length);
				value = newCols;
			}
			indexes[i++] = value;
		}
		return indexes;
	}

	@Override
	protected void writeSimpleValue(Object[] values, IDataEntityProperty p, Object value) {

		// Delegates unchanged to the base conversion.
		super.writeSimpleValue(values, p, value);
	}

}
