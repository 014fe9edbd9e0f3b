/*
 * Captures an activity's decor view into a bitmap with the status-bar strip cropped off, and
 * writes a bitmap as a PNG file under the app's download path. takeScreenShot produces the bitmap
 * and saveBitmap stores it; they share no state.
 */
package com.ixdetec.ibilin.app.goldenKey.guest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.ixdetec.ibilin.app.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前界面(不含状态栏)并保存为图片，供分享访客证使用
 */
public class ScreenShot {

    private static ScreenShot instance = null;

    /**
     * Not synchronized; the instance is created on the first call.
     */
    public static ScreenShot getInstance() {
        if (instance == null) {
            instance = new ScreenShot();
        }
        return instance;
    }

    /**
     * 截取activity当前显示的界面
     */
    public Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));

        // 去掉状态栏
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status-bar height.
        int statusBarHeight = frame.top;
        // A zero or negative height, or one that covers the whole bitmap, returns the uncropped
        // capture.
        if (statusBarHeight <= 0 || statusBarHeight >= full.getHeight()) {
            return full;
        }
        // Example: a 1920-pixel-tall capture with frame.top 72 gives a 1848-row bitmap starting at
        // row 72.
        Bitmap bitmap = Bitmap.createBitmap(full, 0, statusBarHeight, full.getWidth(), full.getHeight() - statusBarHeight);
        // The full capture is recycled only on this cropped path, after its pixels were copied.
        full.recycle();
        return bitmap;
    }

    /**
     * 将图片保存为png文件
     *
     * @return 文件路径，保存失败时为""
     */
    public String saveBitmap(Bitmap bitmap) {
        File dir = new File(MainApp.DefaultValue.Load_File_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps successive saves from overwriting each other.
        File file = new File(dir, "visitor_card_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On an IO error the caller gets "" instead of an exception.
            return "";
        }
        return file.getAbsolutePath();
    }
}
