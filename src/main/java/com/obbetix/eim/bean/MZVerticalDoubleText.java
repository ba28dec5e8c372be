/*
 * Holds two display strings for a tab, a number and a name, both stored as text without parsing or
 * checks.
 */
package com.obbetix.eim.bean;

public class MZVerticalDoubleText {

    // 标签上显示的数字
    private String tabShowNumber;
    // 标签上显示的名称
    private String tabShowName;


    public String getTabShowNumber() {
        return tabShowNumber;
    }

    public void setTabShowNumber(String tabShowNumber) {
        this.tabShowNumber = tabShowNumber;
    }

    public String getTabShowName() {
        return tabShowName;
    }

    public void setTabShowName(String tabShowName) {
        this.tabShowName = tabShowName;
    }
}
