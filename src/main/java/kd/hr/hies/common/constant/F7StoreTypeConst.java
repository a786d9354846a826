package kd.hr.hies.common.constant;

/**
 * 基础资料f7缓存类型
 */

public interface F7StoreTypeConst {

    /**
     * 基础资料默认form对象
     */
     String DY="dy";
    /**
     * 基础资料存储二进制对象
     */
     String BYTE="byte";

    /**
     * 基础资料存储Pair对象
     */
     String PAIR="pair";

    /**
     * 基础资料存储到硬盘（磁盘）
     */
     String DISK="disk";
}
