// Stand-in for the host platform: a date field, a kind of date-time field (callers test DateProp before DateTimeProp).
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
}
