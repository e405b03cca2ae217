/*
 * Stand-in for AdsMogoInterstitialCore's lost task that finishes a replaced adapter.
 */
package com.adsmogo.interstitial;

import com.adsmogo.adapters.AdsMogoAdapter;

import java.lang.ref.WeakReference;

class ClearAdapterTask implements Runnable {
	private final WeakReference adapterRef;

	ClearAdapterTask(AdsMogoInterstitialCore core, WeakReference adapterRef) {
		this.adapterRef = adapterRef;
	}

	public void run() {
		AdsMogoAdapter adapter = adapterRef == null ? null : (AdsMogoAdapter) adapterRef.get();
		if (adapter != null) {
			adapter.finish();
		}
	}
}
