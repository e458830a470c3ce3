/*
 * Lets the user choose a ship-from address, a freight option and a unit weight, then hands these
 * back to the activity that started it. onCreate reads the earlier choices from the launch intent
 * and pre-selects them, then sends two signed POST requests: one loads the address list and one
 * loads the freight template list. Each response sets the current address or template and updates
 * its own views. The chosen freight option is held only in which of the three check views is
 * visible, set by setYunfei. The save handler reads that state back and returns the launch intent
 * itself as the result.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.model.AliAddress;
import com.draretia.huiyanshihuo.home.model.YunfeiModel;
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
import java.util.List;
import java.util.Map;

/*
 * 物流运费
 */
public class WuliuYunfeiActivity extends BaseActivity {
	@ViewInject(R.id.tv_choseAddress)
	private TextView tv_choseAddress;
	
	@ViewInject(R.id.address_more_layout)
	private TextView address_more_layout;
	
	@ViewInject(R.id.tv_toUseYunfeiModel)
	private TextView tv_toUseYunfeiModel;
	
	@ViewInject(R.id.yunfei_model_more_layout)
	private TextView yunfei_model_more_layout;
	
	@ViewInject(R.id.tv_check)
	private TextView tv_check;
	
	@ViewInject(R.id.tv_check1)
	private TextView tv_check1;

	@ViewInject(R.id.tv_check2)
	private TextView tv_check2;
	
	@ViewInject(R.id.et_unit)
	private EditText et_unit;
	
	@ViewInject(R.id.tv_danwei)
	private TextView tv_danwei;
	
	@ViewInject(R.id.tv_fahuoAddress)
	private TextView tv_fahuoAddress;
	
	@ViewInject(R.id.tv_yunfeiType)
	private TextView tv_yunfeiType;
	
	/**
	 * Request codes that onActivityResult uses to tell the address picker's result from the
	 * template picker's result.
	 */
	private static final int REQUEST_CODE_SELECT_ADDRESS = 10001;
	private static final int REQUEST_CODE_SELECT_FREIGHT_TEMPLATE = 10002;
	
	/**
	 * Launch-intent values. In freightTemplateId, "0" and "1" stand for the two fixed options; any
	 * other non-empty value is a template id matched against the server list.
	 */
	private boolean isNew;
	private String sendGoodsAddressId;
	private String sendGoodsAddressName;
	private String freightTemplateId;
	private String unitWeight;
	
	/**
	 * The launch intent is reused as the result, so any launch extra the save handler does not
	 * overwrite, such as isNew, goes back to the caller unchanged.
	 */
	private Intent intent;
	
	/**
	 * Set to the first or matching server address, or by the address picker; it stays null only if
	 * neither has supplied one.
	 */
	private AliAddress curAddress;
	/**
	 * Set only by a template match or by the template picker; setYunfei(1) dereferences it.
	 */
	private YunfeiModel curYunfeiModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu_yunfei);
		ViewUtils.inject(this);
		
		tv_yunfeiType.setText(CommonUtils.change("运费类型*", 0, 4, "#303030"));
		
		// The unit label starts without its asterisk; only the template option marks unit weight
		// as required.
		setDanwei(false);
		
		intent = getIntent();
		isNew = intent.getBooleanExtra("isNew", false);
		sendGoodsAddressId = intent.getStringExtra("sendGoodsAddressId");
		freightTemplateId = intent.getStringExtra("freightTemplateId");
		unitWeight = intent.getStringExtra("unitWeight");
		sendGoodsAddressName = intent.getStringExtra("sendGoodsAddressName");
		
		// "0" selects option 2 and "1" selects option 3 at once; any other id waits for the
		// template list in getYunfeiType.
		if (!TextUtils.isEmpty(freightTemplateId) && freightTemplateId.equals("0")) {
			setYunfei(2);
		} else if (!TextUtils.isEmpty(freightTemplateId) && freightTemplateId.equals("1")) {
			setYunfei(3);
		}
		
		if (!TextUtils.isEmpty(unitWeight)) {
			et_unit.setText(unitWeight);
		}
		
		// Both requests run asynchronously. Each response writes only its own fields and views, so
		// the order in which they arrive does not matter.
		getSendGoodsLsit();
		getYunfeiType();
		
	}
	
	@OnClick({R.id.back, R.id.tv_choseAddress, R.id.tv_toUseYunfeiModel, R.id.btn_save,
		R.id.shuominglayout,
		R.id.feiyonglayout})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_choseAddress:
			startActivityForResult(new Intent(WuliuYunfeiActivity.this, SelectAddressActivity.class), REQUEST_CODE_SELECT_ADDRESS);
			break;
			
		case R.id.tv_toUseYunfeiModel:
			startActivityForResult(new Intent(WuliuYunfeiActivity.this, SelectFreightTemplateActivity.class), REQUEST_CODE_SELECT_FREIGHT_TEMPLATE);
			break;
			
		case R.id.btn_save:
			String unit = et_unit.getText().toString();
			
			if (!TextUtils.isEmpty(unit)) {
				// The value is passed through Double.parseDouble before it is returned. For
				// example, an entry of "2" comes back as "2.0"; one that is no number, such as
				// ".", is refused.
				try {
					intent.putExtra("unitWeight", "" + Double.parseDouble(unit));
				} catch (NumberFormatException e) {
					CommonUtils.showMyToast(activity, "请输入单位重量");
					return;
				}
			}
			// If no address was loaded or picked, the address extras from the launch intent are
			// returned as they came.
			if (curAddress != null) {
				intent.putExtra("sendGoodsAddressId", curAddress.getId());
				intent.putExtra("sendGoodsAddressName", curAddress.getFullAddress());
			}
			
			// The visible check view decides the option. tv_check1 means "0" and tv_check2 means
			// "1". Otherwise the template path needs a chosen template and, unlike the two fixed
			// options, a non-empty unit.
			if (tv_check1.getVisibility() == View.VISIBLE) {
				intent.putExtra("freightTemplateId", "0");
				intent.putExtra("freightTemplateName", "运费说明");
			} else if (tv_check2.getVisibility() == View.VISIBLE) {
				intent.putExtra("freightTemplateId", "1");
				intent.putExtra("freightTemplateName", "卖家承担运费");
			} else {
				if (curYunfeiModel == null) {
					CommonUtils.showMyToast(activity, "请选择一种运费类型");
					return;
				}
				
				intent.putExtra("freightTemplateId", curYunfeiModel.getId());
				intent.putExtra("freightTemplateName", curYunfeiModel.getName());
				
				if (TextUtils.isEmpty(unit)) {
					CommonUtils.showMyToast(activity, "请输入计量单位");
					return;
				}
			}
			// Returns result code 1101 rather than RESULT_OK, so the caller has to compare against
			// that value.
			setResult(1101, intent);
			finish();
			break;
			
		case R.id.shuominglayout:
			setYunfei(2);
			break;
			
		case R.id.feiyonglayout:
			setYunfei(3);
			break;
		}
	}
	
	/**
	 * Loads the freight templates with a signed request whose only parameter is version=1.
	 */
	private void getYunfeiType(){
		Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

    	String url = NetConstant.QUERY_FREIGHT_TEMPLATE_LIST;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
				
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try{
				
					ResponseList<YunfeiModel> data= ResponseList.fromJson(arg0.result, YunfeiModel.class);
					String respCode = data.getRespCode();
					if("1".equals(respCode)) {
						
						// An empty list always shows the toast. Only a new item with no prior
						// freight choice is also switched to option 3.
						if (data.getDataResult().size() == 0) {
							if (TextUtils.isEmpty(freightTemplateId) && isNew) {
								setYunfei(3);
							}
							CommonUtils.showMyToast(activity, "暂无运费模板，请前往1688后台添加。若未填写运费信息，商品发布成功后默认商家包邮。");
						}
						
						List<YunfeiModel> list = data.getDataResult();
						
						// Only a real template id is matched. On a hit, the template option is
						// selected and the method returns. With no hit, the screen keeps whatever
						// onCreate set.
						if (!TextUtils.isEmpty(freightTemplateId) && !"0".equals(freightTemplateId) && !"1".equals(freightTemplateId)) {
							for (int i = 0; i < list.size(); i++) {
								if (freightTemplateId.equals(list.get(i).getId())) {
									curYunfeiModel = list.get(i);
									setYunfei(1);
									return;
								}
							}
						}
						
						
					}else if("-1".equals(respCode)){
						// On "-1" a secret login runs, and after "success" the whole request is
						// sent again; any other status ends the attempt.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String status) {
								if("success".equals(status)){
									getYunfeiType();
								}
							}
						});
					}else if("-4".equals(respCode)) {
						// -4 is ignored here
					}else{
						CommonUtils.showToast(activity, data.getRespMsg());
					}
					
				}catch(Exception e){
				}
			}
		});
	}
	
	/**
	 * Loads the ship-from addresses with the same signed version=1 request.
	 */
	private void getSendGoodsLsit(){
		Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

    	String url = NetConstant.QUERY_SENDGOODS_ADDRESS_LIST;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
				
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try{
				
					ResponseList<AliAddress> data= ResponseList.fromJson(arg0.result, AliAddress.class);
					String respCode = data.getRespCode();
					if("1".equals(respCode)) {
						List<AliAddress> list = data.getDataResult();
						for (int i = 0; i < list.size(); i++) {
							AliAddress al = list.get(i);
							String fullAddress = list.get(i).getFullAddress();
							// Removes every "^" from the full address before it is shown or
							// returned; for example, "A^B" becomes "AB".
							al.setFullAddress(fullAddress.replace("^", ""));
						}
						
						// The first address is the default. A later match on sendGoodsAddressId
						// replaces it, and if nothing matches, the first one stays.
						if (list.size() > 0) {
							curAddress = list.get(0);
						}
						
						if (!TextUtils.isEmpty(sendGoodsAddressId)) {
							for (int i = 0; i < list.size(); i++) {
								if (sendGoodsAddressId.equals(list.get(i).getId())) {
									curAddress = list.get(i);
									break;
								}
							}
						}
						
						// An empty list leaves curAddress unchanged, so an address already picked
						// in the picker is kept.
						if (curAddress != null) {
							tv_choseAddress.setText(curAddress.getFullAddress());
							address_more_layout.setVisibility(View.GONE);
						}
						
					}else if("-1".equals(respCode)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String status) {
								if("success".equals(status)){
									getSendGoodsLsit();
								}
							}
						});
					}else if("-4".equals(respCode)) {
						// On this request, "-4" calls CommonUtils.logout.
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, data.getRespMsg());
					}
					
				}catch(Exception e){
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled; each picker returns its choice as the Serializable
		// extra "data".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_ADDRESS:
				if (data != null) {
					curAddress = (AliAddress) data.getSerializableExtra("data");
					tv_choseAddress.setText(curAddress.getFullAddress());
					address_more_layout.setVisibility(View.GONE);
				}
				
				break;
			case REQUEST_CODE_SELECT_FREIGHT_TEMPLATE:
				curYunfeiModel = (YunfeiModel) data.getSerializableExtra("data");
				// Selecting option 1 shows the template name, hides the other two check views and
				// marks unit weight as required.
				setYunfei(1);
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The asterisk variant marks unit weight as required; only setYunfei(1) passes true, which
	 * matches the save handler requiring a unit only on the template path.
	 */
	private void setDanwei(boolean show) {
		if (show) {
			tv_danwei.setText(CommonUtils.change("单位重量*", 0, 4, "#303030"));
		} else {
			tv_danwei.setText(CommonUtils.change("单位重量", 0, 4, "#303030"));
		}
	}
	
	/*
	 * 1 选择的运费模板
	 * 2 运费说明
	 * 3 卖家承担运费
	 */
	private void setYunfei(int id) {
		// Cases 1, 2 and 3 each make exactly one check view visible, and the save handler reads
		// that back. Case 1 needs curYunfeiModel to be set, and any other id changes nothing.
		switch (id) {
		case 1:
			tv_toUseYunfeiModel.setText(curYunfeiModel.getName());
			yunfei_model_more_layout.setVisibility(View.GONE);
			tv_check.setVisibility(View.VISIBLE);
			tv_check1.setVisibility(View.GONE);
			tv_check2.setVisibility(View.GONE);
			setDanwei(true);
			break;
			
		case 2:
			tv_toUseYunfeiModel.setText("使用运费模板");
			yunfei_model_more_layout.setVisibility(View.VISIBLE);
			tv_check.setVisibility(View.GONE);
			tv_check1.setVisibility(View.VISIBLE);
			tv_check2.setVisibility(View.GONE);
			setDanwei(false);
			break;
			
		case 3:
			tv_toUseYunfeiModel.setText("使用运费模板");
			yunfei_model_more_layout.setVisibility(View.VISIBLE);
			tv_check.setVisibility(View.GONE);
			tv_check1.setVisibility(View.GONE);
			tv_check2.setVisibility(View.VISIBLE);
			setDanwei(false);
			break;

		default:
			break;
		}
	}

}
