// Stand-in for the host platform: a multi-select base-data field of a history-model entity.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.MulBasedataProp;

public class MulHisModelBasedataProp extends MulBasedataProp {
}
