/*
 * Contract for starting, cancelling and reporting tasks through a remote call. startTask may throw
 * Android's RemoteException, and callbacks are registered and unregistered by source and target
 * strings.
 */
package e.d.b.e.strategy;

import android.os.RemoteException;

import app.sdk.core.engine.job.JobInfo;

public interface RemoteTaskService {
    void startTask(String hash, ItemModel item) throws RemoteException;
    void startTaskWithCallback(String idea, ItemModel model, JobInfo callback);
    void registerCallback(String source, String target, JobInfo callback, boolean execute);
    void reportTaskState(String packageName, String hash, ItemModel item, String subject);
    void cancelTask(String currentPackageName, ItemModel currentItem);
    void unregisterCallback(String source, String target, JobInfo callback, boolean execute);
}
