/*
 * Wraps the current user in the cus field, read through getCus.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

/**
 * 当前用户信息，cus 即登录用户。
 */
public class UserResponse extends BaseBean {
    private User cus;

    public User getCus() {
        return cus;
    }
}
