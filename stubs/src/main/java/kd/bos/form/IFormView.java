// Stand-in for the host platform: an open form: its model, controls, parameters and services.
package kd.bos.form;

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
}
