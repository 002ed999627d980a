/*
 * Shows one privacy statement in an HTML control. The statement id comes from the privacyId show
 * parameter, and only a statement that is enabled with status "C" is loaded. Its content_tag is
 * wrapped in a div, and the version notice field is hidden unless a versionUpdate parameter is
 * present.
 */
package kd.hr.hbss.formplugin.web.login.pc;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class PcPrivacyPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 表单显示参数
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 隐私声明id
        long privacyId = (Long) parameter.getCustomParam("privacyId");
        // privacyId must be passed as a Long; a missing parameter throws NullPointerException when
        // unboxed.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        DynamicObject[] privacyStatements = serviceHelper.query(
                "id,version,content,content_tag,name,form,locale", new QFilter[]{
                        new QFilter("id", "=", privacyId),
                        new QFilter("enable", "=", '1'),
                        new QFilter("status", "=", "C")
                });
        // An id that no longer matches an enabled, status-"C" statement leaves the content empty.
        DynamicObject privacyStatement = privacyStatements.length == 0 ? null : privacyStatements[0];
        // 声明内容
        String contentTag = privacyStatement == null ? "" : privacyStatement.getString("content_tag");
        // 内容
        Html html = this.getControl("htmlap");
        html.setConent(String.format("<div>%s</div>", contentTag));
        // 版本弹窗
        if (!parameter.getCustomParams().containsKey("versionUpdate")) {
            // Only the key's presence counts, so versionUpdate with any value, even null, keeps
            // the notice shown.
            this.getView().setVisible(false, "textfield_notify");
        }
    }
}
