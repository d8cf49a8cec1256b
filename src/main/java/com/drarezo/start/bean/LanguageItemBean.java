package com.drarezo.start.bean;

/**
 * A language that translation supports (Gson bean of the translate server's language list): its
 * code (type), its display name (entype), and whether it is the chosen one.
 */
public class LanguageItemBean {
    private String type;
    private String entype;
    private boolean checked;

    public String getType() {
        return type;
    }

    public String getEntype() {
        return entype;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
