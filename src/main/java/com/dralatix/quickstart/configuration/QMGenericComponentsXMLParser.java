/*
 * Scans a DOM document for every element named "generic" and writes each of its attributes to the
 * Android log as a name and value pair. The walk builds no configuration from them, and the string
 * constants below are not read by parse.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class QMGenericComponentsXMLParser {

	private static final String TAG = QMGenericComponentsXMLParser.class.getSimpleName();
	
	
	private static String COMPONENT = "component";
	
	
	private static String TWITTER = "Twitter";
	private static String TWITTER_HASH_CODE = "twitterHashCode";
	private static String TWITTER_CON_SECRET = "twitterConSecret";
	private static String TWITTER_CON_KEY = "twitterConKey";
	private static String TWITTER_TWEET_TAGS = "twitterTweetTags";
	
	private static String FACEBOOK = "Facebook";
	private static String FACEBOOK_FAN_PAGE_URL = "fanPageUrl";
	
	private static String SETTINGS_URL = "settingsUrl";
	private static String LOGIN_URL = "loginUrl";
	private static String FORGET_PASSWORD_URL = "forgetPasswordUrl";
	private static String SURVEY_URL = "surveyUrl";
	private static String MESSAGING_URL = "messagingUrl";
	private static String MESSAGING_UPDATE_CHECK_URL = "messagingUpdateCheckUrl";
	private static String INTRO_VIDEO_URL = "videoUrl";
	private static String CITY_GUIDE_URL = "cityGuideUrl";
	private static String GALLERY_URL = "galleryUrl";
	
	
	private static String ARGUMENT = "argument";
	
	/**
	 * Logs every attribute of each "generic" element in the document.
	 */
	public static void parse(Context context, Document doc) {
		Element ele;
		NamedNodeMap attributes;
		Node node;
		
		try {

			// getElementsByTagName searches all descendants in document order, so nested "generic"
			// elements are visited too; with none present the loop does not run and nothing is
			// logged.
			NodeList appElement = doc.getElementsByTagName("generic");

			for (int i = 0; i < appElement.getLength(); i++) {
				// The cast holds because getElementsByTagName returns only element nodes.
				ele = (Element) appElement.item(i);
				attributes = ele.getAttributes();
				
				// All the attributes of the generic element
				for (int x = 0; x < attributes.getLength(); x++) {
					node = attributes.item(x);
					Log.i(TAG, node.getNodeName()+ " " + node.getNodeValue());

				}

			}
			
			
			
		} catch (Exception e) {
			// Any exception, such as a null document, ends the walk early; lines already logged
			// stay, and the message names 'application.xml' whatever document was passed.
			Log.e(TAG, "Failed Parsing 'application.xml'", e);
			return;
		}
		
	
	}

	private static void parseTwitterArguments(Element component) {

		NodeList nlArgument = component.getElementsByTagName(ARGUMENT);
		
		Element argument;
		for(int i=0; i<nlArgument.getLength();i++){
			
			argument = (Element) nlArgument.item(i);

			NodeList argumentChildren = argument.getChildNodes();
			String tag = argumentChildren.item(0).getNodeValue();
			
			Globals.SETTINGS.TWITTER_hashTags.add(tag);
			
		}	
		
	}
}
