/*
 * Saves users received from the server into the User table and their locations through
 * LocationHandler. It also reads a stored user's isLocAvail flag to decide whether a new save
 * marks the location unavailable. Every method uses the Context given at construction and logs and
 * swallows exceptions, so a failed save is not reported to the caller.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.response.Users;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;

//Handling user details
class UserHandler {
    private static final String TAG = "UserHandler";
    Context context;

    UserHandler(Context context) {
        this.context = context;
    }

    private boolean isUserLocAvail(String user) {
        Cursor cursor = null;
        // Starts true; each row with a non-null isLocAvail sets it, so the last '0' or '1' wins
        // and other strings change nothing, while no matching row gives false. An exception
        // returns whatever value was reached.
        boolean isLocAvail = true;
        try {
            Uri uri = Schema.User.CONTENT_URI.buildUpon().appendPath(user).build();
            cursor = context.getContentResolver().query(uri, Projection.USER_PROJECTION, null, null, null);
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(cursor.getColumnIndex("isLocAvail"))) {
                        String isAvail = cursor.getString(cursor.getColumnIndex("isLocAvail"));
                        if (isAvail.equalsIgnoreCase("0")) {
                            isLocAvail = false;
                        } else if (isAvail.equalsIgnoreCase("1")) {
                            isLocAvail = true;
                        }
                    }
                } while (cursor.moveToNext());

            } else {
                //no stored user
                isLocAvail = false;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return isLocAvail;
    }

    void saveUser(Users.UserData userData, boolean isLocAvail) {
        try {
            final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.User.CONTENT_URI);
            builder.withValue("id", userData.id).withValue("locId", userData.loc.id).withValue("f_name", userData.cntct.f_name).withValue("p_mob", userData.cntct.p_mob).withValue("img", "in")
                    .withValue("sex", userData.sex).withValue("lang", "in");
            // Written false only when the caller passes true and the stored user is absent or
            // flagged '0'. For example, a first save with isLocAvail true stores false; otherwise
            // this insert leaves the column unset.
            if (!isUserLocAvail(userData.id) && isLocAvail) {
                builder.withValue("isLocAvail", false);
            }
            batchOperations.add(builder.build());
            //location
            new LocationHandler(context).saveUserLocation(userData.loc, null);
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
    void saveUsers(Users userData) {
        try {
            final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
            LocationHandler locationHandler = new LocationHandler(context);
            for (Users.UserData user : userData.pl.users) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Schema.User.CONTENT_URI);
                // Unlike saveUser, sex goes through Integer.valueOf and isLocAvail is never set;
                // img and lang are the fixed string 'in' in both.
                builder.withValue("id", user.id).withValue("locId", user.loc.id).withValue("f_name", user.cntct.f_name).withValue("p_mob", user.cntct.p_mob).withValue("img", "in")
                        .withValue("sex", Integer.valueOf(user.sex)).withValue("lang", "in");
                batchOperations.add(builder.build());

                //location
                locationHandler.saveUserLocation(user.loc, null);
            }
            // All users go in one batch after every location is saved; an exception inside the
            // loop skips applyBatch, so no user is inserted while the locations already saved
            // remain.
            context.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOperations);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
