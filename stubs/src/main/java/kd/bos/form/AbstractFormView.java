// Stand-in for the host platform: base of form views: the client proxy records the actions sent to the client.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFormView implements IFormView {
    private final List<Object[]> actions = new ArrayList<>();
    private final IClientViewProxy clientProxy = (action, param) -> actions.add(new Object[] {action, param});

    public IClientViewProxy getClientProxy() {
        return clientProxy;
    }

    /** The actions sent so far, each {name, parameter}. */
    public List<Object[]> getClientActions() {
        return actions;
    }
}
