/*
 * Lets the user pick between two launcher icons, implemented as two activity aliases that are
 * enabled or disabled through PackageManager. The chosen type is stored in PrefsStore under
 * "appIconType" and read back in initViews. currentIconType holds the icon in effect, while
 * updateTabState outlines one card and labels the status button by comparing that card with
 * currentIconType. Tapping a card only moves the outline. Tapping the status button switches to
 * the other icon, saves the choice and redraws the tabs.
 */
package com.obmelor.dxzhiyun.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obmelor.dxzhiyun.R;

import prefs.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ChangeIconActivity extends BaseDxActivity implements View.OnClickListener {

    private PackageManager packageManager;
    /**
     * Maps the icon key ("default" or "yjy") to its alias component. It is filled at the end of
     * initViews.
     */
    private Map<String, ComponentName> componentMap;

    private void initComponentMap(){
        componentMap = new HashMap<>();
        String packageName = getPackageName();
        componentMap.put("default", new ComponentName(packageName, packageName + ".alias.DefaultIcon"));
        componentMap.put("yjy", new ComponentName(packageName, packageName + ".alias.Icon1"));
    }

    @BindView(R.id.ll_normal)
    LinearLayout ll_normal;
    @BindView(R.id.ll_yanjiuyuan)
    LinearLayout ll_yanjiuyuan;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_yanjiuyuan_status)
    TextView tv_yanjiuyuan_status;
    @BindView(R.id.tv_normal_status)
    TextView tv_normal_status;


    /**
     * ICON_NORMAL_TYPE (0) or ICON_YJY_TYPE (1); compared with the outlined card to choose the
     * status label.
     */
    int currentIconType = 0;

    /**
     * Disables every alias first and then enables only the requested one, so at most one alias is
     * left enabled. DONT_KILL_APP keeps the process running. An unknown key leaves all aliases
     * disabled.
     */
    private void switchIcon(String iconType) {
        // 禁用所有 alias
        for (ComponentName component : componentMap.values()) {
            packageManager.setComponentEnabledSetting(
                    component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
        // 启用指定的 alias
        ComponentName targetComponent = componentMap.get(iconType);
        if (targetComponent != null) {
            packageManager.setComponentEnabledSetting(
                    targetComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

    @Override
    public void beforeSetContent() {
        super.beforeSetContent();
        // Keeps the base class from applying the white status-bar tint.
        disableStatusBarTint();
    }

    @Override
    @OnClick(value = {
            R.id.img_back,R.id.tv_status,R.id.ll_normal,R.id.ll_yanjiuyuan
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_normal:
                updateTabState(ICON_NORMAL_TYPE);
                break;
            case R.id.ll_yanjiuyuan:
                updateTabState(ICON_YJY_TYPE);
                break;
            case R.id.tv_status:
                // "已使用" ("in use") means the outlined card already is the current icon, so there
                // is nothing to switch.
                if(tv_status.getText().toString().equals("已使用")){
                    break;
                }
                // With only two types, a label other than "in use" means the outlined card is the
                // other type, so toggling selects it. Example: current 0 and card 1 outlined; a
                // tap makes current 1, enables "yjy" and saves 1.
                if(currentIconType == ICON_NORMAL_TYPE) {
                    currentIconType = ICON_YJY_TYPE;
                    switchIcon("yjy");
                }else{
                    currentIconType = ICON_NORMAL_TYPE;
                    switchIcon("default");
                }
                PrefsStore.put(this,"appIconType",currentIconType);
                updateTabState(currentIconType);
                break;

        }
    }

    @Override
    public void initViews() {
        hideTitleBar();
        packageManager = getPackageManager();

        currentIconType = PrefsStore.get(this,"appIconType");
        // Outlines the card opposite the current icon, so the button first reads "使用图标" ("use
        // icon"). Example: stored 0, so card 1 is outlined and 0 != 1 gives that label. A stored
        // value other than 0 or 1 outlines no card.
        switch (currentIconType){
            case ICON_NORMAL_TYPE:
                updateTabState(ICON_YJY_TYPE);
                break;
            case ICON_YJY_TYPE:
                updateTabState(ICON_NORMAL_TYPE);
                break;
        }
        // switchIcon reads this map, so the map has to be filled before the status button can be
        // tapped.
        initComponentMap();
    }

    public static final int ICON_NORMAL_TYPE=0;
    public static final int ICON_YJY_TYPE=1;

    /**
     * Resets both cards to the plain background and outlines the one for type. It then shows "in
     * use" with the _h background when type equals currentIconType, and otherwise "use icon" with
     * the _n background.
     */
    public void updateTabState(int type){
        ll_normal.setBackgroundResource(R.drawable.bg_radius10_white);
        ll_yanjiuyuan.setBackgroundResource(R.drawable.bg_radius10_white);
        switch(type){
            case ICON_NORMAL_TYPE:
                ll_normal.setBackgroundResource(R.drawable.bg_radius10_white_line);
                break;
            case ICON_YJY_TYPE:
                ll_yanjiuyuan.setBackgroundResource(R.drawable.bg_radius10_white_line);
                break;
        }
        if(currentIconType!=type){
            tv_status.setText("使用图标");
            tv_status.setBackgroundResource(R.drawable.bg_changeicon_n);
        }else{
            tv_status.setText("已使用");
            tv_status.setBackgroundResource(R.drawable.bg_changeicon_h);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_icon;
    }

}
