// Stand-in for the platform's event in which the list's filter for the focused tree node is
// built: the host puts in the rows of the node and its descendants; a plug-in may set others.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object nodeId;
    private final transient List<QFilter> qFilters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }
}
