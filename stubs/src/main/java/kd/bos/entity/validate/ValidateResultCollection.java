// Stand-in for the platform's validation results of an operation, by validator.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidateResultCollection {

    private final Map<String, ValidateResult> validateErrors = new LinkedHashMap<>();
    private String message;

    public void addValidateError(String key, ValidateResult result) {
        validateErrors.put(key, result);
    }

    public Map<String, ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
