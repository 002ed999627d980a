// Stand-in for the HR import framework's validator: its stage and its check of the sheet's rows.
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {

    public abstract ValidatorOrderEnum setValidatorRole();

    /** Checks the rows, writing each fault to the log; may change the rows' data. */
    public abstract void validate(List<ImportBillData> sheetData, ImportLog importLog);
}
