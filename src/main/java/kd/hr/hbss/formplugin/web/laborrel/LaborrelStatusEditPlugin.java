/*
 * Edit plugin that keeps dependent fields in step when a labor relation field changes. Picking
 * labor relation types fills laborreltypecls with their categories, and picking a status category
 * copies its product status into labrelstatusprd.
 */
package kd.hr.hbss.formplugin.web.laborrel;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class LaborrelStatusEditPlugin extends HRDataBaseEdit {

    private static final String LABORRELTYPE="laborreltype";
    private static final String LABORRELTYPECLS="laborreltypecls";
    private static final String LABRELSTATUSCLS="labrelstatuscls";
    private static final String LABRELSTATUSPRD="labrelstatusprd";
    private static final String FBASEDATAID="fbasedataid";


    @Override
    public void propertyChanged(PropertyChangedArgs args){

        showBySelect(args);

    }

    /**
     * 根据选择的字段联动赋值
     * @param args
     */
    private void showBySelect(PropertyChangedArgs args){
        //选择后 如果清空 做处理
        if(StringUtils.equals(LABORRELTYPE,args.getProperty().getName())){

            //获取基础资料的字段中的其他参考字段
            DynamicObjectCollection selectRows =
                    getModel().getDataEntity().getDynamicObjectCollection(LABORRELTYPE);

            // One entry is added per selected row, so two types that share a category put that
            // category in twice.
            DynamicObjectCollection typeClsList =new DynamicObjectCollection();

            if(!Objects.isNull(selectRows)) {
                // Each row of the multi-select field holds the chosen type under fbasedataid, and
                // that type's laborreltypecls value is what gets collected.
                for (int i = 0; i < selectRows.size(); i++) {
                    //先获取基础资料表中字段，
                    // 然后再次获取基础资料表中关联劳动关系类型分类字段
                    DynamicObject selectRow = selectRows.get(i);
                    //获取基础资料表
                    DynamicObject laborrelType = (DynamicObject) selectRow.get(FBASEDATAID);
                    //子基础资料中的劳动关系类型分类
                    typeClsList.add((DynamicObject) laborrelType.get(LABORRELTYPECLS));
                }
            }
            // When every type is cleared, the category field is set to null rather than to an
            // empty collection.
            if(typeClsList.size()==0){
                //为0 为空
                getModel().setValue(LABORRELTYPECLS,null);
            }else{
                getModel().setValue(LABORRELTYPECLS, typeClsList);
            }

        }else if(StringUtils.equals(LABRELSTATUSCLS,args.getProperty().getName())){
            //根据劳动关系状态分类带出对应的产品状态
            DynamicObject statusCls =getModel().getDataEntity().getDynamicObject(LABRELSTATUSCLS);
            // Clearing the status category leaves labrelstatusprd unchanged, since a value is
            // copied only from a non-null category.
            if(!Objects.isNull(statusCls)){
                getModel().setValue(LABRELSTATUSPRD,statusCls.get(LABRELSTATUSPRD));
            }
        }
    }

}
