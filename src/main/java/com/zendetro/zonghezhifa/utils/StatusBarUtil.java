/*
 * Adjusts an activity's status bar through window flags and decor-view system UI bits. Each method
 * checks the API level first: setTranslucentStatus falls back to the translucent flag on older
 * versions, and setCommonUI does nothing there.
 */
package com.zendetro.zonghezhifa.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    //状态栏透明，页面的标题栏延伸到状态栏下
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the translucent flag is cleared so that the transparent colour set below
            // takes effect, and the bar background is drawn by the window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // The current bits are kept and LAYOUT_FULLSCREEN is added so content is laid out
            // under the status bar; LAYOUT_STABLE keeps the insets steady.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Below API 21 there is no status bar colour API, so the system translucent flag is
            // used instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //dark 为 true 时状态栏图标和文字为深色（浅色标题栏用），false 时为浅色
    public static void setCommonUI(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The current bits are read first so that other flags, such as those set by
            // setTranslucentStatus, are not lost.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
