/*
 * Data holder for user info: a nested UserDetail carrying only the user id.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 根据access_token获取的用户信息
 */
public class UserInfo {
    public UserDetail userDetail;

    public static class UserDetail {
        public String userId;
    }
}
