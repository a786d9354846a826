// Stand-in for the host platform: the root of a base-data form, holding its list form's columns.
package kd.bos.metadata.form;

public class BasedataFormAp extends ControlAp<BasedataFormAp> {
    private final FormMetadata listMeta;

    public BasedataFormAp(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }

    public FormMetadata getListMeta() {
        return listMeta;
    }
}
