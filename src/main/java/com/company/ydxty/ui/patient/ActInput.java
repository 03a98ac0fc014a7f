/*
 * Generic single-field text editor opened for a result. The caller passes "title", which is used
 * both as the screen label and the field hint, and "result", the starting text. Saving hands the
 * edited text back under "text" with RESULT_OK and closes the screen.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.widget.EditTextWithDel;

public class ActInput extends BaseActivity
{
    private EditTextWithDel text;

    @Override
    public void doClickLeftBtn (View v)
    {
        finish();
    }

    @Override
    public void doClickRightBtn (View v)
    {
        Intent intent = new Intent();
        String str = text.getText().toString();
        // With empty text the save button does nothing: the screen stays open and no result is
        // set. Leaving through the back button therefore returns the default RESULT_CANCELED with
        // no data.
        if (!TextUtils.isEmpty(str))
        {
            intent.putExtra("text", str);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_input);
        super.setTopLabel(getIntent().getStringExtra("title"));
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
        super.setRightButtonText("保存");
        text = (EditTextWithDel) this.findViewById(R.id.text);
        text.setHint(getIntent().getStringExtra("title"));
        // Pre-fills the field so the user edits the current value rather than retyping it.
        text.setText(getIntent().getStringExtra("result"));
    }
}
