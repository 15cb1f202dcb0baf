/*
 * Keeps the Application instance in a static field at startup, so code without its own Context,
 * such as SaveUrlUtil, can reach one.
 */
package com.zendetro.zonghezhifa;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    //获取全局的 Context
    public static Context getContext() {
        return context;
    }
}
