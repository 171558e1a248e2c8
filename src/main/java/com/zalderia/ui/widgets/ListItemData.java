package com.zalderia.ui.widgets;

import com.zalderia.helpers.ModuleRegistry;

/**
 * Holds the content of a list item; filled through its builder.
 */

public class ListItemData {
    private int position;
    private String iconName;
    private String title;
    private String description;
    private String linkUrl;

    private Integer iconResId = null;
    private String subtitle = null;

    /**
     * Each call starts a fresh instance, and the builder writes straight into it.
     */
    public static ListItemDataBuilder builder() {
        return new ListItemData().new ListItemDataBuilder();
    }

    public int getPosition() {
        return position;
    }

    /**
     * The id is derived from iconName on every call and is not stored.
     */
    public int getIconId() {
        return ModuleRegistry.INSTANCE.hashModuleId(iconName);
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

        public ListItemDataBuilder setPosition(int position) {
            ListItemData.this.position = position;
            return this;
        }

        public ListItemDataBuilder setIconName(String iconName) {
            ListItemData.this.iconName = iconName;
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

        /**
         * Returns the same instance the setters wrote to, so setters called after build still
         * change it.
         */
        public ListItemData build() {
            return ListItemData.this;
        }
    }
}
