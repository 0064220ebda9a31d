/*
 * The event carries no data, so only its type tells subscribers what happened.
 */
package com.sohu.kuaizhan.wrapper.community.event;

public class SelectPhotoEvent {
}
