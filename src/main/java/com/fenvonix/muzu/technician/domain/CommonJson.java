/*
 * Generic response envelope holding a status code, a message text and a typed data payload.
 */
package com.fenvonix.muzu.technician.domain;

/**
 * 接口返回的通用格式：status 为 2000 时成功
 */
public class CommonJson<T> {
    public Integer status;

    public String message;

    public T data;
}
