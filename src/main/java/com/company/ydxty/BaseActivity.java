/*
 * Base screen that wraps every subclass page in a shared frame with a top bar and a content area.
 * onCreate installs the act_base layout, looks up the top-bar widgets and the content frame, and
 * creates the loading dialog. Subclasses then call setContentView with their own layout, which is
 * inflated into that frame rather than replacing the window content. The other helpers show or
 * hide parts of the top bar, the loading dialog, a reused toast and the soft keyboard, and each
 * subclass must handle the two top-bar button clicks.
 */
package com.company.ydxty;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {
	protected LoadingDialog mLoadingDialog;
	/*************************** 布局视图区域 ******************************/
	protected View topView;
	protected TextView title;
	protected ImageView leftButton;
	protected ImageView rightButton;
	protected Button leftTextButton, rightTextButton;

	protected Button submitButton;

	protected FrameLayout ui_content;

	protected LinearLayout menubottom;
	
	protected TextView exceDesc;
	
	/**************************END****************************************/

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version directly, because the overridden setContentView below
		// inserts into ui_content, which is still null at this point.
		super.setContentView(R.layout.act_base);//基础视图结构
		// Widgets are looked up before any subclass layout is added, so subclasses must call
		// super.onCreate before setContentView or any top-bar setter.
		buildViewsInTopBar();
		buildViewsInMiddleContent();
		mLoadingDialog  = new LoadingDialog(this, getString(R.string.loading));
	}
	
	protected void showLoadingDialog(String text){
		// A null text keeps whatever text the dialog showed last.
		if(text != null) mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	protected void showLoadingDialog(){
		mLoadingDialog.show();
	}
	
	protected void dismissLoadingDialog(){
		// Guarded so that calling it while nothing is shown does nothing.
		if(mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	/********************************************* 初始化中间工作区域布局控件  ***************************************************************/
	private void buildViewsInMiddleContent() {
		ui_content = (FrameLayout) findViewById(R.id.ui_content);

	}
	
	/******************************************** 初始化头部布局控件  **********************************************************************/
	private void buildViewsInTopBar() {
		
		topView = findViewById(R.id.menutop);
		title = (TextView) findViewById(R.id.lm_textview);
		leftButton = (ImageView) findViewById(R.id.mkt_top_left_btn);
		rightButton = (ImageView) findViewById(R.id.mkt_top_right_btn);
		
		leftTextButton = (Button)findViewById(R.id.top_left_btn);
		rightTextButton = (Button)findViewById(R.id.top_right_btn);
	}
	/*************************************************************  初始化按钮 *******************************************************************/


	public void setLeftButtonImage(int resId) {
		if (leftButton != null) {
			leftButton.setImageResource(resId);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftButtonText(String text) {
		if (leftTextButton != null) {
			leftTextButton.setText(text);
			leftTextButton.setVisibility(View.VISIBLE);
		}
	}

	/*******************************************************按钮事件点击处理  **********************************************/
	public abstract void doClickLeftBtn(View view);

	public abstract void doClickRightBtn(View view);


	public void setTopViewVisibility(int visibility) {
		if (topView != null) {
			topView.setVisibility(visibility);
		}
	}

	public void setTopLabelVisibility(int visibility) {
		if (title != null) {
			title.setVisibility(visibility);
		}
	}

	public void setTopLabel(int resId) {

		if (title != null) {
			// Unlike the String overload, this leaves the title's visibility unchanged.
			title.setText(resId);
		}
	}

	public void setTopLabel(String text) {
		setTopLabelVisibility(View.VISIBLE);
		if (title != null) {
			title.setText(text);
		}
	}

	public void setRightButtonImage(int resId) {
		if (rightButton != null) {
			rightButton.setImageResource(resId);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void setRightButtonText(String text) {
		if (rightTextButton != null) {
			rightTextButton.setText(text);
			rightTextButton.setVisibility(View.VISIBLE);
		}
	}
	
	public void setContentView(int layoutResID) {
		// 先把主界面加载到界面
		View mainView = View.inflate(this, layoutResID, null);
		// The frame's own LayoutParams object is set to MATCH_PARENT in both directions and passed
		// for the child, so the page fills the frame; each call adds another child on top of
		// earlier ones instead of replacing them.
		ViewGroup.LayoutParams param = ui_content.getLayoutParams();
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		ui_content.addView(mainView, param);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on ui_content is null, so setContentView must not be called once the activity
		// is destroyed.
		if(ui_content != null ){
			ui_content.removeAllViews();
			ui_content = null;
		}
	}
	
	private Toast toast = null;
	/**
	 * toast提示
	 * @param msg
	 * */
	public void makeText(String msg){
		// One Toast is kept and only its text replaced, so rapid messages update the visible toast
		// instead of queuing; each is placed at the bottom, raised by 120 pixels.
		if(toast == null){
			toast = Toast.makeText(this, msg,Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.show();
	}
	
	
	//隐藏软键盘
    public void hideSoftKeyboard(View v){
     	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
     	 // Uses the given view's window token, so v must be attached to this activity's window.
     	 imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
    
    //显示软键盘
    public void showSoftKeyboard(View v){
    	(	    
    	(InputMethodManager)this.getSystemService(Service.INPUT_METHOD_SERVICE))
        .showSoftInput(v, 0); 
    }

	
}
