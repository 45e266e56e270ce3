package com.midalor.eventbean;

/**
 * 报修单详情，由 StateRepairFragment 从返回的 details 对象解析后经 EventBus 发出。
 * repairId 作为评价的 changeId，communityImg、communityName 用于评价页的头像和名称。
 */
public class DetailsRepairEvent {

    private String repairId;
    private String communityImg;
    private String communityName;

    public String getRepairId() {
        return repairId;
    }

    public String getCommunityImg() {
        return communityImg;
    }

    public String getCommunityName() {
        return communityName;
    }
}
