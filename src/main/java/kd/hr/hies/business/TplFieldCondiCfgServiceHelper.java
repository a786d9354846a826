/*
 * Looks up the field condition configuration of a business object in hies_tplfieldcondicfg,
 * matching the object's number and an enable flag of "1".
 */
package kd.hr.hies.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TplFieldCondiCfgServiceHelper {

	private static final Log LOGGER = LogFactory.getLog(TplFieldCondiCfgServiceHelper.class);
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper(
		"hies_tplfieldcondicfg");

	/**
	 * Loads the enabled field condition config of the business object.
	 */
	public static DynamicObject loadByEntityNumber(String entityNumber) {
		QFilter numberFilter = new QFilter("biz_obj.number", "=", entityNumber);
		QFilter enableFilter = new QFilter("enable", "=", "1");

		DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(
			new QFilter[] { numberFilter, enableFilter });
		// When several enabled configurations match, only the first loaded one is returned; no
		// match gives null rather than an exception.
		if (dynamicObjects != null && dynamicObjects.length > 0) {
			return dynamicObjects[0];
		} else {
			return null;
		}
	}
}
