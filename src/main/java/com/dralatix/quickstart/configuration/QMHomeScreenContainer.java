/*
 * Turns the home screen section of a parsed XML configuration into one container per screen
 * position and answers queries about them. parse takes the first node of the given list, reads
 * every container element under it through parseForPhone, and parseConfigs turns each container's
 * first configs element into a list of attribute maps. The resulting map, keyed by position, is
 * read back through getHomeScreenContainersByPositionType from the shared QMSnapEvent.HOMESCREEN
 * holder. isQMHomeScreenContainerValid and the drawer checks decide which position and type pairs
 * are usable, resolving component ids through QMComponent.
 */
package com.dralatix.quickstart.configuration;

import android.util.Log;

import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMHomeScreenContainer {

	private static final String TAG = QMHomeScreenContainer.class.getSimpleName();
	
	/**
	 * Tag names: configs wraps the config children of one container, and only the first configs
	 * element of a container is read.
	 */
	private static final String ELEMENT_CONFIGS = "configs";
    private static final String ELEMENT_CONFIG = "config";

    /**
     * Must be present on the node passed to parse; its value is read there but does not select a
     * layout.
     */
    private static final String ATTR_PLATFORM = "platform";
    
    /**
     * Attribute names on a container element; key selects the position and type the container
     * kind, both matched to enum constants by exact name.
     */
    private static final String ATTR_CONTAINER_KEY = "key";
    private static final String ATTR_CONTAINER_TYPE = "type";
    private static final String ATTR_CONTAINER_COMPONENT_REF = "ref";
    private static final String ATTR_CONTAINER_COMPONENT_NAME = "name";

    /**
     * Keys of the attribute maps that parseConfigs builds for each config element, so a config's
     * values are read back with these names.
     */
    public static final String ATTR_CONFIG_NAME = "name";
    public static final String ATTR_CONFIG_TYPE = "type";
    public static final String ATTR_CONFIG_REF = "ref";
    public static final String ATTR_CONFIG_POSITION = "position";

    /**
     * Config position and type values are compared as strings against these constant names, for
     * example a position attribute of top matches top.name().
     */
    public static enum HOME_SCREEN_CONTAINER_CONFIG_POSITION{top, bottom}
    public static enum HOME_SCREEN_CONTAINER_CONFIG_TYPE{image, component}
    public static enum HOME_SCREEN_TYPE{mobile, tablet}
    
    /**
     * Defaults stand when the element lacks the attribute or its value names no constant, so a
     * container without a key lands under invalid.
     */
    private HOME_SCREEN_CONTAINER_POSITION_TYPE containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
    private HOME_SCREEN_CONTAINER_TYPE containerType = HOME_SCREEN_CONTAINER_TYPE.none;
    private ArrayList<Map<String,String>> configs;
    
    private String qmComponentId;
    private String qmComponentName;
    private QMComponent qmComponent;

    /**
     * Constant names must equal the XML values exactly, because valueOf is case sensitive:
     * key="Left" fails and falls back to invalid.
     */
    public static enum HOME_SCREEN_CONTAINER_POSITION_TYPE {main, left, right, social, media, invalid};
    public static enum HOME_SCREEN_CONTAINER_TYPE{nineIcon, component, componentsListing, none};

    public HOME_SCREEN_CONTAINER_POSITION_TYPE getContainerPosition(){
    	return containerPosition;
    }
    public HOME_SCREEN_CONTAINER_TYPE getContainerType(){
    	return containerType;
    }
    public ArrayList<Map<String,String>> getConfigs(){
    	return configs;
    }
    public String getQMComponentId(){
    	return qmComponentId;
    }
    public String getQMComponentName(){
    	return qmComponentName;
    }
    public QMComponent getQMComponent() {
        // The lookup result is cached; a null result is not, so the lookup repeats on each call
        // until it finds the component.
        if(qmComponent == null) {
            qmComponent = QMComponent.getComponentById(getQMComponentId());
        }
        return qmComponent;
    }
	/**
	 * Returns the first config whose position attribute is top, or null when none is; every config
	 * must carry a position attribute, since equals is called on its value.
	 */
	public Map<String,String> getTopConfig(){
		ArrayList<Map<String,String>> configs = getConfigs();
		for(Map<String,String> config: configs){
			if(config.get(ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top.name())){
				return config;
			}
		}
		return null;
	}
	/**
	 * Same scan as getTopConfig for bottom, so with two bottom configs the earlier one in document
	 * order wins.
	 */
	public Map<String,String> getBottomConfig(){
		ArrayList<Map<String,String>> configs = getConfigs();
		for(Map<String,String> config: configs){
			if(config.get(ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom.name())){
				return config;
			}
		}
		return null;
	}
	/**
	 * Like the position checks, these require a type attribute in the map; any value other than
	 * image or component makes both return false.
	 */
	public static boolean isConfigForImage(Map<String,String> configValues){
		return configValues.get(ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.image.name());
	}
	public static boolean isConfigForComponent(Map<String,String> configValues){
		return configValues.get(ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.component.name());
	}
	public static String getConfigRefValue(Map<String,String> configValues){
		return configValues.get(ATTR_CONFIG_REF);
	}
	public static QMHomeScreenContainer getHomeScreenContainersByPositionType(HOME_SCREEN_CONTAINER_POSITION_TYPE positionType){
		QMHomeScreenContainer container = null;
    	// Returns null both when the shared map has not been filled and when no container was
    	// parsed for the position.
    	if(QMSnapEvent.HOMESCREEN.homeScreenContainers != null)
    		container = QMSnapEvent.HOMESCREEN.homeScreenContainers.get(positionType);
    	return container;
	}
	/**
	 * Accepted pairs: main with component or nineIcon; left or right with componentsListing, or
	 * with component when that component can be a drawer. Every other pair, including any social,
	 * media or invalid container, yields false. Example: position left, type component, ref c1 is
	 * valid only if c1 resolves to a component whose fragment mapping has no tabs.
	 */
	public static boolean isQMHomeScreenContainerValid(QMHomeScreenContainer container){
		boolean isValid = false;
		
		if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.main)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component) || container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.nineIcon)){
				isValid = true;
			}
		}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.left)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
				isValid = true;
			}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)){
				//only components with a fragment mapping and no tabs can be a drawer
				String componentId = container.getQMComponentId();
				isValid = isQMHomeScreenContainerValidForDrawerMenu(componentId);
			}
		}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.right)){
			if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
				isValid = true;
			}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)){
                //only components with a fragment mapping and no tabs can be a drawer
                String componentId = container.getQMComponentId();
                isValid = isQMHomeScreenContainerValidForDrawerMenu(componentId);
			}
		}
		
		return isValid;
	}
	/**
	 * A component with fragment mapping and !hasTabs(), can be set as a drawer menu
	 * @param componentId
	 */
	public static boolean isQMHomeScreenContainerValidForDrawerMenu(String componentId){
		// An id that resolves to no component fails here, before any fragment mapping lookup.
		QMComponent containerComponent = QMComponent.getComponentById(componentId);
	    if(containerComponent == null){
	    	return false;
	    }
		return isQMHomeScreenContainerValidForDrawerMenu(containerComponent);
	    
	}
	/**
     * A component with fragment mapping and !hasTabs(), can be set as a drawer menu
     * @param containerComponent
     */
    public static boolean isQMHomeScreenContainerValidForDrawerMenu(QMComponent containerComponent){
	    QMComponentKeys.COMP_FRAG_MAP compFragMapping = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(containerComponent);
	    // A component without a fragment mapping fails just as one whose mapping has tabs.
	    return compFragMapping != null && !compFragMapping.hasTabs();
	    
	}
	
	/**
	 * Only the first node of the list is read, as index stays 0, and an empty list returns the
	 * empty map without logging. On any exception the error is logged, killAppInDebug is called
	 * and the empty map is returned.
	 */
	public static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parse(NodeList nodeList) {
		Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mapOfHomeScreenContainers = new Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();
		int index = 0;
        try {

            if (index < nodeList.getLength()) {
                Log.i(TAG, " - Containers number : " + index);
                Element containersParentChild = (Element) nodeList.item(index);
                // getElementsByTagName matches all descendants in document order, so nested
                // container elements are collected too.
                NodeList containerNodeList = containersParentChild.getElementsByTagName("container");
                Log.i(TAG, " - Container count: "+ containerNodeList.getLength());

                //the platform attribute is required
                containersParentChild.getAttributes().getNamedItem(ATTR_PLATFORM).getNodeValue();

                //the phone layout is used on every device
                ActivityUtility.isDeviceTablet();
                // The tablet check's result is discarded and phone parsing is used here; a missing
                // platform attribute makes getNamedItem return null and the read above throw, so
                // control goes to the catch and the empty map is returned.
                Log.i(TAG, " - Container type: "+ HOME_SCREEN_TYPE.mobile.name());
                return parseForPhone(containerNodeList);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed Parsing '" + TAG + "' in the method 'parse'", e);
            Globals.killAppInDebug();
        }
        
        return mapOfHomeScreenContainers;
        }

    private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForTablet(NodeList nodeList) {
    	/* Tablets use the same configuration as phones */
    	return parseForPhone(nodeList);
    }
    
    /**
     * Builds one container per element, reading key, type, ref and name attributes and ignoring
     * others. Containers are stored by position, so a later element with the same key replaces an
     * earlier one, and all containers with missing or unknown keys share the single invalid slot.
     * An exception stops the loop but keeps the containers already stored.
     */
    private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForPhone(NodeList nodeList) {
        Element subChild;
        Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mapOfHomeScreenContainers = new Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();
        try {
            int nodeLength = nodeList.getLength();
            for (int j = 0; j < nodeLength; j++) {
            	QMHomeScreenContainer hsContainer = new QMHomeScreenContainer();
                subChild = (Element) nodeList.item(j);
                Log.i(TAG, " - Container #: " + j);
                NamedNodeMap keyAttributes = subChild.getAttributes();
                for (int i = 0; i < keyAttributes.getLength(); i++) {
                    Node attribute = keyAttributes.item(i);
                    Log.i(TAG, " ------- Mapping Key :" + attribute.getNodeName() + " -> Value :" + attribute.getNodeValue());
                    
                    if(attribute.getNodeName().equals(ATTR_CONTAINER_KEY)){
                    	try{
                    		// Example: key="right" gives right; key="footer" throws
                    		// IllegalArgumentException and becomes invalid.
                    		hsContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(attribute.getNodeValue());
                    	}catch(Exception e){
                    		hsContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
                    	}
                    	
                    }else if(attribute.getNodeName().equals(ATTR_CONTAINER_TYPE)){
                    	try{
                    		hsContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.valueOf(attribute.getNodeValue());
                    	}catch(Exception e){
                    		hsContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.none;
                    	}
                    }else if(attribute.getNodeName().equals(ATTR_CONTAINER_COMPONENT_REF)){
                    	hsContainer.qmComponentId = attribute.getNodeValue();
                    }else if(attribute.getNodeName().equals(ATTR_CONTAINER_COMPONENT_NAME)){
                    	hsContainer.qmComponentName = attribute.getNodeValue();
                    }
                }
                
                NodeList configs = subChild.getElementsByTagName(ELEMENT_CONFIGS);
                // parseConfigs never returns null, so configs is a list, possibly empty, for every
                // container parsed here.
                hsContainer.configs = QMHomeScreenContainer.parseConfigs(configs);
                
                //add the new hs container to the collection
                mapOfHomeScreenContainers.put(hsContainer.containerPosition, hsContainer);

            }
        } catch (Exception e) {
            Log.e(TAG, "Failed Parsing '" + TAG + "' in the method 'parseForPhone'", e);
            Globals.killAppInDebug();
        }
        return mapOfHomeScreenContainers;
    }
	/**
	 * Reads only the first configs element; each config descendant becomes one map holding all its
	 * attributes by name, so a config with position="top" type="image" ref="x" yields three
	 * entries. A failure part way keeps the maps added so far.
	 */
	private static ArrayList<Map<String,String>> parseConfigs(NodeList configs) {
		ArrayList<Map<String,String>> listOfConfigs = new ArrayList<Map<String,String>>();	
		
        try {
        	int length;
        	Log.i(TAG, " - Configs Count: " + (length = configs.getLength()));

            if (length > 0) {
            	NodeList configsChild = ((Element)configs.item(0)).getElementsByTagName(ELEMENT_CONFIG);
            	Log.i(TAG, " - Config Count: " + configsChild.getLength());
	            for (int i = 0; i < configsChild.getLength(); i++) {
		            	Map<String,String> configAttributes = new HashMap<String,String>();
		            	Element config = (Element) configsChild.item(i);
		                NamedNodeMap keyAttributes = config.getAttributes();
		                for (int j = 0; j < keyAttributes.getLength(); j++) {
		                    Node attribute = keyAttributes.item(j);
		                    Log.i(TAG, " ------- Mapping Key :" + attribute.getNodeName() + " -> Value :" + attribute.getNodeValue());
		                    configAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
		                }
		                listOfConfigs.add(configAttributes);
	            }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed Parsing '" + TAG + "' in the method 'parseConfigs'", e);
            Globals.killAppInDebug();
        }
        return listOfConfigs;
    	
	}
}
