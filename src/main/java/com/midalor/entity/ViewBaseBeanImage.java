/*
 * Creates a ViewBaseBean item tagged with the given view type.
 */
package com.midalor.entity;

public class ViewBaseBeanImage extends ViewBaseBean {

    public ViewBaseBeanImage(int viewType, int contentPosition) {
        super(viewType);
    }
}
