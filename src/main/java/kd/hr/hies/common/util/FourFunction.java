/*
 * A function of four arguments, such as DataTypeHelper's value converters that take the field id,
 * the text, the mask and the property.
 */
package kd.hr.hies.common.util;

@FunctionalInterface
public interface FourFunction<A, B, C, D, R> {

    R apply(A a, B b, C c, D d);
}
