// Stand-in for the uni-app runtime's start-up settings (DCloud's SDK is served by no registry
// here). The runtime stand-in draws no capsule, menu or background, so the settings are not kept.
package io.dcloud.feature.sdk;

import java.util.List;

public class DCSDKInitConfig {
    public static class Builder {
        public Builder setCapsule(boolean capsule) {
            return this;
        }

        public Builder setMenuDefFontSize(String fontSize) {
            return this;
        }

        public Builder setMenuDefFontColor(String fontColor) {
            return this;
        }

        public Builder setMenuDefFontWeight(String fontWeight) {
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            return this;
        }

        public Builder setUniMPFromRecents(boolean fromRecents) {
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
