// Stand-in for the B4J runtime library: JSON text to maps and lists and back, over org.json.
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one JSON text and converts it recursively through org.json, so objects become Map.MyMap,
 * arrays become ArrayList and JSON null becomes null. JSONGenerator writes a map back out as text.
 */
public class JSONParser {
    private String text;

    public void Initialize(String text) {
        this.text = text;
    }

    /** The text's array: its objects are Map.MyMap, its arrays java.util.List. */
    public List NextArray() {
        List list = new List();
        list.setObject((java.util.List<?>) convert(new JSONArray(text)));
        return list;
    }

    public Map NextObject() {
        Map map = new Map();
        map.setObject((Map.MyMap) convert(new JSONObject(text)));
        return map;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map.MyMap map = new Map.MyMap();
            for (String key : object.keySet()) map.put(key, convert(object.get(key)));
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) value) list.add(convert(item));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static class JSONGenerator {
        private JSONObject json;

        public void Initialize(Map map) {
            json = new JSONObject(map.getObject());
        }

        public String ToString() {
            return json.toString();
        }
    }
}
