/*
 * Runs file and import work on a background thread for either an S3Handler or a Login owner. For
 * an S3Handler, the first parameter picks the action. Two reserved names start a local CSV import.
 * Names containing "logs" upload with no body. Any other name carries a JSON body in the second
 * parameter: it is added to the handler's list, may trigger a database update chosen by substrings
 * of the name, and is then uploaded. For a Login owner only the imports run. Each import unzips a
 * bundled CSV from the app's files directory, turns every line into a content provider insert, and
 * applies them all in one batch.
 */
package com.solrania.tusker.wshandler;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solrania.tusker.controller.LocationHandler;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.util.UnzipUtility;
import com.solrania.tusker.view.activity.Login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DbHandler extends AsyncTask<String, Void, String> {


    private final String TAG = "DbHandler";
    private Object obj;
    private Context ctx;

    public DbHandler(Object obj, Context ctx) {
        this.obj = obj;
        this.ctx = ctx;
    }

    @Override
    protected String doInBackground(String... jsonOrder) {
        // The owner's runtime type decides which requests are honoured; for any other type the
        // task does nothing and returns null.
        if (obj instanceof S3Handler) {

            if (jsonOrder != null && jsonOrder.length > 0) {
                String filename = jsonOrder[0];
                // These two names are commands, not file names: they run a CSV import and return
                // before any upload.
                if (filename.equalsIgnoreCase("saveCityPin")) {
                    saveDistance();
                    return null;
                } else if (filename.equalsIgnoreCase("saveDistance")) {
                    savePin();
                    return null;
                }
                // Log uploads need only the file name, so a one-element array is enough here.
                if (filename.contains("logs")) {
                    ((S3Handler) obj).beginUpload(filename, null);
                    return null;
                }
                // jsonOrder[1] is read with no length check, so every remaining name must be
                // passed together with a second element holding the JSON body.
                String json = jsonOrder[1];
                ((S3Handler) obj).addToList(filename, json);

                // The substring checks run in order, so a name containing both "ack" and "consgt"
                // gets only the signature update; the upload below runs in every case.
                if (filename.contains("ack")) {
                    ((S3Handler) obj).updateOrderSigToDB(filename);
                } else if (filename.contains("odm")) {
                    Log.i("ODM BG", "true");
                } else if (filename.contains("consgt")) {
                    ((S3Handler) obj).updateOrderConsgtImgToDB(filename);
                }
                ((S3Handler) obj).beginUpload(filename, json);
            }
        } else if (obj instanceof Login) {
            // A Login owner only triggers the imports; any other name is ignored.
            if (jsonOrder != null && jsonOrder.length > 0) {
                String filename = jsonOrder[0];
                if (filename.equalsIgnoreCase("saveCityPin")) {
                    saveDistance();
                    return null;
                } else if (filename.equalsIgnoreCase("saveDistance")) {
                    savePin();
                }
            }
        }
        return null;
    }

    private void savePin() {
        // When isCityPinAvail reports false, the work goes to LocationHandler.saveCityPin and the
        // zip below is not touched.
        if (!new LocationHandler(ctx).isCityPinAvail()) {
            new LocationHandler(ctx).saveCityPin();
            return;
        }
        BufferedReader reader = null;
        try {
            ArrayList<ContentProviderOperation> cityListOperations = new ArrayList<ContentProviderOperation>();
            File file = new File(ctx.getFilesDir(), "pin.csv.zip");

            //pin.csv.zip is unzipped into the files directory
            UnzipUtility unzipUtility = new UnzipUtility();
            unzipUtility.unzip(file.getPath(), ctx.getFilesDir().getAbsolutePath());

            File csvFile = new File(ctx.getFilesDir(), "pin.csv");
            String line = "";
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(csvFile)));
            while ((line = reader.readLine()) != null) {
                try {
                    // Each line needs at least five fields. For example,
                    // "\"CityA\",SubB,123456,\"Area C\",7" stores city CityA and locality Area C
                    // once the quotes are stripped. A shorter line throws inside this try and is
                    // skipped by the empty catch.
                    String pinDetail[] = line.split(",");
                    String city = pinDetail[0];
                    // A quote anywhere in the field makes the code drop its first and last
                    // character, on the basis that the field is wrapped in quotes.
                    if (city.contains("\"")) {
                        city = pinDetail[0].substring(1, pinDetail[0].length() - 1);
                    }
                    String sub_district = pinDetail[1];
                    String pincode = pinDetail[2];

                    String locality = pinDetail[3];
                    if (locality.contains("\"")) {
                        locality = pinDetail[3].substring(1, pinDetail[3].length() - 1);
                    }
                    String id = pinDetail[4];

                    // Every row gets the same fixed dist value; the other five columns come from
                    // the line.
                    cityListOperations.add(ContentProviderOperation
                            .newInsert(Schema.CityPin.CONTENT_URI)
                            .withValue("city", city)
                            .withValue("sub_district", sub_district)
                            .withValue("dist", "dharWad")
                            .withValue("pincode", pincode)
                            .withValue("locality", locality)
                            .withValue("id", id)
                            .build());

                } catch (Exception e) {
                }
            }

            // All rows go in one batch. Any failure drops them all and is logged.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", cityListOperations);
            // The zip is deleted only after the batch succeeds; an exception jumps to the catch
            // and leaves it in place.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, ": " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveDistance() {
        // When isDistAvail reports false, the work goes to LocationHandler.saveDistance and the
        // zip below is not touched.
        if (!new LocationHandler(ctx).isDistAvail()) {
            new LocationHandler(ctx).saveDistance();
            return;
        }
        BufferedReader reader = null;
        try {
            File file = new File(ctx.getFilesDir(), "dist.csv.zip");
            if (!file.exists()) {
                file = new File(ctx.getFilesDir(), "dist.csv.zip");
            }

            //dist.csv.zip is unzipped into the files directory
            UnzipUtility unzipUtility = new UnzipUtility();
            unzipUtility.unzip(file.getPath(), ctx.getFilesDir().getAbsolutePath());

            File csvFile = new File(ctx.getFilesDir(), "dist.csv");
            String line;
            ArrayList<ContentProviderOperation> distanceListOperations = new ArrayList<ContentProviderOperation>();
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(csvFile)));

            while ((line = reader.readLine()) != null) {
                // Each line needs at least three fields: "A,B,12" stores src_dest "A_B" with
                // distance "12". There is no per-line catch here, so one short line aborts the
                // whole import before the batch is applied.
                String distDetail[] = line.split(",");
                String srcDest = distDetail[0] + "_" + distDetail[1];
                String distance = distDetail[2];

                distanceListOperations.add(ContentProviderOperation
                        .newInsert(Schema.Distance.CONTENT_URI)
                        .withValue("src_dest", srcDest)
                        .withValue("distance", distance)
                        .build());
            }

            // All inserts are applied together against the provider authority; only after that is
            // the zip removed.
            ctx.getContentResolver().applyBatch("com.solrania.tusker.provider", distanceListOperations);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

            Log.e(TAG, ": " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
