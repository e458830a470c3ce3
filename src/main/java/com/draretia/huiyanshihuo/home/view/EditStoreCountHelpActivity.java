/*
 * Static help screen: it inflates its layout, sets the title and closes on back, and the help text
 * itself comes from the layout.
 */
package com.draretia.huiyanshihuo.home.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 库存报价说明：the rules EditStockCountActivity checks for both ways of quoting and for batch
 * setting, as static text.
 */
public class EditStoreCountHelpActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_store_count_help);
        // Binds the @ViewInject fields and the @OnClick handler. It must come after setContentView
        // so the views exist; otherwise tv_title would be null on the next line.
        ViewUtils.inject(this);
        tv_title.setText("库存报价说明");
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
