/*
 * Adapts Fyber ad requests to an AdController: one inner delegate handles rewarded video, reported
 * as ad type 1, and one handles interstitials, reported as type 2, both under service index 0.
 * Each delegate asks a Fyber requester for an ad, gets availability through a RequestCallback and
 * reports the cache state to the controller. Launched ads run as activities, and their results
 * come back through each delegate's onActivityResult, matched by the request code used to launch
 * them. The rewarded-video delegate also queries virtual currency and uses flags set by its entry
 * methods to decide how callbacks report back.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welletec.android.trunk.Lifecycle;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

class FyberWrapper {
	final private AdController mController;
	final private boolean mOutputToLog;
	/**
	 * Writes to the "FatApp" log tag only when logging was enabled at construction.
	 */
	void MyLog(String s) {
		if(mOutputToLog) {
			Log.i("FatApp",s);
		}
	}

	/**
	 * Network index passed with every cache report to the controller.
	 */
	private static final int kService = 0;
	final MyRewardedVideoDelegate mRewardedVideoDelegate;
	final MyInterstitialDelegate mInterstitialDelegate;
	
	FyberWrapper(AdController controller,boolean outputToLog) {
		mRewardedVideoDelegate = new MyRewardedVideoDelegate();
		mInterstitialDelegate = new MyInterstitialDelegate();
		mController = controller; // takes care of reporting back in
		mOutputToLog = outputToLog;
	}

	class MyRewardedVideoDelegate {

		/**
		 * True when the current request came from launchRewardedVideoWithCurrency, so an available
		 * ad launches at once; false for availability probes, which only update the cache flag.
		 */
		boolean mLaunchOnOffers;
		/**
		 * Passed as the silent flag when a currency query ends without a reward; cleared when a
		 * video finishes.
		 */
		boolean mSilentWait;
		/**
		 * Marks a background currency check started by checkVirtualCurrencyClient; cleared after a
		 * successful query or a finished video.
		 */
		boolean mAutoVCSCheck;
		// ad type 1: rewarded video
		final RequestCallback mRequestCallback = new RequestCallback() {

		    @Override
		    public void onAdAvailable(Intent intent) {
		        if(mLaunchOnOffers) {
		            Lifecycle.gActivity.startActivityForResult(intent, 524545);
		        } else {
		            mController.setAdNetworkHasCache(kService, 1, true);
		        }
		    }
		
		    @Override
		    public void onAdNotAvailable(AdFormat adFormat) {
		    	// Tells the controller the network did not respond only when a launch was pending;
		    	// the cache flag is cleared either way.
		    	if(mLaunchOnOffers) {
		    		mController.setAdNetworkResponded(false);
		    	}
		    	mController.setAdNetworkHasCache(kService, 1, false);
		    }
		
		    @Override
		    public void onRequestError(RequestError requestError) {
		    	MyLog("AdFramework-Fyber:RewardedVideo:onRequestError:" + requestError);
		    	if(mLaunchOnOffers) {
		    		mController.setAdNetworkResponded(false);
		    	}
		    	mController.setAdNetworkHasCache(kService, 1, false);
		    }
		    
		};

		final VirtualCurrencyCallback mVCCallback = new VirtualCurrencyCallback() {

		    @Override
		    public void onSuccess(VirtualCurrencyResponse response) { 
		    	// A silent wait that is not a background check ends without a reward; otherwise
		    	// the server's coin delta, currency id and transaction id go to the controller.
		    	if(mSilentWait && !mAutoVCSCheck) {
		    		mController.setWaitForVideoReward(false, true);
		    	} else {
		    		mController.setVideoRewardReceived(response.getDeltaOfCoins(), response.getCurrencyId(), response.getLatestTransactionId());
		    	}
		    	mAutoVCSCheck = false;
		    }

		    @Override
		    public void onError(VirtualCurrencyErrorResponse errorResponse) {
		    	// A failed query ends the wait, as silently as mSilentWait says.
		    	mController.setWaitForVideoReward(false, mSilentWait);
		    }

		    @Override
		    public void onRequestError(RequestError error) {
		    	MyLog("AdFramework-Fyber:VirtualCurrency:onRequestError:" + error);
		    	mController.setWaitForVideoReward(false, mSilentWait);
		    }
		};

		void requestAvailability() {
			mLaunchOnOffers = false;
			MyLog("AdFramework-Fyber:requestAvailability:RewardedVideo request");
		    RewardedVideoRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
		}
		
		/**
		 * Sends the same request as requestAvailability; only the launch flag differs, so
		 * onAdAvailable starts the video.
		 */
		void launchRewardedVideoWithCurrency(String currencyName) {
			mLaunchOnOffers = true;
			MyLog("AdFramework-Fyber:launchRewardedVideoWithCurrency:RewardedVideo request");
		    RewardedVideoRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
		}

		/**
		 * Starts a silent wait, then queries the balance, filtered by currency id only when one is
		 * given.
		 */
		public void checkVirtualCurrencyClient(String currencyName) {
			mAutoVCSCheck = true;
			mController.setWaitForVideoReward(true, true); // silently
			VirtualCurrencyRequester request = VirtualCurrencyRequester.create(mVCCallback);
			if(currencyName != null) {
				request = request.forCurrencyId(currencyName);
			}
			request.request(Lifecycle.gApplicationContext);			
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			MyLog("AdFramework-Fyber:RewardedVideo:onActivityResult:code " + resultCode);
			// Results with other request codes are ignored, so both delegates can be handed every
			// activity result.
			if(requestCode == 524545) {
				if(resultCode == Activity.RESULT_OK) {
	    		    final String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");
	    			MyLog("AdFramework-Fyber:RewardedVideo:onActivityResult:" + engagementStatus);
					// For a finished video, a non-premium currency is rewarded with 1.0 at once
					// and the wait ends. A premium currency is queried after 3000 ms, and because
					// both flags were just cleared, mVCCallback.onSuccess reports the delta as a
					// reward.
					if(engagementStatus.equals("CLOSE_FINISHED")) {
						mController.setWaitForVideoReward(true,false); // we still need to wait
						mController.setAdNetworkResponded(true);
						mSilentWait = false;
						mAutoVCSCheck = false;
						// NOW... we need to check if it's safe to reward the user
						if(!mController.isVideoCurrencyPremium()) {
							// safe to reward now
							mController.setVideoRewardReceived(1.0, mController.mCurrencyName, null);
							mController.setWaitForVideoReward(false, true);
						} else {
							// request the virtual currency delta after a short delay
							Lifecycle.gHandler.postDelayed(new Runnable() {
								// Captures the currency name when the runnable is posted, so a
								// change during the 3 s delay does not alter the query.
								final protected String currencyName_f = mController.mCurrencyName; // avoid concurrency issues
								public void run() {
									VirtualCurrencyRequester request = VirtualCurrencyRequester.create(mVCCallback);
									if(currencyName_f != null) {
										request = request.forCurrencyId(currencyName_f);
									}
									request.request(Lifecycle.gApplicationContext);
								}
							}, 3000);
						}
					} else if(engagementStatus.equals("CLOSE_ABORTED")) {
						// An aborted video still counts as a response; a premium currency gets no
						// reward report here.
						mController.setAdNetworkResponded(true);
						if(!mController.isVideoCurrencyPremium()) {
							// no reward immediately
							mController.setVideoRewardReceived(0.0, mController.mCurrencyName, null);
						}
					} else {
						// An unknown status, like a non-OK result below, counts as no response and
						// clears the cache flag.
						mController.setAdNetworkResponded(false);
				    	mController.setAdNetworkHasCache(kService, 1, false);
					}
				} else {
					mController.setAdNetworkResponded(false);
				    mController.setAdNetworkHasCache(kService, 1, false);
				}
			}
		}
	}
	
	class MyInterstitialDelegate {
		// ad type 2: interstitial
		final RequestCallback mRequestCallback = new RequestCallback() {

		    @Override
		    public void onAdAvailable(Intent intent) {
		        // The intent is kept for launchInterstitial; the cache is reported as present
		        // exactly when it is non-null.
		        mAvailableIntent = intent;
		        mController.setAdNetworkHasCache(kService, 2, mAvailableIntent != null);
		    }
		
		    @Override
		    public void onAdNotAvailable(AdFormat adFormat) {
		        mAvailableIntent = null;
		        mController.setAdNetworkHasCache(kService, 2, mAvailableIntent != null);
		    }
		
		    @Override
		    public void onRequestError(RequestError requestError) {
		    	MyLog("AdFramework-Fyber:Interstitial:onRequestError:" + requestError);
		        mAvailableIntent = null;
		        mController.setAdNetworkHasCache(kService, 2, mAvailableIntent != null);
		    }
		    
		};
		
		Intent mAvailableIntent;
		boolean mNeedsResponse;

		void requestInterstitial() {
			// Clears the previous ad, so hasInterstitial is false until a callback arrives.
			mAvailableIntent = null;
			mNeedsResponse = false;
			MyLog("AdFramework-Fyber:requestInterstitial:Interstitial request");
		    InterstitialRequester.create(mRequestCallback).request(Lifecycle.gApplicationContext);
		}
		
		/**
		 * The intent can be used only once: a second launch without a new request starts nothing,
		 * though mNeedsResponse is still set.
		 */
		void launchInterstitial() {
		    final Intent intent = mAvailableIntent;
		    mAvailableIntent = null;
		    mNeedsResponse = true;
		    if( intent != null) {
		    	Lifecycle.gActivity.startActivityForResult(intent, 524546);
		    }			
		}
		
		boolean hasInterstitial() {
			return mAvailableIntent != null;
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			MyLog("AdFramework-Fyber:Interstitial:onActivityResult:code " + resultCode);
			if(requestCode == 524546) {
				// With an OK result, an error reason reports no response only while a launch
				// awaits one, and any other reason counts as responded; a non-OK result always
				// reports no response.
				if(resultCode == Activity.RESULT_OK) {
					final InterstitialAdCloseReason reason = (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS");
					MyLog("AdFramework-Fyber:Interstitial:onActivityResult:" + reason);
					if( reason.equals(InterstitialAdCloseReason.ReasonError)) {
						if(mNeedsResponse) {
							mController.setAdNetworkResponded(false);
						}						
					} else {
						mController.setAdNetworkResponded(true);
					}
				} else {
					mController.setAdNetworkResponded(false);
				}
			}
		}
	}
}
