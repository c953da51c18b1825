/*
 * Declares the permission name string used for push-message access.
 */
package cn.talrator.merchant;

/**
 * 仅用于JPush权限声明
 */
public final class Manifest {
    public final static class permission {
        //消息推送权限
        public static final String JPUSH_MESSAGE = "cn.talrator.merchant.permission.JPUSH_MESSAGE";
    }
}
