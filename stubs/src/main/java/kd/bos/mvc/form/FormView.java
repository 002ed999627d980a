// Stand-in for the platform's form view: opens a form from its metadata, creates its plug-ins
// and raises their events in the platform's order, keeps the state of its controls, records the
// notifications it shows (kd.bos.host.Host prints them) and runs its operations on the store;
// a save refuses while a mandatory field that is shown is empty.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.mvc.list.TreeListView;

public class FormView implements IBillView {

    /** The control class of each field kind, and the packages the control classes live in. */
    private static final Map<String, String> EDITORS = new HashMap<>();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.field.", "kd.bos.form.control.", "kd.bos.form.container.", ""};

    static {
        EDITORS.put("entry", "EntryGrid");
        EDITORS.put("basedata", "BasedataEdit");
        EDITORS.put("mulbasedata", "MulBasedataEdit");
        EDITORS.put("combo", "ComboEdit");
        EDITORS.put("mulcombo", "MulComboEdit");
        EDITORS.put("org", "OrgEdit");
    }

    protected final FormShowParameter parameter;
    protected final JSONObject meta;
    protected final Model model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMeta = new HashMap<>();
    private Object returnData;

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.meta = Meta.form(parameter.getFormId());
        this.model = new Model(Meta.entityType(Meta.entityOf(parameter.getFormId())));
        model.setChangeListener(args -> fire(p -> p.propertyChanged(args)));
        model.setRowListeners(args -> fire(p -> p.afterAddRow(args)), args -> fire(p -> p.afterDeleteRow(args)));
        for (Object className : meta.getJSONArray("plugins") == null ? new ArrayList<>() : meta.getJSONArray("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className.toString()).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
    }

    /** The form's data model. */
    public static class Model extends AbstractFormDataModel {
        Model(DynamicObjectType type) {
            super(type);
        }
    }

    private static class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return values;
        }
    }

    /** Raises an event on every plug-in, in their order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** initialize, registerListener, the new or loaded data, beforeBindData, afterBindData. */
    public void open() {
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        loadData(e);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /** The stored row of the pk given (afterLoadData), else new data (afterCreateNewData; from a tree list, on its focused node). */
    protected void loadData(EventObject e) {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject loaded = pk == null ? null : Store.loadReference(model.getDataEntityType().getName(), pk);
        if (loaded != null) {
            model.setData(loaded);
            fire(p -> p.afterLoadData(e));
        } else {
            model.createNewData();
            if (getParentView() instanceof TreeListView) {
                ((TreeListView) getParentView()).fillTreeField(model);
            }
            fire(p -> p.afterCreateNewData(e));
        }
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    protected Control createControl(String key) {
        DynamicProperty field = model.getProperty(key);
        JSONObject declared = meta.getJSONObject("controls");
        String name = declared != null && declared.containsKey(key) ? declared.getString(key)
                : field == null ? "Control" : EDITORS.getOrDefault(field.getKind(), "TextEdit");
        Control control = new Control();
        for (String pkg : CONTROL_PACKAGES) {
            try {
                control = (Control) Class.forName(pkg + name).getDeclaredConstructor().newInstance();
                break;
            } catch (ReflectiveOperationException | ClassCastException e) {
                // not in this package: try the next
            }
        }
        control.setKey(key);
        control.setView(this);
        return control;
    }

    @Override
    public OperationStatus getStatus() {
        return parameter.getStatus();
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        parameter.setStatus(OperationStatus.valueOf(status.name()));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    public void setMustInput(String key, boolean must) {
        mustInput.put(key, must);
    }

    /**
     * Does nothing in this stub, since the host keeps no browser page, while the platform's
     * updateView sends the model's current values to the client so the page shows them.
     */
    @Override
    public void updateView() {
    }

    /**
     * Nothing is sent for this key either, while the platform refreshes that one control on the
     * page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void showTipNotification(String message) {
        Host.out("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.out("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.out("success: " + message);
    }

    @Override
    public void showMessage(String message) {
        Host.out("message: " + message);
    }

    /** An operation's type and entry: its spec in the metadata's operations ("type" or "type:entry"), else its key. */
    public String[] operationSpec(String operateKey) {
        JSONObject operations = meta.getJSONObject("operations");
        Object spec = operations == null ? null : operations.get(operateKey);
        String[] parts = (spec == null ? operateKey : spec.toString()).split(":");
        JSONObject entries = Meta.form(Meta.entityOf(parameter.getFormId())).getJSONObject("entries");
        String firstEntry = entries == null || entries.isEmpty() ? null : entries.keySet().iterator().next();
        return new String[] {parts[0], parts.length > 1 ? parts[1] : firstEntry};
    }

    /** beforeDoOperation, the work unless a plug-in cancelled, then afterDoOperation; null when cancelled. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String[] spec = operationSpec(operateKey);
        FormOperate operate = "saveandnew".equals(spec[0]) ? new kd.bos.entity.operate.SaveAndNew(operateKey, spec[0], option)
                : new FormOperate(operateKey, spec[0], option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel() || !mandatoryFilled(spec[0])) {
            return null;
        }
        OperationResult result = execute(operate, spec[1]);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        return result;
    }

    /** Save, save and new and history change refuse while a mandatory field not hidden is empty (an entry field on any row). */
    private boolean mandatoryFilled(String type) {
        if (!java.util.Arrays.asList("save", "saveandnew", "hischange").contains(type)) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (DynamicProperty p : model.getDataEntityType().getProperties()) {
            List<DynamicObject> rows = p.isEntry() ? model.getEntryEntity(p.getName()) : java.util.Collections.singletonList(model.getDataEntity());
            for (DynamicProperty f : p.isEntry() ? p.getItemType().getProperties() : java.util.Collections.singletonList(p)) {
                boolean must = mustInput.getOrDefault(f.getName(), f.isMustInput()) && !hidden(f.getName()) && !hidden(p.getName());
                for (int i = 0; must && i < rows.size(); i++) {
                    if (empty(f, rows.get(i).get(f))) {
                        missing.add(p.isEntry() ? "请填写第" + (i + 1) + "行“" + f.getName() + "”。" : "请填写“" + f.getName() + "”。");
                    }
                }
            }
        }
        missing.forEach(this::showErrorNotification);
        return missing.isEmpty();
    }

    /** Hidden: the key, or a panel holding it (metadata "panels": the fields of each panel), is hidden. */
    private boolean hidden(String key) {
        JSONObject panels = meta.getJSONObject("panels");
        return Boolean.FALSE.equals(visible.get(key)) || panels != null
                && panels.keySet().stream().anyMatch(panel -> panels.getJSONArray(panel).contains(key) && hidden(panel));
    }

    /** Empty for a mandatory field: nothing, a blank text, a multi-select with no item, a number 0. */
    private static boolean empty(DynamicProperty field, Object value) {
        String text = value == null ? "" : value.toString();
        return kd.bos.dataentity.utils.ObjectUtils.isEmpty(value) || ("mulcombo".equals(field.getKind()) ? text.replace(",", "") : text).trim().isEmpty()
                || value instanceof Number && ((Number) value).doubleValue() == 0;
    }

    /** The work of the operation types the host knows; any other type does nothing. */
    protected OperationResult execute(FormOperate operate, String entry) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        int row = entry == null ? -1 : model.getEntryCurrentRowIndex(entry);
        switch (operate.getType()) {
            case "save":
                save(result, operate);
                break;
            case "hischange":
                // the HR history model: the change becomes the next version, kept as a row of its own
                data.set("hisversion", nextVersion(data.getString("hisversion")));
                save(result, operate);
                DynamicObject version = new DynamicObject(data.getDynamicObjectType()).fromRaw(data.toRaw());
                version.set("id", 0L);
                version.set("iscurrentversion", false);
                Store.save(version);
                break;
            case "newentry":
                model.createNewEntryRow(entry);
                break;
            case "deleteentry":
                if (row >= 0) {
                    model.deleteEntryRow(entry, row);
                }
                break;
            case "moveentryup":
            case "moveentrydown":
                model.moveEntryRow(entry, row, "moveentryup".equals(operate.getType()) ? -1 : 1);
                break;
            case "close":
                close();
                break;
            case "refresh":
                refresh();
                break;
            case "saveandnew":
                save(result, operate);
                renew();
                break;
            // Types such as submit, audit or delete end here: the data stays as it is and the
            // result holds no successful pk, whereas the platform runs the operation's services on
            // the record.
            default:
                break;
        }
        return result;
    }

    /** Writes the form's data to the store and shows 保存成功, unless the option isshowmessage is false. */
    private void save(OperationResult result, FormOperate operate) {
        DynamicObject data = model.getDataEntity();
        Object pk = Store.save(data);
        if (data.containsProperty("boid") && data.getLong("boid") == 0) {
            data.set("boid", pk);
            data.set("iscurrentversion", true);
            Store.save(data);
        }
        parameter.setStatus(OperationStatus.EDIT);
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pk);
        }
        model.setDataChanged(false);
        result.getSuccessPkIds().add(pk);
        if (!"false".equals(operate.getOption().getVariableValue("isshowmessage"))) {
            showSuccessNotification("保存成功");
        }
    }

    /** V0002 after V0001: the trailing number plus one, its width kept; V0001 first. */
    private static String nextVersion(String version) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*?)(\\d+)$").matcher(version == null ? "" : version);
        if (!m.matches()) {
            return "V0001";
        }
        String next = String.valueOf(Long.parseLong(m.group(2)) + 1);
        return m.group(1) + "0000000000".substring(0, Math.max(0, m.group(2).length() - next.length())) + next;
    }

    @Override
    public void showForm(FormShowParameter child) {
        child.setParentPageId(getPageId());
        Object pk = child instanceof BillShowParameter ? ((BillShowParameter) child).getPkId() : null;
        Host.out("form: " + child.getFormId() + " (" + child.getOpenStyle().getShowType() + ", " + child.getStatus()
                + (pk == null ? "" : ", pk=" + pk) + ")" + (child.getCaption() == null ? "" : " " + child.getCaption()));
        // A form whose metadata the host lacks is only printed, so none of its plug-ins run, while
        // the platform opens the form in the browser.
        if (Meta.exists(child.getFormId())) {
            Host.open(child);
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, "", options, types, listener, null);
    }

    /** Shows the confirm; the user's answer goes to the listener's plug-in as confirmCallBack. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        Host.out("confirm: " + message + " (" + options + (buttonNames == null ? "" : " " + buttonNames.values()) + ")");
        Host.ask((result, value) -> {
            MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener == null ? null : listener.getCallBackId(), result, value);
            fire(p -> {
                if (listener == null || listener.getPlugin() == p || !(listener.getPlugin() instanceof AbstractFormPlugin)) {
                    p.confirmCallBack(event);
                }
            });
        });
    }

    /** The user clicks a toolbar item: beforeItemClick, itemClick, then its operation (metadata "items"), if any. */
    public void itemClick(String itemKey) {
        JSONObject items = meta.getJSONObject("items");
        String operationKey = items == null ? null : items.getString(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        fire(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey, operationKey);
        fire(p -> p.itemClick(click));
        if (operationKey != null && invokeOperation(operationKey) == null) {
            Host.out("cancelled: " + operationKey);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Host.out("returned: " + com.alibaba.fastjson.JSON.toJSONString(data));
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> properties) {
        controlMeta.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(properties);
    }

    @Override
    public IFormView getParentView() {
        return Host.view(parameter.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    /** beforeClosed, then the form closes unless a plug-in cancelled. */
    @Override
    public void close() {
        kd.bos.form.events.BeforeClosedEvent event = new kd.bos.form.events.BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            Host.out("close cancelled: " + parameter.getFormId());
            return;
        }
        if (event.isCheckDataChange() && model.getDataChanged() && java.util.Arrays.asList("base", "bill").contains(meta.getString("kind"))) {
            // unsaved changes of a bill or base-data form: the user is asked first, and only yes closes (without saving)
            Host.out("confirm: 检测到您有更改内容，是否不保存直接退出？ (YesNo)");
            Host.ask((result, value) -> {
                if (result == MessageBoxResult.Yes) {
                    model.setDataChanged(false);
                    close();
                }
            });
            return;
        }
        Host.closed(getPageId());
        fire(p -> p.pageRelease(new EventObject(this)));
        CloseCallBack callBack = parameter.getCloseCallBack();
        FormView parent = (FormView) getParentView();
        if (callBack != null && parent != null) {
            ClosedCallBackEvent closed = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fire(p -> {
                if (callBack.getPlugin() == p || !(callBack.getPlugin() instanceof AbstractFormPlugin)) {
                    p.closedCallBack(closed);
                }
            });
        }
    }

    /** What the runner's show prints of a key: a field's value, an entry's rows, a control's state. */
    public List<String> describe(String key) {
        List<String> lines = new ArrayList<>();
        DynamicProperty field = model.getProperty(key);
        if (field != null && field.isEntry()) {
            DynamicObjectCollection rows = model.getEntryEntity(key);
            lines.add(key + ": " + rows.size() + " rows" + state(key, false));
            for (int i = 0; i < rows.size(); i++) {
                StringBuilder row = new StringBuilder("  [" + i + "]");
                for (DynamicProperty p : field.getItemType().getProperties()) {
                    if (!"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                        row.append(' ').append(p.getName()).append('=').append(p.isEntry()
                                ? rows.get(i).getDynamicObjectCollection(p.getName()).size() + " rows"
                                : Host.format(rows.get(i).get(p))).append(cellState(p.getName(), i));
                    }
                }
                lines.add(row.toString());
            }
        } else if (field != null && field.getParent() != model.getDataEntityType()) {
            List<String> values = new ArrayList<>();
            DynamicObjectCollection rows = model.getEntryEntity(field.getParent().getName());
            for (int i = 0; i < rows.size(); i++) {
                values.add(Host.format(rows.get(i).get(field)) + cellState(key, i));
            }
            lines.add(key + " = " + values + state(key, field.isMustInput()) + extras(key));
        } else if (field != null) {
            lines.add(key + " = " + Host.format(model.getValue(key)) + state(key, field.isMustInput()) + extras(key));
        } else {
            lines.add(key + ":" + (Boolean.FALSE.equals(visible.get(key)) ? " hidden" : " visible")
                    + (Boolean.FALSE.equals(enabled.get(key)) ? " locked" : "") + extras(key));
        }
        return lines;
    }

    /** What the control adds (options, text, ...) and the tips set on it. */
    private String extras(String key) {
        StringBuilder text = new StringBuilder(controls.containsKey(key) ? controls.get(key).describe() : "");
        Object tips = controlMeta.getOrDefault(key, new HashMap<>()).get("tips");
        if (tips instanceof kd.bos.entity.Tips) {
            text.append(" tips=").append(((kd.bos.entity.Tips) tips).getContent());
        }
        Object emptyText = controlMeta.getOrDefault(key, new HashMap<>()).get("emptytext");
        if (emptyText != null) {
            text.append(" emptytext=").append(emptyText);
        }
        return text.toString();
    }

    private String state(String key, boolean mandatory) {
        List<String> flags = new ArrayList<>();
        if (Boolean.FALSE.equals(visible.get(key))) {
            flags.add("hidden");
        }
        if (Boolean.FALSE.equals(enabled.get(key)) || getStatus() == OperationStatus.VIEW) {
            flags.add("locked");
        }
        if (mustInput.getOrDefault(key, mandatory)) {
            flags.add("mandatory");
        }
        return flags.isEmpty() ? "" : "  (" + String.join(", ", flags) + ")";
    }

    private String cellState(String key, int row) {
        Boolean cell = enabled.get(key + "#" + row);
        return Boolean.FALSE.equals(cell != null ? cell : enabled.get(key)) ? "(locked)" : "";
    }

    /** The refresh operation: the form's row is read again from the store and bound (afterLoadData, beforeBindData, afterBindData). */
    public void refresh() {
        bindAgain();
    }

    /** Starts the form again on new data, as after save and new. */
    protected void renew() {
        parameter.setStatus(OperationStatus.ADDNEW);
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(null);
        }
        bindAgain();
    }

    private void bindAgain() {
        EventObject e = new EventObject(this);
        loadData(e);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /** IClientViewProxy: the actions sent to the browser, printed ("action: NAME PARAMS"); no other service. */
    @Override
    public <T> T getService(Class<T> type) {
        if (type != kd.bos.form.IClientViewProxy.class) {
            return null;
        }
        kd.bos.form.IClientViewProxy proxy = (name, param) -> Host.out("action: " + name + " "
                + com.alibaba.fastjson.JSON.toJSONString(param, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
        return type.cast(proxy);
    }

    /** The host has no client to send another view's changes to: they are already in place. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** A message box: its answer goes to every plug-in's confirmCallBack, without a callback id. */
    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, "", options, ConfirmTypes.Default, null, null);
    }

    @Override
    public void showErrMessage(String errorCode, String title) {
        Host.out("error message: " + errorCode);
    }
}
