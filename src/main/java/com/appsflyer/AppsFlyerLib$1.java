/*
 * Handles the result of an attribution fetch: on success it merges the returned values into the
 * map given at construction, stores that map as JSON through the weakly held context, and passes
 * it to AppsFlyerLib.access$3300.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements AttributionFetcher.AttributionCallback {
	
	private AppsFlyerLib appsFlyerLib;
	private Map attributionData;
	/**
	 * Once the context has been collected, cacheAttribution stores nothing, but the callbacks
	 * still run.
	 */
	private WeakReference contextRef;
	
	AppsFlyerLib$1(AppsFlyerLib itself, Map conversionData, WeakReference contextReference) {
		appsFlyerLib = itself;
		attributionData = conversionData;
		contextRef = contextReference;
	}
	
	// Saves the attribution data as JSON under the "deeplinkAttribution" key
	private void cacheAttribution(Map<String, String> data) {
		if (contextRef.get() != null) {
			String cacheData = new JSONObject(data).toString();
			AppsFlyerLib.access$2800((Context)contextRef.get(), "deeplinkAttribution", cacheData);
		}
	}
	
	@Override
	public final void onAttributionFailure(String errorMessage) {
		// Without a conversion listener, a failure neither caches the original map nor reports
		// anything.
		if (AppsFlyerLib.conversionListener != null) {
			cacheAttribution(this.attributionData);
			AppsFlyerLib.conversionListener.onAttributionFailure(errorMessage);
		}
	}
	
	@Override
	public final void onAttributionDataSuccess(Map<String, String> conversionData) {
		Iterator<String> iterator = conversionData.keySet().iterator();

		while (iterator.hasNext()) {
			String attrKey = iterator.next();
			// Returned values overwrite existing entries with the same key, so map {a=1} plus
			// result {a=2, b=3} becomes {a=2, b=3}.
			attributionData.put(attrKey, conversionData.get(attrKey));
		}

		cacheAttribution(attributionData);
		AppsFlyerLib.access$3300(attributionData);
	}
}
