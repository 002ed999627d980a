/*
 * Sets the oldlabel and newlabel captions of the form to localized old-version and new-version
 * ruler grade texts after data binding, but only when the form was opened from an hbss_rulegrade
 * parent view.
 */
package kd.hr.hbss.formplugin.web.rulergrade;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class RuleCheckTipPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Without a parent, or under any other parent form, the labels keep whatever text the form
        // defines.
        if(getView().getParentView() != null && HRStringUtils.equals(getView().getParentView().getEntityId(),"hbss_rulegrade")){
        Label oldlabel = this.getView().getControl("oldlabel");
            oldlabel.setText(ResManager.loadKDString("标尺等级（旧版本）", "RuleCheckTipPlugin_0",
                    "hrmp-hbss-formplugin", new Object[0]));
        Label newlabel = this.getView().getControl("newlabel");
            newlabel.setText(ResManager.loadKDString("标尺等级（新版本）", "RuleCheckTipPlugin_1",
                    "hrmp-hbss-formplugin", new Object[0]));
        }

    }

}
