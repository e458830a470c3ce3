/*
 * Collects batch values for stock count, wholesale price, retail price and cargo number, and hands
 * the filled ones back to the caller on the launching intent with result code 101. The
 * auto-generate button instead disables itself and posts a Message with what set to 10 on the
 * default EventBus, leaving the screen open.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class BatchDoActivity extends BaseActivity {

	@ViewInject(R.id.et_stockCount)
	private EditText et_stockCount;

	@ViewInject(R.id.et_stockPrice)
	private EditText et_stockPrice;

	@ViewInject(R.id.et_retailPrice)
	private EditText et_retailPrice;

	@ViewInject(R.id.et_huohao)
	private EditText et_huohao;

	@ViewInject(R.id.btn_autoGene)
	private TextView btn_autoGene;

	/**
	 * Holds the launching intent; results are added to it, so any extras the caller put in come
	 * back with the new ones.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_do);

		// Fills the @ViewInject fields and binds @OnClick from the layout set just above, so it
		// must follow setContentView.
		ViewUtils.inject(this);

		intent = getIntent();
	}

	@OnClick(value = { R.id.back, R.id.btn_batchModify, R.id.btn_autoGene })
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_batchModify:
			String countString = et_stockCount.getText().toString();
			String priceString = et_stockPrice.getText().toString();
			String huohaoString = et_huohao.getText().toString();
			String retailPriceString = et_retailPrice.getText().toString();
            // Refused only when all four fields are empty; e.g. a cargo number alone passes and
            // returns just that extra.
            if (TextUtils.isEmpty(countString)
                    && TextUtils.isEmpty(priceString)
                    && TextUtils.isEmpty(huohaoString)
                    && TextUtils.isEmpty(retailPriceString)) {
                    CommonUtils.showMyToast(activity, "请输入任意一项批量修改");
                break;
            }
			// Only non-empty fields become extras, so the caller can tell which values to apply by
			// checking which extras are present. A number that does not parse (too large, or only
			// ".") is refused, and the extras put before it are taken back.
			try {
				if (!TextUtils.isEmpty(countString)) {
					int count = Integer.parseInt(countString);
					intent.putExtra("count", count);
				}
				if (!TextUtils.isEmpty(priceString)) {
					double price = Double.parseDouble(priceString);
					intent.putExtra("price", price);
				}
				if (!TextUtils.isEmpty(retailPriceString)) {
					double retailPrice = Double.parseDouble(retailPriceString);
					intent.putExtra("retailPrice", retailPrice);
				}
			} catch (NumberFormatException e) {
				intent.removeExtra("count");
				intent.removeExtra("price");
				CommonUtils.showMyToast(activity, "请输入正确的数量或价格");
				break;
			}
			// Added as raw text after the number block, so it is never set when a number failed to
			// parse.
			if (!TextUtils.isEmpty(huohaoString)) {
				intent.putExtra("cargoNumber", huohaoString);
			}
			// The caller must check for code 101 to read these extras.
			setResult(101, intent);
			finish();
			break;

		case R.id.btn_autoGene:
			// Disabling stops a second post from this screen; the Message carries nothing beyond
			// its what value, so subscribers must select on that.
			btn_autoGene.setEnabled(false);
			CommonUtils.showMyToast(BatchDoActivity.this, "单品货号已生成，请勿重复操作");
			Message message = Message.obtain();
			message.what = 10;
			EventBus.getDefault().post(message);
			break;
		}
	}
}
