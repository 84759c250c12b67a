/*
 * Module method that returns a new NoOpLogger on every call.
 */
package app.log;

public class LoggerFactory {

    public Logger createLogger() {
        return new NoOpLogger();
    }
}
