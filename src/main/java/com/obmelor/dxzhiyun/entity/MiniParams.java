package com.obmelor.dxzhiyun.entity;

/**
 * A WeChat mini-program page to share or open, with the share's title and logo URL.
 */
public class MiniParams {
    private String miniProgramId;
    private String path;
    private String title;
    private String logo;

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }
}
