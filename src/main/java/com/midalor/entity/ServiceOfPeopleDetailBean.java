/*
 * Serializable base for service-detail rows that holds only a viewType, set at construction and
 * changeable later through setViewType.
 */
package com.midalor.entity;

import java.io.Serializable;

/**
 * 服务详情页列表行的基类：viewType 决定 ServiceOfPeopleDetailAdapter 用哪种行布局。
 * Serializable，子类（ServiceInfo、ServiceOfPeopleDetail2）经 Intent 在页面之间传递。
 */
public class ServiceOfPeopleDetailBean implements Serializable {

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
