/*
 * Shows the user's orders and lets them close or pay an order. Each time the screen resumes, it
 * starts two background requests. One loads the first page of orders into the AdptOrder list. The
 * other re-runs login to read the strip count for the device that the local database marks as
 * current. The adapter calls onOrderClose and onPay, which start CloseOrderTask and PayTask. All
 * four AsyncReqTask subclasses turn transport error codes into toasts and then pull-parse the
 * response XML, taking each value from the first attribute of its element and letting the parsed
 * code element decide success.
 */
package com.company.ydxty.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetOrderListReq;
import com.company.ydxty.http.domain.GetOrderReq;
import com.company.ydxty.http.domain.GetTnReq;
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Order;
import com.company.ydxty.ui.adapter.AdptOrder;
import com.company.ydxty.util.LogUtil;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的订单界面
 */
public class ActOrderList extends BaseActivity implements AdapterView.OnItemClickListener,AdptOrder.OnOrderCloseListener,AdptOrder.OnPayListener {
  /**
   * Shared by every task: HttpTask replaces its list, CloseOrderTask removes from it, and it calls
   * back onOrderClose and onPay.
   */
  private  AdptOrder adapter;
  /**
   * Read once in onCreate; LoginTask compares its patientId against each returned device to pick
   * the count to show.
   */
  private Device currentDevice;
  private String pageNum;
  /**
   * Label for the strip count; LoginTask writes it only when the login code is SUCCESS and a
   * device matches.
   */
  private TextView textView = null;

  @Override
  public void doClickLeftBtn(View view) {
    finish();
  }

  @Override
  public void doClickRightBtn(View view) {

  }

  /**
   * Opens the paper purchase screen; on return, onResume reloads the order list, so a new order
   * appears without extra code here.
   */
  public void doBuyPaper(View view){
    startActivityForResult(new Intent(this,ActBuyPaper.class), RequestCode.requestbuypaper.getCode());
  }

  /**
   * Opens the device purchase screen under its own request code; the list refresh on return again
   * comes from onResume.
   */
  public void doBuyDevice(View view){
    startActivityForResult(new Intent(this,ActBuyDevice.class), RequestCode.requestbuydevice.getCode());
  }

  /**
   * The order object goes to the task so that a successful close can remove that same entry from
   * the adapter's list.
   */
  @Override
  public void onOrderClose(Order order) {
    GetOrderReq req=new GetOrderReq();
    req.setOrderId(order.getOrderId());
    CloseOrderTask task=new CloseOrderTask(order);
    task.execute(req);
  }

  /**
   * Asks the server for a transaction number for this order; PayTask passes it to the payment
   * plugin.
   */
  @Override
  public void onPay(Order order) {
    GetTnReq req=new GetTnReq();
    req.setOrderId(order.getOrderId());
    PayTask task=new PayTask();
    task.execute(req);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == RequestCode.requestbuypaper.getCode()){
        //购买试纸

      }
    }
  }

  /**
   * Runs before the first onResume, so the adapter, listeners, label and currentDevice are all set
   * before any task reads them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.act_orderlist);
    super.setTopLabel("订单管理");
    super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
    this.textView = (TextView)findViewById(R.id.left_page);
    adapter=new AdptOrder(this);
    adapter.setOnOrderCloseListener(this);
    adapter.setOnPayListener(this);
    ListView listView=(ListView)findViewById(R.id.listview);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    currentDevice = getDevice();
  }

  /**
   * Both requests run on every resume, including the return from a purchase screen, so the orders
   * and the count stay current.
   */
  @Override
  protected void onResume() {
    super.onResume();
    getOrderList();
    getPageLeft();
  }

  /**
   * 刷新显示用户的试纸数量
   */
  public void getPageLeft(){
    // Sends a bare BaseReq to the login call; the device list in the reply carries the count shown
    // in textView.
    BaseReq req = new BaseReq();
    LoginTask task = new LoginTask();
    task.execute(req);
  }

  /**
   * 查询订单列表
   */
  public void getOrderList(){
    // Fixed paging: only page 1 with up to ten orders is ever requested, and there is no
    // later-page loading.
    GetOrderListReq req=new GetOrderListReq();
    req.setPageSize("10");
    req.setCurrentPage("1");
    HttpTask httpTask=new HttpTask();
    httpTask.execute(req);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

  }

  /**
   * Selects the row flagged isCurrentDevice=1 and passes null as the second argument to
   * DeviceManager.getDevice.
   */
  public Device getDevice(){
    StringBuffer buffer = new StringBuffer();
    buffer.append("select *").append(" from device");
    buffer.append(" where isCurrentDevice=1");
    return DeviceManager.getInstance(getApplicationContext()).getDevice(buffer, null);
  }

  /**
   * Loads the order list, parses the orders out of the XML, and replaces the adapter contents on
   * success.
   */
  private class HttpTask extends AsyncReqTask {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shown before the request; handleResponse dismisses it first, before any early return, so
      // it never stays up.
      showLoadingDialog();
    }

    @Override
    protected BaseRes doRequest(BaseReq baseReq) {
      return ContentProvider.getInstance(getApplicationContext()).getOrderList((GetOrderListReq)baseReq);
    }

    @Override
    protected void handleResponse(BaseRes baseRes) {
      dismissLoadingDialog();
      // Transport failures are checked before parsing, and each one returns with a toast, so the
      // list keeps its previous contents.
      if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
        makeText("系统异常");
        return;
      }

      try {
        String xml=baseRes.getXml();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        List<Order> list=new ArrayList<>();
        Order item=null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        // Walks events until the end of the document, with field values read from attributes of
        // start tags and orders closed on the end tag.
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              // Starts a new order; the field elements that follow fill this object until the
              // matching end tag.
              if("order".equals(parser.getName())){
                item=new Order();
              }
              else if("code".equals(parser.getName())){
                // Overwrites the code set by the transport layer, so the success check at the end
                // depends on the server's own code element.
                baseRes.setCode(parser.getAttributeValue(0));
                // This extra next() consumes the event right after the start tag. For <code
                // value="X"/>, that is its END_TAG. The loop's own next() then moves past it, so
                // field elements never reach the END_TAG branch.
                eventType=parser.next();
              }
              else if("desc".equals(parser.getName())){
                baseRes.setDesc(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("orderID".equals(parser.getName())){
                item.setOrderId(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("productName".equals(parser.getName())){
                item.setProductName(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("totalAmout".equals(parser.getName())){
                item.setTotalAmout(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("count".equals(parser.getName())){
                item.setCount(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("createTime".equals(parser.getName())){
                item.setCreateTime(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("payStatus".equals(parser.getName())){
                item.setPayStatus(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("orderStatus".equals(parser.getName())){
                item.setOrderStatus(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("wuliuInfo".equals(parser.getName())){
                item.setWuliuInfo(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              break;
            case XmlPullParser.END_TAG:
              if("order".equals(parser.getName())){
                // Orders whose orderStatus is "4" are left out of the list; every other finished
                // order is kept in document order.
                if (!TextUtils.equals("4",item.getOrderStatus())) {
                  list.add(item);
                }
              }
              break;
          }
          eventType = parser.next();
        }

        // The list is cleared and refilled only on SUCCESS; otherwise the server's desc is shown
        // and the old rows stay.
        if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
          adapter.getList().clear();
          adapter.addList(list);
          adapter.notifyDataSetChanged();
        }else{
          makeText(baseRes.getDesc());
        }
      } catch (Exception e) {
        // A parse failure is only logged: no toast appears, and the adapter is not touched.
        LogUtil.loge(getClass(),"xml解析异常");
      }
    }
  }


  /**
   * Repeats the login request only to refresh the user's devices and show the strip count for the
   * current device.
   */
  private class LoginTask extends AsyncReqTask {

    @Override
    protected BaseRes doRequest(BaseReq baseReq) {
      return ContentProvider.getInstance(getApplicationContext()).login(baseReq);
    }

    @Override
    protected void handleResponse(BaseRes baseRes) {
      // Assumes the login call returns a LoginRes; the user-level fields below are written into
      // it.
      LoginRes loginRes=(LoginRes)baseRes;

      if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
        makeText("系统异常");
        return;
      }

      try {
        String xml=baseRes.getXml();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        Device device=null;
        List<Device> devices=new ArrayList<>();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              // Each patient element starts a new Device, and its end tag adds it to the devices
              // list.
              if("patient".equals(parser.getName())){
                device=new Device();
              }
              else if ("id".equals(parser.getName())){
                loginRes.setId(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if ("code".equals(parser.getName())){
                loginRes.setCode(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("name".equals(parser.getName())){
                loginRes.setName(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("desc".equals(parser.getName())){
                loginRes.setDesc(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("userType".equals(parser.getName())){
                loginRes.setUserType(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("patientId".equals(parser.getName())){
                device.setPatientId(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("patientType".equals(parser.getName())){
                device.setPatientType(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("relationShip".equals(parser.getName())){
                device.setRelationShip(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("isPrimary".equals(parser.getName())){
                // Each of these flags is true only when the attribute is exactly "1"; any other
                // value, including an empty string, gives false.
                device.setPrimary("1".equals(parser.getAttributeValue(0)));
                eventType=parser.next();
              }
              else if("isReceiveMessage".equals(parser.getName())){
                device.setReceiveMessage("1".equals(parser.getAttributeValue(0)));
                eventType=parser.next();
              }
              else if("isCurrentDevice".equals(parser.getName())){
                device.setCurrentDevice("1".equals(parser.getAttributeValue(0)));
                eventType=parser.next();
              }
              else if("pmobile".equals(parser.getName())){
                device.setPmobile(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("sn".equals(parser.getName())){
                device.setSn(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("deviceMobile".equals(parser.getName())){
                device.setDeviceMobile(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("leftPage".equals(parser.getName())){
                device.setLeftPage(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("technicalTitle".equals(parser.getName())){
                // Doctor profile fields go to loginRes rather than to the current device.
                loginRes.setTechnicalTitle(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("hospital".equals(parser.getName())){
                loginRes.setHospital(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("department".equals(parser.getName())){
                loginRes.setDepartment(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("expertIn".equals(parser.getName())){
                loginRes.setExpertIn(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("doctorId".equals(parser.getName())){
                loginRes.setDoctorId(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              break;
            case XmlPullParser.END_TAG:
              if("patient".equals(parser.getName())){
                devices.add(device);
              }
              break;
          }
          eventType = parser.next();
        }
        // Only on SUCCESS is each device compared with currentDevice by patientId; if several
        // match, the last one written sets the label.
        if(HttpResponseCode.SUCCESS.equals(loginRes.getCode())){
          for(Device d:devices){
            if(currentDevice.getPatientId().equals(d.getPatientId())){
              // A missing or empty leftPage shows 0 rather than a blank count.
              if(TextUtils.isEmpty(d.getLeftPage())){
                textView.setText("当前已使用试纸数量：0");
              }
              else{
                textView.setText("当前已使用试纸数量：" + d.getLeftPage());
              }
            }

          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtil.loge(getClass(),"xml解析异常");

      }
    }
  }

  /**
   * Closes one order on the server and, on success, drops it from the shown list without
   * reloading.
   */
  private class CloseOrderTask extends AsyncReqTask {
    private Order order=null;

    public CloseOrderTask(Order order){
      this.order=order;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showLoadingDialog();
    }

    @Override
    protected BaseRes doRequest(BaseReq baseReq) {
      return ContentProvider.getInstance(getApplicationContext()).closeOrder((GetOrderReq)baseReq);
    }

    @Override
    protected void handleResponse(BaseRes baseRes) {
      dismissLoadingDialog();
      if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
        makeText("系统异常");
        return;
      }

      try {
        String xml=baseRes.getXml();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              // Only code and desc are read here; any other element in the reply is passed over.
              if("code".equals(parser.getName())){
                baseRes.setCode(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("desc".equals(parser.getName())){
                baseRes.setDesc(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              break;
            case XmlPullParser.END_TAG:
              break;
          }
          eventType = parser.next();
        }
        if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
          // Removes by equals from the adapter's backing list; this works because the adapter
          // handed this order to onOrderClose.
          adapter.getList().remove(order);
          adapter.notifyDataSetChanged();
        }
        else{
          // On failure, a fixed message is shown instead of the server's desc, and the list is
          // left as it was.
          makeText("关闭订单失败");
        }
      } catch (Exception e) {
        LogUtil.loge(getClass(),"xml解析异常");
      }
    }
  }

  /**
   * Fetches a transaction number for the order and starts the payment plugin with it.
   */
  private class PayTask extends AsyncReqTask {

    @Override
    protected void onPreExecute() {
      // Shows a loading dialog with its own message while the transaction number is requested.
      showLoadingDialog("正在获取交易流水号...");
    }

    @Override
    protected BaseRes doRequest(BaseReq baseReq) {
      return ContentProvider.getInstance(getApplicationContext()).getTn((GetTnReq) baseReq);
    }

    @Override
    protected void handleResponse(BaseRes baseRes) {
      dismissLoadingDialog();
      if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
        makeText("网络不给力");
        return;
      }

      if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
        makeText("系统异常");
        return;
      }

      try {
        // Stays empty if the reply has no tn element, and is passed on to startPay in that case as
        // well.
        String tn="";
        String xml=baseRes.getXml();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              if("code".equals(parser.getName())){
                baseRes.setCode(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if("desc".equals(parser.getName())){
                baseRes.setDesc(parser.getAttributeValue(0));
                eventType=parser.next();
              }
              else if ("tn".equals(parser.getName())){
                tn=parser.getAttributeValue(0);
                LogUtil.logd(getClass(),"tn=" + tn);
                eventType=parser.next();
              }
              break;
            case XmlPullParser.END_TAG:
              break;
          }
          eventType = parser.next();
        }
        if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
          LogUtil.logd(getClass(),"tn ====" + tn);
          // The int returned by UPPayAssistEx.startPay decides the next step, and the comparison
          // below checks only for -1.
          int res = UPPayAssistEx.startPay(ActOrderList.this, null, null, tn, "00");
          // 支付插件未安装时引导安装
          if (res == -1){
            UPPayAssistEx.installUPPayPlugin(ActOrderList.this);
          }
        }
        else{
          makeText(baseRes.getDesc());
        }
      } catch (Exception e) {
        // Errors are only printed: no dialog or toast tells the user that payment did not start.
        e.printStackTrace();
      }

    }
  }
}
