/*
 * Lets the user choose one of three recognition tiers (basic, standard, exquisite) and routes them
 * either into the category screen or to an authorization page. The three check boxes behave like a
 * radio group through onCheckedChanged, which also relabels the confirm button. Confirming calls
 * isAuth for the checked tier. isAuth sends a signed POST and, if the tier is not yet authorized,
 * falls through to getAuthUrl, which fetches a URL and opens it in AuthEstoreActivity. Both
 * requests share the same response-code handling: re-login and retry on "-1", logout on "-4",
 * otherwise a toast. The static activity field is set in onCreate so the async callbacks can reach
 * this screen.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class HuiYanShiHuoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;
    @ViewInject(R.id.cb_basic)
    private CheckBox cb_basic;
    @ViewInject(R.id.cb_standard)
    private CheckBox cb_standard;
    @ViewInject(R.id.cb_exquisite)
    private CheckBox cb_exquisite;

    /**
     * Static reference to the current instance, assigned in onCreate; the network callbacks below
     * use it as their context for toasts, intents and login, so it must be set before any request
     * is sent.
     */
    public static BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_yan_shi_huo);
        // Injection must run before the listeners are attached, because the check box fields are
        // null until ViewUtils fills them from the layout.
        ViewUtils.inject(this);
        cb_basic.setOnCheckedChangeListener(this);
        cb_standard.setOnCheckedChangeListener(this);
        cb_exquisite.setOnCheckedChangeListener(this);
        activity = this;
        initHintText();
    }

    /**
     * Builds the two-item hint text and styles three phrases in it: a tappable "click to buy"
     * link, a dark grey sentence and a red sentence.
     */
    private void initHintText() {
        String str = "1.使用精美版前，请购买3D扫描设备，点击购买\n2.识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，请务必在确保商品信息符合实际后再进行发布操作。";
        SpannableString spanStr = new SpannableString(str);
        String key = "点击购买";
        // lastIndexOf finds the phrase's start offset in the hint; each span below is applied only
        // when its phrase is found at an offset greater than zero.
        int start = spanStr.toString().lastIndexOf(key);
        if (start > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the link goes straight to the exquisite-tier authorization URL and
                    // skips the isAuth check.
                    getAuthUrl(ShiTuType.ELEGANT);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(HuiYanShiHuoActivity.this, R.color.base_color));
                    // Paints the link in the app's base colour with no underline, replacing the
                    // default link style.
                    ds.setUnderlineText(false);
                }
            };
            spanStr.setSpan(clickableSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String key2 = "识别结果仅供参考，不作为准确性依据，为确保您发布商品的属性与货描相符，";
        int start2 = spanStr.toString().lastIndexOf(key2);
        if (start2 > 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_color_333333));
            spanStr.setSpan(foregroundColorSpan, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String key3 = "请务必在确保商品信息符合实际后再进行发布操作。";
        int start3 = spanStr.toString().lastIndexOf(key3);
        if (start3 > 0) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.to_red));
            spanStr.setSpan(foregroundColorSpan, start3, start3 + key3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A ClickableSpan receives taps only when the TextView has LinkMovementMethod; without
        // this line the link would not respond.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hint.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    @OnClick({R.id.back, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_confirm:
                // Checks the boxes in a fixed order and uses the first one that is checked; if
                // none is checked, confirm does nothing.
                if (cb_basic.isChecked()) {
                    isAuth(ShiTuType.BASIC);
                } else if (cb_standard.isChecked()) {
                    isAuth(ShiTuType.STANDARD);
                } else if (cb_exquisite.isChecked()) {
                    isAuth(ShiTuType.ELEGANT);
                }
                break;
        }
    }

    /**
     * 获取实体授权URL地址
     **/
    private void getAuthUrl(final ShiTuType type) {
        String url = null;
        switch (type) {
            case BASIC:
                url = NetConstant.BASIC_QUERY_AUTH_URL;
                break;
            case STANDARD:
                url = NetConstant.STANDARD_QUERY_AUTH_URL;
                break;
            case ELEGANT:
                url = NetConstant.ELEGANT_QUERY_AUTH_URL;
                break;
            default:
                return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        final HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // checkNetword is not declared here, so it comes from BaseActivity.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    ResponseData<String> responseData = ResponseData.fromJson(response.result, String.class);
                    String respCode = responseData.getRespCode();
                    if ("1".equals(respCode)) {
                        String url = responseData.getDataResult();
                        Intent intent = new Intent(activity, AuthEstoreActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("-1".equals(respCode)) {
                        // Code "-1" triggers a background login; only a "success" status retries
                        // the same request for the same tier, and any other status stops there.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    getAuthUrl(type);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    /**
     * 判断是否已经有授权
     */
    private void isAuth(final ShiTuType type) {
        String url = null;
        switch (type) {
            case BASIC:
                url = NetConstant.BASIC_ISAUTH;
                break;
            case STANDARD:
                url = NetConstant.STANDARD_ISAUTH;
                break;
            case ELEGANT:
                url = NetConstant.ELEGANT_ISAUTH;
                break;
            default:
                return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        final HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(activity, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    ResponseData<String> responseData = ResponseData.fromJson(response.result, String.class);
                    String respCode = responseData.getRespCode();
                    if ("1".equals(respCode)) {
                        String basicText = responseData.getDataResult();
                        // Only the exact string "Y" counts as authorized; a null or other value
                        // leads to the purchase/authorization URL.
                        if ("Y".equals(basicText)) {
                            Intent intent = new Intent(activity, ShiTuiCategoryActivity.class);
                            intent.putExtra("type", type);
                            startActivity(intent);
                        } else {
                            getAuthUrl(type);
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String status) {
                                if ("success".equals(status)) {
                                    isAuth(type);
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, responseData.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }

    /**
     * Keeps exactly one box checked. Checking a box relabels the confirm button and unchecks the
     * other two. Unchecking the only checked box checks it again. Each setChecked that changes
     * state fires this listener again. For example, checking standard while basic is on unchecks
     * basic, and the basic branch then sees standard checked and leaves it alone.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_basic:
                if (isChecked) {
                    cb_basic.setChecked(true);
                    tv_confirm.setText("使用基础版");
                    cb_standard.setChecked(false);
                    cb_exquisite.setChecked(false);
                } else {
                    if (!cb_standard.isChecked() && !cb_exquisite.isChecked()) {
                        cb_basic.setChecked(true);
                    }
                }
                break;
            case R.id.cb_standard:
                if (isChecked) {
                    cb_standard.setChecked(true);
                    tv_confirm.setText("使用标准版");
                    cb_basic.setChecked(false);
                    cb_exquisite.setChecked(false);
                } else {
                    if (!cb_basic.isChecked() && !cb_exquisite.isChecked()) {
                        cb_standard.setChecked(true);
                    }
                }
                break;
            case R.id.cb_exquisite:
                if (isChecked) {
                    cb_exquisite.setChecked(true);
                    tv_confirm.setText("使用精美版");
                    cb_basic.setChecked(false);
                    cb_standard.setChecked(false);
                }
                // This test runs whether or not the box was just checked. After a check, the other
                // two are already off and the set is a no-op. After an uncheck, it restores the
                // box unless another tier took over.
                if (!cb_basic.isChecked() && !cb_standard.isChecked()) {
                    cb_exquisite.setChecked(true);
                }
                break;
        }
    }
}
