package com.fenrito.android.platform.http;

import android.app.Dialog;
import android.content.Context;

import com.fenrito.android.platform.http.impl.ConnectErroResolver;
import com.fenrito.android.platform.http.impl.PipeBreakResolver;
import com.fenrito.android.platform.util.BeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Callbacks of one HttpTask request, all on the main thread: onSuccess(String) or
 * onError(Throwable, boolean), then always onFinished().
 *
 * @param <T> what the body is turned into for onSuccessTyped: String as is, JSONObject,
 *            JSONArray, or any other class through BeanUtil (Gson)
 */
public abstract class ResponseProcessor<T> {

    private Context context;
    private Dialog dialog;

    /**
     * Called by HttpTask before the request: the context for the error dialogs, and the progress
     * dialog it shows (or null).
     */
    void attach(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * @return the progress dialog shown for this request, or null when none is shown
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Dismisses the dialog and converts the body to T. A body that cannot be converted goes to
     * onError(e, true) instead of onSuccessTyped.
     */
    public void onSuccess(String result) {
        dismissDialog();
        T typed;
        try {
            typed = convert(result);
        } catch (Exception e) {
            onError(e, true);
            return;
        }
        onSuccessTyped(typed);
    }

    public abstract void onSuccessTyped(T result);

    /**
     * Dismisses the dialog and prints the error. For a request failure (isOnCallback false) with
     * a context it also tells the user: ConnectErroResolver for an unreachable server,
     * PipeBreakResolver for an HTTP status error or a broken transfer.
     *
     * @param isOnCallback true when the failure came from handling the response
     */
    public void onError(Throwable ex, boolean isOnCallback) {
        dismissDialog();
        ex.printStackTrace();
        if (isOnCallback || context == null) {
            return;
        }
        if (ex instanceof ConnectException || ex instanceof UnknownHostException
                || ex instanceof SocketTimeoutException) {
            new ConnectErroResolver(context, ex).resolve();
        } else if (ex instanceof HttpException || ex instanceof IOException) {
            new PipeBreakResolver(context, ex).resolve();
        }
    }

    /**
     * Runs last, after success and after error alike; by default it dismisses the dialog.
     */
    public void onFinished() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(String result) throws Exception {
        Type type = resultType();
        if (type == JSONObject.class) {
            return (T) new JSONObject(result);
        }
        if (type == JSONArray.class) {
            return (T) new JSONArray(result);
        }
        if (type instanceof Class && type != String.class) {
            return BeanUtil.convertJsonStr2Entity(result, (Class<T>) type);
        }
        return (T) result;
    }

    /** The T of the subclass, e.g. JSONObject for new ResponseProcessor<JSONObject>(){...}. */
    private Type resultType() {
        Class<?> cls = getClass();
        while (cls.getSuperclass() != ResponseProcessor.class) {
            cls = cls.getSuperclass();
        }
        Type sup = cls.getGenericSuperclass();
        return sup instanceof ParameterizedType ? ((ParameterizedType) sup).getActualTypeArguments()[0] : String.class;
    }
}
