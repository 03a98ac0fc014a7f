/*
 * Lists the articles or subcategories of one category. onCreate attaches an AdptHealth adapter to
 * the list and immediately requests items using the launching intent's type and parentId extras.
 * HttpTask sends the request through AsyncReqTask, parses the XML reply into Message objects and,
 * on a success code, hands them to the adapter. Tapping an item whose content type is "1" reopens
 * this same activity one level deeper, with the item's id as parentId; any other item opens
 * ActArticleDetail. Each instance requests its items once, from onCreate.
 */
package com.company.ydxty.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.company.ydxty.http.domain.GetHealthListReq;
import com.company.ydxty.model.Message;
import com.company.ydxty.ui.adapter.AdptHealth;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActArticleList extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared state: onCreate binds it to the list, HttpTask fills it with parsed rows, and
	 * onItemClick reads rows back through the list's getItemAtPosition.
	 */
	AdptHealth adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.common_listview);
		super.setTopLabel(this.getIntent().getStringExtra("title"));
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		adapter = new AdptHealth(this);

		ListView listView = (ListView) this.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.getHealthList();
	}

	/**
	 * Both values come from the launching intent; getStringExtra yields null for a missing extra,
	 * and that null is passed to the request setters.
	 */
	public void getHealthList() {
		GetHealthListReq req = new GetHealthListReq();
		req.setInformationType(this.getIntent().getStringExtra("type"));
		req.setParentId(this.getIntent().getStringExtra("parentId"));
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	/**
	 * onPreExecute shows the loading dialog, doRequest calls ContentProvider.getHealthList, and
	 * handleResponse checks the transport code, parses the XML and updates the list.
	 */
	class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext())
					.getHealthList((GetHealthListReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The dialog is dismissed before any early return, so every outcome, errors included,
			// clears it.
			dismissLoadingDialog();

			// Transport failures are reported from the code alone, and the XML is not parsed in
			// these cases.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())
					|| HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())
					|| HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
				return;

			}

			if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
				return;
			}

			// Values are read from each element's first attribute, not from its text. A code or
			// desc element only updates the response while no record has started yet. This keeps
			// same-named elements inside records from overwriting the overall result.
			try {
				String xml = response.getXml();
				InputStream is = new ByteArrayInputStream(xml.getBytes());
				List<Message> list = new ArrayList<Message>();

				Message message = null;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						if ("record".equals(parser.getName())) {
							message = new Message();
						} else if ("code".equals(parser.getName())) {
							if (null == message) {
								response.setCode(parser.getAttributeValue(0));
							}
							// This extra next() steps past one event, normally the element's end
							// tag, before the loop advances again; the record start tag does not
							// skip, so its end tag is still seen.
							parser.next();
						} else if ("desc".equals(parser.getName())) {
							if (null == message) {
								response.setDesc(parser.getAttributeValue(0));
							}
							parser.next();
						} else if ("id".equals(parser.getName())) {
							message.setId(parser.getAttributeValue(0));
							parser.next();
						} else if ("messageContent".equals(parser.getName())) {
							message.setMessageContent(parser.getAttributeValue(0));
							parser.next();
						} else if ("messageTittle".equals(parser.getName())) {
							message.setMessageTitle(parser.getAttributeValue(0));
							parser.next();
						} else if ("contentType".equals(parser.getName())) {
							message.setContentType(parser.getAttributeValue(0));
							parser.next();
						} else if ("pushTime".equals(parser.getName())) {
							message.setPushTime(parser.getAttributeValue(0));
							parser.next();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("record".equals(parser.getName())) {
							// A record is added on its end tag, so the fields read inside it are
							// already set. For example, <record><id v="7"/></record> adds one
							// Message with id "7".
							list.add(message);
						}
						break;
					default:
						break;
					}
					event = parser.next();
				}

				// The code tested here is the one from the XML if a code element was present;
				// otherwise the code set before parsing is kept.
				if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
					adapter.addList(list);
					adapter.notifyDataSetChanged();
				} else {
					makeText(response.getDesc());
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.loge(getClass(), "xml解析异常");
			}
		}
	}

	@Override
	public void doClickLeftBtn(View view) {
		this.finish();
	}

	@Override
	public void doClickRightBtn(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message message = (Message) parent.getItemAtPosition(position);
		// Content type "1" marks a node that has children. TextUtils.equals accepts a null type,
		// and a null type falls through to the detail screen.
		if (TextUtils.equals(message.getContentType(), "1")) {
			Intent intent = new Intent(this, ActArticleList.class);
			intent.putExtra("title", message.getMessageTitle());
			// Type stays fixed across levels while parentId becomes the tapped item's id, so each
			// deeper list queries that item's children.
			intent.putExtra("type", this.getIntent().getStringExtra("type"));
			intent.putExtra("parentId", message.getId());
			this.startActivity(intent);
		} else {
			this.startActivity(new Intent(this, ActArticleDetail.class)
					.putExtra("message", message));
		}
	}
}
