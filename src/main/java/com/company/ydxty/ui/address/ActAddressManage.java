/*
 * Manages the user's saved addresses: lists them, adds new ones and deletes existing ones.
 * HttpTask loads the list on create and again after ActAddressAdd returns RESULT_OK for request
 * code 10000, replacing the adapter's backing list with the usedAddress entries parsed from the
 * reply XML. The adapter reports a delete through onDelete, which stores the Address in a field
 * and starts DeleteTask with its id. When the server answers with the success code, DeleteTask
 * removes that stored Address from the adapter's list and redraws.
 */
package com.company.ydxty.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddressDeleteReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.model.Address;
import com.company.ydxty.ui.adapter.AdptAddressManage;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActAddressManage extends BaseActivity implements AdptAddressManage.OnDeleteLinstener {

	/**
	 * Row source; both tasks edit the list returned by getList() directly and then call
	 * notifyDataSetChanged.
	 */
	private AdptAddressManage adapter;
	/**
	 * Address from the most recent onDelete call; DeleteTask removes whatever this holds when its
	 * reply arrives.
	 */
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_listview);
		super.setTopLabel("常用地址管理");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setRightButtonText("添加");

		adapter = new AdptAddressManage(this);
		// The adapter calls back into onDelete when the user asks to delete a row.
		adapter.setDeleteLinstener(this);
		ListView listView = (ListView) this.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		HttpTask task = new HttpTask();
		task.execute(new BaseReq());
	}

	private class HttpTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActAddressManage.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			return ContentProvider.getInstance(getApplicationContext()).getAddress(request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			ActAddressManage.this.dismissLoadingDialog();

			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("系统异常");
			} else {
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					// Entry being filled between a usedAddress start tag and its end tag.
					Address item = null;
					List<Address> list = new ArrayList<Address>();
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {
							} else if ("usedAddress".equals(parser.getName())) {
								// A new Address per usedAddress element; its id and address
								// children set fields from their first attribute.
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
								// An entry is added only when its element closes, so entries keep
								// the document's order.
								list.add(item);
								item = null;
							}
							break;
						}
						event = parser.next();
					}

					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						// The old rows are cleared first, so a successful reply with zero entries
						// leaves the list empty.
						adapter.getList().clear();
						adapter.getList().addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						ActAddressManage.this.makeText(response.getDesc());
					}

				} catch (Exception e) {
					// On a parse failure the list stays as it was and the user sees no message.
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
		Intent intent = new Intent(ActAddressManage.this, ActAddressAdd.class);
		// The request code 10000 is the one onActivityResult checks before reloading.
		startActivityForResult(intent, 10000);
	}

	@Override
	public void onDelete(Address address) {
		this.address = address;
		// A null address starts no request.
		if (null != this.address) {
			AddressDeleteReq req = new AddressDeleteReq();
			// Only the id is sent to the server; the full Address stays in the field for removal
			// from the list later.
			req.setId(address.getId());
			DeleteTask task = new DeleteTask();
			task.execute(req);
		}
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

	private class DeleteTask extends AsyncReqTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ActAddressManage.this.showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			// The cast holds because onDelete is the only caller and always passes an
			// AddressDeleteReq.
			return ContentProvider.getInstance(getApplicationContext()).deleteAddress((AddressDeleteReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// Closing the dialog first means it closes on every branch below.
			ActAddressManage.this.dismissLoadingDialog();

			// Network and system failure codes are already on the response before parsing, and
			// each is reported as its own message.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				ActAddressManage.this.makeText("系统异常");
			} else {
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {
							} else if ("code".equals(parser.getName())) {
								// The first attribute of code and desc holds the value; next()
								// skips the element's next event.
								response.setCode(parser.getAttributeValue(0));
								parser.next();
							} else if ("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								parser.next();
							}
							break;
						}
						event = parser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						ActAddressManage.this.makeText("删除成功");
						// Removes the first list element equal to the stored Address; the screen
						// is not reloaded from the server.
						adapter.getList().remove(address);
						adapter.notifyDataSetChanged();
					} else {
						ActAddressManage.this.makeText(response.getDesc());
					}

				} catch (Exception e) {
					// A parse failure only logs, so the row stays in the list.
					LogUtil.loge(getClass(), "xml解析异常");
				}
			}
		}
	}

}
