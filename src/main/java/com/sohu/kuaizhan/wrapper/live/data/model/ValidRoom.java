/*
 * Gson-mapped answer of the live server's site and phone checks: valid tells whether the site has
 * live turned on, or whether the phone may broadcast on the site.
 */
package com.sohu.kuaizhan.wrapper.live.data.model;

public class ValidRoom {
    public boolean valid;
}
