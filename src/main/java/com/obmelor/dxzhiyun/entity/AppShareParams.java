package com.obmelor.dxzhiyun.entity;

/**
 * A web page or mini-program share; shareInfo gives the title and image when the top-level ones
 * are empty.
 */
public class AppShareParams {
    private String title;
    private String path;
    private String imageUrl;
    private String miniProgramId;
    private ShareInfo shareInfo;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public static class ShareInfo {
        private String title;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
