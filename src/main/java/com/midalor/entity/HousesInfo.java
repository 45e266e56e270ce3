/*
 * Response listing houses: data holds HouseInfo entries, each with a nodeId, a communityName and a
 * nodeFullVal, all plain strings read through getters only.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 可发临时密码的房屋列表。
 */
public class HousesInfo extends BaseBean {
    private List<HouseInfo> data;

    public List<HouseInfo> getData() {
        return data;
    }

    public static class HouseInfo {
        private String nodeId;
        private String communityName;
        private String nodeFullVal;

        public String getNodeId() {
            return nodeId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getNodeFullVal() {
            return nodeFullVal;
        }
    }
}
