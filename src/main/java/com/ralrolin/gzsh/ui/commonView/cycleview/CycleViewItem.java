/*
 * A plain holder that pairs an image of any type with a display text and an attached value.
 */
package com.ralrolin.gzsh.ui.commonView.cycleview;

public class CycleViewItem {
    public Object image;
    public String text = "";
    public Object value;

    public CycleViewItem(Object image, String text, Object value) {
        this.image = image;
        this.text = text;
        this.value = value;
    }
}
