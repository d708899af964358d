package com.alrolix.android.graphic;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loading facade: requests go to the loader class given to {@link #init}.
 */
public class BitmapEngine {

    /** What a loader class given to {@link #init} does. */
    public interface ILoader {
        /** Shows the picture at a local path in the view, scaled down to the view's size. */
        void load(ImageView view, String path);
    }

    private static BitmapEngine sInstance;

    private final ILoader mLoader;

    private BitmapEngine(ILoader loader) {
        mLoader = loader;
    }

    public static synchronized void init(Context context, Class<? extends ILoader> loaderClass) {
        try {
            sInstance = new BitmapEngine(loaderClass.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create loader " + loaderClass.getName(), e);
        }
    }

    public static BitmapEngine getInstance() {
        return sInstance;
    }

    public void load(ImageView view, String path) {
        mLoader.load(view, path);
    }
}
