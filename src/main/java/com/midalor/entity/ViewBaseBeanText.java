/*
 * Creates a ViewBaseBean item tagged with the given view type.
 */
package com.midalor.entity;

public class ViewBaseBeanText extends ViewBaseBean {

    public ViewBaseBeanText(int viewType, int contentPosition) {
        super(viewType);
    }
}
