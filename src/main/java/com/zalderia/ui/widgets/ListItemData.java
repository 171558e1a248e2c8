/*
 * Item content is written directly by an inner builder: builder() creates an empty item and
 * returns a builder tied to it, each setter writes one field of that item and returns the builder
 * for chaining, and build hands back the same item.
 */
package com.zalderia.ui.widgets;

import com.zalderia.helpers.ModuleRegistry;

/**
 * Holds the content of a list item; filled through its builder.
 */

public class ListItemData {
    private int type;
    private String moduleName;
    private String title;
    private String description;
    private String linkUrl;

    /**
     * Stays null unless setIconResId is called.
     */
    private Integer iconResId = null;
    private String subtitle = null;

    public static ListItemDataBuilder builder() {
        // The inner-class creation syntax binds the new builder to this fresh ListItemData.
        return new ListItemData().new ListItemDataBuilder();
    }

    public int getType() {
        return type;
    }

    /**
     * The id is derived from moduleName on every call and is not stored.
     */
    public int getModuleId() {
        return ModuleRegistry.INSTANCE.hashModuleId(moduleName);
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public class ListItemDataBuilder {
        private ListItemDataBuilder() {}

        public ListItemDataBuilder setType(int type) {
            ListItemData.this.type = type;
            return this;
        }

        public ListItemDataBuilder setModuleName(String moduleName) {
            ListItemData.this.moduleName = moduleName;
            return this;
        }

        public ListItemDataBuilder setIconResId(Integer iconResId) {
            ListItemData.this.iconResId = iconResId;
            return this;
        }

        public ListItemDataBuilder setTitle(String title) {
            ListItemData.this.title = title;
            return this;
        }

        public ListItemData build() {
            // No copy is made: setters called after build still change the returned item, and
            // build returns the same object each time.
            return ListItemData.this;
        }
    }
}
