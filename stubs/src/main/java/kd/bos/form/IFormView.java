// Stand-in for the platform's view of an open form, as the plug-ins reach it.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    <T extends FormShowParameter> T getFormShowParameter();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    OperationStatus getStatus();

    void setStatus(OperationStatus status);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, java.util.Map<Integer, String> buttonNames);

    void returnDataToParent(Object data);

    void updateControlMetadata(String key, java.util.Map<String, Object> properties);

    IFormView getParentView();

    IFormView getView(String pageId);

    void close();

    /** A service of the view: IClientViewProxy, the actions sent to the browser. */
    <T> T getService(Class<T> type);

    void sendFormAction(IFormView view);

    void showConfirm(String message, MessageBoxOptions options);

    void showErrMessage(String errorCode, String title);

}
