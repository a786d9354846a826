// Stand-in for the host platform: loggers that write through java.util.logging, with "{}" placeholders filled in order.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return new JulLog(Logger.getLogger(cls.getName()));
    }

    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while ((at = format.indexOf("{}", from)) >= 0 && argIndex < args.length) {
            sb.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        return sb.toString();
    }

    private static Throwable lastThrowable(Object... args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String format, Object... args) {
            if (logger.isLoggable(level)) {
                logger.log(level, format(format, args), lastThrowable(args));
            }
        }

        public void info(String msg) {
            log(Level.INFO, msg);
        }

        public void info(String format, Object... args) {
            log(Level.INFO, format, args);
        }

        public void warn(String format, Object... args) {
            log(Level.WARNING, format, args);
        }

        public void warn(String msg, Throwable t) {
            logger.log(Level.WARNING, msg, t);
        }

        public void warn(Throwable t) {
            logger.log(Level.WARNING, String.valueOf(t), t);
        }

        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args);
        }

        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }

        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }
    }
}
