package com.zalralix.res.widget;

/**
 * 顶部tab切换时的回调
 */
public interface TabChangeListener {
}
