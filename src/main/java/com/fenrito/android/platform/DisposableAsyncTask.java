/*
 * Runs doInBackground on RxJava's io scheduler and hands its result to onPostExecute on the
 * Android main thread, with an optional progress dialog shown around the work. execute shows the
 * dialog and wraps the arguments in a Single that emits once. It maps that emission to process on
 * the io thread. Then, on the main thread, it either delivers the result or prints the error, and
 * closes the dialog in both cases. A null result travels as a placeholder object.
 */
package com.fenrito.android.platform;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenrito.android.platform.dialog.CustomProgressDialog;
import com.fenrito.android.platform.util.EmptyObject;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 基于RxJava的异步任务
 *
 * @param <Params> 参数数据类型
 * @param <Result> 结果数据类型
 */
public abstract class DisposableAsyncTask<Params, Result> {

    /**
     * Null when the no-argument constructor is used; show and dismiss then do nothing.
     */
    private CustomProgressDialog indeterminateDialog;

    public DisposableAsyncTask() {

    }

    /**
     * 创建进度弹出对话框
     *
     * @param tipMsg 显示加载进度弹出对话框的消息
     */
    public DisposableAsyncTask(@NonNull Context context, String tipMsg) {
        indeterminateDialog = new CustomProgressDialog(context, tipMsg);
    }

    /**
     * 异步方法处理过程的具体实现
     *
     * @param params 异步方法的参数
     * @return 异步方法的处理结果
     */
    public abstract Result doInBackground(Params... params);

    /**
     * 方法处理完成后在主线程的回调方法
     *
     * @param result 异步方法的处理结果
     */
    public void onPostExecute(Result result) {
    }

    /**
     * Called inside map, so it runs on the io thread chosen by subscribeOn.
     */
    private Result process(Params... params) throws Exception {
        Result result = doInBackground(params);
        // RxJava 2 rejects null emissions. A null result is therefore replaced by EmptyObject's
        // value (a plain Object), which the success consumer turns back into null.
        if (result == null) result = (Result) new EmptyObject().get();
        return result;
    }

    private void show() {
        if (indeterminateDialog != null && !indeterminateDialog.isShowing()) {
            indeterminateDialog.show();
        }
    }

    private void dismiss() {
        if (indeterminateDialog != null && indeterminateDialog.isShowing()) {
            indeterminateDialog.dismiss();
        }
    }

    /**
     * 执行异步方法
     *
     * @param params 异步方法的参数
     */
    public void execute (Params... params) throws Exception{
        Single<Result> observable = null;
        // The dialog is shown in the calling thread before any background work is scheduled.
        show();
        if (params == null || params.length == 0) {
            // Single.just also rejects null, so EmptyObject's value stands in. doInBackground still
            // receives the caller's own (empty or null) array.
            observable = Single.just((Params) new EmptyObject().get()).map(new Function<Params, Result>() {
                @Override
                public Result apply(@NonNull Params p) throws Exception {
                    return process(params);
                }
            });
        } else {
            // A single argument is emitted as it is. A null one would make Single.just throw here
            // instead of reaching doInBackground.
            if (params.length == 1) {
                observable = Single.just(params[0]).map(new Function<Params, Result>() {
                    @Override
                    public Result apply(@NonNull Params p) throws Exception {
                        return process(params);
                    }
                });
            } else {
                // Several arguments are gathered into one list that is emitted once. The list is
                // ignored and doInBackground gets the original array, so execute(a, b) passes [a,
                // b].
                observable = Observable.fromArray(params).toList().map(new Function<List<Params>, Result>() {
                    @Override
                    public Result apply(@NonNull List<Params> list) throws Exception {
                        return process(params);
                    }
                });
            }
        }

        // subscribeOn puts the map step, and with it doInBackground, on the io pool. observeOn
        // moves both consumers to the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        // An instance of exactly Object marks the placeholder, so a null from
                        // doInBackground becomes null again. Results of any other class pass
                        // through unchanged.
                        onPostExecute(result.getClass() == Object.class ? null : result);
                        dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Exceptions from doInBackground end here: onPostExecute is not called,
                        // and only the dialog is closed.
                        throwable.printStackTrace();
                        dismiss();
                    }
                });
    }
}
