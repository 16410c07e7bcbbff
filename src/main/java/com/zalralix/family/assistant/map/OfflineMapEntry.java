/*
 * Wraps a Baidu MKOLUpdateElement for the local offline map list, or stands alone as a group
 * header with only a title. Expansion is a mutable flag that the list adapter reads and writes.
 * The city accessors read straight through to the element.
 */
package com.zalralix.family.assistant.map;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

public final class OfflineMapEntry {
    private MKOLUpdateElement element;
    private boolean expanded = false;
    /**
     * Public and read directly by the adapter and UpdateInfoTask to decide whether getElement may
     * be used.
     */
    public boolean isGroupHeader = false;
    private String title;

    public OfflineMapEntry(String offlineTitle) {
        this.title = offlineTitle;
        this.isGroupHeader = true;
    }

    public OfflineMapEntry(MKOLUpdateElement newelement, boolean expandelement) {
        this.element = newelement;
        this.expanded = expandelement;
    }

    /**
     * Header entries have no element, so these accessors apply only to city entries.
     */
    public final int getCityId() {
        return this.element.cityID;
    }

    public final void setExpanded(boolean isExpand) {
        this.expanded = isExpand;
    }

    public final String getCityName() {
        return this.element.cityName;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getStatus() {
        return this.element.status;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final MKOLUpdateElement getElement() {
        return this.element;
    }
}
