// Stand-in for the platform's search in a lazily loaded org tree: the text, the list with the tree
// and the number of the org view searched; whether the node found is clicked.
package kd.bos.org.model;

import kd.bos.mvc.list.ListView;

public class OrgTreeSearchParam {

    private final String searchText;
    private final ListView listView;
    private final String viewNumber;
    private boolean clickNode;

    public OrgTreeSearchParam(String searchText, ListView listView, String viewNumber) {
        this.searchText = searchText;
        this.listView = listView;
        this.viewNumber = viewNumber;
    }

    public String getSearchText() {
        return searchText;
    }

    public ListView getListView() {
        return listView;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public boolean isClickNode() {
        return clickNode;
    }

    public void setClickNode(boolean clickNode) {
        this.clickNode = clickNode;
    }
}
