/*
 * Tracks which data values are selected and notifies listeners. Each value maps to one
 * SelectionItem keyed by the value itself, so the data's equals and hashCode decide duplicates.
 * onChanged fires when getOrCreateItem creates an item, when the items are cleared, or when flags
 * flip. onCountChanged fires on every setSelectedCount. The count is stored rather than recomputed
 * from the items.
 */
package com.weibo.planetvideo.utils.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionManager<SelectableData> {
    /**
     * The starting flag for items made by getOrCreateItem. addItem always starts items unselected.
     */
    private boolean defaultSelected;
    private boolean selectable;
    private Map<SelectableData, SelectionItem<SelectableData>> items = new HashMap<>();
    private List<SelectionListener> listeners = new ArrayList<>();
    /**
     * Every write goes through setSelectedCount, so each change reaches listeners.
     */
    private int selectedCount;

    public List<SelectableData> getAllData() {
        return new ArrayList<>(items.keySet());
    }

    /**
     * Returns a new list on each call, in the HashMap's unspecified order.
     */
    public List<SelectableData> getSelectedData() {
        List<SelectableData> results = new ArrayList<>();
        for(SelectableData key : items.keySet()) {
            SelectionItem<SelectableData> item = items.get(key);
            if(item.selected) {
                results.add(item.data);
            }
        }

        return results;
    }

    public List<SelectableData> getUnselectedData() {
        List<SelectableData> results = new ArrayList<>();
        for(SelectableData key : items.keySet()) {
            SelectionItem<SelectableData> item = items.get(key);
            if(!item.selected) {
                results.add(item.data);
            }
        }

        return results;
    }

    /**
     * An existing item is returned and nothing fires. A new item starts with defaultSelected and
     * fires onChanged after it is stored.
     */
    public SelectionItem<SelectableData> getOrCreateItem(SelectableData data) {
        if(items.containsKey(data)) {
            return items.get(data);
        }

        SelectionItem<SelectableData> item = new SelectionItem<>(data, defaultSelected);
        items.put(data, item);

        notifyChanged();

        return item;
    }

    public void addItem(SelectableData data) {
        // Adds quietly: null is ignored, an existing item keeps its flag, and no listener is
        // called.
        if(data == null) return;

        if(!items.containsKey(data)) {
            SelectionItem<SelectableData> item = new SelectionItem<>(data, false);
            items.put(data, item);
        }
    }

    public void removeItems(List<SelectableData> removedItems) {
        if(removedItems == null || removedItems.isEmpty()) {
            return;
        }

        for(SelectableData removedItem : removedItems) {
            items.remove(removedItem);
        }

        // Listeners get onCountChanged but not onChanged.
        setSelectedCount(selectedCount - removedItems.size());
    }

    public void removeItem(SelectableData data) {
        if(data == null) return;

        items.remove(data);

        setSelectedCount(selectedCount - 1);
    }

    public void setItems(List<SelectableData> datas) {
        // A list of three values stores three items and reports a count of 3. Null or empty
        // reports 0. onChanged does not fire.
        items.clear();

        int selected = 0;
        if(datas != null && !datas.isEmpty()) {
            selected = datas.size();
            for(SelectableData data : datas) {
                addItem(data);
            }
        }

        setSelectedCount(selected);
    }

    public void clearItems() {
        // onChanged fires only if something was removed. The count stays as it was.
        if(!items.isEmpty()) {
            items.clear();
            notifyChanged();
        }
    }

    protected void notifyChanged() {
        for(SelectionListener listener : listeners) {
            if(listener != null)
                listener.onChanged();
        }
    }

    protected void notifyCountChanged() {
        for(SelectionListener listener : listeners) {
            if(listener != null)
                listener.onCountChanged(selectedCount);
        }
    }

    /**
     * Creating the item may already fire onChanged once. A real flip fires it again, while an
     * unchanged flag adds nothing. The count is not touched.
     */
    public void setSelected(SelectableData data, boolean selected) {
        if(data == null) return;

        SelectionItem<SelectableData> item = getOrCreateItem(data);

        boolean needNotify = false;

        if(item.selected != selected) {
            item.selected = selected;
            needNotify = true;
        }

        if(needNotify) {
            notifyChanged();
        }
    }

    /**
     * Nulls are skipped, and at most one onChanged follows the loop however many flags flipped. A
     * null list throws.
     */
    public void setItemsSelected(List<SelectableData> list, boolean selected) {
        boolean needNotify = false;
        for(SelectableData data : list) {
            if(data == null) continue;

            SelectionItem<SelectableData> item = getOrCreateItem(data);

            if(item.selected != selected) {
                item.selected = selected;

                if(!needNotify) {
                    needNotify = true;
                }
            }
        }

        if(needNotify) {
            notifyChanged();
        }
    }

    public void addListener(SelectionListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean getDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean selected) {
        this.defaultSelected = selected;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        // Turning selection off also clears defaultSelected, so items created later start
        // unselected.
        this.selectable = selectable;

        if(!this.selectable) {
            this.defaultSelected = false;
        }
    }

    public void setSelectedCount(int selectedCount) {
        // Listeners are notified even when the value is unchanged.
        this.selectedCount = selectedCount;

        notifyCountChanged();
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }
}
