/*
 * Lists third-party login providers, each with a lowercase code that toString returns in place of
 * the constant name.
 */
package com.obbetix.eim.bean;

public enum ThirdPartLoginType
{
    /** 新浪微博 **/
    SINA("sina"),
    /** 腾讯QQ **/
    QQ("qq"),
    /** 微信登录 **/
    WEIXIN("weixin");

    private final String name;

    private ThirdPartLoginType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
