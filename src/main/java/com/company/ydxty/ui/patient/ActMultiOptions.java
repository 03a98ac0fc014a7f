/*
 * Multiple-choice picker opened for a result. The caller passes a "title", the "options" list and
 * an optional "results" list of earlier picks. Earlier picks are matched to the options by label
 * and pre-checked. Tapping a row toggles it, and the choose-all box sets or clears every row.
 * doSubmit returns the checked options as "results" with RESULT_OK.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Option;
import com.company.ydxty.ui.adapter.AdptOption;

import java.util.ArrayList;
import java.util.List;

public class ActMultiOptions extends BaseActivity implements AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener
{

	/* (non-Javadoc)
	 * @see com.company.ydxty.BaseActivity#doClickLeftBtn(android.view.View)
	 */
	@Override
	public void doClickLeftBtn (View v)
	{
		finish();
	}

	/* (non-Javadoc)
	 * @see com.company.ydxty.BaseActivity#doClickRightBtn(android.view.View)
	 */
	@Override
	public void doClickRightBtn (View v)
	{
	}
	/**
	 * Created in onCreate only after the options check passes; the click and check listeners read
	 * its list.
	 */
	AdptOption adapter = null;
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_multi_options);
		super.setTopLabel(getIntent().getStringExtra("title"));
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		CheckBox choose_all = (CheckBox) this.findViewById(R.id.choose_all);
		choose_all.setOnCheckedChangeListener(this);
		List<Option> options = (List<Option>) getIntent().getSerializableExtra("options");
		// With no options there is nothing to pick, so the screen closes before the adapter or
		// list view is set up.
		if(options==null ||options.isEmpty())
		{
			this.finish();
			return ;
		}
		List<Option> results =(List<Option>)getIntent().getSerializableExtra("results");
		if(results!=null && !results.isEmpty())
		{
			// Matching is by label only, comparing every earlier pick with every option. For
			// example, earlier picks [B] against options [A, B, C] check only B, and options that
			// share a label are all checked.
			for(Option result:results)
			{
				for(Option option:options)
				{
					if(result.getLabel().equals(option.getLabel()))
						option.setChecked(true);
				}
			}
		}
		adapter = new AdptOption(this);
		adapter.addList(options);
		adapter.notifyDataSetChanged();
		ListView listview = (ListView)this.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onCheckedChanged (CompoundButton buttonView,boolean isChecked)
	{
		List<Option> options = adapter.getList();
		// Unchecking choose-all clears every option, including ones the user ticked one by one
		// beforehand.
		if(isChecked)
		{
			for(Option option:options)
			{
				option.setChecked(true);
			}
		}
		else
		{
			for(Option option:options)
			{
				option.setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	public void doSubmit(View v)
	{
		List<Option> options = adapter.getList();
		// Declared as ArrayList because that type is Serializable and can go into the intent. The
		// checked options keep their list order.
		ArrayList<Option> results = new ArrayList<Option>();
		for(Option option:options)
		{
			if(option.isChecked())
				results.add(option);
		}
		Intent intent = new Intent();
		intent.putExtra("results",results);
		this.setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public void onItemClick (AdapterView<?> parent,View view,int position,long id)
	{
		Option option = (Option) parent.getItemAtPosition(position);
		// Flips the model's flag and redraws the rows; the choose-all box keeps its state.
		option.setChecked(!option.isChecked());
		adapter.notifyDataSetChanged();
	}
}
