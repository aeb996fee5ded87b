/*
 * Turns DOM elements from the app's XML configuration into component objects. parse builds the
 * ordered list of QMComponent for application.xml, and parseDetailComponent builds a name-keyed
 * table of QMDetailComponent for Components.xml. Both copy the shared attributes through fill and
 * gather key/value children through getPairs. Each then adds its own nested elements: list items,
 * or arguments and headers.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads <component> elements. Attribute names equal the QMComponent field names: id, name, title,
 * titleStringKey, icon, className, type, extra, requireLogin and visible ("true"/"false").
 * A component of application.xml may hold <extras><extra key value/></extras> and
 * <listItems><listItem name title titleStringKey icon className requireLogin/></listItems>;
 * a details entry of Components.xml may hold <arguments><argument key value/></arguments>,
 * <headers><header key label icon actionClass titleOfActionClass componentLink visible/></headers>
 * and the attribute homeButtonVisible.
 */
public class QMComponentsXMLParser {

	private static final String TAG = QMComponentsXMLParser.class.getSimpleName();

	/**
	 * One QMComponent per element of application.xml's <components>, in file order.
	 */
	public static ArrayList<QMComponent> parse(Context context, NodeList componentElements) {
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		for (int i = 0; i < componentElements.getLength(); i++) {
			Element element = (Element) componentElements.item(i);
			QMComponent component = new QMComponent();
			fill(component, element);
			// getElementsByTagName searches all descendants, not only direct children, so an
			// <extra> anywhere under this component is collected, including one inside a list
			// item.
			component.setExtras(getPairs(element, "extra"));

			ArrayList<QMListItem> items = new ArrayList<QMListItem>();
			// List items come in document order, and each gets the same attribute defaults as a
			// component.
			NodeList itemElements = element.getElementsByTagName("listItem");
			for (int j = 0; j < itemElements.getLength(); j++) {
				QMListItem item = new QMListItem();
				// fill takes a QMComponent, so QMListItem is a subclass and shares those fields.
				fill(item, (Element) itemElements.item(j));
				items.add(item);
			}
			component.setListItems(items);
			components.add(component);
		}
		return components;
	}

	/**
	 * The details entries of Components.xml keyed by name; an entry without a name is skipped.
	 */
	public static Hashtable<String, QMDetailComponent> parseDetailComponent(Context context, NodeList componentElements) {
		Hashtable<String, QMDetailComponent> details = new Hashtable<String, QMDetailComponent>();
		for (int i = 0; i < componentElements.getLength(); i++) {
			Element element = (Element) componentElements.item(i);
			QMDetailComponent detail = new QMDetailComponent();
			fill(detail, element);
			detail.arguments = getPairs(element, "argument");
			// Only the exact text "false" hides the home button; a missing attribute or any other
			// text, such as "False", leaves it visible.
			detail.homeButtonVisible = !"false".equals(element.getAttribute("homeButtonVisible"));

			NodeList headerElements = element.getElementsByTagName("header");
			for (int j = 0; j < headerElements.getLength(); j++) {
				Element headerElement = (Element) headerElements.item(j);
				QMHeader header = new QMHeader();
				header.key = headerElement.getAttribute(QMHeader.KEY);
				header.label = headerElement.getAttribute(QMHeader.LABEL);
				header.icon = headerElement.getAttribute(QMHeader.ICON);
				header.actionClass = headerElement.getAttribute(QMHeader.ACTION_CLASS);
				header.titleOfActionClass = headerElement.getAttribute(QMHeader.TITLE_OF_ACTION_CLASS);
				header.componentLink = headerElement.getAttribute(QMHeader.COMPONENT_LINK);
				// visible is set only when the attribute exists, so a missing one keeps QMHeader's
				// own default, while an empty one is still passed to parseHeaderVisibility.
				if (headerElement.hasAttribute(QMHeader.VISIBLE)) {
					header.visible = QMHeader.parseHeaderVisibility(headerElement.getAttribute(QMHeader.VISIBLE));
				}
				detail.headers.add(header);
			}
			// getAttribute gives "" for a missing name, so the length check catches entries
			// without one; a repeated name replaces the earlier entry in the table.
			if (detail.name.length() > 0) {
				details.put(detail.name, detail);
			} else {
				Log.e(TAG, "Skipped a details component without a name");
			}
		}
		return details;
	}

	/**
	 * Missing attributes give "", except visible, which defaults to true.
	 */
	private static void fill(QMComponent component, Element element) {
		component.id = element.getAttribute("id");
		component.name = element.getAttribute("name");
		component.title = element.getAttribute("title");
		component.titleStringKey = element.getAttribute("titleStringKey");
		component.icon = element.getAttribute("icon");
		component.className = element.getAttribute("className");
		component.type = element.getAttribute("type");
		component.extra = element.getAttribute("extra");
		// requireLogin needs the exact text "true", while visible stays on unless the text is
		// exactly "false", so the two default in opposite directions.
		component.requireLogin = "true".equals(element.getAttribute("requireLogin"));
		component.visible = !"false".equals(element.getAttribute("visible"));
	}

	/**
	 * key -> value of the descendant elements with this tag.
	 */
	private static Hashtable<String, String> getPairs(Element element, String tag) {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		NodeList pairElements = element.getElementsByTagName(tag);
		for (int i = 0; i < pairElements.getLength(); i++) {
			Element pair = (Element) pairElements.item(i);
			// Missing key or value attributes become empty strings, and a repeated key keeps the
			// last value in document order.
			pairs.put(pair.getAttribute("key"), pair.getAttribute("value"));
		}
		return pairs;
	}
}
