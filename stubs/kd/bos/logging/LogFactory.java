// Stand-in for the platform's log factory: loggers that write plain lines to System.err.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new StdErrLog(owner.getSimpleName());
    }

    private static final class StdErrLog implements Log {
        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        @Override
        public void error(Throwable throwable) {
            write("ERROR", String.valueOf(throwable), throwable);
        }

        /**
         * Prints at every level with no threshold check, whereas a logging framework drops lines
         * below its configured level.
         */
        private void write(String level, String message, Object... args) {
            StringBuilder text = new StringBuilder();
            int used = 0;
            int from = 0;
            String pattern = String.valueOf(message);
            int at = pattern.indexOf("{}");
            while (at >= 0 && args != null && used < args.length) {
                text.append(pattern, from, at).append(args[used++]);
                from = at + 2;
                at = pattern.indexOf("{}", from);
            }
            text.append(pattern.substring(from));
            System.err.println(level + " [" + name + "] " + text);
            if (args != null && args.length > used && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}
