// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

import java.util.List;

public class BookMeta {
    private String title;
    private List<String> pages;

    public BookMeta(String title, List<String> pages) {
        this.title = title;
        this.pages = pages;
    }

    public String getTitle() {
        return title;
    }

    /**
     * There is no length check here, where Bukkit's setTitle returns false for an over-long title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }
}
