/*
 * The event carries no data; its type alone is the signal.
 */
package com.sohu.kuaizhan.wrapper.community.event;

public class RefreshEvent {
}
