package com.draretia.huiyanshihuo.guide.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draretia.huiyanshihuo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 指南：the first tab of the main screen, the steps of the app as static text and a button to the
 * online authorisation screen.
 */
public class GuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params on the XML root are dropped.
        View view = inflater.inflate(R.layout.fragment_guide, null);
        // inject binds the @OnClick method below. Without it, the button does nothing.
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Only btn_onlineAuth is bound, so the switch has a single case.
     */
    @OnClick({R.id.btn_onlineAuth})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_onlineAuth:
                startActivity(new Intent(getActivity(), OnlineAuthorization.class));
                break;
        }
    }
}
