/*
 * Base for rows of multi-type lists: subclasses keep their viewType and contentPosition here, set
 * through the constructor or the setters.
 */
package com.midalor.entity;

/**
 * 列表行的基类：viewType 决定适配器用哪种行布局，contentPosition 区分同一种布局里的不同内容。
 */
public class ViewBaseBean {

    private int viewType;
    private int contentPosition;

    /**
     * This form leaves viewType at 0, so rows built this way need setViewType before they are
     * shown.
     */
    public ViewBaseBean() {
    }

    public ViewBaseBean(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getContentPosition() {
        return contentPosition;
    }

    public void setContentPosition(int contentPosition) {
        this.contentPosition = contentPosition;
    }
}
