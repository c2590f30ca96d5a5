/*
 * Builds the sliding menu pane: it inflates the menu layout, registers itself as the click
 * listener for every button, and routes each click by view id. Most buttons pass a fixed address
 * to toSecond, which loads it into the host activity's content fragment. Other buttons open a
 * share sheet, start a scanner activity for a result, or delete WebView database files behind a
 * timed loading dialog. After each click the host's sliding pane is closed. A scan result
 * beginning with "http" is opened in SecondActivity. The host must be a MainActivity because
 * getActivity() is cast to it without a check.
 */
package com.evtatec.project.app59;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evtatec.project.share.ShareUtil;

public class MenuFragment extends Fragment implements View.OnClickListener{
	
	private Button bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bottom1,bottom2,bottom3;
	
	/**
	 * Holds the inflated root, so getCurrentView returns null until onCreateView has run.
	 */
	private View currentView;
	
	public View getCurrentView() {
		return currentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.slidingpane_menu_layout, container, false);
		bt1 = (Button) currentView.findViewById(R.id.bt1);
		bt2 = (Button) currentView.findViewById(R.id.bt2);
		bt3 = (Button) currentView.findViewById(R.id.bt3);
		bt4 = (Button) currentView.findViewById(R.id.bt4);//值得买
		bt5 = (Button) currentView.findViewById(R.id.bt5);//分享
		bt6 = (Button) currentView.findViewById(R.id.bt6);//扫描
		bt7 = (Button) currentView.findViewById(R.id.bt7);
		bt8 = (Button) currentView.findViewById(R.id.bt8);//品牌街
		bottom1 = (Button) currentView.findViewById(R.id.bottom_01);
		bottom2 = (Button) currentView.findViewById(R.id.bottom_02);
		bottom3 = (Button) currentView.findViewById(R.id.bottom_03);//清理缓存
		// All buttons share this fragment as listener, so onClick tells them apart by id; a button
		// missing from the layout would leave a null field and this call would throw.
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		bt5.setOnClickListener(this);
		bt6.setOnClickListener(this);
		bt7.setOnClickListener(this);
		bt8.setOnClickListener(this);
		bottom1.setOnClickListener(this);
		bottom2.setOnClickListener(this);
		bottom3.setOnClickListener(this);
		return currentView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt1:
						toSecond("http://app.huigou.example/jiu");
						break;
			case R.id.bt2:
						toSecond("http://app.huigou.example/shijiu");
						break;
			case R.id.bt3:
						toSecond("http://app.huigou.example/ask/");
						break;
			case R.id.bt4:
						toSecond("http://app.huigou.example/zhi");
						break;
			case R.id.bt5:
						// Shares a fixed address and text; nothing from the current page is used.
						ShareUtil util = new ShareUtil(getActivity());
						util.showShare("http://m.huigou.example/d", "我正在用惠购通进行抢购，淘宝天猫特卖1折起，9.9元包邮天天有，亲也来体验一下吧，超赞!");
						break;
			case R.id.bt6:
						Intent intent = new Intent();
						intent.setClass(getActivity(), CaptureActivity.class);
						// Request code 0 is never checked in onActivityResult; only the result
						// code decides what happens.
						startActivityForResult(intent, 0);	
						break;
			case R.id.bottom_01:
						toSecond("http://app.huigou.example/user");
						break;
			case R.id.bottom_02:
						toSecond("http://app.huigou.example/gift");
						break;
			case R.id.bt7:
						toSecond("http://app.huigou.example/ju");
						break;
			case R.id.bt8:
						toSecond("http://app.huigou.example/brand");
						break;
			case R.id.bottom_03:
					// Declared final so the delayed runnable can close this same dialog.
					final	CustomLoading loading = new CustomLoading(getActivity(), "缓存清理中...");
						loading.showDialog();
						// Deletion runs synchronously before the delay is posted; the 3000 ms wait
						// only keeps the dialog on screen and does not track the deletion.
						clearWebViewCache();
							new Handler().postDelayed(new Runnable() {
					            public void run() {
					                // The fragment may be detached within the delay, and
					                // getActivity() then returns null, so the dialog and toast are
					                // skipped.
					                if (getActivity() == null) return;
					                loading.closeDialog();
					                Toast.makeText(getActivity(), "缓存清理成功！", Toast.LENGTH_LONG).show();
					            }
					        }, 3000);
						break;
	
			// Unmatched ids end here; after the switch, the pane is closed for every click,
			// including share and scan.
			default:
			break;
		}
		
		((MainActivity)getActivity()).getSlidingPaneLayout().closePane();
	}
	/**
	 * 加载二级界面
	 */
	private void toSecond(String url){
		((MainActivity)getActivity()).getContentFragment().loadUrl(url);
	}
	
	/**
	 * Deletes two WebView database files by name through the activity's context; any exception is
	 * printed and swallowed.
	 */
	public void clearWebViewCache() {
		// 清除DB
		try {
			getActivity().deleteDatabase("webview.db");
			getActivity().deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	         // Only result code 30000 is handled; cancelled and other results are ignored.
	         if (resultCode == 30000){
	        	 String code = data.getStringExtra("Code");
	        	 Log.e("", "code is ------------"+code);
	        	 // The "http" prefix also matches "https"; other scanned text is only logged.
	        	 if(code.startsWith("http")){
        			 Intent intent = new Intent(); 
        			 intent.setClass(getActivity(), SecondActivity.class);  
       			     intent.putExtra(SecondActivity.TURNURL, code);
        			 startActivity(intent);
	        	 }
	         }
	   }
	
	
}
