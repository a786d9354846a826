// Stand-in for the host platform: sort orders of a list column.
package kd.bos.entity.filter;

public enum SortType {
    NotOrder, ASC, DESC
}
