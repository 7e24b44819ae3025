package com.obmelor.dxzhiyun.entity;

import java.util.List;

/**
 * Images that Flutter shares to WeChat: local paths or base64 images, and the share type ("4" is a
 * chat).
 */
public class AppShareInfo {
    private List<String> imgs;
    private String img;
    private String type;

    public List<String> getImgs() {
        return imgs;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }
}
