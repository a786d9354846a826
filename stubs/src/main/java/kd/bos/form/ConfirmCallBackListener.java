// Stand-in for the host platform: what to call back when the user answers a message.
package kd.bos.form;

public class ConfirmCallBackListener {
    private String callBackId;

    public ConfirmCallBackListener() {
    }

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public void setCallBackId(String callBackId) {
        this.callBackId = callBackId;
    }
}
