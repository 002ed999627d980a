// Stand-in for the HR import framework's run of an import: the rows of a file (a JSON list, each
// row's data as ImportBillData gives it) go through the validators that the form's import plug-ins
// (metadata "importplugins") set, those of the BEFORE stage first; the host prints the row log and
// the rows as the validators left them.
package kd.hr.impt.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class ImportTask {

    private ImportTask() {
    }

    public static void run(String formId, Path file) throws IOException {
        JSONArray rows = JSON.parseArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        List<ImportBillData> sheetData = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            sheetData.add(new ImportBillData(formId, i + 1, i + 1, rows.getJSONObject(i)));
        }
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs();
        JSONArray plugins = Meta.form(formId).getJSONArray("importplugins");
        for (Object className : plugins == null ? new JSONArray() : plugins) {
            try {
                ((HRImportPlugin) Class.forName(className.toString()).getDeclaredConstructor().newInstance()).beforeInitValidator(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create import plug-in " + className, e);
            }
        }
        ImportLog log = new ImportLog();
        for (ValidatorOrderEnum stage : ValidatorOrderEnum.values()) {
            for (AbstractValidateHandler validator : args.getValidators().values()) {
                if (validator.setValidatorRole() == stage) {
                    validator.validate(sheetData, log);
                }
            }
        }
        log.getRowLogs().forEach(line -> Host.out("log: " + line));
        for (ImportBillData row : sheetData) {
            Host.out("row " + row.getStartIndex() + ": " + JSON.toJSONString(row.getData()));
        }
    }
}
