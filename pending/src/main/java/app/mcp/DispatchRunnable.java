package app.mcp;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.OnAccountsUpdateListener;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Typeface;
import android.hardware.SensorEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.y0_2;

import app.activity.ActivityState;
import app.activity.RecreatorReflection;
import app.callback.VerifyCallbackHolder;
import app.calls.DataHolder;
import app.chat.ChatState;
import app.concurrent.FutureValue;
import app.coroutine.ConstraintTracker;
import app.coroutines.CancellableContinuation;
import app.coroutines.CoroutineLauncher;
import app.coroutines.ResumeValue;
import app.coroutines.TaskDispatcher;
import app.coroutines.TrackerHandle;
import app.coroutines.android.CoroutineDispatcher;
import app.coroutines.context.EmptyContext;
import app.coroutines.internal.DispatchedTask;
import app.coroutines.util.ComposeHelpers;
import app.function.ValueConsumer;
import app.network.GetOrCreateContinuation;
import app.network.ToolFilter;
import app.progress.ProgressInfo;
import app.progress.ProgressListener;
import app.tasks.TaskCompletion;
import app.ui.compose.ComposeHolder;
import app.util5.WorkStore;
import app.util5.WorkerWrapper;
import app.verify.VerifyController;
import app.verify.VerifyHost;
import app.verify.VerifyWrapper;
import app.verify.data.SensorRecorder;
import app.verify.data.VerifyErrors;
import app.verify.data.VerifyFailure;
import app.verify.data.VerifySuccess;
import app.view.AnimationHelper;
import app.view.AnimationSpec;
import app.work.ForegroundInfo;
import app.work.Logger2;
import app.work.Result;
import app.work.futures.FutureAdapter;
import app.work.futures.SettableFuture;
import app.work.timer.WorkScheduler;
import app.work.tracking.StoreBinding;
import app.work.utils.ExecutorState;
import app.work.utils.ProgressRunnable;
import app.work.utils.ProgressUpdater;
import app.work.utils.WorkTask;

import com.lorlarix.osbot.R;
import com.xiaomi.accounts.j;
import com.xiaomi.accountsdk.utils.AccountLogger;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One Runnable for many unrelated tasks. payload and target are cast to whatever the chosen branch
 * expects, so a mismatched pair throws ClassCastException only when run.
 */
public final class DispatchRunnable implements Runnable {
    // Selects which of the tasks below this runnable performs
    public final int kind;
    public Object payload;
    public final Object target;

    /**
     * Arguments are stored as payload then target.
     */
    public DispatchRunnable(int i, Object obj, Object obj2) {
        kind = i;
        payload = obj;
        target = obj2;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0:
                    // Blocks this thread for 60 seconds, then fails the continuation with a
                    // timeout message. An exception from resuming is swallowed, but an interrupted
                    // sleep leaves run().
                    Thread.sleep(60000L);
                    try {
                        ((CancellableContinuation) payload)
                                .resumeWith(ComposeHelpers.toFailure(new Exception(((PromptType) target).context
                                .getString(R.string.screenshot_timeout, 60))));
                    } catch (Exception ignored) {
                    }
                    return;
                case 1:
                    {
                        AccountManagerCallback accountManagerCallback = (AccountManagerCallback) payload;
                        j acceptTypesCallback = (j) target;
                        accountManagerCallback.run(acceptTypesCallback);
                        return;
                    }
                case 2:
                    {
                        OnAccountsUpdateListener onAccountsUpdateListener = (OnAccountsUpdateListener) payload;
                        Account[] accountArr = (Account[]) target;
                        // Only SQLException from the listener is logged and dropped. Anything else
                        // propagates.
                        try {
                            onAccountsUpdateListener.onAccountsUpdated(accountArr);
                            return;
                        } catch (SQLException e) {
                            AccountLogger.log("AccountManager", "Can't update accounts", e);
                            return;
                        }
                    }
                case 3:
                    {
                        StoreBinding storeBinding = (StoreBinding) target;
                        WorkStore workStore = storeBinding.workManager.processor;
                        String str = (String) payload;
                        GetOrCreateContinuation storeSpecForId = null;
                        // The spec is read under the store lock, and tracking starts afterwards
                        // under the binding's lock, so the two locks are never held together.
                        synchronized (workStore.lock) {
                            WorkerWrapper wrapper = workStore.getWorkerWrapper(str);
                            if (wrapper != null) {
                                storeSpecForId = wrapper.workSpec;
                            }
                        }
                        // Unknown work, or work without constraints, gets no tracker.
                        if (storeSpecForId == null || !storeSpecForId.hasConstraints()) {
                            return;
                        }
                        synchronized (storeBinding.lock) {
                            // The spec and its tracking job are stored under the same key.
                            storeBinding.workSpecs.put(ChatState.keyOf(storeSpecForId), storeSpecForId);
                            TrackerHandle startTracking = ConstraintTracker.startTracking(storeBinding.constraintsTracker, storeSpecForId, storeBinding.taskExecutor.dispatcher, storeBinding);
                            storeBinding.trackingJobs.put(ChatState.keyOf(storeSpecForId), startTracking);
                        }
                        return;
                    }
                case 4:
                    ((CancellableContinuation) payload).resumeWithValue((ResumeValue) target);
                    return;
                case 5:
                    ((CancellableContinuation) payload).resumeUndispatched((CoroutineDispatcher) target);
                    return;
                case 6:
                    {
                        ExecutorState taskRunnable = (ExecutorState) payload;
                        Runnable runnable = (Runnable) target;
                        try {
                            runnable.run();
                        } finally {
                            synchronized (taskRunnable.lock) {
                                taskRunnable.scheduleNext();
                            }
                        }
                        return;
                    }
                case 7:
                    {
                        WorkTask workTask = (WorkTask) target;
                        // Does nothing once the work future's value is a FutureAdapter.
                        if (!(workTask.future.value instanceof FutureAdapter)) {
                            try {
                                // Blocks until the foreground info is available. A null value is
                                // an error for work marked important.
                                ForegroundInfo foregroundInfo = (ForegroundInfo) ((SettableFuture) payload).get();
                                if (foregroundInfo == null) {
                                    String message = "Worker was marked important (" + workTask.workSpec.workerClassName
                                            + ") but did not provide ForegroundInfo";
                                    throw new IllegalStateException(message);
                                }
                                Logger2.get().debug(WorkTask.TAG, "Updating notification for " + workTask.workSpec.workerClassName);
                                SettableFuture future = workTask.future;
                                ProgressUpdater foregroundUpdater = workTask.foregroundUpdater;
                                Context context = workTask.context;
                                UUID id = workTask.worker.parameters.id;
                                SettableFuture updateFuture = new SettableFuture();
                                foregroundUpdater.taskExecutor.execute(new ProgressRunnable(foregroundUpdater, updateFuture, id, foregroundInfo, context));
                                // The work future is chained to the notification update rather
                                // than completed here.
                                future.setFuture(updateFuture);
                            } catch (Throwable th) {
                                workTask.future.setException(th);
                            }
                        }
                        return;
                    }
                case 8:
                    {
                        ComposeHolder frameCallback = (ComposeHolder) payload;
                        Typeface typeface = (Typeface) target;
                        y0_2 appCompatTextView = (y0_2) frameCallback.value;
                        // A null holder value leaves the typeface unapplied.
                        if (appCompatTextView != null) {
                            appCompatTextView.i(typeface);
                        }
                        return;
                    }
                case 9:
                    ((ValueConsumer) payload).accept(target);
                    return;
                case 10:
                    {
                        DispatchedTask dispatchedTask = (DispatchedTask) target;
                        TaskDispatcher taskDispatcher = dispatchedTask.dispatcher;
                        int count = 0;
                        // Runs queued tasks, handing back to the dispatcher after 16 in a row if it asks for it
                        do {
                            try {
                                ((Runnable) payload).run();
                            } catch (Throwable th) {
                                CoroutineLauncher.handleException(EmptyContext.INSTANCE, th);
                            }
                            // Running out of tasks ends the loop without re-dispatching.
                            Runnable next = dispatchedTask.obtainTask();
                            if (next == null) {
                                return;
                            }
                            payload = next;
                        } while (++count < 16 || !taskDispatcher.isDispatchNeeded(dispatchedTask));
                        // payload already holds the next task, so re-dispatching this runnable
                        // resumes from it.
                        taskDispatcher.dispatch(dispatchedTask, this);
                        return;
                    }
                case 11:
                    {
                        Callable callable = (Callable) target;
                        ComposeHolder holder = (ComposeHolder) payload;
                        TaskCompletion completion = (TaskCompletion) holder.value;
                        try {
                            // If the task was already completed, failing to set the result throws
                            // inside the try and ends in holder.setException. Failing to cancel
                            // throws from the catch block and leaves run().
                            if (!completion.trySetResult(callable.call())) {
                                throw new IllegalStateException("Cannot set the result of a completed task.");
                            }
                        } catch (CancellationException e) {
                            if (!completion.trySetCanceled()) {
                                throw new IllegalStateException("Cannot cancel a completed task.");
                            }
                        } catch (Exception e) {
                            holder.setException(e);
                        }
                        return;
                    }
                case 12:
                    AnimationHelper.prepareView((View) payload);
                    ((ValueAnimator) target).start();
                    return;
                case 13:
                    {
                        VerifyCallbackHolder chugoWebViewManifest = (VerifyCallbackHolder) target;
                        VerifySuccess obj = (VerifySuccess) payload;
                        ((VerifyWrapper) chugoWebViewManifest.callback).controller.listener.onVerifySucess(obj);
                        ((VerifyWrapper) chugoWebViewManifest.callback).controller.verifying.getAndSet(false);
                        return;
                    }
                case 14:
                    {
                        VerifyCallbackHolder chugoWebViewManifest2 = (VerifyCallbackHolder) target;
                        VerifyFailure obj2 = (VerifyFailure) payload;
                        ((VerifyWrapper) chugoWebViewManifest2.callback).controller.listener.onVerifyFail(obj2);
                        // This branch leaves the verifying flag unchanged.
                        return;
                    }
                case 15:
                    {
                        VerifyCallbackHolder chugoWebViewManifest3 = (VerifyCallbackHolder) target;
                        String url = (String) payload;
                        VerifyController jsBridge = ((VerifyWrapper) chugoWebViewManifest3.callback).controller;
                        Handler mHandler = jsBridge.handler;
                        Context mContext = jsBridge.getContext();
                        // Without a context, nothing is reported, not even a network error.
                        if (mContext != null) {
                            ConnectivityManager systemService = (ConnectivityManager) mContext.getSystemService("connectivity");
                            if (systemService != null) {
                                NetworkInfo[] allNetworkInfo = systemService.getAllNetworkInfo();
                                if (allNetworkInfo != null) {
                                    // The first connected network is enough. The URL is checked
                                    // only after that, so an empty URL with no network reports a
                                    // network error instead of throwing.
                                    for (int i = 0; i < allNetworkInfo.length; i++) {
                                        if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                                            if (jsBridge.getContext() == null) {
                                                return;
                                            }
                                            if (TextUtils.isEmpty(url)) {
                                                throw new IllegalArgumentException("showDialog:url should not be null");
                                            }
                                            // The dialog request runs on the controller's handler,
                                            // not on this thread.
                                            mHandler.post(new VerifyHost(jsBridge, url));
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached when no network is connected or connectivity info is
                            // missing. The error is reported now, and the listener is told later
                            // by a kind 17 runnable, which also clears the verifying flag.
                            VerifyErrors.VerifyErrorCode errNetwork = VerifyErrors.VerifyErrorCode.ERROR_CONNECT_UNREACHABLE_EXCEPTION;
                            jsBridge.reportError(errNetwork.getCode(), VerifyErrors.getMsgIdGivenErrorCode(errNetwork));
                            int code = errNetwork.getCode();
                            VerifyFailure failure = new VerifyFailure();
                            failure.code = code;
                            failure.status = 0;
                            mHandler.post(new DispatchRunnable(jsBridge, false, failure, 17));
                        }
                        return;
                    }
                case 16:
                    {
                        VerifyWrapper verifyWrapper = (VerifyWrapper) target;
                        verifyWrapper.controller.listener.onVerifyFail((VerifyFailure) payload);
                        verifyWrapper.controller.verifying.getAndSet(false);
                        return;
                    }
                case 17:
                    {
                        VerifyController builder2 = (VerifyController) target;
                        VerifyFailure chugoWebViewManifest5 = (VerifyFailure) payload;
                        builder2.listener.onVerifyFail(chugoWebViewManifest5);
                        builder2.verifying.getAndSet(false);
                        return;
                    }
                case 18:
                    {
                        ProgressListener trackingRequest = (ProgressListener) payload;
                        trackingRequest.onProgressUpdate((ProgressInfo) target);
                        return;
                    }
                case 19:
                    {
                        SensorRecorder recorder = (SensorRecorder) target;
                        DataHolder sample = new DataHolder(recorder, (SensorEvent) payload);
                        // The sample is built even when not recording, but only stored while
                        // recording. Missing lists are created on first use.
                        if (recorder.recording) {
                            if (recorder.accelerometerData == null) {
                                recorder.accelerometerData = new JSONArray();
                            }
                            if (recorder.magneticData == null) {
                                recorder.magneticData = new JSONArray();
                            }
                            if (recorder.lightData == null) {
                                recorder.lightData = new JSONArray();
                            }
                            if (recorder.pressureData == null) {
                                recorder.pressureData = new JSONArray();
                            }
                            try {
                                int type = sample.sensorType;
                                // Types 1, 2, 5 and 6 match Sensor.TYPE_ACCELEROMETER,
                                // TYPE_MAGNETIC_FIELD, TYPE_LIGHT and TYPE_PRESSURE. Any other
                                // type is ignored.
                                if (type != 1) {
                                    if (type != 2) {
                                        if (type != 5) {
                                            if (type == 6) {
                                                recorder.pressureData.put(sample.toJson());
                                                return;
                                            }
                                            return;
                                        }
                                        recorder.lightData.put(sample.toJson());
                                        return;
                                    }
                                    recorder.magneticData.put(sample.toJson());
                                    return;
                                }
                                recorder.accelerometerData.put(sample.toJson());
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                case 20:
                    try {
                        // Always fails the payload future with this IllegalStateException.
                        throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                    } catch (Throwable th) {
                        ((SettableFuture) payload).setException(th);
                        return;
                    }
                case 21:
                    {
                        WorkerWrapper runnableScheduler = (WorkerWrapper) target;
                        // Does nothing once the result future's value is a FutureAdapter.
                        // Otherwise it waits for the payload future, then chains the worker's
                        // startWork future into the result.
                        if (!(runnableScheduler.resultFuture.value instanceof FutureAdapter)) {
                            try {
                                ((FutureValue) payload).get();
                                Logger2.get().debug(WorkerWrapper.TAG, "Starting work for " + runnableScheduler.workSpec.workerClassName);
                                runnableScheduler.resultFuture.setFuture(runnableScheduler.worker.startWork());
                            } catch (Throwable th) {
                                runnableScheduler.resultFuture.setException(th);
                            }
                        }
                        return;
                    }
                case 22:
                    {
                        String workDescription = (String) payload;
                        WorkerWrapper worker2 = (WorkerWrapper) target;
                        GetOrCreateContinuation workSpec = worker2.workSpec;
                        try {
                            Exception failure;
                            try {
                                if (false) {
                                    throw (ExecutionException) null;
                                }
                                Result result = (Result) worker2.resultFuture.get();
                                // A null result is only logged, and worker2.result keeps its
                                // previous value.
                                if (result == null) {
                                    Logger2.get().error(WorkerWrapper.TAG, workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                                    return;
                                }
                                Logger2.get().debug(WorkerWrapper.TAG, workSpec.workerClassName + " returned a " + result + ".");
                                worker2.result = result;
                                return;
                            } catch (CancellationException e) {
                                Logger2 logger2 = Logger2.get();
                                String string = WorkerWrapper.TAG;
                                String log = workDescription + " was cancelled";
                                if (logger2.level <= 4) {
                                    Log.i(string, log, e);
                                }
                                return;
                            } catch (InterruptedException e) {
                                failure = e;
                            } catch (ExecutionException e) {
                                failure = e;
                            }
                            Logger2.get().errorWithCause(WorkerWrapper.TAG, workDescription + " failed because it threw an exception/error", failure);
                        } finally {
                            worker2.onWorkFinished();
                        }
                        return;
                    }
                case 23:
                    {
                        WorkScheduler scheduledExecutorService = (WorkScheduler) target;
                        Logger2 threadFactoryExecutor = Logger2.get();
                        String str3 = WorkScheduler.TAG;
                        GetOrCreateContinuation delegateExecutor = (GetOrCreateContinuation) payload;
                        threadFactoryExecutor.debug(str3, "Scheduling work " + delegateExecutor.id);
                        scheduledExecutorService.scheduler.schedule(delegateExecutor);
                        return;
                    }
                case 24:
                    ((ActivityState) payload).token = target;
                    return;
                case 25:
                    ((Application) payload).unregisterActivityLifecycleCallbacks((ActivityState) target);
                    return;
                // Any kind not listed above lands here, negatives included.
                default:
                    {
                        Object token = target;
                        Object activityThread = payload;
                        try {
                            // Uses the variant that takes a reason string when it was found,
                            // otherwise the plain performStop method.
                            Method performStop = RecreatorReflection.performStopWithReason;
                            if (performStop != null) {
                                performStop.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                            } else {
                                RecreatorReflection.performStop.invoke(activityThread, token, Boolean.FALSE);
                            }
                        } catch (RuntimeException e) {
                            // Only a plain RuntimeException whose message starts with "Unable to
                            // stop" is rethrown. Subclasses and other messages are swallowed
                            // silently, and checked throwables are logged.
                            if (e.getClass() == RuntimeException.class && e.getMessage() != null
                                    && e.getMessage().startsWith("Unable to stop")) {
                                throw e;
                            }
                        } catch (Throwable e) {
                            Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                        }
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Anything thrown in a branch, checked or not, leaves run() unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The argument order is reversed from the other constructor: the first object becomes target
     * and the second payload. The boolean is ignored.
     */
    public DispatchRunnable(Object obj, boolean z, Object obj2, int i) {
        kind = i;
        target = obj;
        payload = obj2;
    }

    /**
     * Always kind 12. animationSpec and builder are not kept.
     */
    public DispatchRunnable(View view, AnimationSpec animationSpec, ToolFilter builder, ValueAnimator valueAnimator) {
        kind = 12;
        payload = view;
        target = valueAnimator;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
