// Stand-in for the host platform: base of the HR edit-form plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
    /** The value of a header field of the model. */
    public Object getModelVal(String key) {
        return getModel().getValue(key);
    }
}
