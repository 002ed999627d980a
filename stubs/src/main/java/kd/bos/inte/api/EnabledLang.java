// Stand-in for the platform's enabled language: id, code, number and name.
package kd.bos.inte.api;

public class EnabledLang {

    private final String id;
    private final String langCode;
    private final String number;
    private final String name;

    public EnabledLang(String id, String langCode, String number, String name) {
        this.id = id;
        this.langCode = langCode;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
