/*
 * Creates a user's IM database from a SQL script in the assets. The script is read as UTF-8, cut
 * at each ';', stripped of comment lines, and each non-empty statement is executed in turn. Schema
 * version 1 is passed to SQLiteOpenHelper, which calls onCreate for a new file.
 */
package app.core.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens one user's IM database and creates it from the schema shipped in the app's assets
 * (im/im_schema.sql).
 */
public class ImDbHelper extends SQLiteOpenHelper {

    public static final String SCHEMA_ASSET = "im/im_schema.sql";
    private static final int VERSION = 1;

    private final Context context;

    public ImDbHelper(Context context, String fileName) {
        super(context, fileName, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A ';' inside a quoted string or trigger body would also split here, so the script may
        // use ';' only to end statements. The empty piece after the last ';' is skipped.
        for (String statement : readSchema().split(";")) {
            String sql = stripComments(statement);
            if (!sql.isEmpty()) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the whole script again on the existing database.
        onCreate(db);
    }

    private String readSchema() {
        try (InputStream in = context.getAssets().open(SCHEMA_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the asset, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset makes database creation fail instead of leaving an empty database.
            throw new IllegalStateException("IM schema missing: " + SCHEMA_ASSET, e);
        }
    }

    /**
     * Drops blank lines and lines starting with "--". A comment after code on the same line stays
     * in the statement.
     */
    private static String stripComments(String statement) {
        StringBuilder sb = new StringBuilder();
        for (String line : statement.split("\n")) {
            String l = line.trim();
            if (!l.isEmpty() && !l.startsWith("--")) {
                sb.append(l).append('\n');
            }
        }
        return sb.toString().trim();
    }
}
