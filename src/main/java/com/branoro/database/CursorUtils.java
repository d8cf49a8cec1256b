package com.branoro.database;

import android.database.Cursor;

import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Reads the organisation's rows (Organization's cursors: a column per field of the node): a row
 * with a "uid" column is a user, any other a department.
 */
public final class CursorUtils {
    private static final Gson GSON = new Gson();

    private CursorUtils() {
    }

    /**
     * The node of the cursor's current row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends OrganizationNode> T parse(Cursor cursor) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.addProperty(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.addProperty(name, cursor.getDouble(i));
                    break;
                default:
                    row.addProperty(name, cursor.getString(i));
            }
        }
        return (T) GSON.fromJson(row, cursor.getColumnIndex("uid") >= 0 ? OrganizationUser.class : OrganizationDepart.class);
    }
}
