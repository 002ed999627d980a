// Host stand-in: the runner. Reads scripts of user actions, one per line ('#' starts a comment,
// a line starting with '|' is an expected output line that the tests read and the runner skips),
// does each on the host and prints it ("> line") with what it did.
package kd.bos.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.lang.Lang;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;

public final class Runner {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Path dir;
    private final PrintStream out;

    private Runner(Path dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        for (String script : args) {
            run(Paths.get(script), System.out);
        }
    }

    /** Runs a script on a fresh host; files it names are found beside it. */
    public static void run(Path script, PrintStream out) throws IOException {
        Host.reset();
        Runner runner = new Runner(script.toAbsolutePath().getParent(), out);
        for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("|")) {
                continue;
            }
            out.println("> " + line);
            try {
                runner.perform(tokens(line));
            } catch (RuntimeException | StackOverflowError e) {
                Host.out("! " + e);
                e.printStackTrace();
            }
            for (String printed : Host.drain()) {
                out.println(printed);
            }
        }
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return tokens;
    }

    private void perform(List<String> t) throws IOException {
        String verb = t.get(0);
        List<String> args = t.subList(1, t.size());
        switch (verb) {
            case "data":
                Store.load(dir.resolve(args.get(0)));
                break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(args.get(0)));
                break;
            case "lang":
                RequestContext.get().setLang(Lang.valueOf(args.get(0)));
                break;
            case "open":
                open(args);
                break;
            case "set":
                set(args);
                break;
            case "list":
                open(args);
                break;
            case "op":
                if (args.size() > 1) {
                    view().getModel().setEntryCurrentRowIndex(view().operationSpec(args.get(0))[1], Integer.parseInt(args.get(1)));
                }
                if (view().invokeOperation(args.get(0)) == null) {
                    Host.out("cancelled: " + args.get(0));
                }
                break;
            case "select":
                ((ListView) view()).select(new ArrayList<>(Arrays.asList(args.stream().map(Long::valueOf).toArray())));
                break;
            case "close":
                view().close();
                break;
            case "item":
                view().itemClick(args.get(0));
                break;
            case "click":
                if (args.size() > 1) {
                    ((EntryGrid) view().getControl(args.get(0))).rowClick(Integer.parseInt(args.get(1)));
                } else {
                    view().getControl(args.get(0)).click();
                }
                break;
            case "answer":
                Host.answer("no".equals(args.get(0)) ? MessageBoxResult.No : "cancel".equals(args.get(0)) ? MessageBoxResult.Cancel
                        : MessageBoxResult.Yes, args.size() > 1 ? args.get(1) : null);
                break;
            case "f7":
                f7(args);
                break;
            case "node":
                if (view() instanceof TreeListView) {
                    ((TreeListView) view()).clickNode(args.get(0));
                } else {
                    ((TreeView) view().getControl("treeview")).treeNodeClick(args.get(0));
                }
                ((ListView) view()).getShownRows().forEach(Host::out);
                break;
            case "expand":
                if (view() instanceof TreeListView) {
                    ((TreeListView) view()).refreshNode(args.get(0));
                } else {
                    TreeView tree = view().getControl("treeview");
                    tree.queryTreeNodeChildren(tree.getRoot().getTreeNode(args.get(0)).getParentid(), args.get(0));
                }
                break;
            case "link":
                if (view() instanceof ListView) {
                    ((ListView) view()).linkClick(args.get(0), Long.valueOf(args.get(1)));
                    break;
                }
                DynamicProperty field = view().getModel().getProperty(args.get(0));
                ((EntryGrid) view().getControl(field.getParent().getName())).hyperLinkClick(args.get(0), Integer.parseInt(args.get(1)));
                break;
            case "show":
                show(args);
                break;
            case "query":
                query(args);
                break;
            case "dirty":
                Host.out("dirty: " + view().getModel().getDataChanged());
                break;
            case "event":
                view().fire(p -> p.customEvent(new kd.bos.form.events.CustomEventArgs(view(), args.get(0))));
                break;
            case "import":
                kd.hr.impt.core.ImportTask.run(args.get(0), dir.resolve(args.get(1)));
                break;
            case "page":
                Host.focus(args.isEmpty() ? null : args.get(0));
                break;
            case "tick":
                Jobs.step();
                if (view().getControl(args.isEmpty() ? "progressbarap" : args.get(0)) instanceof kd.bos.form.control.ProgressBar) {
                    ((kd.bos.form.control.ProgressBar) view().getControl(args.isEmpty() ? "progressbarap" : args.get(0))).tick();
                }
                break;
            case "search":
                ((kd.bos.form.control.Search) view().getControl(args.get(0))).search(args.get(1));
                if (view() instanceof ListView) {
                    ((ListView) view()).getShownRows().forEach(Host::out);
                }
                break;
            case "bizevent":
                bizEvent(args);
                break;
            default:
                throw new IllegalArgumentException("unknown verb " + verb);
        }
    }

    private static FormView view() {
        FormView view = (FormView) Host.current();
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    /** A k=v value: true/false as a Boolean, a whole number as an Integer, else the text. */
    private static Object param(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text.matches("-?\\d{1,9}") ? Integer.valueOf(text) : text;
    }

    private void open(List<String> args) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(args.get(0));
        for (String arg : args.subList(1, args.size())) {
            String[] kv = arg.split("=", 2);
            if ("pk".equals(kv[0])) {
                parameter.setPkId(Long.valueOf(kv[1]));
                parameter.setStatus(OperationStatus.EDIT);
            } else {
                parameter.setCustomParam(kv[0], param(kv[1]));
            }
        }
        FormView view = Host.open(parameter);
        if (view instanceof ListView) {
            ((ListView) view).getShownRows().forEach(Host::out);
        }
    }

    /** set FIELD VALUE [ROW]: a reference by id, a multi-select by ids a,b, null to clear. */
    private void set(List<String> args) {
        FormView view = view();
        DynamicProperty p = view.getModel().getProperty(args.get(0));
        String text = args.get(1);
        int row = args.size() > 2 ? Integer.parseInt(args.get(2)) : -1;
        if (row >= 0) {
            view.getModel().setEntryCurrentRowIndex(p.getParent().getName(), row);
        }
        Object value = text;
        if ("null".equals(text)) {
            value = null;
        } else if (p.isCollection()) {
            value = Arrays.stream(text.split(",")).map(Long::valueOf).toArray();
        } else if (p.isReference()) {
            value = Long.valueOf(text);
        }
        view.getModel().setValue(args.get(0), value, row);
    }

    /** f7 FIELD [ID ...] [row=ROW]: opens the field's picker, picks the ids given. */
    private void f7(List<String> args) {
        List<Object> ids = new ArrayList<>();
        int row = -1;
        for (String arg : args.subList(1, args.size())) {
            if (arg.startsWith("row=")) {
                row = Integer.parseInt(arg.substring(4));
            } else {
                ids.add(Long.valueOf(arg));
            }
        }
        DynamicProperty p = view().getModel().getProperty(args.get(0));
        if (row >= 0) {
            view().getModel().setEntryCurrentRowIndex(p.getParent().getName(), row);
        }
        ((BasedataEdit) view().getControl(args.get(0))).pick(ids, row);
    }

    private void show(List<String> keys) {
        FormView view = view();
        List<String> all = new ArrayList<>(keys);
        if (all.isEmpty() && view instanceof ListView) {
            ((ListView) view).getShownRows().forEach(Host::out);
            return;
        }
        if (all.isEmpty()) {
            for (DynamicProperty p : view.getModel().getDataEntityType().getProperties()) {
                all.add(p.getName());
            }
        }
        for (String key : all) {
            view.describe(key).forEach(Host::out);
        }
    }

    /** query ENTITY [FIELD OP VALUE]: the stored rows, as kept. */
    private void query(List<String> args) {
        boolean nullCheck = args.size() > 3 && "null".equals(args.get(args.size() - 1));
        int valueAt = nullCheck ? args.size() : args.size() - 1;
        QFilter filter = args.size() < 4 ? null : new QFilter(args.get(1), String.join(" ", args.subList(2, valueAt)),
                nullCheck ? null : args.get(args.size() - 1));
        for (DynamicObject row : Store.query(args.get(0), filter)) {
            Map<String, Object> raw = row.toRaw();
            Host.out(JSON.toJSONString(raw, SerializerFeature.WriteMapNullValue));
        }
    }

    /** bizevent CLASS FILE [ID]: the plug-in handles the event (id ID, else 1) with the variables in FILE. */
    private void bizEvent(List<String> args) throws IOException {
        String variables = new String(Files.readAllBytes(dir.resolve(args.get(1))), StandardCharsets.UTF_8);
        try {
            kd.bos.bec.api.IEventServicePlugin plugin = (kd.bos.bec.api.IEventServicePlugin) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
            Host.out("result: " + plugin.handleEvent(new kd.bos.bec.model.KDBizEvent(args.size() > 2 ? Long.valueOf(args.get(2)) : 1L, variables)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
