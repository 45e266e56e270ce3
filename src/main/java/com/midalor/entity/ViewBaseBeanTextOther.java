/*
 * Creates a ViewBaseBean item tagged with the given view type.
 */
package com.midalor.entity;

public class ViewBaseBeanTextOther extends ViewBaseBean{

    public ViewBaseBeanTextOther(int viewType, int contentPosition) {
        super(viewType);
    }
}
