package com.nornevia.ucexchange.libs.sqlite.util;

import java.util.function.Supplier;

/**
 * Logging callbacks that take lazily built messages.
 */
public interface Logger {
    /**
     * Messages are Suppliers, so the text is built only if an implementation calls get().
     */
    void trace(Supplier<String> message);

    void info(Supplier<String> message);

    void warn(Supplier<String> message);

    void error(Supplier<String> message, Throwable e);
}
