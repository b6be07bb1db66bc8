/*
 * Abstract pooled-connection base whose statement-listener methods accept a listener and do
 * nothing with it, so no statement events reach listeners.
 */
package com.nornevia.ucexchange.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public abstract class JDBC4PooledConnection implements PooledConnection {
    @Override
    public void addStatementEventListener(StatementEventListener listener) {
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
