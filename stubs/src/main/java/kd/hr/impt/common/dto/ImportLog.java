// Stand-in for the HR import framework's log: the faults written against rows of a sheet.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {

    private final List<String> rowLogs = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowLogs.add(sheetName + " row " + (startIndex == endIndex ? String.valueOf(startIndex) : startIndex + "-" + endIndex) + ": " + message);
    }

    public List<String> getRowLogs() {
        return rowLogs;
    }
}
