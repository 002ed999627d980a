// Stand-in for the HR import framework's event before the validators are set up: the validator of
// each kind that the plug-ins set.
package kd.hr.impt.common.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {

    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new LinkedHashMap<>();

    public void setValidator(ValidatorEnum kind, AbstractValidateHandler validator) {
        validators.put(kind, validator);
    }

    public Map<ValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }
}
