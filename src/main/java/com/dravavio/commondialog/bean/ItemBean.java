/*
 * An immutable ItemBehavior: the title and tag given to the constructor are returned unchanged,
 * and either may be null.
 */
package com.dravavio.commondialog.bean;

/**
 * Plain ItemBehavior holding a title and a tag.
 */
public class ItemBean implements ItemBehavior {
    private final CharSequence title;
    private final Object tag;

    public ItemBean(CharSequence title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public Object getTag() {
        return tag;
    }
}
