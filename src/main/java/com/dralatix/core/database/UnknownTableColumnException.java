package com.dralatix.core.database;

/**
 * Data named a column that its table does not have.
 */
public class UnknownTableColumnException extends Exception {
    /**
     * A checked exception, so callers must handle or declare a column the table lacks.
     */
    public UnknownTableColumnException(String message) {
        super(message);
    }
}
