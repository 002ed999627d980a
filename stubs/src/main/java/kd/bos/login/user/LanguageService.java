// Stand-in for the platform's login languages of an account: the enabled rows of bos_language.
package kd.bos.login.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.host.Store;
import kd.bos.login.model.Language;
import kd.bos.orm.query.QFilter;

public class LanguageService {

    private LanguageService() {
    }

    public static List<Language> getAllLanguage(Account account) {
        List<Language> langs = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_language", new QFilter("enable", "=", "1"))) {
            langs.add(new Language(row.getString("number")));
        }
        return langs;
    }
}
