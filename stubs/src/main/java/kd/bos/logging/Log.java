// Stand-in for the host platform: a logger interface.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void warn(String msg, Throwable t);

    void warn(Throwable t);

    void error(String format, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);

    /**
     * Always true here, whatever the logger's level; the platform's logger answers by its
     * configured level.
     */
    default boolean isInfoEnabled() {
        return true;
    }
}
