package com.renberia.app.module.main.recommend;

/**
 * A story label shown as a chip.
 */
public class BookLabel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
