/*
 * Reuses the patient menu's row binding with four doctor entries; the labels and icons are
 * parallel arrays, so both need the same length and order.
 */
package com.company.ydxty.ui.index;

import android.content.Context;

import com.company.ydxty.R;

/**
 * 医生首页的侧滑菜单，行的顺序与 ActDoctorIndex.onItemClick 的位置一致（第 0 行首页只收起菜单）。
 */
public class AdptDoctorIndexMenu extends AdptPatientIndexMenu {

	public AdptDoctorIndexMenu(Context context) {
		super(context, new String[] { "首页", "用户管理", "个人中心", "设置" },
				new int[] { R.drawable.zk_leftbar_home_selector, R.drawable.zk_leftbar_myuser_selector,
						R.drawable.zk_leftbar_user_selector, R.drawable.zk_leftbar_set_selector });
	}
}
