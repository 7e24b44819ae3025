// Stand-in for the status-bar helper (served by no registry here), under the names
// BaseDxActivity uses: Y starts one for an activity, p says whether the bar is tinted, T gives
// the tint colour, V dark icons (the alpha darkens bars on systems without dark icons, which this
// app's minimum SDK excludes), H fits-system-windows; C applies them to the activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class d_2 {
    private final Activity activity;
    private boolean tinted;
    private int colorRes;
    private boolean darkIcons;
    private boolean fits;

    private d_2(Activity activity) {
        this.activity = activity;
    }

    public static d_2 Y(Activity activity) {
        return new d_2(activity);
    }

    public d_2 p(boolean tinted) {
        this.tinted = tinted;
        return this;
    }

    public d_2 T(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public d_2 V(boolean darkIcons, float alpha) {
        this.darkIcons = darkIcons;
        return this;
    }

    public d_2 H(boolean fits) {
        this.fits = fits;
        return this;
    }

    public void C() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tinted && colorRes != 0 ? ContextCompat.getColor(activity, colorRes) : Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.findViewById(android.R.id.content).setFitsSystemWindows(fits);
    }
}
