// Stand-in for the host platform: the controller of an open view; release closes the page.
package kd.bos.mvc.form;

import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

public class FormController implements IFormController {
    private final IFormView view;

    public FormController(IFormView view) {
        this.view = view;
    }

    /** The plug-ins of the view register their listeners. */
    public void registerListener() {
        if (view instanceof FormView) {
            ((FormView) view).registerListeners();
        }
    }

    /** Releases the view's page: it is no longer found by its page id. */
    public void release(Object args) {
        SessionManager.getCurrent().remove(view.getPageId());
    }
}
