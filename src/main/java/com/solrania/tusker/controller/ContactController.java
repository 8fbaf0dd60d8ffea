/*
 * Reads every TaskContact row into an ArrayMap keyed by owner id, and copies a matched contact's
 * owner id, type, name and phone onto a Task. getContacts does the single query, while addContact
 * only looks into the map it is given and does no database work itself.
 */
package com.solrania.tusker.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.ArrayMap;

import com.solrania.tusker.database.Projection;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.model.view.ContactModel;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.Logger;

/*
* This class is used to access TaskContact table.
* */
public class ContactController {
    private static final String TAG = "ContactController";
    /**
    * This function used to get all task contact details.
    * */
    public ArrayMap<String, ContactModel> getContacts(Context ctx){
        ArrayMap<String, ContactModel> contactsMap = new ArrayMap<>();
        Cursor cursor = null;
        try {
            Uri uri = Schema.TaskContact.CONTENT_URI.buildUpon().build();
            cursor = ctx.getContentResolver().query(uri, Projection.TASK_CONTACT_PROJECTION, null, null, null);
            // An empty table, a null cursor or a failure inside the try gives an empty map, never
            // null.
            if((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())){
                do {
                    ContactModel contact = new ContactModel();
                    contact.setOwnerId(cursor.getString(cursor.getColumnIndex("id")));
                    contact.setOwnerType(cursor.getInt(cursor.getColumnIndex("type")));
                    contact.setName(cursor.getString(cursor.getColumnIndex("f_name")));
                    contact.setPhNo(cursor.getString(cursor.getColumnIndex("mobile")));
                    // When rows share an id, only the last one read is kept.
                    contactsMap.put(contact.getOwnerId(), contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG,e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return contactsMap;
    }

    public void addContact(ArrayMap<String, ContactModel> contacts, Task task, String objId) {
        // An objId with no contact in the map leaves the task unchanged.
        if(contacts.containsKey(objId)){
            ContactModel contact = contacts.get(objId);
            task.setOwnrId(contact.getOwnerId());
            task.setOwnrType(contact.getOwnerType());
            task.setName(contact.getName());
            task.setPhNo(contact.getPhNo());
        }
    }
}
