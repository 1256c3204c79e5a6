/*
 * Four commands: open or close the left or right side panel.
 */
package com.jalnofen.www.data;

/**
 * 侧边栏的打开/关闭操作
 */
public enum SlideLayoutFilterType {
    SLIDE_LAYOUT_OPEN_LEFT,
    SLIDE_LAYOUT_CLOSE_LEFT,
    SLIDE_LAYOUT_OPEN_RIGHT,
    SLIDE_LAYOUT_CLOSE_RIGHT
}
