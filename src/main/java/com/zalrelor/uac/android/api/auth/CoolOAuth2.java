/*
 * Runs OAuth2 sign-in and token operations for one app id by handing each operation to a
 * background Executor and returning an OAuth2Future at once. Some work goes to a separate agent
 * app: a request Bundle with a request code is packed into a UserAgent, registered with
 * SSOAgentActivity, and then that activity is started. Other work, refreshing and validating
 * tokens, uses requests built by RequestBuilder. Agent replies pass through BasicBundleListener,
 * which checks the echoed request code, into a BasicFutureListener subclass that converts the
 * Bundle, wakes threads blocked in getResult and calls the OnAuthListener. One Token instance is
 * shared by all operations: login and refresh write it, validation and the user-info paths read
 * it, and logout clears it.
 */
package com.zalrelor.uac.android.api.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.comm.SSOAgentActivity;
import com.zalrelor.uac.android.api.comm.UserAgent;
import com.zalrelor.uac.android.api.util.Executor;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.SystemUtils;
import com.zalrelor.uac.android.api.util.TextUtils;
import com.zalrelor.uac.android.api.ws.RequestBuilder;

import java.util.concurrent.TimeUnit;

public class CoolOAuth2 implements OAuth2 {
	private final static String TAG = "CoolOAuth2";
	
	/**
	 * The constructor keeps this as passed in, but setContext replaces it with the application
	 * context. isAgentInstalled, doGetDefaultAccount and doLoginAndAuth read this field rather
	 * than the context given to the public methods.
	 */
	private Context context = null;
	private String appId = null;
	private String appKey = null;
	
	/**
	 * Created once and changed in place, so the object returned by getToken reflects later logins,
	 * refreshes and the clearing done by logout.
	 */
	private Token token = new Token();
	private RequestBuilder requestBuilder = null;
	
	public CoolOAuth2(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		
		// Sets the app id on the token before any login; doLoginAndAuth sets it again from the
		// field on each agent login.
		token.setAppId(appId);

		// Device id and model are set on the builder once here, before any refresh or validate
		// request is built from it.
		requestBuilder = new RequestBuilder();
		requestBuilder.setDeviceId(SystemUtils.getDeviceId(this.context));
		requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Unlike the constructor, this stores the application context, which outlives any single
	 * Activity.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public Token getToken() {
		return token;
	}
	
	/**
	 * True only when the agent package is present with version code at least 1; the check runs
	 * again on every call and is not cached.
	 */
	public boolean isSSOEnabled() {
		return isAgentInstalled();
	}
	
	@Override
	public OAuth2Future<Bundle> login(final Context context, final String scope,
			final OnAuthListener listener) {
		// The future exists before the task is queued, so the caller gets it back immediately; any
		// exception thrown from doLogin becomes onError with code -1.
		final BundleFutureListener future = new BundleFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					// When doLogin launches the agent it returns before the reply arrives, so the
					// logged millis cover only the synchronous part and the result reaches the
					// future later through the agent callback.
					doLogin(context, scope, future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId + "][scope:" + scope
							+ "][millis:" + time + "] do login");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][scope:" + scope
							+ "][millis:" + time + "] do login failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				} 
			}
		});
		
		return future;
	}

	@Override
	public OAuth2Future<Bundle> refreshToken(final Context context,
			final OnAuthListener listener) {
		final BundleFutureListener future = new BundleFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					// Refresh does not check for a stored user; if the refresh request fails it
					// falls back to an interactive agent login with an empty account.
					doRefreshToken(future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId + "][time:" + time
							+ "] do refresh token");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][time:" + time 
							+ "] do refresh token failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				}
			}
		});
		
		return future;
	}

	@Override
	public OAuth2Future<Integer> logout(final Context context,
			final OnAuthListener listener) {
		final IntegerFutureListener future = new IntegerFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// Logout is local only and sends no request. onBundle(null) works because
				// IntegerFutureListener.toResult ignores its argument and returns 0, so the future
				// completes with result 0 and the listener gets onDone(0).
				token.clear();
				future.onBundle(null);
				long time = System.currentTimeMillis() - start;
				LOG.i(TAG, "[appId:" + appId + "][millis:" + time + "] do logout");
			}
		});
		
		return future;
	}
	
	@Override
	public OAuth2Future<Boolean> isSystemLogin(final Context context, final OnAuthListener listener) {
		// Starts with result false, so a timed-out or interrupted getResult yields false.
		final BooleanFutureListener future = new BooleanFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					isSystemLoginInternal(context, future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId + "][millis:" + time + "] ask system login");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][millis:" + time
							+ "] do login failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				} 
			}
		});
		
		return future;
	}

	@Override
	public OAuth2Future<Account> getDefaultAccount(final Context context,
			final OnAuthListener listener) {
		
		final AccountFutureListener future = 
				new AccountFutureListener(listener);
		
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					doGetDefaultAccount(future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId
							+ "][millis:" + time + "] do get default account");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][time:" + time 
							+ "] do get default account failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				}
			}
		});
		
		return future;
	}

	@Override
	public OAuth2Future<Bundle> getToken(final Context context,
			final String account, final OnAuthListener listener) {
		final BundleFutureListener future = new BundleFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					// The account argument becomes the "username" of the agent request; this path
					// goes straight to the agent and ignores any token already held.
					doLoginAndAuth(account, future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId + "][account:" + account
							+ "][millis:" + time + "] do login and auth");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][account:" + account
							+ "][millis:" + time + "] do login and auth failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				}
			}
		});
		
		return future;
	}
	
	@Override
	public OAuth2Future<Integer> showUserInfo(final Context context) {
		final Context finalContext = context;
		// No OnAuthListener is attached, so the returned future is the only way to observe
		// completion.
		final IntegerFutureListener future = new IntegerFutureListener(null);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					doShowUserInfo(finalContext, future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId
							+ "][millis:" + time + "] do show user info");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId
							+ "][millis:" + time + "] do show user info failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				}
			}
		});
		
		return future;
	}
	
	/**
	 * get user info
	 * 
	 */
	public OAuth2Future<Bundle> getUserInfo(final Context context, final OnAuthListener listener) {

		// Completes with the agent's reply Bundle unchanged, or with error 4002 when the agent is
		// not installed.
		final Context finalContext = context;
		final BundleFutureListener future = new BundleFutureListener(listener);
		Executor.execute(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					doGetUserInfo(finalContext, future);
					long time = System.currentTimeMillis() - start;
					LOG.i(TAG, "[appId:" + appId + "][time:" + time
							+ "MS] do get user info done");
				} catch (Exception e) {
					long time = System.currentTimeMillis() - start;
					LOG.e(TAG, "[appId:" + appId + "][time:" + time 
							+ "MS] do get user info failed(Exception)", e);
					future.onError(new ErrInfo(-1));
				}
			}
		});
		
		return future;
		
	}

	private void isSystemLoginInternal(Context context,
			final BooleanFutureListener listener) {
		// Without the agent there is nothing to ask, so the future fails with 4002 and no activity
		// is started.
		if (!isAgentInstalled()) {
			LOG.i(TAG, "[appId:" + appId + "] ask system login but agent uninstalled ...");
			listener.onError(new ErrInfo(4002));
			return;
		}
		Bundle request = new Bundle();
		// The agent echoes this code back; BasicBundleListener(101, ...) turns replies carrying
		// any other code into error 4005.
		request.putInt("requestCode", 101);
		UserAgent userAgent = new UserAgent();
		userAgent.setRequest(request);
		userAgent.setAgentInstalled(true);
		userAgent.setListener(new BasicBundleListener(101,
				listener) {
			
			@Override
			protected Bundle handleBundle(Bundle bundle) {
				// Passing the reply through unchanged lets BooleanFutureListener read its "login"
				// flag.
				return bundle;
			}
			
		});
		// Registered before the activity is started, the same order every agent path in this class
		// follows.
		SSOAgentActivity.setUserAgent(userAgent);
		
		Intent i = SSOAgentActivity.getIntent(context.getApplicationContext());
		context.getApplicationContext().startActivity(i);
	}
	
	private void doGetUserInfo(Context context,
			final BundleFutureListener listener) {
		
		// if agent not installed
		if (!isAgentInstalled()) {
			LOG.i(TAG, "[appId:" + appId + "] get user info agent uninstalled ...");
			listener.onError(new ErrInfo(4002));
			return;
		}
		
		// install ,get user info
		Bundle request = new Bundle();
		request.putInt("requestCode", 103);
		// Sends whatever openId the token holds at call time; nothing here checks that a login has
		// stored one.
		request.putString("openId", token.getOpenId());
		request.putString("appId", appId);
		UserAgent userAgent = new UserAgent();
		userAgent.setRequest(request);
		// 是否安装Agent
		userAgent.setAgentInstalled(true);
		userAgent.setListener(new BasicBundleListener(103, listener) {

			@Override
			protected Bundle handleBundle(Bundle bundle) {
				return bundle;
			}

		});
		SSOAgentActivity.setUserAgent(userAgent);
		
		Intent i = SSOAgentActivity.getIntent(context.getApplicationContext());
		context.getApplicationContext().startActivity(i);
		
	}
	
	private void doLogin(Context context, String scope,
			BundleFutureListener listener) {
		
		// A stored user with a valid token goes to server validation, a stored user with an
		// expired token goes to refresh, and no user goes to an interactive agent login. Both
		// network paths fall back to that agent login on failure.
		if (token.hasUser()) {
			if (token.isTokenValid()) {	
				LOG.i(TAG, "[appId:" + appId +"] do validate token");
				// validate token
				doValidateToken(listener);
			} else {
				LOG.i(TAG, "[appId:" + appId +"] do refresh token");
				// refresh token
				doRefreshToken(listener);
			}
		} else {
			doLoginAndAuth("", listener);
		}
	}
	
	/**
	 * Unlike the user-info and default-account paths, this does not stop when the agent is
	 * missing. It passes the installed flag to UserAgent and starts the activity anyway, using the
	 * caller's context rather than the application context.
	 */
	private void doShowUserInfo(Context context,
		final IntegerFutureListener listener) {
		Bundle request = new Bundle();
		request.putInt("requestCode", 102);
		request.putString("appId", appId);
		request.putString("openId", token.getOpenId());
		request.putString("accessToken", token.getAccessToken());
		UserAgent userAgent = new UserAgent();
		userAgent.setRequest(request);
		userAgent.setAgentInstalled(isAgentInstalled());
		userAgent.setListener(new BasicBundleListener(102,
				listener) {
			
			@Override
			protected Bundle handleBundle(Bundle bundle) {
				return bundle;
			}
			
		});
		SSOAgentActivity.setUserAgent(userAgent);
		
		Intent i = SSOAgentActivity.getIntent(context.getApplicationContext());
		context.startActivity(i);
	}

	/**
	 * Starts the activity from the context field rather than a caller-supplied context, and sends
	 * appKey along with appId.
	 */
	private void doGetDefaultAccount(final AccountFutureListener listener) {
		
		if (!isAgentInstalled()) {
			LOG.i(TAG, "[appId:" + appId + "] get default account but agent uninstalled ...");
			listener.onError(new ErrInfo(4002));
			return;
		}

		Bundle request = new Bundle();
		request.putInt("requestCode", 104);
		request.putString("appId", appId);
		request.putString("appKey", appKey);
		UserAgent userAgent = new UserAgent();
		userAgent.setRequest(request);
		userAgent.setAgentInstalled(isAgentInstalled());
		userAgent.setListener(new BasicBundleListener(104,
				listener) {
			
			@Override
			public Bundle handleBundle(Bundle bundle) {
				return bundle;
			}
			
		});
		SSOAgentActivity.setUserAgent(userAgent);
		
		Intent i = SSOAgentActivity.getIntent(context.getApplicationContext());
		context.startActivity(i);
	}

	private void doLoginAndAuth(final String account, final BundleFutureListener listener) {
		Bundle request = new Bundle();
		request.putInt("requestCode", 100);
		request.putString("appId", appId);
		request.putString("appKey", appKey);
		request.putString("username", account);
		UserAgent userAgent = new UserAgent();
		userAgent.setRequest(request);
		// The login path starts the agent activity whether or not the agent is installed, handing
		// the check's result to UserAgent.
		userAgent.setAgentInstalled(isAgentInstalled());
		userAgent.setListener(new BasicBundleListener(
				100,
				listener) {
			
			@Override
			public Bundle handleBundle(Bundle bundle) {
				String openId = bundle.getString("openId");
				String accessToken = bundle.getString("accessToken");
				String refreshToken = bundle.getString("refreshToken");
				// Bundle.getLong returns 0 when the key is missing, which leaves the stored expiry
				// at 0 below.
				long expireTimeMillis = bundle.getLong("expireTimeMillis");
				
				long lastTimeMillis = System.currentTimeMillis();
				// The agent reports a lifetime, and adding the current time turns it into an
				// absolute deadline: 7200000 received at 1000000 is stored as 7201000. Zero or
				// negative values are stored unchanged.
				if (expireTimeMillis > 0) {
					expireTimeMillis += lastTimeMillis;
				}
				
				token.setAppId(CoolOAuth2.this.appId);
				token.setOpenId(openId);
				token.setAccessToken(accessToken);
				token.setRefreshToken(refreshToken);
				token.setExpireTimeMillis(expireTimeMillis);
				token.setLastTimeMillis(lastTimeMillis);
				
				// The extra identity fields go only into the returned Bundle, not into token, and
				// only when non-empty.
				Bundle data = token.toBundle();
				String uid = bundle.getString("uid");
				String thirdId = bundle.getString("thirdId");
				String srcHash = bundle.getString("src_hash");
				String loginType = bundle.getString("loginType");
				if (!TextUtils.isEmpty(uid)) {
					data.putString("uid", uid);
				}
				if (!TextUtils.isEmpty(thirdId)) {
					data.putString("thirdId", thirdId);
				}
				if (!TextUtils.isEmpty(srcHash)) {
					data.putString("src_hash", srcHash);
				}
				if (!TextUtils.isEmpty(loginType)) {
					data.putString("loginType", loginType);
				}
				return data;
			}
			
		});
		SSOAgentActivity.setUserAgent(userAgent);
		
		Intent i = SSOAgentActivity.getIntent(context.getApplicationContext());
		context.startActivity(i);
	}

	private void doRefreshToken(final BundleFutureListener listener) {
		RequestBuilder.Requester requester = 
				requestBuilder.buildRefreshTokenRequest(appId,
						appKey, token.getRefreshToken());
		requester.execute();
		if (!requester.isOK()) {
			LOG.e(TAG, "[appId:" + appId + "] refresh token failed("
					+ requester.getRcode() +")");
			// A failed refresh falls back to a full agent login with an empty account, so the
			// caller gets that login's outcome rather than the refresh rcode.
			doLoginAndAuth("", listener);
		} else {
			String newAccessToken = requester.getString("AccessToken");
			String newRefreshToken = requester.getString("RefreshToken");
			String expire = requester.getString("Expiresin");
			// Long.valueOf throws NumberFormatException for a missing or non-numeric value, and
			// the caller's catch turns that into error -1. Example: "3600000" received at 5000
			// gives 3605000. Unlike the login path, values at or below zero are not treated
			// separately.
			long newExpireTimeMillis = Long.valueOf(expire);
			long lastTimeMillis = System.currentTimeMillis();
			newExpireTimeMillis += lastTimeMillis;
			
			// openId and appId keep their previous values; only the fields returned by the refresh
			// are replaced.
			token.setAccessToken(newAccessToken);
			token.setRefreshToken(newRefreshToken);
			token.setExpireTimeMillis(newExpireTimeMillis);
			token.setLastTimeMillis(lastTimeMillis);

			listener.onBundle(token.toBundle());
		}
	}

	private void doValidateToken(final BundleFutureListener listener) {
		String accessToken = token.getAccessToken();
		String openId = token.getOpenId();
		RequestBuilder.Requester requester = 
				requestBuilder.buildValidateTokenRequest(appId, openId, accessToken);
		requester.execute();
		// A rejected token leads to a fresh agent login, which overwrites the stored token when it
		// succeeds.
		if (!requester.isOK()) {
			LOG.e(TAG, "[appId:" + appId + "][openId:" + openId
					+ "] validate token failed("
					+ requester.getRcode() + ")");
			doLoginAndAuth("", listener);
		} else {
			// On success the stored token is reported unchanged.
			listener.onBundle(token.toBundle());
		}
	}
	
	private boolean isAgentInstalled() {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		String packageName = "com.zalrelor.uac.android";
		int flags = 0;
		int versionCodeRequired = 1;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
			if (packageInfo != null) {
				if (packageInfo.versionCode >= versionCodeRequired) {
					LOG.i(TAG, "[versionCode:" + packageInfo.versionCode  
							+ "] >= [versionCodeRequired:" + versionCodeRequired + "] agent installed ...");
					result = true;
				} else {
					LOG.i(TAG, "[versionCode:" + packageInfo.versionCode
							+ "] < [versionCodeRequired:" + versionCodeRequired + "] agent uninstalled ...");
				}
			} else {
				LOG.e(TAG, "[packageName:" + packageName + "] get package info failed(null)");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is an expected case, logged only as a warning, and the result
			// stays false.
			LOG.w(TAG, "[packageName:" + packageName + "] get package info failed(NameNotFoundException)");
		}
		return result;
	}

	/**
	 * Sits between UserAgent and a future. Replies whose "requestCode" differs from the one given
	 * at construction become error 4005; matching replies pass through handleBundle and are
	 * forwarded. Cancel and error are forwarded as they are, and a null downstream listener makes
	 * all three calls do nothing.
	 */
	private abstract class BasicBundleListener implements UserAgent.OnBundleListener {
		private int requestCode = -1;
		private UserAgent.OnBundleListener listener = null;
		
		public BasicBundleListener(int requestCode, UserAgent.OnBundleListener listener) {
			super();
			this.requestCode = requestCode;
			this.listener = listener;
		}

		@Override
		public void onBundle(Bundle bundle) {
			Bundle data = null;
			int rcode = -1;
			
			// Bundle.getInt gives 0 for a missing key, which never equals the codes 100 to 104
			// used here, so such a reply counts as a mismatch.
			int returnReqCode = bundle.getInt("requestCode");
			try {
				if (requestCode == returnReqCode) {
					data = handleBundle(bundle);
					rcode = 0;
				} else {
					LOG.e(TAG, "[requestCode:" + requestCode 
							+ "][returnReqCode:" + returnReqCode + "] response dismatch");
					rcode = 4005;
				}
			} finally {
				// The finally block still reports when handleBundle throws: rcode stays -1, the
				// downstream listener gets onError(-1), and the exception then propagates to the
				// caller.
				if (rcode == 0) {
					if (listener != null) {
						listener.onBundle(data);
					}
				} else {
					if (listener != null) {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		}
		
		@Override
		public void onCancel() {
			if (listener != null) {
				listener.onCancel();
			}
		}

		@Override
		public void onError(ErrInfo error) {
			if (listener != null) {
				listener.onError(error);
			}
		}
		
		protected abstract Bundle handleBundle(Bundle bundle);
		
	}

	/**
	 * Future and callback in one object. The done, cancel, error and result fields are written by
	 * the callback thread and read by callers, with done as the flag that getResult waits on.
	 */
	private static abstract class BasicFutureListener<V> 
		implements OAuth2Future<V>, UserAgent.OnBundleListener {
		public boolean done = false;
		public boolean cancel = false;
		public ErrInfo error = null;
		public V result = null;
		private OnAuthListener listener = null;
		
		public BasicFutureListener(OnAuthListener listener) {
			this.listener = listener;
		}
		
		@Override
		public boolean isDone() {
			return done;
		}

		@Override
		public boolean isCanceled() {
			return cancel;
		}

		@Override
		public ErrInfo getError() {
			return error;
		}

		@Override
		public V getResult() {
			// Blocks until a callback sets done. Because notify and done=true sit in the same
			// synchronized block, a woken waiter regains the lock only after done is set. If
			// interrupted, the interrupt is logged and whatever result holds is returned.
			synchronized (this) {
				if (!done) {
					try {
						wait();
					} catch (InterruptedException e) {
						LOG.e(TAG, "wait future result failed(InterruptedException)", e);
					}
				}
			}
			return result;
		}

		@Override
		public V getResult(long time, TimeUnit unit) {
			synchronized (this) {
				if (!done) {
					try {
						// On timeout this returns the initial result: null for Bundle and Account
						// futures, false for Boolean and -1 for Integer.
						wait(unit.toMillis(time));
					} catch (InterruptedException e) {
						LOG.e(TAG, "[time:][unit:" + unit 
								+ "] wait future result failed(InterruptedException)", e);
					}
				}
			}
			return result;
		}

		@Override
		public void onBundle(Bundle bundle) {
			int rcode = -1;
			// try/finally releases waiting threads even when toResult throws. In that case the
			// listener gets error 4006 and the exception propagates.
			try {
				result = toResult(bundle);
				rcode = 0;
			} finally {
				cancel = false;
				// On success error is still set, to an ErrInfo with code 0, so getError is
				// non-null after any completion.
				error = new ErrInfo(rcode);
				synchronized (this) {
					notify();
					done = true;
				}
				if (rcode != 0) {
					if (listener != null) {
						listener.onError(new ErrInfo(4006));
					}
				}else {
					if (listener != null) {
						listener.onDone(result);
					}
				} 
			}
		}
		
		@Override
		public void onCancel() {
			cancel = true;
			// A cancel is recorded as cancel true with error -1, and result keeps its initial
			// value.
			error = new ErrInfo(-1);
			synchronized (this) {
				notify();
				done = true;
			}
			if (listener != null) {
				listener.onCancel();
			}
		}

		@Override
		public void onError(ErrInfo error) {
			cancel = false;
			this.error = error;
			synchronized (this) {
				notify();
				done = true;
			}
			if (listener != null) {
				listener.onError(error);
			}
		}

		protected abstract V toResult(Bundle bundle);
		
	}

	private class AccountFutureListener extends BasicFutureListener<Account> {
		
		public AccountFutureListener(OnAuthListener listener) {
			super(listener);
			result = null;
		}

		@Override
		protected Account toResult(Bundle bundle) {
			String username = bundle.getString("username");
			String openId = bundle.getString("openId");
			Account account = null;
			// Both username and openId must be non-empty; otherwise the result is null while the
			// future still completes without error.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(openId)) {
				account = new Account();
				account.setAccount(username);
				account.setOpenId(openId);
			}
			return account;
		}
		
	}

	private class BundleFutureListener extends BasicFutureListener<Bundle> {
		
		public BundleFutureListener(OnAuthListener listener) {
			super(listener);
			result = null;
		}

		@Override
		protected Bundle toResult(Bundle bundle) {
			return bundle;
		}
		
	}
	
	private class BooleanFutureListener extends BasicFutureListener<Boolean> {

		public BooleanFutureListener(OnAuthListener listener) {
			super(listener);
			result = false;
		}

		@Override
		protected Boolean toResult(Bundle bundle) {
			// getBoolean returns false when "login" is absent.
			return bundle.getBoolean("login");
		}
		
		
	}
	
	private class IntegerFutureListener extends BasicFutureListener<Integer> {

		public IntegerFutureListener(OnAuthListener listener) {
			super(listener);
			result = -1;
		}

		@Override
		public Integer toResult(Bundle bundle) {
			// The reply content is ignored, so any completion through onBundle, including logout's
			// null bundle, yields 0.
			return 0;
		}
	}

}
