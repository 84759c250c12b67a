/*
 * Dagger factory whose get delegates to LoggerFactory.createLogger, producing a new logger each
 * time.
 */
package app.log;

import dagger.internal.Factory;

public final class LoggerProvider implements Factory {
    public final LoggerFactory module;
    public LoggerProvider(LoggerFactory module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return this.module.createLogger();
    }
}
