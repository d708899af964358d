package com.alrolix.android.graphic.adaptee;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alrolix.android.graphic.BitmapEngine;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes image files off the main thread, sampled down to the target view's size, and shows them.
 * A view reused for another path meanwhile keeps the newer picture.
 */
public class XUtilsLoader implements BitmapEngine.ILoader {

    private static final int DEFAULT_SIZE = 240;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The path each view was last asked to show (used on the main thread only). */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    @Override
    public void load(final ImageView view, final String path) {
        mRequests.put(view, path);
        final int width = view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
        final int height = view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
        mExecutor.execute(() -> {
            final Bitmap bitmap = BitmapEngine.decodeSampled(path, width, height);
            mMainHandler.post(() -> {
                if (bitmap != null && path.equals(mRequests.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }
}
