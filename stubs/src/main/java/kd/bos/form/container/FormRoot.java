// Stand-in for the host platform: the root control of a form.
package kd.bos.form.container;

public class FormRoot extends Container {
}
