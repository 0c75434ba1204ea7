/*
 * Shows a full-screen dialog whose WebView loads a login or user-info page built from the request
 * Bundle. It then watches for a redirect to the callback prefix and reads that callback URL's
 * query parameters. The outcome goes to the OnBundleListener as a Bundle, an error or a cancel.
 * Callers get an instance from createDialog and show it, and onCreate builds the page URL and
 * view. Every exit path calls finishDialog, which dismisses the dialog and also finishes the host
 * Activity when the context is one.
 */
package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.util.Executor;
import com.zalrelor.uac.android.api.util.LOG;
import com.zalrelor.uac.android.api.util.SystemUtils;
import com.zalrelor.uac.android.api.ws.RequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OAuth2Dialog extends Dialog {
	
	private static final String TAG = "OAuth2Dialog";
	
	/**
	 * Used for asset and resource access, and finished by finishDialog when it is an Activity.
	 */
	private Context context = null;
	/**
	 * Carries Constants.REQ_CODE, which selects the page, plus the string parameters that page
	 * needs.
	 */
	private Bundle request = null;
	private UserAgent.OnBundleListener listener = null;
	/**
	 * Filled with device id and model once at construction, and reused later for the OpenID lookup
	 * in handleLoginCallback.
	 */
	private RequestBuilder requestBuilder = null;
	
	private OAuth2Dialog(Context context, Bundle request, UserAgent.OnBundleListener listener) {
		// android.R.style.Theme gives the dialog the full-screen activity theme rather than a
		// floating window.
		super(context, android.R.style.Theme);
		
		this.context = context;
		this.request = request;
		this.listener = listener;
		this.requestBuilder = new RequestBuilder();
		this.requestBuilder.setDeviceId(SystemUtils.getDeviceId(this.context));
		this.requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
	}
	
	public static OAuth2Dialog createDialog(Context context, Bundle request, UserAgent.OnBundleListener listener) {
		return new OAuth2Dialog(context, request, listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.i(TAG, "on create ...");
		
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; Android rejects window features requested after content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StringBuffer sb = new StringBuffer();
		// Defaults to -1, which matches neither branch, so sb stays empty and createView receives
		// an empty URL.
		int requestCode = request.getInt(Constants.REQ_CODE, -1);
		try {
			if (Constants.REQ_CODE_LOGIN == requestCode) { // 用户登陆
				String appId = request.getString("appId");
				String appKey = request.getString("appKey");
				
				// The encoded callback prefix is the same one shouldOverrideUrlLoading tests, so
				// the page's final redirect is caught by this dialog.
				sb.append("http://passport.service.example").append("/wap").append("/login")
						.append("?appid=").append(appId)
						.append("&appkey=").append(appKey)
						.append("&callback=").append(URLEncoder.encode("auth://auth.service.example", "UTF-8"))
						.append("&cache=0");
			} else if (Constants.REQ_CODE_SHOWUSERINFO == requestCode) { // 显示用户页面
				String appId = request.getString("appId");
				String openId = request.getString("openId");
				String accessToken = request.getString("accessToken");
				
				sb.append("http://passport.service.example").append("/wap").append("/show_user_info")
						.append("?appid=").append(appId)
						.append("&openid=").append(openId)
						.append("&access_token=").append(accessToken)
						.append("&callback=").append(URLEncoder.encode("auth://auth.service.example", "UTF-8"))
						.append("&cache=0");
			}
			
			// Passes titleBar false, so the header branch of createView is not built on this path.
			setContentView(createView(context, sb.toString(), false));
			
		} catch (UnsupportedEncodingException e) {
			// When encoding fails, no content view is set and the dialog stays blank.
			LOG.e(TAG, "[requestCode:" + requestCode + "] url failed(UnsupportedEncodingException)", e);
		}
		
		LOG.i(TAG, "[requestCode:" + requestCode + "] on create done ...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel and closes the dialog before the event is still passed on to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			listener.onCancel();
			finishDialog();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stacks an optional 96-pixel header above a WebView that fills the rest, inside a
	 * match-parent (-1) FrameLayout root.
	 */
	private View createView(Context context, String url, boolean titleBar) {
		FrameLayout parent = new FrameLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		
		if (titleBar) {
			RelativeLayout header = new RelativeLayout(context);
			setBackground(header, "header_background.9.png", Color.rgb(0, 0, 0));
			view.addView(header, new LinearLayout.LayoutParams(-1, 96));
			
			ImageView backView = new ImageView(context);
			// The fixed id lets the divider below be placed RIGHT_OF this back button.
			backView.setId(1000);
			RelativeLayout.LayoutParams brl = new RelativeLayout.LayoutParams(90, 64);
			brl.addRule(RelativeLayout.CENTER_VERTICAL);
			header.addView(backView, brl);
			backView.setImageBitmap(createBitmap("header_back.png"));
			backView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OAuth2Dialog.this.listener.onCancel();
					OAuth2Dialog.this.finishDialog();
				}
			});
			
			ImageView lineView = new ImageView(context);
			RelativeLayout.LayoutParams lrl = new RelativeLayout.LayoutParams(4, 80);
			lrl.addRule(RelativeLayout.RIGHT_OF, backView.getId());
			lrl.addRule(RelativeLayout.CENTER_VERTICAL);
			setBackground(lineView, "header_divideline.9.png", Color.rgb(255, 255, 255));
			header.addView(lineView, lrl);
			
			TextView titleView = new TextView(context);
			titleView.setText("酷账户");
			titleView.setTextColor(Color.rgb(255, 255, 255));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
			RelativeLayout.LayoutParams trl = new RelativeLayout.LayoutParams(-2, -2);
			trl.addRule(RelativeLayout.CENTER_IN_PARENT);
			header.addView(titleView, trl);
		}
		
		WebView wv = new WebView(context);
		view.addView(wv, new LinearLayout.LayoutParams(-1, -1));
		
		wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				LOG.i(TAG, "should override url loading ...");
				
				// Checks run in order errorcode, then usercancel, then rtncode, and a missing
				// value parses as 0. For example, errorcode=0&usercancel=1 reports a cancel, and
				// rtncode=-5 reports ErrInfo(-5) because only rtncode is tested for non-zero. A
				// callback carrying none of these three keys is treated as success.
				if (url.startsWith("auth://auth.service.example")) {
					int errorCode = OAuth2Dialog.this.getInt(url, "errorcode");
					int cancel = OAuth2Dialog.this.getInt(url, "usercancel");
					int rcode = OAuth2Dialog.this.getInt(url, "rtncode");
					if (errorCode > 0) {
						OAuth2Dialog.this.listener.onError(new ErrInfo(errorCode));
						OAuth2Dialog.this.finishDialog();
					} else if (cancel > 0) {
						OAuth2Dialog.this.listener.onCancel();
						OAuth2Dialog.this.finishDialog();
					} else {
						if (0 != rcode) {
							OAuth2Dialog.this.listener.onError(new ErrInfo(rcode));
							OAuth2Dialog.this.finishDialog();
						} else {
							handleLoginCallback(url);
						}
					}
				} else {
					// Non-callback URLs are loaded in this same WebView. Returning true below
					// stops the WebView from handling the navigation a second time.
					view.loadUrl(url);
				}
				
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				LOG.i(TAG, "[error:" + error + "] on received ssl error ...");
				// the default implementation cancels the load
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.i(TAG, "[errorCode:" + errorCode + "][description:" + description 
						+ "][failingUrl:" + failingUrl + "] on received error ...");
				
				// Every load error is reported with the fixed ErrInfo(3000), whatever errorCode
				// arrives, and the dialog is closed.
				listener.onError(new ErrInfo(3000));
				finishDialog();
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		wv.setWebChromeClient(new WebChromeClient());
		
		setWebViewAttributes(wv);
		wv.loadUrl(url);
		parent.addView(view);
		
		return parent;
	}
	
	/**
	 * Parsing and delivery happen inside a Runnable given to Executor. finishDialog runs right
	 * after scheduling, so the listener may be called after the dialog is already gone.
	 */
	private void handleLoginCallback(final String url) {
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				Bundle data = toBundle(url);
				
				String thirdId = data.getString("thirdId");
				// A thirdId (from ownid) is delivered without any network call. Otherwise the
				// access token is exchanged for an OpenID, and a failed request reports its rcode
				// instead of a Bundle.
				if(!TextUtils.isEmpty(thirdId)) {
			         data.putString("loginType", "wap");
			         listener.onBundle(data);
				} else {
					String accessToken = data.getString("accessToken");
					
					RequestBuilder.Requester requester = requestBuilder.buildGetOpenIdRequest(accessToken);
					requester.execute();
					if (!requester.isOK()) {
						LOG.e(TAG, "get openId failed(" + requester.getRcode() + ")");
						listener.onError(new ErrInfo(requester.getRcode()));
					} else {
						String openId = requester.getString("OpenID");
						data.putString("openId", openId);
						data.putString("loginType", "wap");
						listener.onBundle(data);
					}
				}
			}
		});
		
		finishDialog();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttributes(WebView wv) {
		android.webkit.WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}
	
	/**
	 * Tags the Bundle as REQ_CODE_LOGIN and copies each non-empty query value under its own Bundle
	 * key. expires_in is stored under expireTimeMillis as parsed, with no unit conversion, so
	 * expires_in=3600 stores 3600.
	 */
	private Bundle toBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.REQ_CODE, Constants.REQ_CODE_LOGIN);
		
		String value = getString(url, "ownid");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("thirdId", value);
		}
		
		value = getString(url, "src_hash");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("src_hash", value);
		}
		
		value = getString(url, "openid");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("openId", value);
		}
		
		value = getString(url, "access_token");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("accessToken", value);
		}
		
		value = getString(url, "refresh_token");
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("refreshToken", value);
		}
		
		long expires = getLong(url, "expires_in");
		if (expires > 0) {
			bundle.putLong("expireTimeMillis", expires);
		}
		
		return bundle;
	}
	
	/**
	 * Returns 0 when the key is absent or unparsable, so abc and a missing key both give 0, after
	 * a log line.
	 */
	public long getLong(String url, String key) {
		long value = 0;
		
		String str = getString(url, key);
		if (!TextUtils.isEmpty(str)) {
			try {
				value = Long.parseLong(str);
			} catch (NumberFormatException e) {
				LOG.e(TAG, "[key:" + key + "] parse long failed(NumberFormatException)", e);
			}
		}
		
		return value;
	}
	
	/**
	 * Same rule as getLong: 0 means missing, unparsable or a real zero, and callers cannot tell
	 * these apart.
	 */
	public int getInt(String url, String key) {
		int value = 0;
		
		String str = getString(url, key);
		if (!TextUtils.isEmpty(str)) {
			try {
				value = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				LOG.e(TAG, "[key:" + key + "] parse int failed(NumberFormatException)", e);
			}
		}
		
		return value;
	}
	
	public String getString(String url, String key) {
		String value = "";
		
		String startMark = key + "=";
		String endMark = "&";
		int start = url.indexOf(startMark);
		if (0 <= start) {
			start += startMark.length();
			int end = url.indexOf(endMark, start);
			// indexOf returns -1 when no ampersand follows, so a last parameter such as rtncode=0
			// takes the rest of the string, giving 0.
			if (end >= start) {
				value = url.substring(start, end);
			} else {
				value = url.substring(start);
			}
		}
		
		return value;
	}
	
	@SuppressLint("NewApi")
	private void setBackground(View view, String fileName, int defaultColor) {
		Drawable drawable = createNineDrawable(fileName);
		if (null == drawable) {
			view.setBackgroundColor(defaultColor);
		} else {	
			try {
				view.setBackground(drawable);
			} catch (Throwable e) {
				LOG.e(TAG, "[fileName:" + fileName + "] set background failed(Throwable)", e);
				view.setBackgroundColor(defaultColor);
			}
		}
	}
	
	/**
	 * Returns null when the asset is missing or cannot be decoded. The stream is closed in finally
	 * on every path.
	 */
	private Bitmap createBitmap(String fileName) {
		InputStream is = null;
		Bitmap bitmap = null;
		
		try {
			is = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			LOG.e(TAG, "parse assist xml failed(IOException)", e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					LOG.e(TAG, "close InputStream failed(IOException)", e);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Yields a drawable only when the decoded bitmap carries a valid nine-patch chunk, using empty
	 * padding. A null result makes setBackground use its fallback colour.
	 */
	private Drawable createNineDrawable(String fileName) {
		InputStream is = null;
		Drawable drawable = null;
		
		try {
			is = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			byte[] chunk = bitmap.getNinePatchChunk();
			boolean isNine = NinePatch.isNinePatchChunk(chunk);
			if (isNine) {
				drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
			} else {
				LOG.e(TAG, "[fileName:" + fileName + "] is not nine drawble");
			}
		} catch (IOException e) {
			LOG.e(TAG, "parse assist xml failed(IOException)", e);
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					LOG.e(TAG, "close InputStream failed(IOException)", e);
				}
			}
		}
		
		return drawable;
	}
	
	private void finishDialog() {
		// Dismisses first and then finishes a host Activity, so the screen that opened the dialog
		// closes along with it.
		dismiss();
		
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
		}
	}
}
