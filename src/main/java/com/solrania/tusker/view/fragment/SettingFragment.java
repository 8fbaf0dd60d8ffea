/*
 * Settings screen that shows the user's name with an initial avatar and offers switches for online
 * status, a Bluetooth printer and logout, plus a language spinner. onCreateView reports the screen
 * to the host activity, inflates the layout and wires listeners, and onResume loads the saved
 * switch states from ConfigPreference. Turning the online switch stores the new state, queues a
 * PATCH job in the sync content provider and starts or stops location tracking. Choosing a
 * language sets the locale through LocaleManager, relabels the visible texts and tells the host.
 * Logout goes ahead only when SyncHandler reports no pending sync data.
 */
package com.solrania.tusker.view.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.SyncHandler;
import com.solrania.tusker.database.Schema;
import com.solrania.tusker.job.JobDispatcher;
import com.solrania.tusker.model.request.UpdateReq;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.services.LocationService;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.BitMapUtil;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.LocaleManager;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.SvgUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.custom.CircularImageView;
import com.solrania.tusker.wshandler.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnItemSelectedListener so the language spinner reports its choices back to this
 * fragment, and the host activity must implement OnFragmentInteractionListener, which onAttach
 * enforces.
 */
public class SettingFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "SettingFragment";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1;
    ImageView camera, ivMenu;
    private RelativeLayout flOnline;
    private CircularImageView profileImg;
    private TextView tvOnline, tvOnlineHint, tvName, tvLanguage, tvLanguageHint;
    /**
     * Order matters: position 0 is English, 1 Portuguese and 2 Kannada, and onCreateView,
     * updateLocale and refreshViews all rely on these same positions.
     */
    private String[] lang = {"English", "Portuguese", "Kannada"};
    private Spinner spLang;
    private Switch olSwitch;
    /**
     * Set by captureImage just before the camera is launched and read back in onActivityResult,
     * where it is replaced by a file URI if the image file is found.
     */
    private Uri fileUri;
    private OnFragmentInteractionListener mListener;

    private TextView logout;
    private Switch logoutSwitch;
    private static final String TITLE = "title";
    private static final String PRV_SCRNO = "param2";
    /**
     * OP and STATUS fill the op and path of the single update entry that is sent when the online
     * switch changes.
     */
    private static final int OP = 3;
    private static final String STATUS = "\\preferences\\online";
    private String title;
    private int prvScrNo;
    /**
     * Lets onItemSelected skip its first callback, which follows the initial setSelection in
     * onCreateView, so opening the screen does not set the locale again.
     */
    boolean fstTimeByDefault = true;
    private Switch swPrinter;
    private TextView tvPrinter,tvPrinterHint;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title  screen title.
     * @param prvScr previous screen number.
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance(String title, Object prvScr) {
        // prvScr is cast to int, so it must be a boxed Integer: a null throws NullPointerException
        // on unboxing and any other type throws ClassCastException.
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(PRV_SCRNO, (int) prvScr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, title stays null and prvScrNo stays 0.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            prvScrNo = getArguments().getInt(PRV_SCRNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation and tells the host the title, screen number 14 and the previous
        // screen number; onAttach has already set mListener by this point.
        sendDataToActivity(title);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initUi(view);
        setDesign();
        initHandler();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(getClass().getName());
        // Depot users never see the online row, so they cannot change online status or tracking
        // from here.
        if (LoginPreference.getInstance(getContext()).getBoolValue("depotView")) {
            flOnline.setVisibility(View.GONE);
        }

        String s = LocaleManager.getLanguage(getContext());
        //pt shows Portuguese, kn shows Kannada, anything else English
        if (s.equalsIgnoreCase("pt")) {
            // This initial selection raises the spinner callback that fstTimeByDefault absorbs.
            spLang.setSelection(1);
            tvLanguageHint.setText(getString(R.string.poutguise));
        } else if (s.equalsIgnoreCase("kn")) {
            spLang.setSelection(2);
            tvLanguageHint.setText(getString(R.string.setting_lang_hint_kannada));
        } else {
            spLang.setSelection(0);
            tvLanguageHint.setText(getString(R.string.setting_lang_hint));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the switches on every resume. olSwitch.setChecked with the stored value does
        // nothing in its listener, because that listener acts only when the new state differs from
        // the stored one.
        showSetting();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message naming the context, so a host that lacks the interface fails
            // as soon as it is attached.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity once detached.
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Applies portrait again each time the fragment becomes visible, but only while it is
        // attached to an activity.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    /**
     * Reads "userType" from the "login" preferences and returns true only for "4". A missing value
     * falls back to "" and so gives false.
     */
    private boolean isFranchiseeUser() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        String userType = sharedPreferences.getString("userType", "");

        return userType.equalsIgnoreCase("4") ? true : false;
    }


    private void initUi(View view) {
        profileImg = view.findViewById(R.id.iv_profile);
        camera = view.findViewById(R.id.camera);
        tvName = view.findViewById(R.id.tv_name);
        tvOnline = view.findViewById(R.id.tv_online);
        olSwitch = view.findViewById(R.id.switch_online);
        logout = view.findViewById(R.id.logout);
        logoutSwitch = view.findViewById(R.id.logoutSwitch);
        flOnline = view.findViewById(R.id.fl_online);
        tvOnlineHint = view.findViewById(R.id.tv_online_hint);
        tvLanguage = view.findViewById(R.id.tv_language);
        tvLanguageHint = view.findViewById(R.id.tv_language_hint);
        spLang = view.findViewById(R.id.sp_lang);
        spLang.setOnItemSelectedListener(this);
        // The adapter is built over lang, so spinner positions match that array's order.
        ArrayAdapter<CharSequence> ad = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, lang);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLang.setAdapter(ad);

        ivMenu = view.findViewById(R.id.menu);

        swPrinter = view.findViewById(R.id.switch_printer);
        tvPrinter = view.findViewById(R.id.tv_printer);
        tvPrinterHint = view.findViewById(R.id.tv_printer_hint);
    }

    private void setDesign() {
        tvName.setTypeface(FontUtil.getInstance().getFont(2));
        tvOnlineHint.setTypeface(FontUtil.getInstance().getFont(2));
        // A space is always placed between first and last name. The avatar takes the first
        // character of the result, so a first name starting with "R" gives an "R" drawable.
        String name = LoginPreference.getInstance(getContext()).getStringValue("firstName") +
                " " + LoginPreference.getInstance(getContext()).getStringValue("lastName");
        TextDrawable drawable;
        if (!name.equalsIgnoreCase("")) {
            drawable = CommonUtil.getInstance().getTextDrawable(name.substring(0, 1), getContext());
        } else {
            drawable = CommonUtil.getInstance().getTextDrawable(name, getContext());
        }

        profileImg.setImageDrawable(drawable);
        new SvgUtil(getContext()).setIcon(R.raw.ic_camera, camera, null);
        tvName.setText(name);
        tvOnline.setTypeface(FontUtil.getInstance().getFont(1));
        logout.setTypeface(FontUtil.getInstance().getFont(1));
        tvLanguageHint.setTypeface(FontUtil.getInstance().getFont(2));
        tvLanguage.setTypeface(FontUtil.getInstance().getFont(1));
        tvPrinter.setTypeface(FontUtil.getInstance().getFont(1));
        tvPrinterHint.setTypeface(FontUtil.getInstance().getFont(2));
    }

    private void initHandler() {
        // The camera icon is hidden. Its click handler checks for a camera feature before it
        // launches capture.
        camera.setVisibility(View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeviceSupportCamera()) {
                    Toast.makeText(getContext(), "Sorry! Device doesn't support camera", Toast.LENGTH_LONG).show();
                } else {
                    captureImage();
                }
            }
        });
        logoutSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking the switch acts. When data is still pending, setChecked(false) reverts
            // it, and that second callback is ignored because isChecked is false. Otherwise the
            // host is asked to move forward with data 1 from screen 14.
            if (isChecked) {
                SyncHandler syncHandler = new SyncHandler();
                if (!syncHandler.isSyncDataAvailable(getContext())) {
                    FragmentHandler fragmentHandler = new FragmentHandler();
                    fragmentHandler.setTitle("Settings");
                    fragmentHandler.setIsBackFragmentMove(false);
                    fragmentHandler.setIsNextFragmentMove(true);
                    fragmentHandler.setData(1);
                    fragmentHandler.setCurrFragment(SettingFragment.this);
                    fragmentHandler.setScrNo(14);
                    mListener.onFragmentInteraction(fragmentHandler);
                    FireBaseAnalyticsUtil.getInstance().logEvent("Setting_Log_Out", null);
                } else {
                    Toast.makeText(getActivity(), " Data is not synced yet. please try after some time ", Toast.LENGTH_SHORT).show();
                    logoutSwitch.setChecked(false);
                    FireBaseAnalyticsUtil.getInstance().logEvent("Setting_Data_Not_Synced", null);
                }
            }
        });

        olSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Compares against the stored value, which defaults to true. Only a real change saves
            // the state, queues the update and switches tracking.
            boolean b = ConfigPreference.getInstance().getBoolValue(getContext(), "online", true);
            if (b != isChecked) {
                try {

                    ConfigPreference.getInstance().saveBoolValue(getContext(), "online", isChecked);
                    UpdateReq updateReq = new UpdateReq();
                    // Builds a one-entry payload whose val is the new state. Gson serializes it to
                    // JSON, and it is queued under the transporter id kept in the login
                    // preferences.
                    UpdateReq.Payload[] p = new UpdateReq.Payload[1];
                    UpdateReq.Payload p1 = new UpdateReq.Payload();
                    p1.op = OP;
                    p1.path = STATUS;
                    p1.val = isChecked;
                    p[0] = p1;
                    updateReq.pl = p;
                    String transporterId = LoginPreference.getInstance(getContext()).getStringValue("transPotrId");
                    String payload = new Gson().toJson(updateReq);
                    saveToSync(payload, transporterId);
                    gpsTrackEnable(isChecked);
                    if (isChecked)
                        FireBaseAnalyticsUtil.getInstance().logEvent("Setting_Gps_Track_Enable_On", null);
                    else
                        FireBaseAnalyticsUtil.getInstance().logEvent("Setting_Gps_Track_Enable_Off", null);
                } catch (Exception e) {
                    // The preference may already be saved when a later step throws; the exception
                    // is only logged.
                    Logger.getInstance().error(TAG, e);
                }
            }
        });

        ivMenu.setOnClickListener(view -> { mListener.openDrawer(); });

        swPrinter.setOnCheckedChangeListener((button, isChecked) -> {
            // The printer state is saved at once and the hint swaps text; unlike the online
            // switch, nothing is queued for sync.
            ConfigPreference.getInstance().saveBoolValue(getContext(), "bt_printer_active", isChecked);
            tvPrinterHint.setText(getString(isChecked ? R.string.disable_printer : R.string.enable_printer));
            try {
                if (isChecked) {
                    FireBaseAnalyticsUtil.getInstance().logEvent("BT_Printer_Enable_On", null);
                } else {
                    FireBaseAnalyticsUtil.getInstance().logEvent("BT_Printer_Enable_Off", null);
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }
        });
    }

    /**
     * Does nothing when no listener is attached, for example when it runs before onAttach.
     */
    private void sendDataToActivity(String title) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(title);
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(prvScrNo);
            fragmentHandler.setCurrFragment(SettingFragment.this);
            fragmentHandler.setScrNo(14);
            mListener.onFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Returns false on any exception, including a null context after the fragment is detached.
     */
    private boolean isDeviceSupportCamera() {
        boolean bol = false;
        try {
            bol = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } catch (Exception e) {
        }


        return bol;
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks CommonUtil for the output URI under a "consgt" path and keeps it in fileUri for
        // onActivityResult.
        fileUri = CommonUtil.getInstance().getFileProviderUri(1, "consgt");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On API 21 and below, the URI is also passed as ClipData so the camera app receives read
        // and write grants for it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setClipData(ClipData.newRawUri("", fileUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Keeps the path from the "consgt" segment to the end, so "/files/consgt/a.jpg"
                // becomes "consgt/a.jpg". The path must contain that segment for substring to
                // succeed.
                String imgPath = fileUri.getPath().substring(fileUri.getPath().indexOf("consgt"), fileUri.getPath().length());
                File imgFile = CommonUtil.getInstance().isImgAvailable(imgPath);
                if (imgFile != null) {
                    fileUri = Uri.fromFile(imgFile);
                }
                // Runs even if no file was found, in which case the content URI from captureImage
                // is used.
                previewCapturedImage();
            }
        }
    }

    private void previewCapturedImage() {
        try {
            // Only NullPointerException is caught here; any other failure from saveImgToDevice
            // propagates.
            Bitmap bitmap = BitMapUtil.saveImgToDevice(fileUri);
            profileImg.setImageBitmap(bitmap);
        } catch (NullPointerException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void showSetting() {
        // Online defaults to true when never set, while the printer defaults to false below.
        boolean b = ConfigPreference.getInstance().getBoolValue(getContext(), "online", true);
        olSwitch.setChecked(b);
        if (b)
            tvOnlineHint.setText(getString(R.string.setting_ol_hint));
        else
            tvOnlineHint.setText(getString(R.string.setting_offline_hint));

        // If setChecked changes the printer switch, its listener runs and writes back the same
        // stored value and hint.
        boolean isPrinterActive = ConfigPreference.getInstance().getBoolValue(getContext(), "bt_printer_active", false);
        swPrinter.setChecked(isPrinterActive);
        if (isPrinterActive) {
            tvPrinterHint.setText(getString(R.string.disable_printer));
        } else {
            tvPrinterHint.setText(getString(R.string.enable_printer));
        }
    }

    /**
     * Registers the sync observer, then inserts one Sync row with job type "updateSts", the
     * transporter id, method PATCH, the JSON payload and current headers, with start status. A
     * failure is only logged, so the change then stays local.
     */
    private void saveToSync(String payload, String transporterId) {
        try {
            SyncUtils.registerSyncObserver(getContext());
            ArrayList<ContentProviderOperation> operation = new ArrayList<>();
            operation.add(ContentProviderOperation.newInsert(Schema.Sync.CONTENT_URI)
                    .withValue("jobType", "updateSts")
                    .withValue("jobId", transporterId)
                    .withValue("url", "https://api.example/app-service//orch/containers/transporters/" + transporterId)
                    .withValue("payload", payload)
                    .withValue("method", "PATCH")
                    .withValue("header", Header.getInstance().addHeader(getContext(), true).toString())
                    .withValue("status", Schema.Sync.SYNC_JOB_STATUS_START).build());
            // Inserts the row as a one-operation batch under the app's provider authority.
            getContext().getContentResolver().applyBatch("com.solrania.tusker.provider", operation);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Users whose type is "4" are skipped entirely, so even the hint text is left unchanged for
     * them.
     */
    private void gpsTrackEnable(boolean isOnline) {
        try {

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userType = sharedPreferences.getString("userType", "");

            if (userType.equalsIgnoreCase(String.valueOf(4))) {
                //do nothing
            } else {
                if (isOnline) {
                    tvOnlineHint.setText(getString(R.string.setting_ol_hint));
                    // Removes any alarm registered for id 0 before start registers one, on both
                    // the online and offline paths.
                    SyncUtils.removeAlarmSync(getContext(), 0);
                    ConfigurationHandler configurationHandler = new ConfigurationHandler(getContext());
                    Map<String, String> configMap = configurationHandler.getConfig();
                    // Marks tracking as active and resets the first-position flag before any
                    // scheduling.
                    ConfigPreference.getInstance().saveBoolValue(getContext(), "currentlyTracking", true);
                    ConfigPreference.getInstance().saveBoolValue(getContext(), "firstTimeGettingPosition", false);

                    if (configMap != null) {
                        // geo_loc_det_freq must be a parseable integer; a missing or bad value
                        // throws into the outer catch, which skips the alarm and the service
                        // start.
                        int t = Integer.parseInt(configMap.get("geo_loc_det_freq"));
                        // The job dispatcher is used only when sync_am_hw equals 2, and always
                        // alongside the alarm started below with the same frequency.
                        if (ConfigPreference.getInstance().getIntValue(getContext(), "sync_am_hw") == 2) {
                            int time = Integer.parseInt(configMap.get("geo_loc_det_freq"));
                            JobDispatcher jobDispatcher = new JobDispatcher(getContext());
                            jobDispatcher.scheduleGeoLocationJob(time);
                            Logger.getInstance().info(TAG, "Firebase Job Dispatcher register for gps");
                        }
                        // When configMap is null, no alarm is set, but LocationService is still
                        // started.
                        SyncUtils.start(getContext(), 0, t);
                        Logger.getInstance().info(TAG, "Alarm manager register for gps");
                    }
                    // Started only on the online path for non-"4" users; the offline path stops it.
                    getActivity().startService(new Intent(getContext(), LocationService.class));
                } else {
                    tvOnlineHint.setText(getString(R.string.setting_offline_hint));
                    SyncUtils.removeAlarmSync(getContext(), 0);
                    ConfigPreference.getInstance().saveBoolValue(getContext(), "currentlyTracking", false);
                    // Going offline clears the alarm and the tracking flag before stopping the
                    // service.
                    getActivity().stopService(new Intent(getContext(), LocationService.class));
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Swallows the first callback, then lets every later selection through to updateLocale.
        if (fstTimeByDefault) {
            fstTimeByDefault = false;
            return;
        }
        updateLocale(i);

    }

    /**
     * Returns early without refreshing when the default locale's language already matches the
     * choice. It compares against Locale.getDefault, not LocaleManager.getLanguage. Any other
     * position skips setLocale but still refreshes.
     */
    private void updateLocale(int i) {
        switch (i) {
            case 1:
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    return;
                }
                LocaleManager.setLocale(getContext(), "pt");
                break;
            case 2:
                if (Locale.getDefault().getLanguage().equals("kn")) {
                    return;
                }
                LocaleManager.setLocale(getContext(), "kn");
                break;
            case 0:
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return;
                }
                LocaleManager.setLocale(getContext(), "en");
                break;
        }
        refreshViews();
    }

    private void refreshViews() {
        // Reloads each visible text from resources so labels follow the new locale without
        // recreating the view.
        tvOnline.setText(getString(R.string.setting_ol));
        tvOnlineHint.setText(getString(olSwitch.isChecked() ? R.string.setting_ol_hint : R.string.setting_offline_hint));
        tvLanguage.setText(getString(R.string.setting_language));
        // Reads the saved language back and aligns the spinner and hint with it, the same mapping
        // onCreateView uses.
        String s = LocaleManager.getLanguage(getContext());
        if (s.equalsIgnoreCase("pt")) {
            spLang.setSelection(1);
            tvLanguageHint.setText(getString(R.string.poutguise));
        } else if (s.equalsIgnoreCase("kn")) {
            spLang.setSelection(2);
            tvLanguageHint.setText(getString(R.string.setting_lang_hint_kannada));
            FireBaseAnalyticsUtil.getInstance().logEvent("Setting_Language_Kannada", null);
        } else {
            spLang.setSelection(0);
            tvLanguageHint.setText(getString(R.string.setting_lang_hint));
        }

        // Lets the host activity apply the locale change outside this fragment.
        mListener.updateLocale();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
