package com.drarezo.main.event;

/** EventBus event: select the home tab whose menu item id is menuId. */
public class HomeChangeTabEvent {

    private final int menuId;

    public HomeChangeTabEvent(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
