/*
 * Draws a thin horizontal progress bar at the top of the visible area of this WebView and forwards
 * the page title and load completion to an optional Handler. The chrome client set in the
 * constructor updates the bar and posts the messages. onScrollChanged keeps the bar pinned to the
 * viewport while the page scrolls.
 */
package com.ralrolin.gzsh.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView
{
	private Handler handler;

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 6 px tall, placed at the content origin; onScrollChanged moves this
		// position.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, 6, 0, 0));
		addView(progressBar);
		// 绑定Chrome，以便实现加载进度和标题。如果不加上，这两个功能将无法使用
		setWebChromeClient(new ProgressChromeClient());
	}

	public class ProgressChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			Log.e("ProgressWebView", "onReceivedTitle ");
			if (handler != null && title != null)
			{
				Message msg = new Message();
				// Code 400 carries the title in obj; nothing is posted until setHandler supplies a
				// Handler.
				msg.what = 400;
				msg.obj = title;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// At 100 the bar hides and code 100 is posted with no payload; any lower value shows
			// the bar again.
			if (newProgress == 100)
			{
				Log.e("ProgressWebView", "onProgressChanged newProgress:" + newProgress);
				progressBar.setVisibility(View.GONE);
				if (handler != null)
				{
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
			} else
			{
				if (progressBar.getVisibility() == View.GONE)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// Moving the bar to the scroll offset keeps it at the top of the viewport rather than the
		// page.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
