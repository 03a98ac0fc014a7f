/*
 * Shows the user's saved addresses and hands the tapped one back to the calling screen. onCreate
 * fills the list once through HttpTask, which parses usedAddress elements from the reply XML into
 * Address objects and swaps them into the adapter. The "添加" button opens ActAddressAdd with
 * request code 10000, and a RESULT_OK reply to that code starts a fresh HttpTask. Tapping a row
 * puts its Address in the "address" extra, sets RESULT_OK and closes.
 */
package com.company.ydxty.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.model.Address;
import com.company.ydxty.ui.adapter.AdptAddressList;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActAddressList extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row source for the ListView; HttpTask replaces its contents after each successful load.
	 */
	private AdptAddressList adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_listview);
		super.setTopLabel("常用地址");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setRightButtonText("添加");

		adapter = new AdptAddressList(this);
		ListView mListView = (ListView) this.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);
		HttpTask task = new HttpTask();
		// A plain BaseReq is enough here, since the request carries no fields of its own.
		task.execute(new BaseReq());
	}

	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActAddressList.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext()).getAddress(request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			ActAddressList.this.dismissLoadingDialog();

			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				ActAddressList.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				ActAddressList.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActAddressList.this.makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActAddressList.this.makeText("系统异常");
			} else {
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					// Address being built between a usedAddress start tag and its end tag.
					Address item = null;
					List<Address> list = new ArrayList<Address>();
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {
							} else if ("usedAddress".equals(parser.getName())) {
								// Each usedAddress element starts a new entry; its id and address
								// children fill it through their first attribute.
								item = new Address();
							} else if ("id".equals(parser.getName())) {
								item.setId(parser.getAttributeValue(0));
							} else if ("address".equals(parser.getName())) {
								item.setAddress(parser.getAttributeValue(0));
							} else if ("code".equals(parser.getName())) {
								response.setCode(parser.getAttributeValue(0));
								parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("usedAddress".equals(parser.getName())) {
								// An entry joins the list only on its closing tag, so a reply with
								// two usedAddress blocks yields two entries in document order.
								list.add(item);
								item = null;
							}
							break;
						}
						event = parser.next();
					}

					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						// On success the old rows are dropped before the new ones are added, so a
						// successful reply with no entries empties the list.
						adapter.clear();
						adapter.addList(list);
						adapter.notifyDataSetChanged();
					} else {
						ActAddressList.this.makeText(response.getDesc());
					}

				} catch (Exception e) {
					// A parse failure only logs; the list keeps its previous rows and no message
					// is shown.
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
		Intent intent = new Intent(ActAddressList.this, ActAddressAdd.class);
		// 10000 is matched in onActivityResult to reload after an address was added.
		startActivityForResult(intent, 10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 10000) {
				HttpTask task = new HttpTask();
				task.execute(new BaseReq());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row object comes from the adapter through the ListView, and a null row is ignored.
		Address item = (Address) parent.getItemAtPosition(position);

		if (null != item) {
			Intent intent = new Intent().putExtra("address", item);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
