/*
 * Static view helpers: typed view lookup through an unchecked cast, measuring a view from its
 * layout params, rendering a view to a bitmap, and alpha fades that show one view and hide
 * another. Rendering either goes through the view's drawing cache or calls the hidden
 * View.createSnapshot by reflection. No state is kept, and null views yield a {0, 0} size or a
 * null bitmap rather than an exception. The fade helpers work through each view's property
 * animator, so listeners set there affect later animations on the same view.
 */
package com.fenrito.android.platform.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * The cast to E is unchecked, so a mismatched type fails with ClassCastException at the
     * caller's assignment, not here; an id that is not found gives null.
     */
    public static <E> E findViewAutoConvert(Activity activity, int id) {
        View v = activity.findViewById(id);
        return (E) v;
    }

    public static <E> E findViewAutoConvert(View rv, int id) {
        View v = rv.findViewById(id);
        return (E) v;
    }

    /**
     * Returns {width, height}. Pixel sizes are measured EXACTLY and WRAP_CONTENT is measured
     * AT_MOST. MATCH_PARENT, zero, or missing params fall through to a size-0 spec with mode 0
     * (UNSPECIFIED). For example, params of 120 x WRAP_CONTENT measure exactly 120 wide.
     */
    public static int[] measureView(View v) {
        int[] size = new int[2];
        if(v != null) {
            int width = 0;
            int height = 0;
            int wmode = 0;
            int hmode = 0;

            ViewGroup.LayoutParams params = v.getLayoutParams();

            if (params != null) {
                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    wmode = View.MeasureSpec.AT_MOST;
                    width = View.MeasureSpec.getSize(-1);
                } else if (params.width > 0) {
                    wmode = View.MeasureSpec.EXACTLY;
                    width = params.width;
                }

                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    hmode = View.MeasureSpec.AT_MOST;
                    height = View.MeasureSpec.getSize(-1);
                } else if (params.height > 0) {
                    hmode = View.MeasureSpec.EXACTLY;
                    height = params.height;
                }
            }

            // From here on, width and height hold packed measure specs rather than pixel sizes.
            width = View.MeasureSpec.makeMeasureSpec(width, wmode);
            height = View.MeasureSpec.makeMeasureSpec(height, hmode);
            v.measure(width, height);

            size[0] = v.getMeasuredWidth();
            size[1] = v.getMeasuredHeight();
        }

        return size;
    }

    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = null;
        if (view == null) {
        } else {
            view.setDrawingCacheEnabled(true);
            // UNSPECIFIED in both axes lets the view take its preferred size. The layout call then
            // places it at the origin with those bounds, replacing its previous position within
            // its parent.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            // Copies the cache so the returned bitmap stays usable after the drawing cache is
            // disabled below.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    public static Bitmap createSnapshot(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            Class<?> cls = view.getClass();
            // getDeclaredMethod sees only methods declared on that exact class, so the loop climbs
            // from the runtime subclass up to View itself.
            while (!(cls.getName().equals("android.view.View"))) {
                cls = cls.getSuperclass();
            }
            try {
                // View.createSnapshot is hidden, so it is called through reflection
                Method method = cls.getDeclaredMethod("createSnapshot", Bitmap.Config.class, int.class, boolean.class);
                // Needed so the non-public method can be invoked; any reflective failure is
                // printed and leaves the result null.
                method.setAccessible(true);
                bitmap = (Bitmap) method.invoke(view, Bitmap.Config.ARGB_8888, Color.WHITE, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Setting the listener to null clears any listener an earlier crossFadeOut left on this view's
     * animator. Otherwise that pending hide-on-end could make the view GONE after it fades in.
     */
    public static void crossFadeIn(@NonNull final View inView, long duration) {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        inView.setAlpha(0f);
        inView.setVisibility(View.VISIBLE);

        // Start the animation from the current UI.
        inView.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);
    }

    /**
     * The view stays laid out at alpha 0 until the animation ends. It then becomes GONE and stops
     * taking layout space.
     */
    public static void crossFadeOut(@NonNull final View outView, long duration) {
        // Start the animation from the current UI.
        outView.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        outView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Runs both fades at the same time with the same duration, matching crossFadeIn and
     * crossFadeOut called together.
     */
    public static void crossFade(@NonNull final View inView, @NonNull final View outView, long duration) {
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        inView.setAlpha(0f);
        inView.setVisibility(View.VISIBLE);

        // Start the animation from the current UI.
        inView.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);

        // Animate the out view to 0% opacity. After the animation ends,
        // set its visibility to GONE.
        outView.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        outView.setVisibility(View.GONE);
                    }
                });
    }

}
