// Host stand-in: what the platform keeps between open forms. The open views by page id, the
// lines the runner prints (notifications, forms shown, ...), and the formatting of values.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public final class Host {

    private static final Map<String, IFormView> VIEWS = new LinkedHashMap<>();
    private static final List<String> OUT = new ArrayList<>();
    private static int pages;
    private static java.util.function.BiConsumer<kd.bos.form.MessageBoxResult, String> pendingConfirm;

    private Host() {
    }

    /** Forgets the data, the open forms and the request context. */
    public static void reset() {
        Store.clear();
        VIEWS.clear();
        OUT.clear();
        pages = 0;
        pendingConfirm = null;
        focus = null;
        RequestContext.reset();
        FixedRandom.reset();
        Jobs.clear();
    }

    public static void out(String line) {
        OUT.add(Now.mask(line));
    }

    public static List<String> drain() {
        List<String> lines = new ArrayList<>(OUT);
        OUT.clear();
        return lines;
    }

    /** Creates, registers and opens the view of a form. */
    public static FormView open(FormShowParameter parameter) {
        parameter.setPageId("page" + ++pages);
        String kind = Meta.form(parameter.getFormId()).getString("kind");
        FormView view = "treelist".equals(kind) ? new kd.bos.mvc.list.TreeListView(parameter)
                : "list".equals(kind) ? new kd.bos.mvc.list.ListView(parameter) : new FormView(parameter);
        VIEWS.put(parameter.getPageId(), view);
        view.open();
        return view;
    }

    /** A confirm waits for the user's answer. */
    public static void ask(java.util.function.BiConsumer<kd.bos.form.MessageBoxResult, String> answer) {
        pendingConfirm = answer;
    }

    /** The user answers the confirm shown last. */
    public static void answer(kd.bos.form.MessageBoxResult result, String value) {
        if (pendingConfirm == null) {
            throw new IllegalStateException("no confirm is shown");
        }
        java.util.function.BiConsumer<kd.bos.form.MessageBoxResult, String> answer = pendingConfirm;
        pendingConfirm = null;
        answer.accept(result, value);
    }

    public static IFormView view(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public static void closed(String pageId) {
        VIEWS.remove(pageId);
    }

    /** The form the user works on: the last one opened that is still open, not shown inside another (unless chosen by page). */
    public static IFormView current() {
        IFormView last = null;
        for (IFormView view : VIEWS.values()) {
            last = view.getPageId().equals(focus) || view.getFormShowParameter().getOpenStyle().getShowType() != kd.bos.form.ShowType.InContainer ? view : last;
        }
        return last;
    }

    public static String format(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                items.add(format(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row));
            }
            return items.toString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return DynamicProperty.formatDate((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return "".equals(value) ? "\"\"" : String.valueOf(value);
    }

    private static String focus;

    /** The user works on this page (one shown inside another too) until another form opens; null: the last one opened. */
    public static void focus(String pageId) {
        if (pageId != null && !VIEWS.containsKey(pageId)) {
            throw new IllegalArgumentException("no open page " + pageId);
        }
        focus = pageId;
    }

    /** The open views, in the order they opened. */
    public static List<IFormView> views() {
        return new ArrayList<>(VIEWS.values());
    }
}
