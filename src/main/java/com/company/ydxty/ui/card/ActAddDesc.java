/*
 * Shows the explanation screen shown before a new health card is made, and on submit opens
 * ActPatientCard3 for a result with the doctorId it was started with. When that screen answers
 * RESULT_OK under the bind-doctor request code, this screen also finishes with RESULT_OK, so the
 * success reaches whoever opened it.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;

/**
 * 新建健康卡说明界面
 */
public class ActAddDesc extends BaseActivity {

    @Override
    public void doClickLeftBtn(View view) {
        this.finish();
    }

    @Override
    public void doClickRightBtn(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_add_desc);
        super.setTopLabel("新建健康卡说明");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

    }

    public void doSubmit(View view){
        Intent it = new Intent(this, ActPatientCard3.class);
        // The doctorId extra is copied unchanged; if this screen was started without it, the
        // forwarded value is null.
        it.putExtra("doctorId", this.getIntent().getStringExtra("doctorId"));
        this.startActivityForResult(it, RequestCode.requestbinddoctor.getCode());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.requestbinddoctor.getCode()){
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}
