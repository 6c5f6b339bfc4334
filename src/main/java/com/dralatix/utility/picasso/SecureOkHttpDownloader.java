/*
 * Downloads images for Picasso through a given OkHttp client, with an interceptor that adds
 * headers to each outgoing request and can log each response. The constructor registers that
 * interceptor on the client, so every request the client makes passes through it. Authorization is
 * added only for URLs the trusted-domain manager accepts, using an app id chosen from the
 * multi-event manager. The User-Agent header is added to every call unless an earlier header step
 * throws.
 */
package com.dralatix.utility.picasso;

import android.content.Context;
import android.util.Log;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.nsevents.R;
import com.dralatix.qmactivity.MultiEventManagerAccessor;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;

import java.io.IOException;

public class SecureOkHttpDownloader extends OkHttpDownloader { 

	private static final String TAG = SecureOkHttpDownloader.class.getName();
	
	private final QMContext qmContext;
	private final Context context;
	
	QMNetworkHelper mNetworkHelper;

	protected NetworkTrustedDomainManager trustedDomainManager;
	
	public SecureOkHttpDownloader(QMContext qmContext, Context context,OkHttpClient client, NetworkTrustedDomainManager trustedDomainManager, QMNetworkHelper networkHelper) {
		super(client);
		this.qmContext = qmContext;
		this.context = context;
		this.trustedDomainManager = trustedDomainManager;
		mNetworkHelper = networkHelper;
		// The interceptor runs for every request this client makes, not only the ones sent by this
		// downloader.
		client.interceptors().add(getOkHttpDownloaderInterceptor());
	}

	/**
	 * Adds an Authorization header for trusted domains and the User-Agent header to every request,
	 * then logs the response.
	 */
	protected Interceptor getOkHttpDownloaderInterceptor() {
		return new Interceptor(){

			@Override
			public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				Request.Builder requestBuilder = request.newBuilder();
				
				try {
					// With no trusted-domain manager, no request gets an Authorization header.
					if(trustedDomainManager != null && trustedDomainManager.isTrustedDomainWithURL(request.urlString())){
						requestBuilder.addHeader("Authorization", mNetworkHelper.getAuthenticationHeader(getAppId(), "API_KEY_PLACEHOLDER", "AES"));
					} 
					requestBuilder.addHeader("User-Agent", mNetworkHelper.getUserAgent());
				} catch (Exception e) {
					Log.e(TAG, "Could not calculate Auth Header.");
				}
				request = requestBuilder.build();
				com.squareup.okhttp.Response response = chain.proceed(request);
				logResponse(response);
				return response;
			}
			
		};
	}
	
	protected void logResponse(com.squareup.okhttp.Response response) {

		// The picassoLogging boolean resource controls logging and is read again for each
		// response.
		if (context.getResources().getBoolean(R.bool.picassoLogging)) {
			if (null != response) {

				Request request = response.request();
				if (null != request) {
					QL.with(qmContext, this).d("Picasso URL: " + request.urlString());
					QL.with(qmContext, this).d("Picasso Response: " + response.toString());
				}
			}
		}
	}
	
	private String getAppId(){ 
		QMMultiEventManager multiEventManager = new MultiEventManagerAccessor(context).getMultiEventManager();
		String appId = "";
		// Outside a snap event the container app id is used; inside one, the current quick event
		// id is used.
		if(!multiEventManager.isInSnapEvent()){ 
			appId  = multiEventManager.getContainerAppId();
		} else {
			appId  = multiEventManager.getCurrentQuickEventId();
		}
		return appId;
	}
	
	public QMNetworkHelper getQMNetworkHelper(){
		return mNetworkHelper;
	}
}
