// Stand-in for the host platform: an object that can be filled between beginInit and endInit.
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
    void beginInit();

    void endInit();
}
