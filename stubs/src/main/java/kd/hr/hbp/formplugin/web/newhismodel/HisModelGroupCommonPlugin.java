// Stand-in for the HR platform's base of the history-model lists grouped by a tree: a list plug-in
// with a tree model (the tree events of AbstractTreeListPlugin).
package kd.hr.hbp.formplugin.web.newhismodel;

import kd.bos.list.plugin.AbstractTreeListPlugin;

public class HisModelGroupCommonPlugin extends AbstractTreeListPlugin {
}
