/*
 * Plugs into HR data import for capacity items by installing CapacityItemImportValidator as the
 * custom validator before the import's validators are initialised.
 */
package kd.hr.hbss.formplugin.web.capacity;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 能力项数据导入插件
 */
public class CapacityItemImportPlugin implements HRImportPlugin {

	@Override
	public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
		args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new CapacityItemImportValidator());
	}
}
