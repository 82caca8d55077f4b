// Stand-in for the host platform: the compare operators of a filter.
package kd.bos.orm.query;

public interface QCP {
    String equals = "=";
    String not_equals = "!=";
    String in = "in";
    String not_in = "not in";
    String large_equals = ">=";
    String large_than = ">";
    String less_equals = "<=";
    String less_than = "<";
    String like = "like";
    String is_null = "is null";
    String is_notnull = "is not null";
}
