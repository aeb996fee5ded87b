package com.dralatix.quickstart.configuration;

import android.os.Bundle;

/**
 * One header bar item. Its identity is its key, and it is passed between screens as a Bundle.
 */
public class QMHeader {
	
	public static final String ACTION_CLASS = "actionClass";
	public static final String LABEL = "label";
	public static final String VISIBLE = "visible";
	public static final String KEY = "key"; 
	public static final String COMPONENT_LINK = "componentLink";
	public static final String ICON = "icon";
	public static final String TITLE_OF_ACTION_CLASS = "titleOfActionClass";
	public static final String HOME = "home";
	public static final String LEFT_BUTTON = "leftButton";
	public static final String CENTER_BUTTON = "centerButton";
	public static final String RIGHT_BUTTON = "rightButton";
	public static final String PROGRESS_BAR = "progressBar";
	public static final String TITLE = "title";
	

	public enum HEADER_VIS {
		visible,
		hidden,
		gone
	}
	
	/**
	 * This acts as the title of the page if no icon is used. 
	 */
	public String titleOfActionClass = "";
	
	/*
	 *  the icon of this header item;  
	 */
	public String icon = "";

	/**
	 * this is the key for this header; headers are compared by this key. 
	 */
	public String key = "";
	
	/**
	 * the name of the action class 
	 */
	public String actionClass = "";

	/**
	 * The label is just that text and can be blank.
	 */
	public String label = "";
	
	/**
	 * Whether the header is visible, hidden or gone. 
	 */
	public HEADER_VIS visible = HEADER_VIS.visible;
	
	public String componentLink = "";
	
	public Bundle toBundle(){
	
		Bundle b = new Bundle();
		b.putString("titleOfActionClass", this.titleOfActionClass);
		b.putString("icon", this.icon);
		b.putString("key", this.key);
		b.putString("actionClass", this.actionClass);
		b.putString("label", this.label);
		// Stored as the enum name, so parseHeaderVisibility() reads it back unchanged.
		b.putString("visible", this.visible.name());
		b.putString("componentLink", this.componentLink);
		
		return b;
	}

	/**
	 * Headers with equal non-null keys are equal whatever their other fields. With a null key,
	 * equality falls back to identity, matching hashCode().
	 */
	@Override
	public boolean equals(Object o) {
		if(key != null && o instanceof QMHeader){
			QMHeader qmHeader = (QMHeader) o;
			return key.equals(qmHeader.key);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		if(key == null){
			return super.hashCode();
		}
		return key.hashCode();
	}
	
	/**
	 * Both visible and hidden return true. Only gone depends on whether componentLink names an
	 * existing component.
	 */
	public boolean isVisible(){
		if(HEADER_VIS.visible.equals(visible)){
			return true;
		} else if(HEADER_VIS.hidden.equals(visible)){
			return true;
		} else{
			//if it is gone, it is only visible when the linked component exists
			return QMComponent.componentsContain(componentLink);

		}
	}
	
	@Override
	public String toString() {
		return String.format("icon-%s: label-%s", icon, label);
	}
	
	/**
	 * Enum names are case-sensitive. Other values map to visible only if they equal "true"
	 * ignoring case, otherwise to gone. Example: "TRUE" gives visible, "Visible" gives gone. A
	 * null value throws from the fallback.
	 */
	public static QMHeader.HEADER_VIS parseHeaderVisibility(String v){
		QMHeader.HEADER_VIS visibility;
		try{
			visibility = QMHeader.HEADER_VIS.valueOf(v);
		}catch(Exception e){
			//fall back to boolean values
			if(v.toLowerCase().equals("true")){
				visibility = QMHeader.HEADER_VIS.visible;
			}else{
				visibility = QMHeader.HEADER_VIS.gone;
			}
		}
		return visibility;
	}
}
