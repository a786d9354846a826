// Stand-in for the host platform: the designer metadata of a multi-select base-data field (only tested against).
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField {
}
