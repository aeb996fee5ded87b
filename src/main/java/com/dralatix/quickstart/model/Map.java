package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;

public class Map extends ActiveRecord {

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Maps.toString();
    public static final String FILE_MAP_HTML_NAME = "map%s.html";
    public static final String FILE_MAP_IMAGE_NAME = "imageMap%s.png";

    public static final String MapId = "mapId";
    public static final String Name = "name";
    public static final String Description = "description";
    public static final String ImageURL = "imageURL";
    public static final String ResourcesId = "resourcesId";
    public static final String MimeType = "mimeType";

    public Map() {
        super(TABLE_NAME);
    }

    public Map(Cursor c) {
        super(TABLE_NAME, c);
    }

    public Map(Cursor c, int position) {
        super(TABLE_NAME, c, position);
    }

    public Map(String mapId) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(MapId, mapId)
                .execute();
    }

    public Map(long _id) {
        super(TABLE_NAME);

        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }
    
    // Query for all active Maps
 	public static Cursor getAllMap() {
 		// Only rows with qmActive 1 are returned, ordered by sortOrder; the caller owns the
 		// cursor.
 		return new QueryBuilder()
 				.setSelect("*")
 				.setFrom(TABLE_NAME)
 				.setWhere("qmActive = 1")
 				.setOrderBy("sortOrder")
 				.execute();
 	}
     
 	// Get the Active Map with the following rule
 	// First check we are able to fetch mapId from Component Extra
 	//		If mapId index is found, query a Map by that id
 	// If not found
 	// Next check we have a literal key named: interactiveMapId
 	// 		If found then use that to query proper Map
 	// If not found
 	// Last query a single active Map, use the first one by default
    public static Map getActiveMap() {
		String mapId = null;
		//First look for the mapId in Component
		QMComponent c = QMComponent.getComponentByName("Interactive Maps");
		if(c != null) {
			mapId = c.getExtraWithKey(MapId);
		}
		
		// Next look for literal key -> interactiveMapId
		if(TextUtils.isEmpty(mapId)) {
			mapId = Literal.getLiteralStringByKey(Literal.LITERAL_KEY_INTERACTIVE_MAP);
		}
		
		// Strips HTML markup and surrounding whitespace
		mapId = Html.fromHtml(mapId).toString().trim();
		
		Map map;
		// If we have a mapId fetched from the Extra or Literal then use that to query the Map
		if(!TextUtils.isEmpty(mapId)) {
		    // An id that matches no row still returns a Map, only with an empty cursor; null comes
		    // only from the branch below.
		    map = new Map(mapId);
		} else {
			// Otherwise use the first active Map
			Cursor cursorMap = getAllMap();
			// With no active maps at all the result is null.
			if(cursorMap.getCount() == 0){
			    cursorMap.close();
			    map = null;
			} else {
			    // Row 0 is the active map with the lowest sortOrder.
			    map = new Map(cursorMap, 0);
			}
		}
		return map;
	}
    
    public String getMapHTMLFilePathName(Context context) {
    	// The event id is placed before the file pattern, so event "42" and object id "7" give
    	// "<files dir>/42map7.html".
    	return  (context.getApplicationContext().getFilesDir()+ "/" + String.format(MySnapEvent.getCurrentSnapEventId()+FILE_MAP_HTML_NAME, this.getObjectId()));
    }
    
    public String getMapImageFilePathName(Context context) {
    	// Same layout as the HTML path, so event "42" and object id "7" give "<files
    	// dir>/42imageMap7.png".
    	return (context.getApplicationContext().getFilesDir()+ "/" + String.format(MySnapEvent.getCurrentSnapEventId()+FILE_MAP_IMAGE_NAME, this.getObjectId()));
    }
}
