/*
 * Stand-in for PhotoModel of the "photoselector" image-picker library (package com.photoselector),
 * which no registry serves: one picked or shown picture, passed between activities as
 * Serializable. Written from the app's callers; only the members they use.
 */
package com.photoselector.model;

import java.io.Serializable;

/**
 * 一张图片：originalPath 是本地文件路径或网络地址，checked 表示是否选中。
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;
    private boolean isChecked;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
