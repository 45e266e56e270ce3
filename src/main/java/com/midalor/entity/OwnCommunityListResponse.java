/*
 * Response that wraps a list of Data entries in data, readable only through getData.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 用户所在小区列表（缴费用），每项是可序列化的 Data。
 */
public class OwnCommunityListResponse extends BaseBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}
