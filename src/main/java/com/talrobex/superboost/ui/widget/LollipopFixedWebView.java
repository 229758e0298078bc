/*
 * A WebView subclass whose constructors all pass their context through fixContext first, so the
 * base WebView is always built with what that method returns.
 */
package com.talrobex.superboost.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
* WebView that, on API 21 and 22, is created with a fresh configuration context
* 	instead of the given context.
*/
public class LollipopFixedWebView extends WebView {

	public LollipopFixedWebView(Context context) {
		super(fixContext(context));
	}

	/**
	 * On API 21 and 22, returns a new context made from the given one with a default
	 * Configuration, so getContext() on the view is not the passed context, e.g. not an Activity.
	 * On other API levels the context comes back unchanged.
	 */
	public static Context fixContext(Context context){
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
        	Configuration configuration = new Configuration();
        	return context.createConfigurationContext(configuration);
		} else 
			return context;
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs) {
		super(fixContext(context), attrs);
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(fixContext(context), attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(fixContext(context), attrs, defStyleAttr, defStyleRes);
	}

	public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(fixContext(context), attrs, defStyleAttr, privateBrowsing);
	}
}
