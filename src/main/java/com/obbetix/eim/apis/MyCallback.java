/*
 * Base for HTTP request callbacks in which every method has a no-op or false default, so a caller
 * overrides only what it needs, as the registration steps do with onSuccess and onFailure(int,
 * String). Extending fastjson's TypeReference lets an anonymous subclass capture its type argument
 * T for parsing.
 */
package com.obbetix.eim.apis;

import com.alibaba.fastjson.TypeReference;
import com.obbetix.eim.bean.CountingRequestBody;

import okhttp3.Request;

/**
 * The <code>MyCallback</code> HTTP请求回调
 */
public abstract class MyCallback<T> extends TypeReference<T> implements
        CountingRequestBody.ProgressListener {

    /**
     * 是否缓存，由子类重写
     * 
     */
    public boolean isCache() {
        return false;
    }

    /**
     * 是否只发送缓存消息，由子类重写
     * 
     */
    public boolean isCacheOnly() {
        return false;
    }

    /**
     * 已存在该缓存
     * 
     */
    public boolean cacheExistCacheOnly() {
        return false;
    }

    /**
     * 请求成功回调
     * 
     */
    public void onSuccess(T response) {

    }

    /**
     * 返回缓存
     * 
     */
    public void onCache(T response) {

    }

    /**
     * 请求出错返回msg
     * 
     */
    public void onFailure(int code, String msg) {

    }

    /**
     * 请求失败,返回request和exception
     * 
     */
    public void onFailure(Request request, Exception e) {
    }

    /**
     * Progress hook from CountingRequestBody.ProgressListener, left empty unless a subclass
     * overrides it.
     */
    @Override
    public void update(long byteCount, long contentLength) {

    }

}
