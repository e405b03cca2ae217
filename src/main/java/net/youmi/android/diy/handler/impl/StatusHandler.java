/*
 * Maps the enum state from the interface object's c(0) to a reply: Success gives code 0, Exception
 * code 3, and any other state code 4.
 */
package net.youmi.android.diy.handler.impl;

import net.youmi.android.a.a.e.a.b.f;
import net.youmi.android.a.a.e.a.b.h;
import net.youmi.android.a.a.e.a.b.l;

import org.json.JSONObject;

public final class StatusHandler extends l
{

	@Override
	/**
	 * js调用本地的方法--获取广告状态
	 */
	protected JSONObject a( h jsInterface , f jsMessage , JSONObject args )
	{
		JSONObject jsonReturnObject = null;
		try
		{
			// The outcome is ignored and any throwable is swallowed, so the state lookup below
			// still runs.
			net.youmi.android.a.b.b.b.a( args , "" , -999 );
		}
		catch ( Throwable e )
		{

		}

		try
		{
			net.youmi.android.a.a.e.a_2 state = jsInterface. c( 0 );

			switch ( state )
			{
				case Success :
				{
					jsonReturnObject = a( 0 );
				}
					break;

				case Exception :
				{
					jsonReturnObject = a( 3 );
				}
					break;

				default :
				{
					jsonReturnObject = a( 4 );
				}
					break;
			}
		}
		catch ( Throwable e )
		{
			// A null interface or a null state ends here, giving a null reply rather than an error
			// code.
			jsonReturnObject = null;
		}

		return jsonReturnObject;
	}

}
