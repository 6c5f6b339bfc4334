package com.dralatix.utility.picasso;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Wraps one Picasso instance and sizes image requests to the current screen width. Call with()
 * before any load or cancel method.
 */
public class QPic {
	
	private static final String TAG = "QPic";

	private static final String PICASSO_CACHE_QM = "picasso-cache-qm";
	
	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
	
	private Picasso mPicasso;
	private Context mContext;
	private int mTargetWidth;
	
	private final static QMContext LOGGING_CONTEXT = new QMContext();

	QPic() {}

	/**
	 * Stores the context and screen width used for resizing, and builds the Picasso instance
	 * with a secure downloader the first time it is called.
	 * @param context - for use in determining the display width of the current device
	 * @return this instance
	 */
	QPic with(Context context, NetworkTrustedDomainManager networkTrustedDomainManager, QMQuickEvent qmQuickEvent) {
		mContext = context;
		mTargetWidth = context.getResources().getDisplayMetrics().widthPixels;

		// The instance is built only once. Later calls update just the context and width, so their
		// trusted-domain manager and event are ignored.
		if (mPicasso == null) {
			Picasso.Builder builder = new Picasso.Builder(context);
			builder.listener(new Picasso.Listener() {

				/*
				 * (non-Javadoc)
				 * @see com.squareup.picasso.Picasso.Listener#
				 * onImageLoadFailed(com.squareup.picasso.Picasso,
				 * android.net.Uri, java.lang.Exception)
				 */
				@Override
				public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
					// Only the failing URI is logged. The request gets no retry here.
					QL.with(LOGGING_CONTEXT, this).key(TAG).e("Picasso error: " + uri.toString(), e);
				}
			});
			QMContext eventContext = new QMContext(qmQuickEvent);
			// The downloader adds its header interceptor to this client, so every image request
			// made through this instance passes through it.
			SecureOkHttpDownloader secureOKHttpDownloader = new SecureOkHttpDownloader(eventContext, context, createClient(context, qmQuickEvent), networkTrustedDomainManager, new QMNetworkHelper());
			
			mPicasso = builder.downloader(secureOKHttpDownloader).build();
			mPicasso.setDebugging(false);
		}

		return this;
	}
	
	private OkHttpClient createClient(Context context, QMQuickEvent quickEvent) {
		OkHttpClient client = QMNetworkHelper.createClient(quickEvent);
		
		File cacheDir = createDefaultCacheDir(context);
		long cacheSize = calculateDiskCacheSize(cacheDir);
		client.setCache(new Cache(cacheDir, cacheSize));
		
		return client;
	}

	/**
	 * @param path The image path
	 * @return A request creator for the given path
	 */
	public RequestCreator load(String path) {
		// Picasso rejects an empty path, so a null or empty path becomes "/". The request for "/"
		// then fails through the normal error path instead of throwing here.
		if(TextUtils.isEmpty(path)) {
			path = "/";
		}
		
		boolean onLine = ActivityUtility.isOnline(mContext);
		
		// A target height of 0 keeps the aspect ratio when scaling to screen width. onlyScaleDown
		// leaves images smaller than the screen at their own size.
		RequestCreator creator = mPicasso.load(path).resize(mTargetWidth, 0).onlyScaleDown();
		// With no connection, only cached copies are served, so the request fails fast instead of
		// waiting on the network.
		if (!onLine) {
			creator = creator.networkPolicy(NetworkPolicy.OFFLINE);
		}
		return creator;
	}
	
	/**
	 * @param uri The image uri
	 * @return A request creator for the given uri
	 */
	public RequestCreator load(Uri uri){
		
		boolean onLine = ActivityUtility.isOnline(mContext);
		
		RequestCreator creator = mPicasso.load(uri).resize(mTargetWidth, 0).onlyScaleDown();
		if (!onLine) {
			creator = creator.networkPolicy(NetworkPolicy.OFFLINE);
		}
		return creator;
		
		
	}
	
	/**
	 * @param resourceId The image resource Id
	 * @return A request creator for the given resource Id
	 */
	public RequestCreator load(int resourceId) {
		boolean onLine = ActivityUtility.isOnline(mContext);
		
		RequestCreator creator = mPicasso.load(resourceId).resize(mTargetWidth, 0).onlyScaleDown();
		if (!onLine) {
			creator = creator.networkPolicy(NetworkPolicy.OFFLINE);
		}
		return creator;
		
	}
	
	/**
	 * @param path The image path
	 * @return A request creator for the given path, without resizing
	 */
	public RequestCreator loadOriginal(String path) {
		if(TextUtils.isEmpty(path)) {
			path = "/";
		}
		
		boolean onLine = ActivityUtility.isOnline(mContext);
		
		// No resize is applied, so the full decoded bitmap is kept in memory.
		RequestCreator creator = mPicasso.load(path);
		if (!onLine) {
			creator = creator.networkPolicy(NetworkPolicy.OFFLINE);
		}
		return creator;
	}
	
	public void cancelRequest(ImageView imageView){
		mPicasso.cancelRequest(imageView);
	}

	private File createDefaultCacheDir(Context context) {
		// The directory lives under the app cache dir, so the system may clear it under storage
		// pressure.
		File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE_QM);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}
	
	
	/** Returns a calculated disk cache size. */
	private long calculateDiskCacheSize(File dir) {
		// If StatFs rejects the path, the size falls back to the 5MB minimum.
		long size = MIN_DISK_CACHE_SIZE;

		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			// Dividing by 50 gives 2% of the total block space. For example, 16GB gives about
			// 320MB, capped to 50MB. A 100MB volume gives 2MB, raised to 5MB.
			long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
			// Target 2% of the total space.
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
		}
		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
	}
}
