/*
 * Resolves the activity class name for a list item, falling back from its own value to the class
 * mappings and then to the detail component of the same name.
 */
package com.dralatix.quickstart.configuration;

import android.text.TextUtils;
import android.util.Log;

import com.dralatix.utility.ActivityUtility;

public class QMListItem extends QMDetailComponent {

    public String rowBackground = "";

    
    
    @Override
    public String getClassName(){
    	
        // A name containing weblink in any letter case is given the web activity class before the
        // other rules run.
        if(getName().toLowerCase().contains("weblink")){
            setClassName("com.dralatix.qmactivity.QMWebActivity");
        }
        
        // When this branch is taken, the matching detail component's class replaces any value set
        // above, including the weblink one.
        if(shouldOverrideFromComponentsXML()){
            // Reserved components take their class from the matching detail component
            QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(name);
            className = detailComponent.className;
        }else{        	
        	 // Lookup runs only while className is empty; a mapping that is missing, empty or
        	 // CUSTOM defers to the detail component, and if that has no class either, or anything
        	 // throws, the result is the empty string.
        	 if(TextUtils.isEmpty(className)){
             	try{
             		
             		QMClassMapping map = QMSnapEvent.CLASSMAPPINGS.classMappings.get(name);
             		if(map == null || TextUtils.isEmpty(map.getClassName()) || map.getClassName().equals("CUSTOM")){            	
	                 	QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(name);
	                 	if(detailComponent != null && !TextUtils.isEmpty(detailComponent.getClassName())){
	                 		className = detailComponent.getClassName();
	                 	}else{
	                 		className = "";	
	                 	}            	
	                }else{
	                	className = map.getClassName();
	                }
             	}catch(Exception e){
             		e.printStackTrace();
             		className = "";
             		Log.e(ActivityUtility.getObjectTag(this), "Failed to get class name with name = "+name);
             	}
             	
         	}
        	
        }
        return className;
    }
}
