/*
 * Describes one key on an emoji panel: a drawable id, an optional raw resource id, and its text
 * name. Alternatively it is a delete key, flagged by deleteButton. The three-argument constructor
 * sets the raw id, and the two-argument one leaves it at 0. The one-argument constructor builds a
 * delete key, leaving text null.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public class Emoji {
    //图片资源
    public int resId;

    //原始资源Rid
    public int rawResId = 0;
    // Emoji原始名，例如 thumb_up
    public String text;
    // 是否是个删除键
    public boolean deleteButton = false;

    /**
     * 在Gif图片的意义
     *
     * @param resId   drawable资源id
     * @param rawResId raw 中的资源id
     * @param text    表情对应的字符串
     */
    public Emoji(int resId,int rawResId, String text) {

        this.resId = resId;
        this.text = text;
        this.rawResId = rawResId;
    }

    /**
     * Emoji的静态意义
     *
     * @param resId 资源id
     * @param text  Emoji原始字符串，例如 thumb_up
     */
    public Emoji(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    /**
     * 是否是个删除键
     *
     * @param resId 资源id
     */

    public Emoji(int resId) {
        this.deleteButton = true;
        this.resId = resId;

    }
}
