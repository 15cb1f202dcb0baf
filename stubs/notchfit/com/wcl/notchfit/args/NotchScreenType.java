// 替身：notchfit 库没有仓库提供，这里只写项目用到的成员。
package com.wcl.notchfit.args;

public enum NotchScreenType {
    //全屏，内容可延伸到刘海区域
    FULL_SCREEN
}
