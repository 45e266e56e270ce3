/*
 * Creates a ViewBaseBean item tagged with the given view type.
 */
package com.midalor.entity;

public class ViewBaseBeanVoice extends ViewBaseBean {
    public ViewBaseBeanVoice(int viewType, int contentPosition) {
        super(viewType);
    }
}
