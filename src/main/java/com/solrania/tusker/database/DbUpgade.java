/*
 * Applies schema migrations one version at a time by running SQL scripts bundled as app assets.
 * upgradeStart walks from the old version to the new one. readAndExecuteSQLScript opens each
 * step's file from the db_script asset folder, and executeSQLScript splits it into statements at
 * line-ending semicolons and runs each on the given database.
 */
package com.solrania.tusker.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class DbUpgade {

    private final static String TAG = "DbUpgrade";

    /**
     * start upgrading database for the respective old and new database versions
     *
     * @param ctx
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    void upgradeStart(Context ctx, SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // With oldVersion 25 and newVersion 27 this runs from_25_to_26.sql and then
        // from_26_to_27.sql. Equal versions run nothing.
        for (int version = oldVersion; version < newVersion; version++) {
            String fileVer = String.format("from_%d_to_%d.sql", version, version + 1);
            Log.d(TAG, "Looking for migration file: " + fileVer);
            readAndExecuteSQLScript(db, ctx, fileVer);
        }
    }

    /**
     * read and exceute the sql file using method <code>executeSQLScript</code>
     *
     * @param db
     * @param ctx
     * @param script
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String script) {
        if (TextUtils.isEmpty(script)) {
            Log.d(TAG, "SQL db_script file name is empty");
            return;
        }

        Log.d(TAG, "Script found. Executing...");
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;

        try {
            // A missing file throws IOException here, which is logged, and that step is skipped.
            // execSQL failures are not caught in this class, so they propagate to the caller and
            // stop the loop.
            InputStream is = assetManager.open("db_script/" + script);
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            Log.e(TAG, "IOException:", e);
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException:", e);
                }
            }
        }

    }

    /**
     * read the file and upgrade the database
     *
     * @param db
     * @param reader
     * @throws IOException
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        // A statement ends only at a line whose last character is ";", so lines are joined with
        // newlines until then. Text after the last such line is never executed.
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

}
