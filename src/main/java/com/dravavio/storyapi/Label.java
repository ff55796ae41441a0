package com.dravavio.storyapi;

import java.util.List;

/**
 * A group of work labels under a type name.
 */
public class Label {

    private String typename;
    private List<String> labels;

    public String getTypename() {
        return typename;
    }

    public List<String> getLabels() {
        return labels;
    }
}
