/*
 * Holds shared state and callback plumbing for write requests. The fluent setters store a
 * rationale and the granted and denied actions. Subclasses call showRationale, callbackSucceed and
 * callbackFailed from their own start logic.
 */
package com.neusoft.ncp.j2c.android.permission.setting.write;

import android.content.Context;

import com.neusoft.ncp.j2c.android.permission.Action;
import com.neusoft.ncp.j2c.android.permission.Rationale;
import com.neusoft.ncp.j2c.android.permission.RequestExecutor;
import com.neusoft.ncp.j2c.android.permission.source.Source;

abstract class BaseRequest implements WriteRequest {
    private Source mSource;
    /**
     * The default rationale shows nothing and calls execute() at once, so a request with no custom
     * rationale goes straight on.
     */
    private Rationale<Void> mRationale = new Rationale<Void>() {
        @Override
        public void showRationale(Context context, Void data, RequestExecutor executor) {
            executor.execute();
        }
    };
    private Action<Void> mGranted;
    private Action<Void> mDenied;

    @Override
    public final WriteRequest rationale(Rationale<Void> rationale) {
        this.mRationale = rationale;
        return this;
    }

    @Override
    public final WriteRequest onGranted(Action<Void> granted) {
        this.mGranted = granted;
        return this;
    }

    @Override
    public final WriteRequest onDenied(Action<Void> denied) {
        this.mDenied = denied;
        return this;
    }

    BaseRequest(Source source) {
        this.mSource = source;
    }

    final void showRationale(RequestExecutor executor) {
        // The data argument is null because the rationale is typed on Void; the context comes from
        // the source given at construction.
        this.mRationale.showRationale(mSource.getContext(), null, executor);
    }

    final void callbackSucceed() {
        // Granted and denied actions are optional; if none is set, that outcome is silently
        // dropped.
        if (mGranted != null) mGranted.onAction(null);
    }

    final void callbackFailed() {
        if (mDenied != null) mDenied.onAction(null);
    }
}
