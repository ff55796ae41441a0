/*
 * Holds a loaded ad's id, title and platform ad object, the last kept untyped as Object; the
 * fields are set only by the constructor and are read through getters.
 */
package com.dravavio.adcontroller.bean;

import java.io.Serializable;

public class ADResultBean implements Serializable {
    private String id;
    private String title;
    private Object adObj;

    public ADResultBean(String id, String title, Object adObj) {
        this.id = id;
        this.title = title;
        this.adObj = adObj;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Object getAdObj() {
        return adObj;
    }
}
