// Stand-in for SAL's transaction template: runs the callback; the host's stores are in memory.
package com.atlassian.sal.api.transaction;

public class TransactionTemplate {

    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
