/*
 * Returns a list of node records under data with a separate total, on top of BaseBean. Each record
 * links to a parent and a community by string id and holds owner contact fields, an area and a
 * customer number. Only getNodeFullVal differs from a plain getter: it never returns null.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class CommunityHouseResponse extends BaseBean {
    /**
     * Set independently of data, so it need not equal data.size().
     */
    private int total;

    private List<CommunityHouse> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CommunityHouse> getData() {
        return data;
    }

    public void setData(List<CommunityHouse> data) {
        this.data = data;
    }

    public static class CommunityHouse {

        private String nodeId;
        private String nodeType;
        private String nodeVal;
        /**
         * Starts as the empty string, so an unset value reads "" rather than null.
         */
        private String nodeFullVal="";
        /**
         * A plain string; nothing here checks it against the nodeId of any record in data.
         */
        private String parent;
        private String nodeState;
        /**
         * Reads 0.0 when never set, and no range check is made.
         */
        private double nodeArea;
        private String communityId;
        private String masterPhone;
        private String masterIdCard;
        /**
         * An int, so a missing value reads 0, unlike the string fields, which read null.
         */
        private int nodeCusId;
        private String communityName;

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

        public String getNodeVal() {
            return nodeVal;
        }

        public void setNodeVal(String nodeVal) {
            this.nodeVal = nodeVal;
        }

        /**
         * Concatenating with "" turns a null field into text: after setNodeFullVal(null) this
         * returns "null", while a never-set field returns "". Any other value comes back equal to
         * what was set.
         */
        public String getNodeFullVal() {
               return ""+ nodeFullVal;
        }

        public void setNodeFullVal(String nodeFullVal) {
            this.nodeFullVal = nodeFullVal;
        }

        public String getNodeState() {
            return nodeState;
        }

        public void setNodeState(String nodeState) {
            this.nodeState = nodeState;
        }

        public double getNodeArea() {
            return nodeArea;
        }

        public void setNodeArea(double nodeArea) {
            this.nodeArea = nodeArea;
        }

        public String getCommunityId() {
            return communityId;
        }

        public void setCommunityId(String communityId) {
            this.communityId = communityId;
        }

        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public String getMasterPhone() {
            return masterPhone;
        }

        public void setMasterPhone(String masterPhone) {
            this.masterPhone = masterPhone;
        }

        public String getMasterIdCard() {
            return masterIdCard;
        }

        public void setMasterIdCard(String masterIdCard) {
            this.masterIdCard = masterIdCard;
        }

        public int getNodeCusId() {
            return nodeCusId;
        }

        public void setNodeCusId(int nodeCusId) {
            this.nodeCusId = nodeCusId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public void setCommunityName(String communityName) {
            this.communityName = communityName;
        }
    }
}
