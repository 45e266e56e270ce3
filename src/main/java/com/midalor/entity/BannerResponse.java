/*
 * Returns under data one master image string plus a list of banner entries, each holding two
 * separate strings; it extends BaseBean and does no processing of its own.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class BannerResponse extends BaseBean {

    /**
     * Null until setData, and the inner list is likewise null until setBannerImg.
     */
    private BannerAndMasterImg data;


    public BannerAndMasterImg getData() {
        return data;
    }

    public void setData(BannerAndMasterImg data) {
        this.data = data;
    }


    public static class BannerAndMasterImg {

        private String masterImg;
        private List<BannerAndMasterImg.BannerNo> bannerImg;

        public String getMasterImg() {
            return masterImg;
        }

        public void setMasterImg(String masterImg) {
            this.masterImg = masterImg;
        }

        public List<BannerNo> getBannerImg() {
            return bannerImg;
        }

        public void setBannerImg(List<BannerNo> bannerImg) {
            this.bannerImg = bannerImg;
        }

        /**
         * url and bannerUrl are separate fields and neither is filled from the other, so each must
         * be set on its own.
         */
        public static class BannerNo {

            private String url;
            private String bannerUrl;

            public String getBannerUrl() {
                return bannerUrl;
            }

            public void setBannerUrl(String bannerUrl) {
                this.bannerUrl = bannerUrl;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
