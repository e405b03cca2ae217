package com.elritia.mobiletv.adapter;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elritia.mobiletv.entity.PagerTitle;

/**
 * Pages the channel groups' fragments, titled by group name. The list is rebuilt on each refresh,
 * so fragments are not kept by position.
 */
public class ChannelGroupPageAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> mFragmentList;
	private List<PagerTitle> mTitles;

	public ChannelGroupPageAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList,
			List<PagerTitle> titles) {
		super(fm);
		mFragmentList = fragmentList;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position).getTitle();
	}
}
