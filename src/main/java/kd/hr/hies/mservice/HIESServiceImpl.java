/*
 * Exposes the switch-registry refresh as a service: it passes the incoming map to
 * SwitchRegistryServiceHelper and wraps either the returned grouped data or the error message in
 * an HRMServiceResult.
 */
package kd.hr.hies.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hies.business.SwitchRegistryServiceHelper;
import kd.hr.hies.mservice.api.IHIESService;

@ExcludeFromJacocoGeneratedReport
public class HIESServiceImpl implements IHIESService {

	private static final Log logger = LogFactory.getLog(HIESServiceImpl.class);

	@Override
	public HRMServiceResult refreshSwitchRegistry(Map<String, Boolean> registryMap) {
		HRMServiceResult result;
		// Any exception, checked or unchecked, is logged and caught, so the caller always receives
		// a result object rather than a thrown error.
		try {
			Map<String, List<Map<String, Object>>> returnData = SwitchRegistryServiceHelper.refreshSwitchRegistry(registryMap);
			result = HRMServiceResult.success(returnData);
		} catch (Exception e) {
			logger.error(e);
			result = HRMServiceResult.fail(e.getMessage());
		}
		return result;
	}

}
