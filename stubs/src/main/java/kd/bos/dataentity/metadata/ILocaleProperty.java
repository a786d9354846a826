// Stand-in for the host platform: a simple property holding a text per language.
package kd.bos.dataentity.metadata;

public interface ILocaleProperty extends ISimpleProperty {
    /** Sets the text of the request's language. */
    void setGlangValue(Object dataEntity, Object value);
}
