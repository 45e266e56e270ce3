/*
 * Lists the user's communities. Each CusCommunity carries its names, image id and suffix, a banner
 * list, page URLs and the shop state. It is Parcelable so it can travel in a Bundle, and its
 * Banner list is parcelled through the typed-list calls using Banner.CREATOR.
 */
package com.midalor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 用户所在的小区列表。
 */
public class CusCommunityResponse extends BaseBean {
    private List<CusCommunity> data;

    public List<CusCommunity> getData() {
        return data;
    }

    /**
     * 一个小区。Parcelable，经 Bundle 传给各小区的 Fragment。
     * shopState 为 NO 时小区超市走网页 shopUrl。
     */
    public static class CusCommunity implements Parcelable {
        private String communityId;
        private String communityName;
        private String imgId;
        private String imgSuffix;
        /**
         * Can be null; writeTypedList writes a -1 length for null and createTypedArrayList reads
         * that back as null, so null survives the round trip.
         */
        private List<Banner> banner;
        private String cummunityUrl;
        private String communitySmallUrl;
        private String shopState;
        private String shopUrl;

        public String getCommunityId() {
            return communityId;
        }

        public String getCommunityName() {
            return communityName;
        }

        public String getImgId() {
            return imgId;
        }

        public String getImgSuffix() {
            return imgSuffix;
        }

        public List<Banner> getBanner() {
            return banner;
        }

        public String getCummunityUrl() {
            return cummunityUrl;
        }

        public String getCommunitySmallUrl() {
            return communitySmallUrl;
        }

        public String getShopState() {
            return shopState;
        }

        public String getShopUrl() {
            return shopUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor exactly. A Parcel carries no field
            // names, so swapping two writes silently swaps the values on read.
            dest.writeString(communityId);
            dest.writeString(communityName);
            dest.writeString(imgId);
            dest.writeString(imgSuffix);
            dest.writeTypedList(banner);
            dest.writeString(cummunityUrl);
            dest.writeString(communitySmallUrl);
            dest.writeString(shopState);
            dest.writeString(shopUrl);
        }

        protected CusCommunity(Parcel in) {
            // Reads fields in the same order writeToParcel writes them; the banner list is rebuilt
            // element by element through Banner.CREATOR.
            communityId = in.readString();
            communityName = in.readString();
            imgId = in.readString();
            imgSuffix = in.readString();
            banner = in.createTypedArrayList(Banner.CREATOR);
            cummunityUrl = in.readString();
            communitySmallUrl = in.readString();
            shopState = in.readString();
            shopUrl = in.readString();
        }

        /**
         * Parcelable requires this static field; Android uses it to recreate single instances and
         * arrays from a Parcel.
         */
        public static final Creator<CusCommunity> CREATOR = new Creator<CusCommunity>() {
            @Override
            public CusCommunity createFromParcel(Parcel in) {
                return new CusCommunity(in);
            }

            @Override
            public CusCommunity[] newArray(int size) {
                return new CusCommunity[size];
            }
        };

        /**
         * 小区的一张横幅图。
         */
        public static class Banner implements Parcelable {
            /**
             * The whole parcelled state of a Banner: one string, written and read back in a single
             * call each.
             */
            private String bannerUrl;

            public String getBannerUrl() {
                return bannerUrl;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(bannerUrl);
            }

            protected Banner(Parcel in) {
                bannerUrl = in.readString();
            }

            public static final Creator<Banner> CREATOR = new Creator<Banner>() {
                @Override
                public Banner createFromParcel(Parcel in) {
                    return new Banner(in);
                }

                @Override
                public Banner[] newArray(int size) {
                    return new Banner[size];
                }
            };
        }
    }
}
