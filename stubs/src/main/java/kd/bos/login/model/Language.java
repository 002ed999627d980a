// Stand-in for the platform's language of the login: its number (zh_CN, ...).
package kd.bos.login.model;

public class Language {

    private final String number;

    public Language(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
