/*
 * Gson-mapped part of the club "me" answer that live needs: the logged-in user's mobile.
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class LiveUserDetail {
    public String mobile;
}
