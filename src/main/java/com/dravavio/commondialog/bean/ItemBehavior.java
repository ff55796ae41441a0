package com.dravavio.commondialog.bean;

/**
 * One entry of a list dialog: the title it shows and a tag the caller gets back on selection.
 */
public interface ItemBehavior {
    CharSequence getTitle();

    Object getTag();
}
