// Stand-in for the platform's container (panel) control.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    private String backgroundImg;

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    @Override
    public String describe() {
        return backgroundImg == null ? "" : " background=" + backgroundImg;
    }
}
