/*
 * User record whose id is read and written under the JSON key userID instead of id, because both
 * the getter and the setter are annotated.
 */
package com.obbetix.eim.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MZLoginRegisterUser extends MZUserBase {

    protected String id;

    @Override
    @JSONField(name = "userID")
    public String getId() {
        return id;
    }

    @Override
    @JSONField(name = "userID")
    public void setId(String id) {
        this.id = id;
    }

}
