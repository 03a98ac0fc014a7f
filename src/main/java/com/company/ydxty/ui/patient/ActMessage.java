/*
 * Lists locally stored messages of one type for the patient of the current device. onCreate reads
 * the "type" extra and picks a title for types "1" to "5". It then wires the list adapter, loads
 * the current device from the local database, and only then calls loadData. loadData queries the
 * message table by that type and the device's patient id and fills the adapter. Item clicks are
 * accepted but do nothing.
 */
package com.company.ydxty.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.db.MsgManager;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Message;
import com.company.ydxty.ui.adapter.AdptMessage;

import java.util.List;

public class ActMessage extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView listView = null;
    private AdptMessage adapter = null;
    private String messageType;
    private Device device;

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
     * Selects the device row flagged as current. That flag comes from the device table, which the
     * card management screen replaces with the server's list; the null argument means the query
     * has no bind values.
     */
    public Device getDevice ()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("select * from device where isCurrentDevice=1");
        return DeviceManager.getInstance(getApplicationContext()).getDevice(sb, null);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.common_listview);
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
        messageType = getIntent().getStringExtra("type");
        // TextUtils.equals tolerates a null type, so a missing or unknown type simply keeps the
        // layout's default label.
        if (TextUtils.equals(messageType, "1"))
        {
            super.setTopLabel("试纸订购提醒");
        }
        else if (TextUtils.equals(messageType, "2"))
        {
            super.setTopLabel("健康提示");
        }
        else if (TextUtils.equals(messageType, "3"))
        {
            super.setTopLabel("信息提示");
        }
        else if (TextUtils.equals(messageType, "4"))
        {
            super.setTopLabel("健康卡完善提醒");
        }
        else if (TextUtils.equals(messageType, "5"))
        {
            super.setTopLabel("电话服务提醒");
        }
        adapter = new AdptMessage(this);
        listView = (ListView) this.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must run before loadData, because the query binds the device's patient id.
        device = getDevice();
        loadData();
    }

    private void loadData ()
    {
        StringBuffer sb = new StringBuffer();
        // The two placeholders are bound in order, type first and patient id second. GROUP BY
        // msg_id folds rows that share a msg_id into a single row, and ORDER BY pushTime DESC puts
        // the newest message first.
        sb
                .append("select * from msg where messageType = ? and patientId=?  group by msg_id " + " ORDER BY pushTime DESC");
        System.out.println("sql =========" + sb.toString());
        System.out.println("messageType =========" + messageType);
        System.out.println("device.getPatientId() =========" + device.getPatientId());
        List<Message> msgs = MsgManager.getInstance(this).getMsgs(sb, new String[]{messageType, device.getPatientId()});
        // The rows are appended to the adapter and then it is told to redraw.
        adapter.addList(msgs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        
    }
}
