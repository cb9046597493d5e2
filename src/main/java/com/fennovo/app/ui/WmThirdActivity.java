/*
 * Presents an offline practice set one question per activity instance: the HTML of the question at
 * the shared index Constants.ORDER in Constants.CUROFFLIST is loaded into a WebView, and the page
 * drives the rest through the JavaScript bridge registered as contact. When the page reports an
 * answer through nextPage, the answer is appended to the stored answer file and the index
 * advances. Then either a fresh instance is started for the next question or, after the last one,
 * the shared list and index are reset and a completion broadcast is sent. Constants.START_TIME is
 * set when a page finishes loading and is read back when its answer is saved, so each answer
 * carries its own begin and end time.
 */
package com.fennovo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.fennovo.app.R;
import com.fennovo.app.WmBaseActivity;
import com.fennovo.app.bean.WmOfflineAnswers;
import com.fennovo.app.bean.WmOfflineKeyPointListBean;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.util.WmReadWriteList;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak", "SimpleDateFormat" })
public class WmThirdActivity extends WmBaseActivity {
	
	private WebView thirdweb;
	private Context context;
	private String data="";
	private String keyid="";
	private String keyname="";
	// Taken from the first list entry's count; nextPage compares the advanced Constants.ORDER
	// against it to choose between saving, moving on and finishing.
	private int quenum=0;	// 离线习题总数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		createNavMenu();
		
		init();
		// Assigning context after init works because it is only read later, from the bridge
		// callbacks and the key-point helpers they call.
		context = this;
	}
	
	@Override
	public int getViewId() {
		return R.layout.wm_second;
	}

	 @Override
	public String getPageTitle() {
		return "";
	}

	private void init(){
		
		thirdweb = (WebView)findViewById(R.id.secondweb);
		thirdweb.setHorizontalScrollBarEnabled(false);
		thirdweb.setVerticalScrollBarEnabled(false);
		thirdweb.getSettings().setDefaultTextEncodingName("utf-8");
		thirdweb.getSettings().setJavaScriptEnabled(true);
		thirdweb.setSaveEnabled(false);// 取消保存表单数据
		// Page scripts call ContactPlugin through the name contact, so the question pages depend
		// on these method names.
		thirdweb.addJavascriptInterface(new ContactPlugin(), "contact");
		thirdweb.setWebViewClient(new WmSecWebViewClient());
		
		// A null or empty list leaves the WebView blank and only shows a toast. Count, key point
		// id and name always come from entry 0, while the content comes from entry
		// Constants.ORDER, so ORDER must be below the list size here.
		if(Constants.CUROFFLIST != null && Constants.CUROFFLIST.size()>=1){
			// 获得习题总数
		 	quenum = Integer.valueOf(Constants.CUROFFLIST.get(0).getCount());
		 	// 获得考点id
            keyid = Constants.CUROFFLIST.get(0).getKeypointid();
            //获得考点名称
		 	keyname = Constants.CUROFFLIST.get(0).getKeypointname();
            // 获得需加载的内容 
            data = Constants.CUROFFLIST.get(Constants.ORDER).getContent();
			if(data!=null && !data.equals("")){
				String strDefaultEncode="";
				try {
					// getBytes encodes with the platform default charset and the bytes are then
					// read as UTF-8; if an exception is thrown, strDefaultEncode stays empty and a
					// blank page is loaded.
					strDefaultEncode=new String(data.getBytes(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	/**
            	 * 参数1: 基础URL（无）
            	 * 参数2: HTML内容，原样载入（loadData会把#和%当作URL编码）
            	 * 参数3: MIME Type
            	 * 参数4: 内容编码类型
            	 * 参数5: 历史URL（无）
            	 */
				thirdweb.loadDataWithBaseURL(null, strDefaultEncode, "text/html", "utf-8", null);
				
			}
		}else{
			// 离线习题数据丢失
			makeToast("离线习题包为空，请从新下载！");
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class WmSecWebViewClient extends WebViewClient {
		/**
		 * Runs once the question HTML is rendered: it removes any loading dialog the page opened
		 * and stamps the begin time that nextPage copies into the saved answer and then clears.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if(dialog != null){
				dialog.dismiss();
			}
			// 当结束加载页面时记录其开始时间
		     SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	         String time = sDateFormat.format(new Date()); 
	         Constants.START_TIME = time;
		}
		
	}

	@SuppressWarnings("unchecked")
	public void RefreshKeyPointList(String keyid){
		WmReadWriteList rw = new WmReadWriteList(context);
	    List<WmOfflineKeyPointListBean> styleslist = new ArrayList<WmOfflineKeyPointListBean>();
	    // 读取离线考点列表
	    styleslist = (List<WmOfflineKeyPointListBean>) rw.getDataFromSD(Constants.SUBJECTID, "", "");
	    if(styleslist != null){
	    	for(int i=0;i<styleslist.size();i++){
	    		// 找到对应的考点，并设置状态为做完状态
	    		  String id = styleslist.get(i).getKeypointid();
	    		  if(keyid.equals(id)){
	    			  styleslist.get(i).setState("3");
	    		  }
	    	}
	    	// 删除原考点列表
     	   	if(!rw.deleteFile(Constants.SUBJECTID, "", "")){
     	   		makeToast("删除原考点列表失败！");
     	   		return;
     	   	} 
     	   	// 存储新的考点列表
     	   	if(!rw.writeToFileKeyPoint(styleslist)){
     	   		makeToast("存储新考点列表失败！");
     	   		return;
     	   	}
	    }
	}
	
	// 修改考点状态
	@SuppressWarnings("unchecked")
	public void changeOfflinekeyPointList(String keyid,int position){
		WmReadWriteList rw = new WmReadWriteList(context);
	    List<WmOfflineKeyPointListBean> styleslist = new ArrayList<WmOfflineKeyPointListBean>();
	    // 读取离线考点列表
	    styleslist = (List<WmOfflineKeyPointListBean>) rw.getDataFromSD(Constants.SUBJECTID, "", "");
	    if(styleslist != null){
	    	for(int i=0;i<styleslist.size();i++){
	    		// 找到对应的考点，更新状态并记录做题位置
	    		  String id = styleslist.get(i).getKeypointid();
	    		  if(keyid.equals(id)){
	    			  styleslist.get(i).setState("2");
	    			  styleslist.get(i).setPosition(position);
	    		  }
	    	}
	    	// 删除原考点列表
     	   	if(!rw.deleteFile(Constants.SUBJECTID, "", "")){
     	   		makeToast("删除原考点列表失败！");
     	   		return;
     	   	} 
     	   	// 存储新的考点列表
     	   	if(!rw.writeToFileKeyPoint(styleslist)){
     	   		makeToast("存储新考点列表失败！");
     	   		return;
     	   	}
	    }
	}
	
	// Page scripts call these methods on a WebView background thread, so the ones that touch views
	// or the WebView hand their work to runOnUiThread.
	private final class ContactPlugin {

		/*
		 * 发送广播并关闭当前页
		 */
		@JavascriptInterface
		public void exitPage(){
			// 发送广播
			Intent i  =new Intent();
			// Receivers must hold Constants.BROADCAST_PERMISSION; nextPage sends the same action
			// and extra when the last question is finished.
			i.setAction("GET_REPORTJF");
			i.putExtra("do_question", "1");
			context.sendBroadcast(i, Constants.BROADCAST_PERMISSION);
			finish();
		}
		
		/**
		 * close the dialog
		 */
		@JavascriptInterface
		public void closeDialog(){
			if(dialog != null){
				dialog.dismiss();
			}
		}
		
		/**
		 * open the dialog
		 */
		@JavascriptInterface
		public void openDialog(){
			// Any previous dialog is dismissed first so only one non-cancelable loading dialog is
			// held in the shared dialog field; closeDialog or the next finished page load closes
			// it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(dialog != null){
						dialog.dismiss();
					}
					dialog = new AnimDialog(WmThirdActivity.this, R.style.Dialog);
					dialog.setCancelable(false);
		        	dialog.show();
				}
			});
		}
		
		/**
		 * goback to the previous webpage
		 */
		@JavascriptInterface
		public void goBack(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					thirdweb.goBack();
				}
			});
		}
		
		/*
		 * 跳转mainActivity所需函数
		 */
		
		@JavascriptInterface
		public void goMainPage(){
			Intent intent = new Intent();
			intent.setClass(WmThirdActivity.this , WmMainPageActivity.class);
			startActivity(intent);
			finish();
		}
	
		@SuppressWarnings("unchecked")
		@JavascriptInterface
		public void nextPage(String iscorrect, String questionid, String questiontype,String useranswer) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 保存所选的离线习题答案
					// 记录结束时间
				     SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
				     String end_time = sDateFormat.format(new Date()); 
		     
				     // 记录当前做题
					 Constants.ORDER++;
					 if(Constants.ORDER <= quenum){
					 // 获得离线答案
						WmReadWriteList rw = new WmReadWriteList(context);
					  	List<WmOfflineAnswers> oalist = new ArrayList<WmOfflineAnswers>();
					    // 读取离线答案
					    oalist = (List<WmOfflineAnswers>) rw.getDataFromSD(Constants.SUBJECTID, keyid, "answer");
				
						WmOfflineAnswers oa = new WmOfflineAnswers();
						// ORDER was already advanced, so ORDER-1 is the question just answered.
						oa.setAnswerid(Constants.CUROFFLIST.get(Constants.ORDER-1).getAnswerid());
						oa.setBegintime(Constants.START_TIME);
						oa.setEndtime(end_time);
						oa.setIscorrect(iscorrect);
						oa.setKeypointid(keyid);
						oa.setQuestionid(questionid);
						oa.setQuestiontype(questiontype);
						oa.setSubject(Constants.SUBJECTID);
						oa.setUid(Constants.ID);
						oa.setUseranswer(useranswer);
						// Cleared so the next question's begin time comes only from its own
						// onPageFinished.
						Constants.START_TIME="";
			
						// Existing answers for this key point are kept by appending and rewriting
						// the whole list. The old file must be deleted first, and either failure
						// ends with a toast before any navigation.
						if(oalist != null && oalist.size()>0){	// 判断是否已存在答案
							oalist.add(oa);
							// 删除原答案
		 	   			if(!rw.deleteFile(Constants.SUBJECTID, keyid, "answer")){
		 	   				makeToast("离线试题答案删除失败！");
		 	   				return;
		 	   			}
		 	   		// 删除成功则存储更新后的答案
		 	   			if(!rw.writeToFileAnswer(oalist)){
		 	   				makeToast("离线试题 "+ Constants.ORDER +" 答案保存失败！");
		 	   				return;
		 	   			}
						}else{	// 不存在答案
							List<WmOfflineAnswers> newoalist = new ArrayList<WmOfflineAnswers>();
							newoalist.add(oa);
							if(!rw.writeToFileAnswer(newoalist)){
								makeToast("离线试题 "+ Constants.ORDER +" 答案保存失败！");
		 	   					return;
							}
						}
						// 不是最后一道题
						if(Constants.ORDER < quenum){	
							// 修改考点状态
					 		changeOfflinekeyPointList(keyid, Constants.ORDER);
					 		Intent intent = new Intent();
							intent.setClass(WmThirdActivity.this , WmThirdActivity.class);
							// The new instance reads the advanced ORDER in init to load the next
							// question, so the index must be updated before this start; finishing
							// the current one keeps a single question page on the stack.
							startActivityForResult(intent, 15);
							finish();
						}else{	// 最后一道题的情况
							// 还原"离线做题"以下信息
					 		Constants.ORDER = 0; 
					 		if(Constants.CUROFFLIST != null){
			                	Constants.CUROFFLIST.clear();
			                }
							makeToast("考点:'"+keyname+"'练习完成");
					 		// 刷新考点列表
					 		RefreshKeyPointList(keyid);
					 		// 发送广播
							Intent i  =new Intent();
							i.setAction("GET_REPORTJF");
							i.putExtra("do_question", "1");
							context.sendBroadcast(i, Constants.BROADCAST_PERMISSION);
					 		finish();
						}
					 }
				}
			});
			}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		slidingDrawer.animateClose();
		// Drawer positions 0 to 2 set the subject label and Constants.SUBJECTID, which selects the
		// stored key-point and answer files; other positions only close the drawer.
		switch (position) {
		case 0:// 数学
			txt_subject.setText("数学");
			Constants.SUBJECTID = "27";
			break;
		case 1:// 物理
			txt_subject.setText("物理");
			Constants.SUBJECTID = "31";
			break;
		case 2:// 化学
			txt_subject.setText("化学");
			Constants.SUBJECTID = "30";
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(thirdweb != null){
			thirdweb.removeAllViews();
			thirdweb.destroy();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 屏蔽系统返回键
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				thirdweb.loadUrl("javascript:setInfoUrl()");
	        }
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	

	

}
