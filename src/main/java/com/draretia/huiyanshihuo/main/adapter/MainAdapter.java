/*
 * Supplies the three pages of the main ViewPager: guide, home and a personal-center page that can
 * be swapped for a new instance. notifyDataSetChanged(Fragment) removes the held personal fragment
 * from the FragmentManager, stores the replacement and refreshes. Because getItemPosition returns
 * POSITION_NONE, the pager then re-requests every page, and getItem(2) hands back the new
 * fragment.
 */
package com.draretia.huiyanshihuo.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.draretia.huiyanshihuo.guide.view.GuideFragment;
import com.draretia.huiyanshihuo.home.view.HomeFragment;
import com.draretia.huiyanshihuo.personal.view.PersonalCenterFragment;

public class MainAdapter extends FragmentPagerAdapter {

	/**
	 * Kept so notifyDataSetChanged can run its own removal transaction on the same manager the
	 * pager uses.
	 */
	private FragmentManager fm;
	private Fragment fg;

	public MainAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment;

		switch (position) {
		case 0:
			fragment = new GuideFragment();
			break;
		case 1:
			fragment = new HomeFragment();		
			break;
		case 2:
			// The fragment handed to notifyDataSetChanged(Fragment), else a new one; the next
			// such call removes it.
			if (fg == null) {
				fg = new PersonalCenterFragment();
			}
			fragment = fg;
			break;
		default:
			fragment = new HomeFragment();
			break;
		}

		return fragment;
	}

	/**
	 * 刷新Adapter
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 3;
	}

	public void notifyDataSetChanged(Fragment fg) {

		if (this.fg != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(this.fg);
			ft.commit();
		}

		// Applies the removal at once, so the old fragment is gone before the pager asks for pages
		// again.
		fm.executePendingTransactions();
		this.fg = fg;
		super.notifyDataSetChanged();
	}

}
