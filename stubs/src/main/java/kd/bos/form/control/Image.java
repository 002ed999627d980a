// Stand-in for the platform's image control: keeps the URL it shows.
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String describe() {
        return url == null ? "" : " url=" + url;
    }
}
