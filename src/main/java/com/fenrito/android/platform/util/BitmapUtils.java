/*
 * Draws small arrow icons into new transparent ARGB bitmaps. A single chevron path pointing left
 * is built, and the canvas is rotated about the bitmap centre to get the other directions. The
 * list-item indicator is a fixed 16dp grey right arrow drawn through the same method.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 用代码绘制的小图标，每次调用都生成新的 Bitmap，调用方可自行 recycle
 */
public class BitmapUtils {

    /**
     * 箭头方向，值为相对向左箭头顺时针旋转的角度
     */
    public enum ArrowDirection {
        LEFT(0), UP(90), RIGHT(180), DOWN(270);

        final int degrees;

        ArrowDirection(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * 绘制透明背景上的折线箭头（如“‹”）
     *
     * @param sideLen   位图边长（像素）
     * @param color     箭头颜色（ARGB）
     * @param direction 箭头指向
     */
    public static Bitmap drawArrow(Context context, int sideLen, int color, ArrowDirection direction) {
        Bitmap bmp = Bitmap.createBitmap(sideLen, sideLen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a tenth of the side, and at least 1px: a 48px bitmap draws a 4.8px line.
        paint.setStrokeWidth(Math.max(1f, sideLen / 10f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        // The three points form a chevron whose tip sits at 32% of the width and half the height,
        // so it points left before rotation.
        path.moveTo(sideLen * 0.62f, sideLen * 0.2f);
        path.lineTo(sideLen * 0.32f, sideLen * 0.5f);
        path.lineTo(sideLen * 0.62f, sideLen * 0.8f);
        // The rotation has to be applied before drawPath so that it affects the path. RIGHT's 180
        // degrees mirrors the left chevron through the centre.
        canvas.rotate(direction.degrees, sideLen / 2f, sideLen / 2f);
        canvas.drawPath(path, paint);
        return bmp;
    }

    /**
     * 列表项“进入下一级”的灰色向右箭头（16dp）
     */
    public static Bitmap drawItemNextIndicator(Context context) {
        // 16dp is converted first, e.g. 32px at density 2.0.
        return drawArrow(context, DimensionUtils.dip2Px(context, 16), 0xFF999999, ArrowDirection.RIGHT);
    }
}
