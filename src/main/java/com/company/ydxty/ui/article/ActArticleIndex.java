/*
 * Menu screen with three buttons. Two of them open ActArticleList for one category, passing title,
 * type and parentId extras. The third opens ActWebView on a test page whose full URL is built from
 * HttpConstants.ADDRESS. The left navigation button closes the screen.
 */
package com.company.ydxty.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;

public class ActArticleIndex extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.act_baodian_index);
		super.setTopLabel("健康宝典");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		super.findViewById(R.id.btn_01).setOnClickListener(this);
		super.findViewById(R.id.btn_02).setOnClickListener(this);
		super.findViewById(R.id.btn_03).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The three ids are tested in separate ifs rather than an else chain; a clicked view
		// matches at most one of them, so only one screen is started.
		if (v.getId() == R.id.btn_01) {
			Intent intent = new Intent(this, ActArticleList.class);
			intent.putExtra("title", "糖尿病知识");
			// Type and parentId carry the same value at the top level. ActArticleList sends both
			// in its request. When the user drills into a subcategory, type is forwarded unchanged
			// and parentId is replaced by the tapped item's id.
			intent.putExtra("type", "2");
			intent.putExtra("parentId", "2");
			this.startActivity(intent);
		}

		if (v.getId() == R.id.btn_02) {
			Intent intent = new Intent(this, ActWebView.class);
			intent.putExtra("title", "健康小测试");
			// ActWebView receives a complete URL here, unlike ActArticleDetail, which builds its
			// URL from a relative path.
			intent.putExtra("url",
					HttpConstants.ADDRESS + "/appInterface/healthTest.action");
			this.startActivity(intent);
		}

		if (v.getId() == R.id.btn_03) {
			Intent intent = new Intent(this, ActArticleList.class);
			intent.putExtra("title", "食物禁忌查询");
			intent.putExtra("type", "3");
			intent.putExtra("parentId", "3");
			this.startActivity(intent);
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		this.finish();
	}

	@Override
	public void doClickRightBtn(View view) {

	}
}
