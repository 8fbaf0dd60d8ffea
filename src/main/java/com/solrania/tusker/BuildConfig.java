package com.solrania.tusker;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.solrania.tusker";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tuskerProd";
    public static final int VERSION_CODE = 77;
    public static final String VERSION_NAME = "3.2.0";
    public static final boolean REPORT_CRASHES = true;
    public static final String BASE_URL = "https://api.example/service/";
    public static final String ELASTIC_SEARCH_URL = "https://logs.example";
    public static final String ELASTIC_SEARCH_INDEX = "logstash-fleet-tusker-android";
    public static final String ACCOUNT_TYPE = "com.solrania.tusker.account";
    public static final String CONTENT_AUTHORITY = "com.solrania.tusker.provider";
    public static final String FILE_AUTHORITY = "com.solrania.tusker.fileprovider";
}
