package com.alrolix.android.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    /**
     * Decodes the file at the largest power-of-two reduction that still covers the size; null when
     * it is not a picture.
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
