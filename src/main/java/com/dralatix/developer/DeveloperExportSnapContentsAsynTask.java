/*
 * An AsyncTask that copies the current event's directory to external storage off the main thread.
 * It then reports success or failure to an optional listener. Outside debug mode, both databases
 * are decrypted before the copy and their decrypted copies are deleted afterwards. The result
 * reaches the listener in onPostExecute.
 */
package com.dralatix.developer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.IOUtility;

import java.io.File;

public class DeveloperExportSnapContentsAsynTask extends AsyncTask<Void, Void, Boolean>{
	
	public static final String TAG = DeveloperExportSnapContentsAsynTask.class.getSimpleName();
	private Context mContext;
	private DevExportEventListener exportListener;
	
	/**
	 * Each run calls exactly one of these methods, and only when a listener was given.
	 */
	public interface DevExportEventListener{
		public void onExportContentsSuccess();
		
		public void onExportContentsFail();
	}
	
	public DeveloperExportSnapContentsAsynTask(Context ctx, DevExportEventListener listener){
		mContext = ctx;
		exportListener = listener;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(exportListener != null){
			// Boolean.TRUE.equals treats a null result the same as false, so it is reported as a
			// failure.
			if(Boolean.TRUE.equals(result)){
				exportListener.onExportContentsSuccess();
			}else{
				exportListener.onExportContentsFail();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		MySnapEvent snapEvent = MySnapEvent.getCurrentMySnapEvent();
		// Outside debug mode, both databases are decrypted before the copy, so the export holds
		// readable copies. Those decrypted copies are deleted after the copy, even a failed one.
		if(!Globals.isRunningDebugMode(mContext)){
			Database.decryptDatabase(mContext, "ConferenceDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
			Database.decryptDatabase(mContext, "UserInfoDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());	
		}

		String eventLocation = QMGlobalsXMLParser.getSnapEventXMLPathOrDefault();
		// App id and event name are joined without a separator, e.g. id "123" and name "Expo" give
		// ".../DralaTix/123Expo".
		String targetLocation = Environment.getExternalStorageDirectory().getPath()+"/DralaTix/"+snapEvent.getAppId()+snapEvent.getString("name");
		File eventLocationFile = new File(eventLocation);
		File targetLocationFile = new File(targetLocation);

		if(targetLocationFile.exists()){
			targetLocationFile.delete();
		}else{
			targetLocationFile.mkdirs();
		}
		// copied stays true unless the copy throws. Any exception is logged and turns the result
		// into false. The catch does not return, so the cleanup below still runs.
		boolean copied = true;
		try{
			IOUtility.copyFileOrDirectory(eventLocationFile, targetLocationFile);
		}catch(Exception e){
			String devMessage = "Could not copy out contents at "+eventLocation+" to "+targetLocation;
			Log.e(TAG, devMessage, e);
			copied = false;
		}
		
		if(!Globals.isRunningDebugMode(mContext)){
			Database.deleteDecryptedDatabase(mContext, "ConferenceDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
			Database.deleteDecryptedDatabase(mContext, "UserInfoDB.db", MySnapEvent.getCurrentSnapEventSelectedLocale(), snapEvent.getAppId());
		}
		
		snapEvent.invalidate();
		return copied;
	}
	
}
