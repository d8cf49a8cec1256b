package com.drarezo.app.pop;

/**
 * A category of the workplace's category grid (CategorySelectPop): its name and whether it is
 * the selected one.
 */
public class CategoryBean {
    private final String name;
    public boolean select;

    public CategoryBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
