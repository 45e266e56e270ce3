/*
 * Read-only carrier for the details of one repair order, passed by event from the state tab to the
 * details fragment; every field has a getter and none has a setter.
 */
package com.midalor.eventbean;

import java.util.List;

/**
 * 报修单详情，由 StateRepairFragment 从返回的 details 对象解析后经 EventBus 发出。
 * repairId 作为评价的 changeId，communityImg、communityName 用于评价页的头像和名称；
 * 其余字段由 DetailsRepairFragment 显示。
 */
public class DetailsRepairEvent {

    private String repairId;
    private String communityImg;
    private String communityName;
    private String stateContent;
    private String repairDiscription;
    private String repairStartTime;
    /**
     * serviceName and servicePhone stay null until someone is assigned; in that case the fragment
     * prints neither.
     */
    private String serviceName;
    private String servicePhone;
    /**
     * List of image addresses; it may be null, and the details fragment checks for that before
     * adding images.
     */
    private List<String> imgUrl;

    public String getRepairId() {
        return repairId;
    }

    public String getCommunityImg() {
        return communityImg;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getStateContent() {
        return stateContent;
    }

    public String getRepairDiscription() {
        return repairDiscription;
    }

    public String getRepairStartTime() {
        return repairStartTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }
}
