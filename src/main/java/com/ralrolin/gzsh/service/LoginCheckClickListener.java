/*
 * Click listener set up through chained setters that either forwards a click straight to an
 * AppClickCallback or first requires a logged-in session. With click type 0 and no logged-in user
 * it opens LoginActivity instead and passes along the view's refresh tag if one is set. Otherwise
 * it calls the callback with the stored context and intent. A click type other than 0 or 1 does
 * nothing.
 */
package com.ralrolin.gzsh.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.LoginActivity;

public class LoginCheckClickListener implements View.OnClickListener{
	private AppClickCallback appClickListener;
	private Context context;
	private Intent intent ;
	// 0: requires a logged-in user, 1: no login check
	private int clickType = 1;

	public LoginCheckClickListener setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	/**
	 * A null context is ignored, so an earlier non-null context stays in place.
	 */
	public LoginCheckClickListener setContext(Context context) {
		if (context != null) {
			this.context = context;
		}

		return this;
	}

	public LoginCheckClickListener setOnAppClickListener(AppClickCallback appClickListener) {
		this.appClickListener = appClickListener;

		return this;
	}

	public LoginCheckClickListener setClickType(int clickType) {
		this.clickType = clickType;

		return this;
	}

	@Override
	public void onClick(View v) {
		if(clickType == 0){
			if (!SessionManager.getInstance().isUserLogin()) {
				Intent loginIntent = new Intent(context, LoginActivity.class);
				if (v!=null && v.getTag(R.id.tag_view_refrsh_login) != null) {
					// The tag is turned into a string by concatenation, so any tag object reaches
					// the login screen as its toString() text.
					loginIntent.putExtra("KEY_REFRESH_LOGIN_SUCC", "" + v.getTag(R.id.tag_view_refrsh_login));
				}
				ActivityUtils.startActivity(context,loginIntent);
				return;
			}else{
				if(appClickListener != null){
					appClickListener.onAppClick(context,this.intent,v);
				}
				return;
			}
		}else if(clickType == 1){
			if(appClickListener != null){
				appClickListener.onAppClick(context, this.intent, v);
			}
			return;
		}


	}
}
