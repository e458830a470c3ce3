/*
 * Shows the online authorization screen by inflating its layout when the activity is created, and
 * holds no other state or logic.
 */
package com.draretia.huiyanshihuo.guide.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.draretia.huiyanshihuo.R;

public class OnlineAuthorization extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_authorization);
    }
}
