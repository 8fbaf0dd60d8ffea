/*
 * Clears old rows from the Auction and Task tables by sending a delete for each table's "clean"
 * path to the content provider, which decides which rows go.
 */
package com.solrania.tusker.controller;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.solrania.tusker.database.Schema;
import com.solrania.tusker.util.Logger;

import java.util.ArrayList;

public class JobCleaner {

	Context ctx;
	private final String TAG = getClass().getName();

	public JobCleaner(Context ctx) {
		this.ctx = ctx;
	}

	public void clean() {
		delOldData(Schema.Auction.CONTENT_URI.buildUpon().appendPath("clean").build());
		delOldData(Schema.Task.CONTENT_URI.buildUpon().appendPath("clean").build());
	}
	
	/**
	 * Each delete is its own batch inside its own try, so if the auction delete fails it is logged
	 * and the task delete still runs.
	 */
	private void delOldData(Uri uri) {
		try {
			ArrayList<ContentProviderOperation> batchOp = new ArrayList<ContentProviderOperation>();
	        batchOp.add(ContentProviderOperation.newDelete(uri).build());
	        ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", batchOp);
	        Logger.getInstance().info(TAG, "JobCleaner CLEAN_JOB_DONE");
		} catch (Exception e) {
			Logger.getInstance().error(TAG, e);
		}
	}
}
