package com.solrania.tusker.util;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.solrania.tusker.wshandler.OkHttpStack;

/**
 * The app's S3 file store. No AWS credential ships with the app, so requests go unsigned; they are
 * served only by a store that takes them: the server named by the "tusker.server" property, under
 * "/s3/{bucket}/{key}".
 */
public class S3Util {
    private static final String BUCKET = "tusker-media";
    private static TransferUtility transferUtility;

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            AmazonS3Client s3 = new AmazonS3Client(new AnonymousAWSCredentials());
            s3.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
            if (isS3KeyAvailable(context)) {
                s3.setEndpoint(OkHttpStack.route("https://s3.amazonaws.com/s3"));
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            transferUtility = TransferUtility.builder().context(context.getApplicationContext()).s3Client(s3).build();
        }
        return transferUtility;
    }

    public static String getBucket(Context context) {
        return BUCKET;
    }

    /**
     * True when a store that takes the app's unsigned requests is configured.
     */
    public static boolean isS3KeyAvailable(Context context) {
        String server = System.getProperty(OkHttpStack.SERVER_PROPERTY);
        return server != null && !server.isEmpty();
    }
}
