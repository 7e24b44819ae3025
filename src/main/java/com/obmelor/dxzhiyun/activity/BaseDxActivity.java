/*
 * Base for the app's screens. It wraps each subclass layout in a shared frame with a title bar and
 * back button, applies status-bar styling, binds views with ButterKnife and registers the activity
 * on ActivityStack. onCreate is final and fixes the order: push on the stack, the beforeSetContent
 * hook, setContentView with getLayoutId, bind, then initViews. Subclasses can therefore change the
 * status-bar style only in beforeSetContent, and can use rootView, contentView and handler from
 * initViews onward. onDestroy undoes the binding, the RxBus registration and the stack entry.
 */
package com.obmelor.dxzhiyun.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.rxbus.RxBus;
import com.gyf.immersionbar.ImmersionBar;
import com.obmelor.dxzhiyun.R;

import manager.ActivityStack;

public abstract class BaseDxActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Shared frame inflated from activity_dx_base; it holds the title bar, the back image and the
     * container for contentView. It is null until setContentView runs.
     */
    protected View rootView;
    protected View contentView;
    /**
     * Created in setContentView with this activity as its callback, so its messages reach
     * handleMessage, which by default returns false.
     */
    protected Handler handler;
    private Unbinder unbinder;

    /**
     * Read only inside setContentView, so disableStatusBarTint must be called before that, in
     * beforeSetContent, to have any effect.
     */
    boolean statusBarTinted = true;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        beforeSetContent();
        this.setContentView(getLayoutId());
        // Binding needs the views already attached, so it follows setContentView. The Unbinder is
        // kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Unbinder.EMPTY is ButterKnife's shared no-op instance and is skipped; the field is
        // cleared either way.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
        RxBus.getDefault().unregister(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void beforeSetContent() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }


    /**
     * Hide titlebar
     */
    public void hideTitleBar() {
        // Reads rootView, so this works only after setContentView; before that it throws a
        // NullPointerException.
        RelativeLayout rl_titlebar = rootView.findViewById(R.id.rl_titlebar);
        rl_titlebar.setVisibility(View.GONE);
    }

    public void setBackButtonListener() {
        ImageView img_back = rootView.findViewById(R.id.img_base_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    @SuppressLint("InflateParams")
    public void setContentView(int layoutResId) {
        // Inflated with no parent, so the root layout params of the frame are ignored. The
        // subclass layout is then forced to fill the container with MATCH_PARENT.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_dx_base, null, false);

        // Tinted: white status bar with dark icons. Untinted: dark icons only, with no status-bar
        // color set here.
        if (statusBarTinted) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true, 0.2f)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true, .2f)
                    .init();
        }
        contentView = LayoutInflater.from(this).inflate(layoutResId, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        RelativeLayout container = rootView.findViewById(R.id.container);
        container.addView(contentView);
        // Only the frame is handed to the framework; contentView sits inside its container.
        super.setContentView(rootView);
        handler = new Handler(this);
        // Every screen's img_base_back finishes the activity unless a subclass replaces this
        // listener.
        setBackButtonListener();
    }

    public void disableStatusBarTint() {
        this.statusBarTinted = false;
    }

    public void setTitleText(String title) {
        final TextView tv_title = rootView.findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    public void showToast(String tip) {
        Toast toast = Toast.makeText(this,tip,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP,0,0);
        toast.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
