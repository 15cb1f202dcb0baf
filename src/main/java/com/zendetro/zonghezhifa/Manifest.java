/*
 * Holds one custom permission name as a constant for other code.
 */
package com.zendetro.zonghezhifa;

public  final class Manifest {
    public static final class permission {
        /**
         * 自定义的推送消息权限
         */
        public static final String JPUSH_MESSAGE = "com.zendetro.zonghezhifa.permission.JPUSH_MESSAGE";
    }
}
