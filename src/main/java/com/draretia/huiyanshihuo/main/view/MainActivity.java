/*
 * Hosts the main screen: a three-page ViewPager fed by MainAdapter and a RadioGroup kept in step
 * with it, starting on the home page. Checking a radio button moves the pager, and swiping checks
 * the matching button. A new intent replaces the personal-center page with a fresh fragment. Back
 * needs two presses within three seconds to exit, and onDestroy wipes the saved login when
 * auto_login is off.
 */
package com.draretia.huiyanshihuo.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.UpdateManager;
import com.draretia.huiyanshihuo.main.adapter.MainAdapter;
import com.draretia.huiyanshihuo.network.GetMessage;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.personal.view.PersonalCenterFragment;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements GetMessage {
	@ViewInject(R.id.view_pager)
	public ViewPager view_pager;
	@ViewInject(R.id.radio_group)
	public RadioGroup radio_group;

	private MainAdapter adapter;

	private Dialog pushDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewUtils.inject(this);

		// The adapter must exist before initView hands it to the pager.
		adapter = new MainAdapter(getSupportFragmentManager());

		initView();

		// Fires the listener set in initView, which moves the pager to page 1, so initView has to
		// run first.
		radio_group.check(R.id.home_haipi);

		// 升级
		UpdateManager updateManger = new UpdateManager(this);
		updateManger.showVersionToast();

		
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth(); 
        int height = wm.getDefaultDisplay().getHeight(); 
        Log.i("获取到该手机的屏幕宽高", "屏幕的宽度为====="+width+"   屏幕的高度为===" + height);
        
	}

	@Override
	public void onEventMainThread(Message msg) {

		// Messages are dropped while this activity is not in front; the switch has no cases, so
		// every message is dropped either way.
		if (!CommonUtils.isFore(this)) {
			return;
		}
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return this newest intent.
		setIntent(intent);
		// Rebuilds the personal-center page, index 2, with a new fragment.
		adapter.notifyDataSetChanged(new PersonalCenterFragment());
	}

	// 处理view pager change事件
	private void initView() {

		view_pager.setAdapter(adapter);

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Relies on the RadioGroup's children being in page order: page n checks child n.
				// The check calls setCurrentItem with the same page, so it does not loop.
				radio_group.check(radio_group.getChildAt(position).getId());
			}
		});

		// 导航事件
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.first_page:

					view_pager.setCurrentItem(0);

					break;
				case R.id.home_haipi:

					view_pager.setCurrentItem(1);

					break;

				case R.id.wode:

					view_pager.setCurrentItem(2);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * True for three seconds after the first Back press.
	 */
	private boolean isExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercept = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				CommonUtils.showToast(this, "再按一次退出");
				isExit = true;
				// The timer task clears the flag after 3000 ms, so a later press shows the toast
				// again instead of exiting.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
			} else {
				MyApp.getInstance().exit();
			}
		} else {
			isIntercept = super.onKeyDown(keyCode, event);
		}
		return isIntercept;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// auto_login defaults to true, so the session is kept unless it was turned off.
		boolean auto_login = MyApp.sp.getBoolean("auto_login", true);
		// 关闭自动登录
		if (!auto_login) {

			MyApp.getInstance().setLoginToken("");
			MyApp.sp.edit().putString("memberId", "").commit();
			// The goodCache object is cleared along with the token, memberId and login status.
			CommonUtils.writeObj(this, "goodCache", null);
			MyApp.editor.putBoolean("login_status", false).commit();
		}
	}

	/**
	 * Starts this activity with a plain intent and no extras.
	 */
	public static void open(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}
}
