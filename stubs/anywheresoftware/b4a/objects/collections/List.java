// Stand-in for the B4J runtime library: a list over a java.util.List.
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.BA;
import java.util.ArrayList;

public class List implements BA.IterableList {
    private java.util.List<Object> list;

    public void Initialize() {
        list = new ArrayList<>();
    }

    public boolean IsInitialized() {
        return list != null;
    }

    @SuppressWarnings("unchecked")
    public void setObject(java.util.List<?> list) {
        this.list = (java.util.List<Object>) list;
    }

    public void Add(Object item) {
        list.add(item);
    }

    @Override
    public Object Get(int index) {
        return list.get(index);
    }

    public void Clear() {
        list.clear();
    }

    @Override
    public int getSize() {
        return list.size();
    }
}
