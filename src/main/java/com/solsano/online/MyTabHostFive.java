/*
 * Hosts two tabs, each running its own activity (OnlinePendantView first, OnlineFontView second),
 * with inflated bottom indicator layouts. onCreate builds the tabs, paints both indicators from
 * the current tab index and sets their height. The change listener repaints them on each switch,
 * so the selected and unselected drawables stay paired. onPause and onResume forward the lifecycle
 * to the analytics agent.
 */
package com.solsano.online;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.peldetro.imagetexts.R;
import com.umeng.analytics.MobclickAgent;

public class MyTabHostFive extends TabActivity {
	private TabHost mTabHost;
	private ImageView tabimage1, tabimage2;
	private TextView tabtext1, tabtext2;

	private TabWidget mTabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online); // 声明layout

		mTabHost = getTabHost();
		tabimage1 = (ImageView) findViewById(R.id.tabimgage);
		tabimage2 = (ImageView) findViewById(R.id.tabimgage);
		// Trims 5 pixels from the bottom padding of the tab host and keeps the other three sides,
		// so a bottom padding of 12 becomes 7.
		mTabHost.setPadding(mTabHost.getPaddingLeft(),
				mTabHost.getPaddingTop(), mTabHost.getPaddingRight(),
				mTabHost.getPaddingBottom() - 5);
		Intent layout1intent = new Intent(); // 针对每一个 TAB 的Intent ！！用来 对应每个TAB的
												// 布局layout ！！！
		layout1intent.setClass(this, OnlinePendantView.class);
		// The tag "layout1" becomes the tab id passed to onTabChanged; the listener below ignores
		// it and reads the current index instead.
		TabHost.TabSpec layout1spec = mTabHost.newTabSpec("layout1");
		// The indicator is inflated with no parent, so it has no layout params until addTab puts
		// it into the TabWidget; the height change below needs those params.
		layout1spec.setIndicator(getLayoutInflater().inflate(
				R.layout.tabhostbottom, null));
		layout1spec.setContent(layout1intent); // 设置为第一个窗体的绘制 !!!
		mTabHost.addTab(layout1spec); // 装载tab到mTabHost中

		Intent layout2intent = new Intent();
		layout2intent.setClass(this, OnlineFontView.class);
		TabHost.TabSpec layout2spec = mTabHost.newTabSpec("layout2");
		layout2spec.setIndicator(getLayoutInflater().inflate(
				R.layout.tabhostbottom2, null));
		layout2spec.setContent(layout2intent); // 设置为第二个窗体的绘制
		mTabHost.addTab(layout2spec);

		// Child indices 0 and 1 are used directly below, so this code relies on the two tabs added
		// above.
		mTabWidget = mTabHost.getTabWidget();
		// Each pass sets both backgrounds from the current tab, which is 0 right after setup, then
		// sets the height of child i from the bottomheight dimension, cut to whole pixels.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			// 判断是否是当前选中的tab
			if (mTabHost.getCurrentTab() == 0) {
				// 如果是选中，则设置背景颜色
				mTabWidget.getChildAt(0).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.onlinep_tab1));
				mTabWidget.getChildAt(1).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.online_font2));

			} else {
				// 如果不是选中，则设置背景颜色
				mTabWidget.getChildAt(0).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.onlinep_tab2));
				mTabWidget.getChildAt(1).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.online_font1));
			}
			// 设置高度
			mTabWidget
					.getChildAt(i)
					.getLayoutParams()
					.height = (int) getResources().getDimension(
					R.dimen.bottomheight);
		}
		// Runs after each tab switch and resets only the backgrounds; the heights set above stay
		// as they are.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					// 判断是否是当前选中的tab
					if (mTabHost.getCurrentTab() == 0) {
						// 如果是选中，则设置背景颜色
						mTabWidget
								.getChildAt(0)
								.setBackgroundDrawable(
										MyTabHostFive.this
												.getResources()
												.getDrawable(
														R.drawable.onlinep_tab1));
						mTabWidget
								.getChildAt(1)
								.setBackgroundDrawable(
										MyTabHostFive.this
												.getResources()
												.getDrawable(
														R.drawable.online_font2));

					} else {
						// 如果不是选中，则设置背景颜色
						mTabWidget
								.getChildAt(0)
								.setBackgroundDrawable(
										MyTabHostFive.this
												.getResources()
												.getDrawable(
														R.drawable.onlinep_tab2));
						mTabWidget
								.getChildAt(1)
								.setBackgroundDrawable(
										MyTabHostFive.this
												.getResources()
												.getDrawable(
														R.drawable.online_font1));
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics session covers only the time this activity is in
		// front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
