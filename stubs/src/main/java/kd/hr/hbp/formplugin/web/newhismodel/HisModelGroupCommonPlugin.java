// Stand-in for the HR platform's base of the history-model lists grouped by a tree: a list plug-in
// with a tree model (the tree events of AbstractTreeListPlugin); a new row it opens is marked as
// opened from the history page (fromPage=fromHisAction).
package kd.hr.hbp.formplugin.web.newhismodel;

import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class HisModelGroupCommonPlugin extends AbstractTreeListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        if (e.getParameter().getPkId() == null) {
            e.getParameter().setCustomParam("fromPage", "fromHisAction");
        }
    }
}
