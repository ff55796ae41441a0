/*
 * One testconfig.json entry, holding a name and its list of data strings.
 */
package com.renberia.app.test;

import java.util.List;

public class TestModel {
    private List<String> data;
    private String name;

    public List<String> getData() {
        return data;
    }

    public String getName() {
        return name;
    }
}
