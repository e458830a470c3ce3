/*
 * Lets the user toggle two services, picture and price, starting from the int extras pictureAuth
 * and priceAuth, where 1 means checked and any other value means unchecked. Save writes each
 * checkbox back as 1 or 0 and returns the result with SPECIAL_SERVICE_RESULT_CODE; back closes
 * without setting a result.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SpecialServiceActivity extends BaseActivity {

    @ViewInject(R.id.cb_pic)
    private CheckBox cb_pic;

    @ViewInject(R.id.cb_price)
    private CheckBox cb_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_service);
        ViewUtils.inject(this);

        int pictureAuth = getIntent().getIntExtra("pictureAuth",0);
        int priceAuth =  getIntent().getIntExtra("priceAuth",0);
        if (pictureAuth == 1){
            cb_pic.setChecked(true);
        }
        if (priceAuth == 1){
            cb_price.setChecked(true);
        }
    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                // Reusing the launching intent sends back every extra the caller passed, with the
                // two flags overwritten.
                Intent intent = getIntent();
                if(cb_pic.isChecked()){
                    intent.putExtra("pictureAuth", 1);
                }else{
                    intent.putExtra("pictureAuth", 0);
                }
                if(cb_price.isChecked()){
                    intent.putExtra("priceAuth", 1);
                }else{
                    intent.putExtra("priceAuth", 0);
                }

                setResult(KeyConstant.SPECIAL_SERVICE_RESULT_CODE, intent);
                finish();
                break;
        }
    }

}
