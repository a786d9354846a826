// Stand-in for the host platform: what the opener is told when a child form closes: the plug-in to call and the action id.
package kd.bos.form;

import com.alibaba.fastjson.annotation.JSONField;

public class CloseCallBack {
    private Object plugin;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    @JSONField(serialize = false)
    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
