package com.zalralix.family.widget;

/**
 * 菜单项被点击的事件监听器。
 */
public interface OnMenuItemClickListener {

    /**
     * 当某个菜单项被点击。
     *
     * @param item
     */
    void onItemClick(MenuItem item);

}
