/*
 * Handles WeChat payment results: onCreate builds the SDK API and passes it the launching intent,
 * and onNewIntent does the same for later intents. Each intent ends in onResp, which records the
 * error code. On success it broadcasts a package-scoped action and finishes. On cancel or failure
 * it shows a message in the popup, and clickOk finishes on those codes.
 */
package com.talvano.audioguide.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvano.audioguide.R;
import com.talvano.audioguide.constant.GlobalConstant;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
    
    private IWXAPI api;
	
	private TextView tvMessage;
	private LinearLayout llContent;
	
	/**
	 * Holds the last response error code; it stays -1 until onResp runs, so clickOk before any
	 * response takes the failure branch and finishes.
	 */
	private int code = -1;
	private String WX_PAY_ACTION = "wx_pay_action";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchased_popup);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		llContent = (LinearLayout) findViewById(R.id.ll_main);
		api = WXAPIFactory.createWXAPI(this, GlobalConstant.WEIXIN_APP_ID);
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent returns the newest intent when this activity instance is
		// reused.
		setIntent(intent);
    	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		code = resp.errCode;
		// type 5 is the response to a WeChat pay request
		if(resp.getType() == 5){
    		if(code == 0){ //支付完成
    			Intent intent = new Intent();
                intent.setAction(WX_PAY_ACTION); 
                // Limiting the broadcast to this app's own package keeps other apps from receiving
                // it.
                intent.setPackage(getPackageName());
    			sendBroadcast(intent);
    			finish();
    		}else if(code == -2){ //您取消了支付操作
    			tvMessage.setText("您取消了支付操作");
    		}else{ //支付失败
    			tvMessage.setText("支付失败");
    		}
    		llContent.setVisibility(View.VISIBLE);
    	}
	}
	
	public void clickOk(View view){
		if(code == 0){ //支付完成
			
		}else if(code == -2){ //您取消了支付操作
			finish();
		}else{ //支付失败
			finish();
		}
	}
}
