/*
 * Opens the Unicorn customer-service screen titled "在线客服" ("online customer service"), with a
 * ConsultSource built from the same text, then finishes at once, so only the service screen stays
 * in view.
 */
package com.obmelor.dxzhiyun.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmelor.dxzhiyun.R;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

public class OpenKfActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_kf);
        Unicorn.openServiceActivity(this, "在线客服", new ConsultSource("在线客服", "在线客服", null));
        finish();
    }
}
