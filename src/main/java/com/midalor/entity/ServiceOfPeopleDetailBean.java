package com.midalor.entity;

/**
 * 服务详情页列表行的基类：viewType 决定 ServiceOfPeopleDetailAdapter 用哪种行布局。
 */
public class ServiceOfPeopleDetailBean {

    private int viewType;

    public ServiceOfPeopleDetailBean(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
