/*
 * Plain holder that pairs a menu item's title with the drawable shown at its left; the no-argument
 * constructor leaves both null until the setters are called.
 */
package com.fennovo.app.bean;

import android.graphics.drawable.Drawable;

public class SLMenuItem {
    private String title;
    private Drawable drawLeft;
    
    public SLMenuItem() {
    }
    
    public SLMenuItem(String title, Drawable drawLeft) {
        this.title = title;
        this.drawLeft = drawLeft;
    }
    
    public String getTitle() {
        return title;
    }
    public Drawable getDrawLeft() {
        return drawLeft;
    }
    public void setDrawLeft(Drawable drawLeft) {
        this.drawLeft = drawLeft;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
