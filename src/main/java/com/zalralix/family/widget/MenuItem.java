/*
 * Plain holder for one grid menu entry: its id, title, color resource id and enabled flag, which
 * GridMenu and its adapter read.
 */
package com.zalralix.family.widget;

public final class MenuItem {

    private int id;
    private String title;
    /**
     * Set to -1 by reset(), which addItem calls.
     */
    private int state;
    /**
     * The default 0 makes the adapter use its default blue; any other value is a color resource
     * id.
     */
    private int color;
    private boolean enabled = true;

    public final void reset() {
        this.state = -1;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setColor(int color){
        this.color = color;
    }

    public final int getColor(){
        return this.color;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
