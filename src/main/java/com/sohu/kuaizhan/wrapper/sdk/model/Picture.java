/*
 * A one-field holder for an upload reply; the field is public and stays null until it is filled.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

/**
 * 上传结果, data为上传后的文件url
 */
public class Picture {
    public String data;
}
