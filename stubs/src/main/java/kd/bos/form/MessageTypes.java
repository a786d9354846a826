// Stand-in for the host platform: kinds of message boxes.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit
}
