/*
 * Hands the intent that launched this activity to the shared WeChat API object, with the activity
 * as event handler, then closes it at once. Sign-in responses go to the Unity object App.
 */
package com.allatra.asia.qoococlub.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.allatra.asia.qoococlub.WeChatIntegration;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WeChatIntegration.Api.handleIntent(getIntent(), this);
		
		// Closes straight away and shows nothing.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("Unity", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("Unity", "onResp 1");

		if (resp instanceof SendAuth.Resp) {
			// Sends "errCode,token" to the Unity method, for example "0,abc" for error code 0 and
			// token abc. Other response types are only logged.
			UnityPlayer.UnitySendMessage("App", "OnAuthResponce", "" + resp.errCode + "," + ((SendAuth.Resp)resp).token);
		}
		
		Log.d("Unity", "onResp 2");
	}
}
