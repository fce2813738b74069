/*
 * Badging works by replacing the shortcut. addNumShortCut first broadcasts an uninstall, then
 * loads the icon as a bitmap and paints the badge on a mutable copy. Finally it broadcasts an
 * install carrying the app label, that bitmap and a launcher intent for the given activity. Both
 * broadcasts build the name and intent the same way, so they describe the same shortcut.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Home screen shortcut of the app whose icon carries a number badge (e.g. unread messages), set
 * through the launcher's install/uninstall shortcut broadcasts.
 */
public class AppShortCutUtil {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Replaces the shortcut to activityClass with one whose icon shows num in a red circle at the
     * top right (when isShowNum), with a white ring around the circle when isStroke.
     */
    public static void addNumShortCut(Context context, Class<?> activityClass, int iconResId, boolean isShowNum,
            String num, boolean isStroke) {
        // Removing first, together with duplicate set to false below, keeps the launcher from
        // showing the old icon next to the new one.
        deleteShortCut(context, activityClass);
        Bitmap icon = createIcon(context, iconResId);
        // A null or empty num leaves the plain icon, which is also how a badge is cleared.
        if (isShowNum && num != null && num.length() > 0) {
            icon = drawBadge(context, icon, num, isStroke);
        }
        Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppName(context));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context, activityClass));
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }

    public static void deleteShortCut(Context context, Class<?> activityClass) {
        Intent intent = new Intent(ACTION_UNINSTALL_SHORTCUT);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppName(context));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context, activityClass));
        context.sendBroadcast(intent);
    }

    private static Intent getLaunchIntent(Context context, Class<?> activityClass) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(context.getApplicationContext(), activityClass);
        return launch;
    }

    private static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static Bitmap createIcon(Context context, int iconResId) {
        // decodeResource returns null for drawables that are not bitmap files, such as XML
        // drawables; those are rendered through Drawable instead.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        if (bitmap == null) {
            Drawable d = context.getResources().getDrawable(iconResId);
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, size, size);
                d.draw(new Canvas(bitmap));
            }
        }
        return bitmap;
    }

    private static Bitmap drawBadge(Context context, Bitmap icon, String num, boolean isStroke) {
        // A copy is needed because a decoded resource bitmap may be immutable, and Canvas draws
        // only into mutable bitmaps.
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float density = context.getResources().getDisplayMetrics().density;
        // For a 96 px icon the radius is 19.2 and the centre is (76.8, 19.2), so the circle
        // touches the top and right edges. With the stroke at density 2, the red circle shrinks to
        // 15.2 inside a white ring.
        float radius = Math.min(result.getWidth(), result.getHeight()) / 5f;
        float cx = result.getWidth() - radius;
        float cy = radius;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isStroke) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            radius -= 2 * density;
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, radius, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        // Up to two characters use 1.2 times the radius; longer text such as "100" uses 0.9 so it
        // still fits inside the circle.
        textPaint.setTextSize(radius * (num.length() > 2 ? 0.9f : 1.2f));
        Rect bounds = new Rect();
        textPaint.getTextBounds(num, 0, num.length(), bounds);
        // Text is centred horizontally by its measured width, and its baseline is placed half the
        // text bounds' height below the centre.
        canvas.drawText(num, cx - textPaint.measureText(num) / 2, cy + bounds.height() / 2f, textPaint);
        return result;
    }
}
