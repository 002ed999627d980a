package kd.hr.hbss.formplugin.web.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;

/**
 * 历史版本分录展示: lists the versions of a record in its hisentryentity.
 */
public class HistoryVersionShowUtil {

    private static final String HIS_ENTRY_ENTITY = "hisentryentity";

    private HistoryVersionShowUtil() {
    }

    public static void initInsEntry(DynamicObject[] versions, AbstractFormDataModel model, IFormView view) {
        initInsEntry(versions, model, view, false);
    }

    /**
     * Appends one row per version: recordhis refers to the version, rechisversion shows its
     * version as the link text. With quiet, the rows are written without change events.
     */
    public static void initInsEntry(DynamicObject[] versions, AbstractFormDataModel model, IFormView view, boolean quiet) {
        // A null array adds no rows and leaves the view untouched, while an empty array still
        // refreshes the entry.
        if (versions == null) {
            return;
        }
        if (quiet) {
            model.beginInit();
        }
        for (DynamicObject version : versions) {
            // Rows are appended after any existing ones and nothing is cleared, so calling this
            // twice lists each version twice.
            int row = model.createNewEntryRow(HIS_ENTRY_ENTITY);
            model.setValue("recordhis", version, row);
            model.setValue("rechisversion", version.getString("hisversion"), row);
        }
        if (quiet) {
            model.endInit();
        }
        view.updateView(HIS_ENTRY_ENTITY);
    }
}
