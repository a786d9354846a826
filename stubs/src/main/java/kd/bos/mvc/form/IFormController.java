// Stand-in for the host platform: the controller of an open view.
package kd.bos.mvc.form;

public interface IFormController {
    void registerListener();
}
