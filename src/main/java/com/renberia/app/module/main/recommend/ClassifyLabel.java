package com.renberia.app.module.main.recommend;

/**
 * An item of the label list: type 1 is a label chip (data is its BookLabel), type 2 the
 * expand/collapse item; selected marks the chosen one.
 */
public class ClassifyLabel {
    private Object data;
    private int type;
    private boolean selected;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
