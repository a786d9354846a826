// Stand-in for the host platform: how a trace span is reported.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint();

    public static EntityTraceHint getHintDisLinkAPM() {
        return DIS_LINK_APM;
    }
}
