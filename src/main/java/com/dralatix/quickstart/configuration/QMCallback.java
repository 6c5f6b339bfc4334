package com.dralatix.quickstart.configuration;

/**
 * Result of an asynchronous call: the result, or the exception that stopped it.
 */
public interface QMCallback<T> {
    /**
     * Raw uses, as in QMComponentBase.refresh(QMCallback), leave T unchecked.
     */
    void done(T result, Exception e);
}
