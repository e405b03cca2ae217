/*
 * Answers whether an ad can show now: unless the inherited field b_3 is a DiyAdWebView, the reply
 * uses code 4; otherwise the code-0 reply wraps a nested object holding 1 or 0 from
 * canShowAdNow().
 */
package net.youmi.android.diy.handler.impl;

import net.youmi.android.a.a.e.a.b.f;
import net.youmi.android.a.a.e.a.b.h;
import net.youmi.android.a.a.e.a.b.l;
import net.youmi.android.diy.DiyAdWebView;

import org.json.JSONObject;

/**
 * 广告状态的处理器
 */
public final class WebViewAdHandler extends l
{

	@Override
	/**
	 * js调用本地的方法--canShowNow
	 */
	protected JSONObject a( h jsInterface , f jsMessage , JSONObject args )
	{
		JSONObject jsonReturnObject = null;
		try
		{
			net.youmi.android.a.b.b.b.a( args , "" , -999 );
		}
		catch ( Throwable e )
		{

		}

		try
		{
			// 获取广告容器
			Object jsAdContainer = b_3;

			if ( jsAdContainer == null )
			{
				jsonReturnObject = a( 4 );
			}
			else
			{
				if ( ( jsAdContainer instanceof DiyAdWebView ) == false )
				{
					jsonReturnObject = a( 4 );
				}
				else
				{
					DiyAdWebView adWebView = ( DiyAdWebView ) jsAdContainer;
					boolean canShowDiyAdWebViewNow = adWebView.canShowAdNow();
					// true becomes 1 and false becomes 0, so the script receives a number rather
					// than a boolean.
					int localStatus = canShowDiyAdWebViewNow ? 1 : 0;
					jsonReturnObject = a( 0 );
					JSONObject jsonReturnDataObject = new JSONObject();
					jsonReturnDataObject.put( "" , localStatus );
					jsonReturnObject.put( "" , jsonReturnDataObject );
				}

			}

		}
		catch ( Throwable e )
		{
			// A throw from canShowAdNow or put drops the partly built reply and returns null.
			jsonReturnObject = null;
		}

		return jsonReturnObject;
	}

}
