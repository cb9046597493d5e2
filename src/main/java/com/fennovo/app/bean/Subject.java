/*
 * Builds a tree of subjects from JSON: each node takes its "id" and "name", defaulting to empty
 * strings, and fromJson recurses through the "childrens" array.
 */
package com.fennovo.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject {
    String id;
    String name;
    List<Subject> childrens;
    
    public Subject(JSONObject json) {
        id = json.optString("id", "");
        name = json.optString("name", "");
        childrens = fromJson(json.optJSONArray("childrens"));
    }
    
    /**
     * Returns an empty list for a null or empty array, so a leaf subject gets an empty children
     * list rather than null; entries that fail getJSONObject are logged and dropped.
     */
    public static List<Subject> fromJson(JSONArray array) {
        List<Subject> subjects = new ArrayList<Subject>();
        
        if(array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    subjects.add(new Subject(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return subjects;
    }
    
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public List<Subject> getChildrens() {
        return childrens;
    }
}
