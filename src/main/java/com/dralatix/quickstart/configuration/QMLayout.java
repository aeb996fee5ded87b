/*
 * Holds one layout entry of id, order and icon, and parses layout, splash and background elements
 * into a single map. parse stores each layout under its id, then puts the portrait attribute maps
 * of splash and background elements under the keys splash and background, so callers must cast
 * each value according to its key. An exception stops parsing, logs, calls killAppInDebug and
 * returns whatever was stored so far.
 */
package com.dralatix.quickstart.configuration;

import android.util.Log;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMLayout {
    /**
     * Defaults remain when an element omits the attribute, so a layout without an id is stored
     * under the empty string key.
     */
    private String id = "";
    private int order = 0;
    private String icon = "";

    /**
     * Attribute and map key names; splash and background share the map with layout ids, so a
     * layout whose id equals one of them is replaced when such an element is present.
     */
    private static final String ICON = "icon";
    private static final String ORDER = "order";
    private static final String ID = "id";
    private static final String PORTRAIT = "portrait";
    private static final String SPLASH = "splash";
    private static final String BACKGROUND = "background";


    private static String TAG = "QMLayout";

    public QMLayout() {
    }

    public QMLayout(String id, int order, String icon) {
        this.id = id;
        this.order = order;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIcon() {
        // Strips every .png occurrence and stores the result back, so "home.png" becomes "home" on
        // this and later calls; a null icon, possible through setIcon, reads as the empty string.
        if (icon == null) {
            return "";
        } else if (icon.contains(".png")) {
            icon = icon.replace(".png", "");
        }
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public static HashMap<String, ?> parse(NodeList nodeList, NodeList splashNodeList, NodeList backgroundNodeList) {
        Element subChild;
        HashMap<String,Object> layouts = new HashMap<String,Object>();
        try {
            int nodeLength = nodeList.getLength();
            for (int j = 0; j < nodeLength; j++) {
                Log.i(TAG, " - Layout number : " + j);
                subChild = (Element) nodeList.item(j);
                NamedNodeMap keyAttributes = subChild.getAttributes();

                QMLayout layout = new QMLayout();

                for (int i = 0; i < keyAttributes.getLength(); i++) {
                    Node attribute = keyAttributes.item(i);
                    Log.i(TAG, " ------- Layout Key :" + attribute.getNodeName() + " -> Value :" + attribute.getNodeValue());
                    if (attribute.getNodeName().equals(ICON)) {
                        layout.icon = attribute.getNodeValue();
                    } else if (attribute.getNodeName().equals(ORDER)) {
                        String orderValue = attribute.getNodeValue();
                        // A non numeric order throws NumberFormatException, which ends the whole
                        // parse through the outer catch.
                        layout.order = Integer.parseInt(orderValue);
                    } else if (attribute.getNodeName().equals(ID)) {
                        layout.id = attribute.getNodeValue();
                    }
                }

                // Layouts sharing an id overwrite each other, the last in document order winning.
                layouts.put(String.valueOf(layout.id), layout);
            }

            nodeLength = splashNodeList.getLength();
            for (int j = 0; j < nodeLength; j++) {
                Log.i(TAG, " - Splash number : " + j);
                subChild = (Element) splashNodeList.item(j);
                NamedNodeMap keyAttributes = subChild.getAttributes();
                // Only the portrait attribute is kept; an element without it stores an empty map.
                HashMap<String,String> splashAttr = new HashMap<String,String>();
                for (int i = 0; i < keyAttributes.getLength(); i++) {
                    Node attribute = keyAttributes.item(i);
                    Log.i(TAG, " ------- Splash Key :" + attribute.getNodeName() + " -> Value :" + attribute.getNodeValue());
                    if (attribute.getNodeName().equals(PORTRAIT)) {
                        splashAttr.put(PORTRAIT, attribute.getNodeValue());
                    }
                }

                // Each splash element replaces the previous splash entry, so only the last one
                // remains; the background loop below works the same way.
                layouts.put(SPLASH, splashAttr);
            }
            nodeLength = backgroundNodeList.getLength();
            for (int j = 0; j < nodeLength; j++) {
                Log.i(TAG, " - background number : " + j);
                subChild = (Element) backgroundNodeList.item(j);
                NamedNodeMap keyAttributes = subChild.getAttributes();
                HashMap<String,String> backgroundAttr = new HashMap<String,String>();
                for (int i = 0; i < keyAttributes.getLength(); i++) {
                    Node attribute = keyAttributes.item(i);
                    Log.i(TAG, " ------- Background Key :" + attribute.getNodeName() + " -> Value :" + attribute.getNodeValue());
                    if (attribute.getNodeName().equals(PORTRAIT)) {
                        backgroundAttr.put(PORTRAIT, attribute.getNodeValue());
                    }
                }

                layouts.put(BACKGROUND, backgroundAttr);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed Parsing 'Layouts' in the methode 'parse'", e);
            Globals.killAppInDebug();
        }
        return layouts;
    }

}
