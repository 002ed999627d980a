/*
 * Detail form for a capacity item. Before data binds, it shows or hides the rank-description group
 * according to "type" and the "nagbehavior" field according to the "isnagbehavior" flag. After
 * binding, it sets the entry grid's column resize mode.
 */
package kd.hr.hbss.formplugin.web.capacity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbss.common.constants.CapacityItemConstants;

/**
 * 能力项目详情编辑页面
 */
public class CapacityItemDetailEditPlugin extends AbstractFormPlugin implements CapacityItemConstants {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 显示并隐藏等级描述分组
        showAndVisibleDescFlex();
        // 显示并隐藏判定行为
        showIsNagBehavior();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> map = new HashMap<>(4);
        map.put("columnResizeMode", "preset");
        // Updates the metadata of the "entryentity" grid control with columnResizeMode set to
        // "preset".
        getView().updateControlMetadata("entryentity", map);
    }

    /**
     * 当有判定行为的时候，显示判定行为
     */
    private void showIsNagBehavior() {
        DynamicObject dataEntity = getModel().getDataEntity();
        Boolean isNagBehavior = dataEntity.getBoolean("isnagbehavior");
        //判定行为字段
        if (isNagBehavior) {
            this.getView().setVisible(true, "nagbehavior");
        } else {
            this.getView().setVisible(false, "nagbehavior");
        }
    }

    /**
     * 类型为1时显示能力等级描述分组，类型为2时隐藏
     */
    private void showAndVisibleDescFlex() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String type = dataEntity.getString("type");
        // A type other than "1" or "2" sets nothing here, so flex_rank keeps its default
        // visibility.
        if ("2".equals(type)) {
            this.getView().setVisible(false, "flex_rank");
        } else if ("1".equals(type)) {
            this.getView().setVisible(true, "flex_rank");
        }
    }
}
