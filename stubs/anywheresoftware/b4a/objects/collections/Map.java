// Stand-in for the B4J runtime library: an insertion-ordered map.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Map {
    private MyMap map;

    public static class MyMap extends LinkedHashMap<Object, Object> {
    }

    public void Initialize() {
        map = new MyMap();
    }

    public boolean IsInitialized() {
        return map != null;
    }

    public void setObject(MyMap map) {
        this.map = map;
    }

    public MyMap getObject() {
        return map;
    }

    public void Put(Object key, Object value) {
        map.put(key, value);
    }

    public Object Get(Object key) {
        return map.get(key);
    }

    public Object Remove(Object key) {
        return map.remove(key);
    }

    public Object GetKeyAt(int index) {
        return new ArrayList<>(map.keySet()).get(index);
    }

    public Object GetValueAt(int index) {
        return new ArrayList<>(map.values()).get(index);
    }

    public void Clear() {
        map.clear();
    }

    public int getSize() {
        return map.size();
    }
}
