// Stand-in for an item of the uni-app runtime's capsule menu (DCloud's SDK is served by no
// registry here); the runtime stand-in shows no menu.
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public MenuActionSheetItem(String title, String id) {
    }
}
