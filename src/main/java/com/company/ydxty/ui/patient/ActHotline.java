/*
 * Service hotline screen with a back button and a call action. doCall takes a View so it can serve
 * as a click handler, and it starts an ACTION_CALL intent. That intent dials at once without going
 * through the dialer, and the platform requires the CALL_PHONE permission for it.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

public class ActHotline extends BaseActivity
{

    @Override
    public void doClickLeftBtn (View v)
    {
        finish();
    }

    @Override
    public void doClickRightBtn (View v)
    {

    }

    public void doCall (View v)
    {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:400-000-0000"));
        startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_hotline);
        super.setTopLabel("服务热线");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
    }
}
