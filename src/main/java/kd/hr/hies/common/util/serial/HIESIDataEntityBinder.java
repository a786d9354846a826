/*
 * Default rule for which properties a serializer writes: locale and simple properties always,
 * complex and collection properties only when the option enables them, and any other kind always.
 */
package kd.hr.hies.common.util.serial;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

public interface HIESIDataEntityBinder {
	default boolean isSerializProperty(IDataEntityProperty prop, HIESDataEntitySerializerOption option) {
		if (prop instanceof ILocaleProperty) {
			return true;
		}
		if (prop instanceof ISimpleProperty) {
			return true;
		} 
		if ((!option.isIncludeComplexProperty()) && (prop instanceof IComplexProperty)) {
			return false;
		} 
		if ((!option.isIncludeCollectionProperty()) && (prop instanceof ICollectionProperty)) {
			return false;
		}
		return true;
	}
}
