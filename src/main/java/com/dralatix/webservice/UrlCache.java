package com.dralatix.webservice;

import android.content.Context;

import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextEncryptionUtility;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide map from page URL to its downloaded offline HTML file, holding at most
 * CACHE_CAPACITY entries.
 */
public class UrlCache implements WebserviceCacheManagerInterface {
	private static final String TAG = "UrlCache";
	
	private static int CACHE_CAPACITY = 10;
	
	private static final UrlCache cacheInstance = new UrlCache();
	
	// Insertion-ordered so the oldest entry is evicted first
	private Map<String, File> cacheEntries = new LinkedHashMap<String, File>();
	
	public static UrlCache getInstance(){
		return cacheInstance;
	}
	
	private UrlCache() {
		
	}
	
	/**
	 * Downloads the html page at the given url into the offline website cache folder,
	 * using a hash of the url as the file name.
	 * @param ctx
	 */
	public void registerCache(Context ctx, String cacheUrl, QMQuickEvent quickEvent, QMFileManager fileManager){
		//If cacheURl is null, do nothing
		if(cacheUrl == null) {
			return;
		}
		
		String strFilename = "";
		try{
			// The hash gives a stable file name, so the same URL always overwrites the same file.
			strFilename = TextEncryptionUtility.generateHash(cacheUrl);
		
			//Get a file object for the Hashed url
			File offlineFile = fileManager.getFile(quickEvent
					.getQMContext(), QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.WebsiteOfflineCache, strFilename);

			// The download runs asynchronously. The entry appears in the map only once the
			// callback fires.
			quickEvent.getFileDownloader().downloadFile(ctx, getOnFileDownloadCompleteCallback(cacheUrl), cacheUrl, offlineFile.getPath(), "saveWebSiteToLocalHtml");
	
		}catch(Exception ex){
			QL.tag(quickEvent.getQMContext(), TAG ).e("Error saving cache to: " + strFilename + " from url: " + cacheUrl, ex);
		}
	}

	public String getLocalHtml(String url){
		if(cacheEntries == null){
			return null;
		}
		
		String localUri;
		File cacheFile = cacheEntries.get(url);
		// A mapped file that has since been deleted is treated as not cached.
		if(cacheFile != null && cacheFile.exists()){
			localUri = "file:///"+cacheFile.getPath();
		}else{
			// Returns "" rather than null for a miss. Callers must check for empty.
			localUri = "";
		}
		return localUri;
	}
	
	/**
	 * A callback that adds the downloaded file to the in-memory map of cached pages.
	 * @param url the url the file was downloaded from
	 * @return the download callback
	 */
	protected QMCallback<File> getOnFileDownloadCompleteCallback(final String url) {
		return new QMCallback<File>() {
			@Override
			public void done(final File file, Exception e) {
				if (file != null) {
					// We keep the last 10 requests saved in the cache
					cacheEntries.put(url, file);
					if (cacheEntries.size() > CACHE_CAPACITY) {
						// Removes the first inserted entry, bringing the size back to 10. The file
						// on disk is not deleted.
						cacheEntries.remove(cacheEntries.entrySet().iterator().next().getKey());
					}
				}
			}
		};
	}
}
