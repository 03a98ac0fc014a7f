/*
 * Collects free-text feedback and submits it to the server. The right button checks the text
 * field, wraps the text in a feedback request and starts a background task. That task shows a
 * loading dialog and sends the request through the content provider singleton. It then reads the
 * reply: transport error codes turn straight into toasts, and otherwise the code and desc elements
 * of the reply's XML are copied into the response. A success code thanks the user and closes the
 * screen, while any other parsed code shows a failure toast and keeps the screen open.
 */
package com.company.ydxty.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.FeedBackReq;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActFeedBack extends BaseActivity
{
    /**
     * Bound in onCreate, which runs before any button click, so doClickRightBtn can read it
     * without a null check.
     */
    private EditTextWithDel etContent;

    @Override
    public void doClickLeftBtn (View v)
    {
        finish();
    }

    @Override
    public void doClickRightBtn (View v)
    {
        String content = etContent.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so input made only of spaces
        // passes and is sent to the server.
        if (TextUtils.isEmpty(content))
        {
            makeText("请您输入反馈的内容");
        }
        else
        {
            FeedBackReq req = new FeedBackReq();
            req.setContent(content);
            // A fresh task is built on every submit because an AsyncTask instance may be executed
            // only once; reusing one would throw on the second click.
            HttpTask task = new HttpTask();
            task.execute(req);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_feedback);
        super.setTopLabel("意见反馈");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
        super.setRightButtonText("提交");
        etContent = (EditTextWithDel) this.findViewById(R.id.et_content);
    }
    
    /**
     * Inner class so the callbacks can reach the activity's loading dialog, toast and finish
     * methods.
     */
    private class HttpTask extends AsyncReqTask
    {
        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected BaseRes doRequest (BaseReq req)
        {
            // The cast holds because the only caller, doClickRightBtn, always executes this task
            // with a FeedBackReq.
            return ContentProvider.getInstance(getApplicationContext()).feedback((FeedBackReq) req);
        }

        @Override
        protected void handleResponse (BaseRes res)
        {
            // Dismissed before any branch so every outcome below, including the parse-failure
            // path, leaves no dialog on screen.
            dismissLoadingDialog();
            // The three network failure codes share one toast, and none of the four error branches
            // parses the body.
            if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode()))
            {
                makeText("网络不给力");
            }
            else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode()))
            {
                makeText("网络不给力");
            }
            else if (HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode()))
            {
                makeText("网络不给力");
            }
            else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode()))
            {
            	makeText("系统异常");
            }
            else
            {
                try
                {
                    String xml = res.getXml();
                    // Wraps the reply string in a byte stream because the pull parser reads from
                    // an InputStream with a named encoding.
                    InputStream is = new ByteArrayInputStream(xml.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int eventType = parser.getEventType();
                    // Walks the events up to the end of the document, but only start tags carry
                    // data, so other event types fall through to the default branch.
                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch (eventType)
                            {
                            case XmlPullParser.START_TAG:
                                if ("resp".equals(parser.getName()))
                                {
                                    // root element, carries no values
                                }
                                else if ("code".equals(parser.getName()))
                                {
                                    // The value is taken from the element's first attribute, not
                                    // its text. For example, <code v="x"/> sets the code to x.
                                    // This replaces the transport code checked above, so the
                                    // success test further down judges the server's own answer.
                                    res.setCode(parser.getAttributeValue(0));
                                    // This extra next() skips the event right after the start tag
                                    // before the loop advances again; since only start tags are
                                    // acted on, the skip loses nothing.
                                    parser.next();
                                }
                                else if ("desc".equals(parser.getName()))
                                {
                                    res.setDesc(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                break;
                            default:
                                break;
                            }
                        eventType = parser.next();
                    }
                    // Decided only after the whole document is read. If the reply has no code
                    // element, the code set by the transport layer is what gets compared.
                    if (HttpResponseCode.SUCCESS.equals(res.getCode()))
                    {
                        makeText("反馈成功，谢谢您的宝贵意见！");
                        finish();
                    }
                    else
                    {
                        makeText("提交失败");
                    }
                }
                catch (Exception e)
                {
                    // Parse failures are logged and toasted. The dialog is already dismissed.
                    LogUtil.loge(getClass(), "xml解析异常");
                    // The generic system-error toast is reused here so a malformed reply looks the
                    // same to the user as a server-side failure.
                    makeText("系统异常");
                }
            }
        }
    }
}
