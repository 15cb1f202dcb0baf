// 替身：notchfit 库没有仓库提供，这里只写项目用到的成员，按窗口报告的刘海信息工作。
package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wcl.notchfit.args.NotchScreenType;

public class NotchFit {

    //刘海信息
    public static class NotchProperty {
        public boolean notch;
        public int notchHeight;
    }

    public interface OnNotchCallBack {
        void onNotchReady(NotchProperty notchProperty);
    }

    public static void fit(Activity activity, NotchScreenType type, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        if (type == NotchScreenType.FULL_SCREEN) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
        }
        View decorView = window.getDecorView();
        decorView.post(() -> {
            NotchProperty property = new NotchProperty();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && decorView.getRootWindowInsets() != null) {
                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                property.notch = cutout != null;
                property.notchHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
            }
            if (callBack != null) {
                callBack.onNotchReady(property);
            }
        });
    }
}
