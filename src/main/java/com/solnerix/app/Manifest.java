/*
 * Declares one app-defined permission name as a string constant.
 */
package com.solnerix.app;

public final class Manifest {
    public final static class permission {
        /**
         * 小米推送 权限管理
         */
        public static final String MIPUSH_RECEIVE = "com.solnerix.app.permission.MIPUSH_RECEIVE";
    }
}
