// Stand-in for the host platform: what import and export may do with a field.
package kd.bos.entity.property;

public interface IFieldHandle {
    boolean isExportable();

    boolean isImportable();

    boolean isSysField();
}
