/*
 * Relationship step: a grid filled by AdptRelationship lets the user pick one relationship, and
 * the chosen cell is marked and its value kept. With action PATIENT_CARD_UPDATE or
 * PATIENT_CARD_EDIT the screen is titled 关系 and returns the choice. Otherwise it starts a new
 * card, titled 新建健康卡, by opening ActStepSex, and it finishes with RESULT_OK when the rest of the
 * flow does.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.ui.adapter.AdptRelationship;

/**
 * 健康卡关系设置界面
 */
public class ActStepRelationship extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Button button;
    /**
     * The cell whose check image is shown; it is kept so that only one cell is marked at a time.
     */
    private View lastClickItem;
    /**
     * Text of the chosen grid item; it stays null until a cell is tapped, and the confirm button
     * checks it.
     */
    private String relationship;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_relationship);
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
        button = (Button)this.findViewById(R.id.btn_sure);
        button.setOnClickListener(this);
        String action = this.getIntent().getAction();
        if(TextUtils.equals(action, RequestAction.PATIENT_CARD_UPDATE.name())
                || TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
            super.setTopLabel("关系");
            button.setText("确定");
        }else {
            super.setTopLabel("新建健康卡");
            button.setText("下一步");
        }

        GridView gridView = (GridView) this.findViewById(R.id.gridview);
        gridView.setAdapter(new AdptRelationship(this));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the mark on the previous cell before showing it on the tapped one; on the first
        // tap there is none to clear.
        if(lastClickItem != null){
            lastClickItem.findViewById(R.id.imageview).setVisibility(View.GONE);
        }
        lastClickItem = view;
        lastClickItem.findViewById(R.id.imageview).setVisibility(View.VISIBLE);
        // The stored value is the item's toString() at that position, which is the string later
        // passed on as relationShip.
        relationship = parent.getItemAtPosition(position).toString();
    }

    //确定关系
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_sure){
            if(TextUtils.isEmpty(relationship)){
                this.makeText("请选择设备使用者与本人关系！");
            }else{
                String action = this.getIntent().getAction();
                // PATIENT_CARD_UPDATE and PATIENT_CARD_EDIT return the choice as "text" and close.
                // Any other action starts the sex step.
                if(TextUtils.equals(action, RequestAction.PATIENT_CARD_UPDATE.name())
                        || TextUtils.equals(action, RequestAction.PATIENT_CARD_EDIT.name())) {
                    this.setResult(Activity.RESULT_OK, new Intent().putExtra("text", relationship));
                    this.finish();
                }else {
                    // Only relationShip and the action are put on the new intent; no patientId is
                    // added here.
                    Intent it = new Intent(this, ActStepSex.class);
                    it.putExtra("relationShip", relationship);
                    it.setAction(this.getIntent().getAction());
                    this.startActivityForResult(it, RequestCode.requeststep.getCode());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from ActStepSex, which arrives when the whole chain succeeds, closes this
        // screen with RESULT_OK as well.
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.requeststep.getCode()){
            this.setResult(Activity.RESULT_OK);
            this.finish();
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
