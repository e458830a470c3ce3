package com.draretia.huiyanshihuo.main.view;

import android.os.Bundle;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.view.AuthEstoreActivity;

/**
 * 会员续费：the purchase page at the "url" extra, shown as AuthEstoreActivity shows its pages.
 */
public class HaipiXufeiActivity extends AuthEstoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets its own title first. This line runs after the layout is in place and
        // replaces it.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("会员续费");
    }
}
