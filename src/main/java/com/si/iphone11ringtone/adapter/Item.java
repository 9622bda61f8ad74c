/*
 * One adapter row: type 0 header or 1 child, shown text, tone file name, and a hidden-children
 * list.
 */
package com.si.iphone11ringtone.adapter;

import java.util.List;

public class Item {
    public List<Item> invisibleChildren;
    public String dText;
    public String fileName;
    public int type;

    public Item(int type, String dText, String fileName) {
        this.type = type;
        this.dText = dText;
        this.fileName = fileName;
    }
}
