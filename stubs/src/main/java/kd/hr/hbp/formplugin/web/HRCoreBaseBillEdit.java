// Stand-in for the HR platform's base of bill edit plug-ins: the platform's form events, as they are.
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRCoreBaseBillEdit extends AbstractFormPlugin {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
    }
}
