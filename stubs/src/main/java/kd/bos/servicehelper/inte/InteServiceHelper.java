// Stand-in for the platform's internationalization service: the languages enabled (the enabled
// rows of bos_language).
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;

public class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_language", new QFilter("enable", "=", "1"))) {
            langs.add(new EnabledLang(row.getString("id"), row.getString("number").replace('_', '-'), row.getString("number"), row.getString("name")));
        }
        return langs;
    }
}
