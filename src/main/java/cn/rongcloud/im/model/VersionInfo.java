package cn.rongcloud.im.model;

/** A newer app version on offer. */
public class VersionInfo {
    public static class AndroidVersion {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
