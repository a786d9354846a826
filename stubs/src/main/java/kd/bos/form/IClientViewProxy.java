// Stand-in for the host platform: the actions a view sends to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
