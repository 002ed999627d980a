// Stand-in for the platform's HTML control: keeps the content it shows.
package kd.bos.form.control;

public class Html extends Control {

    private String content;

    public void setConent(String content) {
        this.content = content;
    }

    @Override
    public String describe() {
        return content == null ? "" : " content=" + content;
    }
}
