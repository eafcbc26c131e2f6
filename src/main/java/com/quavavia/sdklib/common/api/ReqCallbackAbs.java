/*
 * Ties a request to DialogManager: onBefore shows the progress dialog on the given context and
 * onAfter closes the one tagged dialog_progress. The generic response and error are narrowed to a
 * String body and a no-answer flag.
 */
package com.quavavia.sdklib.common.api;

import android.content.Context;

import com.quavavia.sdklib.utils.network.callback.StringCallback;
import com.quavavia.sdklib.utils.network.request.Call;
import com.quavavia.sdklib.utils.network.request.Request;
import com.quavavia.sdklib.view.DialogManager;

/**
 * A request callback that shows the progress dialog while the request runs.
 */
public abstract class ReqCallbackAbs extends StringCallback {
    private final Context context;

    public ReqCallbackAbs(Context context) {
        this.context = context;
    }

    public abstract void onResponse(String responseInfo);

    /**
     * @param noAnswer true when the server gave no answer at all
     */
    public abstract void onError(boolean noAnswer);

    @Override
    public void onBefore(Request request) {
        DialogManager.showProgress(context);
    }

    @Override
    public void onAfter() {
        DialogManager.exitDialog(context, "dialog_progress");
    }

    @Override
    public void onResponse(Object response) {
        // A body that is not a String throws ClassCastException here, on the main thread.
        onResponse((String) response);
    }

    @Override
    public void onError(Call call, Exception e) {
        onError(call.getHttpCode() == 0);
    }
}
