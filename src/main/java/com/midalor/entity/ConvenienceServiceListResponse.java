/*
 * List of convenience-service categories, each with an id, a title and an image reference.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 便民服务分类列表。
 */
public class ConvenienceServiceListResponse extends BaseBean {
    private List<ConvenienceService> data;

    public List<ConvenienceService> getData() {
        return data;
    }

    public static class ConvenienceService {
        private String serviceTypeImg;
        /**
         * The id is a String, so compare it with equals rather than ==.
         */
        private String serviceTypeId;
        private String serviceTypeTitle;

        public String getServiceTypeId() {
            return serviceTypeId;
        }

        public String getServiceTypeTitle() {
            return serviceTypeTitle;
        }

        public String getServiceTypeImg() {
            return serviceTypeImg;
        }
    }
}
