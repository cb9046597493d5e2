/*
 * Parses a tree of areas from JSON: the constructor reads one node, and fromJson recurses into its
 * "childrens" array, so each Area holds its whole subtree.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area {
    String id;
    String name;
    String prvid;
    List<Area> children;

    public Area(JSONObject json) {
        id = json.optString("id", "");
        name = json.optString("name", "");
        // The parent id is read from the "parent_id" key, and any missing key becomes an empty
        // string.
        prvid = json.optString("parent_id", "");
        children = fromJson(json.optJSONArray("childrens"));
    }

    /**
     * Returns an empty list, never null, for a null or empty array; elements that are not objects
     * are logged and skipped, so the result can be shorter than the input.
     */
    public static List<Area> fromJson(JSONArray array) {
        List<Area> areas = new ArrayList<Area>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    areas.add(new Area(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return areas;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrvid() {
        return prvid;
    }

    public void setPrvid(String prvid) {
        this.prvid = prvid;
    }

    public List<Area> getChildrens() {
        return children;
    }
}
