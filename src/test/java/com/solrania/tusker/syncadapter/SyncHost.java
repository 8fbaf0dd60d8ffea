package com.solrania.tusker.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;

import com.solrania.tusker.accounts.GenericAccountService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plays the device's sync manager: sync requests are queued, and run() hands each one to the
 * app's SyncAdapter as the framework would, with the extras the app gave.
 */
@Implements(ContentResolver.class)
public class SyncHost extends ShadowContentResolver {
    private static final ConcurrentLinkedQueue<Bundle> REQUESTS = new ConcurrentLinkedQueue<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        REQUESTS.add(new Bundle(extras));
    }

    /** Runs the queued sync requests; returns how many ran. */
    public static int run() {
        int count = 0;
        Bundle extras;
        while ((extras = REQUESTS.poll()) != null) {
            new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(
                    GenericAccountService.GetAccount(), extras, SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
            count++;
        }
        return count;
    }

    /** Whether a sync of the given type waits to run. */
    public static boolean isQueued(int type) {
        for (Bundle extras : REQUESTS) {
            if (extras.getInt(SyncUtils.SYNC_TYPE, -1) == type) {
                return true;
            }
        }
        return false;
    }

    public static void clear() {
        REQUESTS.clear();
    }
}
