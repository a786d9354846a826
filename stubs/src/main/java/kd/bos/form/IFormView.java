// Stand-in for the host platform: an open form: its model, controls, parameters, services and what it shows.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    <T> T getService(Class<T> type);

    <T> void addService(Class<T> type, T service);

    void initialize(FormShowParameter parameter);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void download(String url);

    void updateView(String key);

    void updateView(String key, int row);

    Object invokeOperation(String operateKey);
}
