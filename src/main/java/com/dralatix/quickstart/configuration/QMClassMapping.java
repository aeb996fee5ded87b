/*
 * Reads class-mapping XML elements into QMClassMapping objects, each pairing a name with a class
 * name. Only entries whose platformType is Android are kept, keyed by name, and lookups then go
 * through getName and getClassName.
 */
package com.dralatix.quickstart.configuration;

import android.util.Log;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMClassMapping {

	private static final String TAG = QMClassMapping.class.getSimpleName();

	private static final String NAME = "name";

	private static final String CLASS_NAME = "className";

	private static final String PLATFORM_TYPE = "platformType";
	
	private String name;
	private String className;

	public static Hashtable<String, QMClassMapping> parse(NodeList nodeList){
		Hashtable<String, QMClassMapping> mappings = new Hashtable<String, QMClassMapping>();
		try{
			for(int i = 0; i < nodeList.getLength(); i++){
				Log.i(TAG, " - ClassMapping number : " +  i);
				// Elements without a platformType attribute count as Android; the check below is
				// an exact, case-sensitive match, so "android" is dropped.
				String platformType = "Android";
				Element componentClassMapping = (Element) nodeList.item(i);
				NamedNodeMap attributes = componentClassMapping.getAttributes();
				QMClassMapping map = new QMClassMapping();

				for(int x = 0; x < attributes.getLength(); x++) {
					Node node = attributes.item(x);
					Log.i(TAG," ------- Mapping Key :" +  node.getNodeName() + " -> Value :" + node.getNodeValue());

					if(node.getNodeName().equals(NAME)) {
						map.name = node.getNodeValue();
					}else if(node.getNodeName().equals(CLASS_NAME) ) {
						map.className = node.getNodeValue();
					}else if(node.getNodeName().equals(PLATFORM_TYPE)) {
						platformType = node.getNodeValue();

					}

				}
				if(platformType.equals("Android")) {
					// Hashtable rejects null keys and values, so an Android entry missing name or
					// className throws here; a repeated name replaces the earlier mapping.
					mappings.put(map.name, map);
				}

			}
		}catch(Exception e){
			Log.e(TAG, "Failed Parsing 'ClassMappings' in the methode 'parse'", e);
			// After logging, debug builds kill the process through Globals.killAppInDebug; other
			// builds get the mappings read before the failure.
			Globals.killAppInDebug();
		}
		return mappings;
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}
	
}
