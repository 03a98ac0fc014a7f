/*
 * A two-row variant of the patient menu; callers map click positions 0 and 1 to these entries, so
 * the order here matters.
 */
package com.company.ydxty.ui.index;

import android.content.Context;

import com.company.ydxty.R;

/**
 * 未绑定设备首页、ActDepartment 和 ActUnReview 共用的侧滑菜单：0 个人中心，1 设置。
 */
public class AdptUnboundDeviceMenu extends AdptPatientIndexMenu {

	public AdptUnboundDeviceMenu(Context context) {
		super(context, new String[] { "个人中心", "设置" },
				new int[] { R.drawable.zk_leftbar_user_selector, R.drawable.zk_leftbar_set_selector });
	}
}
