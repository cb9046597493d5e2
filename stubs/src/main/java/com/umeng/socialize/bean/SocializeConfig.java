// Stand-in for the Umeng social SDK: service settings; no SSO handler is ever waiting for a result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void enableSIMCheck(boolean check) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
