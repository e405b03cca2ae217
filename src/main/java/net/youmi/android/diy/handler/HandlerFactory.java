/*
 * Picks a handler for a pair of message codes: only outer type 102 is accepted, and within it code
 * 1 yields a new StatusHandler and code 3 a new WebViewAdHandler.
 */
package net.youmi.android.diy.handler;

import net.youmi.android.a.a.e.a.a.b;
import net.youmi.android.a.a.e.a.b.g;
import net.youmi.android.a.a.e.a.b.l;
import net.youmi.android.diy.handler.impl.StatusHandler;
import net.youmi.android.diy.handler.impl.WebViewAdHandler;

public class HandlerFactory extends b
{

	@Override
	public boolean a( final int intjsMessageType )
	{

		switch ( intjsMessageType )
		{
			case 102:
				return true;

			default:
				return false;
		}
	}

	@Override
	public g a( final int intjsMessageType , final int intjsHandlerMessageType )
	{

		l jsHandler = null;

		if ( a( intjsMessageType ) )
		{

			switch ( intjsHandlerMessageType )
			{
				case 1:
					jsHandler = new StatusHandler();
					break;
				case 3:

					jsHandler = new WebViewAdHandler();
					break;
				default:
					break;
			}

		}

		// Null for any other pair of codes, so callers need a null check.
		return jsHandler;
	}

}
