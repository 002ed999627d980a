// Stand-in for the platform's listener of hyperlink clicks in an entry grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
