// Stand-in for the HR import framework's row of a sheet: its data ({"entity": {field: value, ...}},
// references as objects holding their id), the sheet and the row numbers it came from.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject data;

    public ImportBillData(String sheetName, int startIndex, int endIndex, JSONObject data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
