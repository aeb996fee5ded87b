/*
 * Opens a document named by URL, either from a copy already saved in a folder on external storage
 * or by starting a background download and closing. bindContents picks the source: the intent's
 * URL extra first, then the component's extra string, then a named asset, which is copied to
 * external storage and opened directly. Saved copies are named from the app name and the hash of
 * the URL, so the same URL always maps to the same file name.
 */
package com.dralatix.common;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DownloadNotificationCenter;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.SearchFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/*
 * Handling remote documents: opens a previously downloaded copy if one exists,
 * otherwise downloads the document to external storage.
 */

public class DocumentViewer extends QMActivity implements FilenameFilter {

	private static final String TAG = DocumentViewer.class.getSimpleName();
	
	/**
	 * Has slashes on both sides because it is joined directly to the external storage path and to
	 * the file name.
	 */
	private static final String FOLDER_NAME = "/DralaTix/";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer);
		bindContents();
	}
	
	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		// A missing extras bundle is replaced by an empty one, so the lookups below need no null
		// check.
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String docUrl;
		if (bundle.containsKey(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL)){
			docUrl = bundle.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
			launchDocument(docUrl);
		}else if (qComponent != null){
			if(!TextUtils.isEmpty(qComponent.extra)) {  
				docUrl = qComponent.extra;
				launchDocument(docUrl);
			} else if(!TextUtils.isEmpty(qComponent.getArgument("Asset"))) {
				docUrl = qComponent.getArgument("Asset");
				String path;
				try {
					path = IOUtility.writeAssetToExternal(this, docUrl);
					openExistingDocument(path);
				} catch (IOException e) {
					ActivityUtility.showDebugMessage(this, "Failed to load assets");
				}
			} 
			else {
				Log.d(TAG, "No URL specified in the applicatoin.xml.");
			}
		}else{
			docUrl = bundle.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
			if (docUrl != null) {
				launchDocument(docUrl);	
			}
		}
	}


	/**
	 * Hands the path to an outside viewer and closes; if no app can show it, a toast appears and
	 * the activity stays open.
	 */
	private void openExistingDocument(String path) {
		try{
			startActivity(ActivityUtility.getOpenDocumentIntent(path));
						
			finish();
		}catch(ActivityNotFoundException e){
			ActivityUtility.showShortToastMessage(this, "No Application Available to View Document");
		}
	}

	/* Opens the document from the local folder if it was downloaded before,
	 * otherwise starts downloading it from the remote server.
	 * The local copy is looked up with a file name filter built from the app name
	 * and the hash of the document URL.
	 */
	private void launchDocument(String docUrl) {
		if(!docUrl.startsWith("http")){
			docUrl = "http://" + docUrl;
		}
		File dir = Environment.getExternalStorageDirectory();
		// String.hashCode can be negative, so the name may contain a minus sign.
		String docHash = String.valueOf(docUrl.hashCode());
		String docFileName = getString(R.string.AppName) + "_" + docHash; 
		File myFile = null;
		
		File folder = new File(dir.getPath() + FOLDER_NAME);
		if(!folder.exists()){
			//Making sure that the directory exists.
			folder.mkdirs();
		}
		
		FilenameFilter filenameFilter = new SearchFile(docFileName);
		File[] fileList = folder.listFiles(filenameFilter);
		if(fileList != null && fileList.length != 0){
			myFile = fileList[0];
			if(fileList.length > 1){
				Log.e(TAG, "There are more than one file named : " + docFileName + " in the folder " + 
							dir.getPath() + FOLDER_NAME);
			}
		}
		
		// A matching directory is removed so that it is not opened as the document.
		if(myFile != null && myFile.isDirectory()){
			myFile.delete();
		}
		
		if(myFile != null && myFile.exists()){
			openExistingDocument(myFile.getAbsolutePath());
		}else if(!Globals.isOnline(this)){
			ActivityUtility.showMissingInternetToast(this);
			finish();
		}else{
			// The download target has no file extension, only the app name and hash; the activity
			// closes at once instead of waiting.
			DownloadNotificationCenter dl = new DownloadNotificationCenter(getApplicationContext(), 
					true, 
					"Downloading " + docUrl, 
					"Downloads", 
					docUrl, 
					dir.getPath() + 
					FOLDER_NAME + 
					docFileName);
			
			dl.start();
			ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_START_DOWNLOADING, "Started Downloading"));
			finish();
		}
		
	}

	/**
	 * The activity's own filter rejects every name; launchDocument searches with SearchFile
	 * instead.
	 */
	@Override
	public boolean accept(File dir, String filename) {
		return false;
	}
	
}
