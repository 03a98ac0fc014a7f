/*
 * Shows the Option list passed in the launching intent as a single-choice list and returns the
 * chosen one. onCreate pre-checks the option matching a passed "result", item clicks move the
 * check mark while lastClickItem tracks it, and the right button sends lastClickItem back under
 * "option" with RESULT_OK.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Option;
import com.company.ydxty.ui.adapter.AdptOption;

import java.util.List;

public class ActRadioOptions extends BaseActivity implements AdapterView.OnItemClickListener
{
	private AdptOption adapter;
	
	/**
	 * The option currently checked, or null; onItemClick unchecks it before checking the newly
	 * tapped one.
	 */
	private Option lastClickItem;
	
	@Override
	public void doClickLeftBtn(View view)
	{
		finish();
	}
	
	
	@Override
	public void doClickRightBtn(View view)
	{
		Intent intent = new Intent();
		// With nothing chosen, the button does nothing and the screen stays open.
		if (lastClickItem != null)
		{
			intent.putExtra("option", lastClickItem);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_listview);
		String title = getIntent().getStringExtra("title");
		super.setTopLabel(title);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setRightButtonText("保存");
		
		@SuppressWarnings("unchecked")
		List<Option> list = (List<Option>)getIntent().getSerializableExtra("options");
		Option resultOption = (Option)getIntent().getSerializableExtra("result");
		// Matching is by label through TextUtils.equals, so two null labels also match; every
		// matching option is checked and lastClickItem ends on the last one.
		if (resultOption != null)
		{
			for (Option o : list)
			{
				if (TextUtils.equals(resultOption.getLabel(), o.getLabel()))
				{
					o.setChecked(true);
					lastClickItem = o;
				}
			}
		}
		adapter = new AdptOption(this);
		adapter.addList(list);
		
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Option item = (Option)parent.getItemAtPosition(position);
		if (lastClickItem != null)
			lastClickItem.setChecked(false);
		item.setChecked(true);
		lastClickItem = item;
		adapter.notifyDataSetChanged();
	}
	
}
