/*
 * Models a list response as a BaseBean whose data holds titled groups, each group holding its own
 * list of UnionPay entries. It is a plain bean of getters and setters with no logic, so data
 * passes through unchanged from setter to getter. Both nested classes are static, so a group or an
 * entry can be created on its own without an outer response instance. Bean property names follow
 * the getter and setter names, so renaming one of a pair changes that property.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class UnionPayResponse extends BaseBean {


    /**
     * Null until setData is called; getData hands back the same list reference that setData
     * stored.
     */
    private List<UnionPayType> data;

    public List<UnionPayType> getData() {
        return data;
    }

    public void setData(List<UnionPayType> data) {
        this.data = data;
    }

    /**
     * One titled group; title is text while titleId is an int.
     */
    public static class UnionPayType {

        private String title;
        private int titleId;
        /**
         * Entries of this group; null until setUnionpay is called.
         */
        private List<UnionPay> unionpay;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTitleId() {
            return titleId;
        }

        public void setTitleId(int titleId) {
            this.titleId = titleId;
        }

        public List<UnionPay> getUnionpay() {
            return unionpay;
        }

        public void setUnionpay(List<UnionPay> unionpay) {
            this.unionpay = unionpay;
        }

        /**
         * One entry: headId and unionpayId are ints, while imgId, name, state, type and url are
         * all kept as strings.
         */
        public static class UnionPay {

            private int headId;
            private String headName;
            private String imgId;
            private int unionpayId;
            private String unionpayName;
            private String unionpayState;
            private String unionpayType;
            private String unionpayUrl;

            public String getHeadName() {
                return headName;
            }

            public void setHeadName(String headName) {
                this.headName = headName;
            }

            public int getHeadId() {
                return headId;
            }

            public void setHeadId(int headId) {
                this.headId = headId;
            }

            public int getUnionpayId() {
                return unionpayId;
            }

            public void setUnionpayId(int unionpayId) {
                this.unionpayId = unionpayId;
            }

            public String getUnionpayName() {
                return unionpayName;
            }

            public void setUnionpayName(String unionpayName) {
                this.unionpayName = unionpayName;
            }

            public String getImgId() {
                return imgId;
            }

            public void setImgId(String imgId) {
                this.imgId = imgId;
            }

            public String getUnionpayUrl() {
                return unionpayUrl;
            }

            public void setUnionpayUrl(String unionpayUrl) {
                this.unionpayUrl = unionpayUrl;
            }

            public String getUnionpayType() {
                return unionpayType;
            }

            public void setUnionpayType(String unionpayType) {
                this.unionpayType = unionpayType;
            }

            public String getUnionpayState() {
                return unionpayState;
            }

            public void setUnionpayState(String unionpayState) {
                this.unionpayState = unionpayState;
            }
        }
    }
}
