/*
 * Prepares the app's XML configuration files on storage and parses them. start stores the package
 * name and event path in Globals, resolves XML_PATH to the current snap event's folder or the
 * Default folder, copies the component and application XML assets out when needed, then hands them
 * to QMComponent, QMSnapEvent and QMSnapApp in that order. XML_PATH is shared static state: it
 * stays empty until start or parseSnapEventApplicationXML sets it, and the webservice download
 * uses it as is. A downloaded application.xml replaces the stored one only after it is written to
 * a temporary file and verified.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class QMGlobalsXMLParser {
	
	private static final String TAG = QMGlobalsXMLParser.class.getSimpleName();
	
	private static String XML_PATH = "";
	
	/**
	 * This is the name of the app's application XML file.
	 */
	public static String APPLICATION_XML = "application.xml";
	
	
	/**
	 * Returns the current snap event's path, or an empty string when there is none; reading the
	 * path also calls invalidate on that event.
	 */
	public static String getSnapEventXMLPath(){
		String eventPath = "";
		MySnapEvent curMySnap = MySnapEvent.getCurrentMySnapEvent();
		if(curMySnap != null){
			eventPath = curMySnap.getSnapPath();
			curMySnap.invalidate();
		} 
		return eventPath;
	}
	
	/**
	 * The fallback is the same Default folder that getSnapXmlPath returns.
	 */
	public static String getSnapEventXMLPathOrDefault(){

		String eventPath = getSnapEventXMLPath();
		if(TextUtils.isEmpty(eventPath)){
			eventPath = QMSnapEvent.getEventPath()+"Default/";
		}
		return eventPath;
	}
	
	/**
	 * Returns true only when every copy and parse step finishes without an IOException; the
	 * component XML must be copied before QMComponent.parse reads it.
	 */
	public static boolean start(Context context) {
		
		boolean isSuccess = false;
		Globals.CUSTOM.PACKAGE_NAME = context.getPackageName();
		Globals.CUSTOM.DB_LOCATION = QMSnapEvent.getEventPath();
		XML_PATH = getSnapEventXMLPathOrDefault();


		try {
			// mkdirs creates any missing parent folders as well, so the later writes under
			// XML_PATH have a directory to go into.
			File f = new File(XML_PATH);
			if(!f.exists()){
				f.mkdirs();
			}
			
			
			
			copyComponentXmlFromAsset(context);
			
			QMComponent.parse(context);
			
			//if there isn't a snapEvent active, then we should write the default xml file to the filesystem
			String xmlPath = getSnapEventXMLPath();
			if(TextUtils.isEmpty(xmlPath)){
				copyDefaultXmlFromAsset(context);
			}

			
			// Parses from XML_PATH, which is the snap event folder when one was active and the
			// Default folder otherwise.
			QMSnapEvent.parse(context, XML_PATH + APPLICATION_XML);

			copySnapXmlFromAsset(context);
			QMSnapApp.parse(context);
						
			isSuccess = true;
		} catch (FileNotFoundException e1) {
		}catch (IOException e) {
			 // Only IOExceptions other than FileNotFoundException reach this log; a missing file
			 // or asset is caught above without logging, and both paths return false.
			 Log.e(TAG, "Failed Parsing 'initialization xml'", e);
		}
		return isSuccess;
	}

	/**
	 * Resolves XML_PATH lazily when start has not run yet; any exception from parsing is swallowed
	 * and reported as false.
	 */
	public static final boolean parseSnapEventApplicationXML(Context context){
		if(TextUtils.isEmpty(XML_PATH)){
			XML_PATH = getSnapEventXMLPathOrDefault();
		}
		boolean success = false;
		try{
			success = QMSnapEvent.parse(context, XML_PATH + APPLICATION_XML);
		}catch(Exception e){
			
		}
		return success;
	}
	
	
	/**
	 * Copies the application.xml from the assets to XML_PATH.
	 * 
	 * @param context
	 * @throws IOException
	 * 
	 * 
	 * if debug build -> overwrite no matter if it exists
	 * if the asset version is newer than the stored one -> overwrite
	 * otherwise - only write if it does not exist
	 */
	private final static void copyDefaultXmlFromAsset(Context context) throws IOException{
	
		
		boolean isDebug = false;
		if (Globals.isRunningDebugMode(context)) {
			isDebug = true;
		}
		//is this a new application.xml file
		InputStream filein = context.getAssets().open(APPLICATION_XML);
		String appXmlAssets;
		try {
			appXmlAssets = IOUtility.getStreamContents( context, filein);
		} finally {
			filein.close();
		}
		// Example: an asset version of 2.0 against a stored 1.5 sets isNewVer. The stored value
		// defaults to 0f, so on a first run any positive asset version counts as new.
		float assetXmlAppCurVer = QMSnapEvent.getVersion(appXmlAssets);
		float sharedPrefsCurVer = QMSharedPreferenceUtility.getFloatSharedPreferences(context,"applicationXMLMostRecentVersion",0f);
		boolean isNewVer = false;
		if(assetXmlAppCurVer > sharedPrefsCurVer)
			isNewVer = true;
		

		File appXmlFile = new File(XML_PATH + APPLICATION_XML);
		// When the file is missing but the version is not newer and the build is not debug, the
		// file is written but the stored version is left unchanged.
		if(!appXmlFile.exists() || isDebug || isNewVer){
			IOUtility.writeContentsToFile(XML_PATH + APPLICATION_XML, appXmlAssets);
			
			if(isNewVer){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context,"applicationXMLMostRecentVersion",assetXmlAppCurVer);
			} else if(isDebug){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context,"applicationXMLMostRecentVersion",assetXmlAppCurVer);
			}
			
		}
	
	}
	
	/**
	 * Writes to the event path root, not XML_PATH, and has no version check, so a changed
	 * component asset reaches an existing install only in debug builds.
	 */
	private final static void copyComponentXmlFromAsset(Context context) throws IOException{
		String eventPath = QMSnapEvent.getEventPath();
		
		boolean isDebug = false;
		if (Globals.isRunningDebugMode(context)) {
			isDebug = true;
		}
		File componentXmlFile = new File(eventPath + QMComponent.COMPONENT_XML);
		if(isDebug || !componentXmlFile.exists()){
			InputStream filein = context.getAssets().open(QMComponent.COMPONENT_XML);
			String appXmlAssets;
			try {
				appXmlAssets = IOUtility.getStreamContents(context, filein);
			} finally {
				filein.close();
			}
			IOUtility.writeContentsToFile(eventPath + QMComponent.COMPONENT_XML, appXmlAssets);
		}
	}
	
	
	
	/**
	 * Copies the same application.xml asset into the Default folder under the missing-or-debug
	 * rule, independent of the version check in copyDefaultXmlFromAsset.
	 */
	private final static void copySnapXmlFromAsset(Context context) throws IOException{
		String xmlPath = getSnapXmlPath();
		
		
		boolean isDebug = false;
		if (Globals.isRunningDebugMode(context)) {
			isDebug = true;
		}
		File f = new File(xmlPath + APPLICATION_XML);
		if(isDebug || !f.exists()){
			InputStream filein = context.getAssets().open(APPLICATION_XML);
			String appXmlAssets;
			try {
				appXmlAssets = IOUtility.getStreamContents(context, filein);
			} finally {
				filein.close();
			}

			IOUtility.writeContentsToFile(xmlPath + APPLICATION_XML, appXmlAssets);
			
		}
	}
	
	public final static String getSnapXmlPath(){
		return QMSnapEvent.getEventPath()+"Default/";
	}

	
	
	private final static void encrypt(String xmlpath)
	{

		String master = "ENCRYPTION_PASSWORD"; // the secret key for encryption

	    AlgorithmParameters params = null;
	    try {
	    	
	    	
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			PBEKeySpec spec = new PBEKeySpec(master.toCharArray(), SecureRandom.getSeed(8), 1024, 128);
			SecretKey tmp = factory.generateSecret(spec);
			SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			  params = cipher.getParameters();
			  params.getParameterSpec(IvParameterSpec.class).getIV();
			    
			    // the plain content
			    InputStream in = new FileInputStream(xmlpath);
				
				
				// the encrypted output
			    CipherOutputStream out = new CipherOutputStream(new FileOutputStream(XML_PATH), cipher);
			    int count = 0;
			    byte[] buffer = new byte[1024];

			    // encrypt file
			    while ((count = in.read(buffer)) > 0) {
			        out.write(buffer, 0, count);
			    }
			    out.flush();
			    out.close();
			    

				in.close();
				in = null;
			
		} catch (Exception e) {
			Log.e(TAG, "Failed Parsing 'application.xml'", e);
			return;
		}
		
	}
	
	private final static void decrypt()
	{
	}

	/**
	 * Returns false without making a request when the device is offline.
	 */
	public static boolean getNewApplicationXMLViaWebservice(Context activity, String urlApplicationXML) {
		boolean isSuccess = false;
		if (Globals.isOnline(activity)) {
			HttpPost httppost = MyDefaultHttpPost.getMyDefaultHttpPost(urlApplicationXML);
			httppost.setHeader("User-Agent", "Android");
			InputStream in = null;
			try {
				DefaultHttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
				
	            HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                in = entity.getContent();

				String xmlContentAsStr;
				
				Header contentEncoding = response.getFirstHeader("content-type");

				// Only an exact zip content type, ignoring case, is decompressed; any other value,
				// including one with parameters added, is read as plain text.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("application/x-zip-compressed")) {
					
					xmlContentAsStr = IOUtility.uncompressStreamContents(activity, in);
				} else {
					xmlContentAsStr = IOUtility.getStreamContents(activity, in);
				}
				// Closing here and nulling the reference keeps the finally block from closing the
				// stream a second time.
				in.close();
				in = null;

				File fileWithSameName = new File(XML_PATH + APPLICATION_XML);
				
				File downloadedFile = new File(XML_PATH + APPLICATION_XML + ".tmp");
				
				//write to tmp file
				IOUtility.writeContentsToFile(downloadedFile.getAbsolutePath(), xmlContentAsStr);
				
				
				// The key is captured before verification and read again after it, so a download
				// that brings a different key is rejected whenever an earlier key was set.
				String previousAppKey = QMSnapEvent.APPLICATION.APP_KEY;
				
				// parse the temp file to check if it is valid; a previously set app key must stay the same
				boolean isNewApplicationXmlValid = QMSnapEvent.parseVerification(downloadedFile.getAbsolutePath());

				if(!isNewApplicationXmlValid || (!TextUtils.isEmpty(previousAppKey) && !QMSnapEvent.APPLICATION.APP_KEY.equals(previousAppKey))){
					Log.e(TAG, "Invalid application xml from download");
					downloadedFile.delete();
					return false;
				}
				//copy this file overwriting any file with the same name.
				downloadedFile.renameTo(fileWithSameName);
				
				isSuccess = true;
			} catch (IOException e) {
				// Only IOExceptions are handled here; other runtime exceptions propagate to the
				// caller after the finally block runs.
				Log.e(TAG, "Failed Parsing 'application.xml'", e);
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (IOException e) {}
				}
			}
		}
		return isSuccess;
	}

}
