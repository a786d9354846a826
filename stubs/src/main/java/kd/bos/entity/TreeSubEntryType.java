// Stand-in for the host platform: the row type of a sub-entry of a tree entry.
package kd.bos.entity;

public class TreeSubEntryType extends EntryType {
}
