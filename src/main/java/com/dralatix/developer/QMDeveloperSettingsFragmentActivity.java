package com.dralatix.developer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * The developer settings screen. onCreate inflates the layout, finds the views, binds them, and
 * then styles them. Two checkboxes store flags in shared preferences. One button starts
 * DeveloperExportSnapContentsAsynTask behind a progress dialog that its listener removes. A row
 * dumps logcat to a file and offers it through a send chooser. A static helper checks a
 * button-press sequence against a fixed unlock combination.
 */
public class QMDeveloperSettingsFragmentActivity extends QMActionBarFragmentActivity{
	private static final String TAG = QMDeveloperSettingsFragmentActivity.class.getSimpleName();

	/**
	 * Both slashes are included so the name can sit directly between the storage path and the app
	 * name.
	 */
	private static final String FOLDER_NAME = "/DralaTix/";
	
	public static enum DEV_EASTER_KEYS { left, right };
	
	/**
	 * Seven presses. checkDevEasterUnlockCombination compares a list against this sequence
	 * position by position.
	 */
	public static DEV_EASTER_KEYS[] DEV_EASTER_UNLOCK_COMBINATION = {
		DEV_EASTER_KEYS.left, DEV_EASTER_KEYS.right,
		DEV_EASTER_KEYS.left, DEV_EASTER_KEYS.right, DEV_EASTER_KEYS.left,
		DEV_EASTER_KEYS.left, DEV_EASTER_KEYS.right };
	
	private Button saveDB;
	private TextView mSaveDBText;
	private TextView mSaveDBSubtitleText;
	
	
	private CheckBox mShowLocaleCheckbox;
	private TextView mShowLocaleLabelTextView;	

	private CheckBox mShowDrawerCheckbox;
	private TextView mShowDrawerLabelTextView;
	
	/**
	 * copyDBToSDCard appends this name straight onto the event path. It only names a file inside
	 * that directory if the path ends with a separator.
	 */
	private static String DATABASE_NAME = "SnapAppDB.db";
	
	private View mExportLogsView;
	private TextView mExportLogsTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_developer);
		// setupActivity must run before bindContents and styleViews, because both use the fields
		// it fills from findViewById.
		setupActivity();
		bindContents();
		styleViews();

	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
		saveDB = (Button) findViewById(R.id.save_db);
		mSaveDBText = (TextView) findViewById(R.id.save_db_txt);
		mSaveDBSubtitleText = (TextView) findViewById(R.id.save_db_txt_subtitle);
		mShowLocaleLabelTextView = (TextView) findViewById(R.id.settingsShowLocaleLabel);
		mShowLocaleCheckbox = (CheckBox) findViewById(R.id.settingsShowLocaleCheckbox);
		
		mShowDrawerLabelTextView = (TextView) findViewById(R.id.settingsShowDrawerLabel);
		mShowDrawerCheckbox = (CheckBox) findViewById(R.id.settingsShowDrawerCheckbox);
		
		mExportLogsView = findViewById(R.id.settingsExportLogs);
		mExportLogsTV = (TextView) findViewById(R.id.settingsExportLogsTV);
	}

	@Override
	protected void styleViews(){
		TextUtility.setTextStylePrimary(mShowDrawerLabelTextView);	
		TextUtility.setTextStylePrimary(mShowLocaleLabelTextView);
		TextUtility.setTextStylePrimary(mExportLogsTV);
		TextUtility.setTextStylePrimary(mSaveDBText);
		TextUtility.setTextStyleSecondary(mSaveDBSubtitleText);
	}

	@Override
	protected void bindContents(){

		// The saved value (default false) is set before the listener is attached, so this first
		// setChecked does not write the preference back.
		boolean showLocaleKey = QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "settingDev_showLocaleKey", false);
		mShowLocaleCheckbox.setChecked(showLocaleKey);
		mShowLocaleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QMSharedPreferenceUtility.putBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showLocaleKey", isChecked);
				// Besides saving the flag, this applies it to L at once so locale keys show or
				// hide without a restart.
				L.setLocaleKeyIndicator(isChecked);
			}
		});
		
		boolean showDrawer = QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "settingDev_showDrawerMainEvent", false);
		mShowDrawerCheckbox.setChecked(showDrawer);
		mShowDrawerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QMSharedPreferenceUtility.putBooleanSharedPreferences(QMDeveloperSettingsFragmentActivity.this, "settingDev_showDrawerMainEvent", isChecked);
			}
		});

		saveDB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyEventDirectoryToExternalStorage();
			}
		});
		
		MySnapEvent snapEvent = MySnapEvent.getCurrentMySnapEvent();
		// Export is enabled only when a current event exists and has a non-empty app id. The
		// subtitle then reads name-appId, e.g. "Expo-123".
		if(snapEvent != null && snapEvent.exists() && !TextUtils.isEmpty(snapEvent.getAppId())){
			saveDB.setEnabled(true);
			TextUtility.setText(mSaveDBSubtitleText, snapEvent.getString("name")+"-"+snapEvent.getAppId());
			snapEvent.invalidate();
		}else{
			saveDB.setEnabled(false);
		}
			
		mExportLogsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				outputLogs();
			}
		});
		

	}
	
	public void copyEventDirectoryToExternalStorage(){
		DeveloperExportSnapContentsAsynTask exportTask = new DeveloperExportSnapContentsAsynTask(this, getDevExportEventListener());
		QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance("Copying Project Contents...");
		progressDialog.setCancelable(true);
		// The dialog is shown before execute() so it is already up when the task can finish and
		// its listener tries to remove it.
		launchDialog(progressDialog, ActivityUtility.getObjectTag(progressDialog));
		exportTask.execute();
	}
	
	private DeveloperExportSnapContentsAsynTask.DevExportEventListener getDevExportEventListener() {
		return new DeveloperExportSnapContentsAsynTask.DevExportEventListener() {
			
			@Override
			public void onExportContentsSuccess() {
				// AsyncTask calls the listener from onPostExecute on the main thread, so
				// runOnUiThread runs this Runnable immediately.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The dialog is removed only if a fragment with this tag is found, so a
						// dialog that is already gone causes no error.
						Fragment progressFrag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
						if(progressFrag != null){
							getSupportFragmentManager().beginTransaction().remove(progressFrag).commit();
						}
						ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export success!");
					}
				});
				
			}
			
			@Override
			public void onExportContentsFail() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Fragment progressFrag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
						if(progressFrag != null){
							getSupportFragmentManager().beginTransaction().remove(progressFrag).commit();
						}
						ActivityUtility.showShortToastMessage(QMDeveloperSettingsFragmentActivity.this, "Snap content export Fail!");
					}
				});
			}
		};
	}
	
	/**
	 * Copies app database file to the SD card
	 *
	 */
	
	public void copyDBToSDCard(){
		// The source is the event path with DATABASE_NAME appended, and the copy goes to the root
		// of external storage under the same name. Any exception, including a missing source, is
		// only logged.
		String inFileName = QMGlobalsXMLParser.getSnapEventXMLPathOrDefault()+DATABASE_NAME;
		try {
			InputStream myInput = new FileInputStream(inFileName);
			
			File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+DATABASE_NAME);
			if (!file.exists()){
			    try { file.createNewFile(); } 
			    catch (IOException e) { Log.i("FO", "File creation failed for " + file); }
			}
			OutputStream myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/"+DATABASE_NAME);
			
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream. The > 0 test ends the loop there and writes each
			// chunk of up to 1024 bytes.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.i("FO", "copied");
		} catch (Exception e) {
			Log.i("FO", "exception="+e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch(item.getItemId()){
		// Up/home closes this screen and opens the home screen, and the item counts as handled.
		// Other items go to the superclass.
		case android.R.id.home:
			isHandled = true;
			finish();
			QMCommon.goToHomeScreen(this, qComponent);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	/**
	 * Returns true only if the list has the same length and every position matches. With 7 presses
	 * and one wrong, the count is 6 and the result is false. A list of 6 fails the length check
	 * and is never compared. A null entry never matches, because equals(null) is false.
	 */
	public static boolean checkDevEasterUnlockCombination(ArrayList<DEV_EASTER_KEYS> listOfButtonPresses) {
		boolean isCorrectCombination = false;
		if(DEV_EASTER_UNLOCK_COMBINATION.length == listOfButtonPresses.size()){
			int countOfCorrectKeys = 0;
			for(int i = 0; i < DEV_EASTER_UNLOCK_COMBINATION.length; i++){
				if(DEV_EASTER_UNLOCK_COMBINATION[i].equals(listOfButtonPresses.get(i))){
					countOfCorrectKeys++;
				}
			}
			if(countOfCorrectKeys == DEV_EASTER_UNLOCK_COMBINATION.length){
				isCorrectCombination = true;
			}
		}
		return isCorrectCombination;
	}
	
	private void outputLogs(){
		// Export
		String appName = getString(R.string.AppName);
		String appId = QMSnapBase.getAppId();

		// Get Target Location
		String targetLocation = (Environment.getExternalStorageDirectory().getPath()+FOLDER_NAME+appName+appId).replace(" ", "_");
		File targetLocationDir = new File(targetLocation);		
		targetLocationDir.mkdirs();
		final File file = new File(targetLocation, "logcat.txt");
		// A leftover file from an earlier export is deleted. The FileOutputStream below creates
		// the file again and writes from empty.
		if(file.exists()){
			file.delete();
		} else {
			try {
				file.createNewFile();
			} catch(Exception e){
				Log.e(TAG,"Could not create file at "+file.getAbsolutePath(),e);
			}
		}

		try {
			// -d dumps the current log buffer and exits, so the read loop below ends. threadtime
			// adds time and thread ids, and *:D keeps debug level and above for every tag.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime *:D");
			final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			FileOutputStream fOut = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings, so each line gets its newline back here.
				osw.write(line + "\n");
			}
			osw.flush();
			osw.close();
			bufferedReader.close();
			process.destroy();
		} catch (Exception e){
			e.printStackTrace();
			ActivityUtility.showShortToastMessage(this,"Logs export failed!");
			// On failure the method returns here, so no share intent is sent for a partial or
			// missing file.
			return;
		}

		Uri logFileUri = Uri.parse("file://" + file.getAbsolutePath());
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Log file for " + appName +"-"+appId);		
		Log.i(getClass().getSimpleName(),"Log file Path = "+logFileUri);
		emailIntent.putExtra(Intent.EXTRA_STREAM,logFileUri);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		// This toast appears once the chooser is launched, not once anything is actually sent.
		ActivityUtility.showShortToastMessage(this,"Logs exported!");
	}
}
