package com.solrania.tusker.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.MyApplication;
import com.solrania.tusker.R;
import com.solrania.tusker.appUpgrade.AppUpgradeHandler;
import com.solrania.tusker.controller.ConfigurationHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.LoginHandler;
import com.solrania.tusker.controller.TaskHandlerUpdate;
import com.solrania.tusker.model.view.Auctions;
import com.solrania.tusker.model.view.Orders;
import com.solrania.tusker.model.view.Tag;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.model.view.TaskAssignmentErrorModel;
import com.solrania.tusker.model.view.TaskHeader;
import com.solrania.tusker.preference.AppVersionPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.util.ProgressDialogUtil;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.view.adapter.NavigationDrawerAdapter;
import com.solrania.tusker.view.fragment.AccountHandOutFragment;
import com.solrania.tusker.view.fragment.AccountPaymentFragment;
import com.solrania.tusker.view.fragment.AccountTotOutStanding;
import com.solrania.tusker.view.fragment.AuctionDetailFragment;
import com.solrania.tusker.view.fragment.AuctionsFragment;
import com.solrania.tusker.view.fragment.BlankFragment;
import com.solrania.tusker.view.fragment.ConsigFragment;
import com.solrania.tusker.view.fragment.ErrorsFragment;
import com.solrania.tusker.view.fragment.NewOrderFragment;
import com.solrania.tusker.view.fragment.OrderDetailFragment;
import com.solrania.tusker.view.fragment.OrdersFragment;
import com.solrania.tusker.view.fragment.SettingFragment;
import com.solrania.tusker.view.fragment.SignatureTaskFragment;
import com.solrania.tusker.view.fragment.TaskDepoFragment;
import com.solrania.tusker.view.fragment.TaskFragment;
import com.solrania.tusker.view.fragment.TaskRoutinFragment;
import com.solrania.tusker.view.fragment.TaskStartFragment;
import com.solrania.tusker.view.fragment.TaskTransporterDepoFragment;
import com.solrania.tusker.view.fragment.TasksAllLocationsFragment;
import com.solrania.tusker.view.fragment.TasksLocationFragment;
import com.solrania.tusker.view.fragment.TasksScanFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: Main screen. Hosts the task, order, auction, account and setting screens in
 * containerView by screen number, the navigation drawer and the options menu, and receives the
 * background messages (SyncUtils.handler) for the screen that waits for them.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    private static final String TAG = "MainActivity";
    private static final int QRCODE_REQUEST = 2;
    private static final int QRCODE_RESULT = 2;
    private static final int TASK_DETAIL_RESULT = 3;

    /**
     * The screen now shown: the last screen a fragment reported, or the one just created here.
     */
    public static FragmentHandler fragmentObj;
    public DrawerLayout drawerLayout;

    private Toolbar toolbar;
    private DrawerArrowDrawable navIcon;
    private NavigationDrawerAdapter drawerAdapter;
    private Menu menu;
    private Handler handler;
    private Dialog progressDialog;
    private boolean isBackBtnShown = false;
    private boolean isAppStsVisible = true;
    private String gpsSts = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonUtil.getInstance().setContext(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navIcon = new DrawerArrowDrawable(this);
        toolbar.setNavigationIcon(navIcon);
        // The arrow means back (showBackBtnInToolbar or a back screen); the bars open the drawer.
        toolbar.setNavigationOnClickListener(v -> {
            if (navIcon.getProgress() == 1f)
                onBackPressed();
            else
                openDrawer();
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        RecyclerView drawerList = findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerAdapter = new NavigationDrawerAdapter(this, new ConfigurationHandler(getApplicationContext()).getFeatureList());
        drawerList.setAdapter(drawerAdapter);

        initHandler();
        SyncUtils.setHandler(handler);
        SyncUtils.CreateSyncAccount(getApplicationContext());
        new AppUpgradeHandler().checkUpgrade(this);

        // On a restore the fragment manager brings back the screen, which reports itself again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra("login", false)) {
                // Right after sign-in the first download runs; message 107/108/5 moves on.
                showFragment(BlankFragment.newInstance(true), 99, null);
            } else if (intent.getIntExtra("scrNo", 1) == 9) {
                moveFragment(9, null, null, null);
            } else {
                goToFragment();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setCurrActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SyncUtils.handler == handler) {
            SyncUtils.setHandler(null);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        SearchView searchView = (SearchView) menu.findItem(R.id.ic_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchInCurrScreen(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchInCurrScreen(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * Refresh is routed here; every item then also reaches the fragments' own handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshCurrScreen();
        } else if (item.getItemId() == R.id.menu_assign && getCurrFragment() instanceof TasksScanFragment) {
            ((TasksScanFragment) getCurrFragment()).onAssignTransporterOptionClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    /** The screen shown; one whose transaction has not run yet gets no messages or calls. */
    private Fragment getCurrFragment() {
        Fragment curr = fragmentObj != null ? fragmentObj.getCurrFragment() : null;
        return curr != null && curr.isAdded() ? curr : null;
    }

    @Override
    public void onFragmentInteraction(FragmentHandler handler) {
        try {
            if (handler.isNextFragmentMove()) {
                // Screen 27 takes its "My account" mode from the template data.
                if (handler.getScrNo() == 27 && handler.getBackScrData() instanceof Integer) {
                    showFragment(AccountHandOutFragment.newInstance(handler.getData(), (Integer) handler.getBackScrData()), 27, handler.getBackScrNo());
                    return;
                }
                moveFragment(handler.getScrNo(), handler.getData(), handler.getBackScrNo(), handler.getCurrFragment());
                return;
            }
            if (fragmentObj == null || fragmentObj.getCurrFragment() != handler.getCurrFragment()) {
                isBackBtnShown = false;
            }
            fragmentObj = handler;
            // Some screens carry a back screen number in their title ("23"); that is no title.
            String title = handler.getTitle();
            if (title != null && !title.isEmpty() && !TextUtils.isDigitsOnly(title)) {
                getSupportActionBar().setTitle(title);
            }
            updateNavIcon();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Builds the screen asked for, with the data it carries. from is the screen that asked.
     */
    @SuppressWarnings("unchecked")
    private void moveFragment(int scrNo, Object data, Integer backScrNo, Fragment from) {
        Fragment fragment = null;
        String title = getString(R.string.navTasks);
        String routineTitle = (backScrNo != null && backScrNo == 23) ? "23" : title;
        int fromScrNo = fragmentObj != null ? fragmentObj.getScrNo() : 99;
        switch (scrNo) {
            case 0:
                fragment = TasksLocationFragment.newInstance(backScrNo != null ? String.valueOf(backScrNo) : null, data);
                break;
            case 1:
                if (data == null) {
                    goToFragment();
                    return;
                }
                fragment = TaskFragment.newInstance(title, (HashMap) data);
                break;
            case 2:
                fragment = TaskDepoFragment.newInstance(title, (HashMap) data, getTaskStatus(from));
                break;
            case 4:
                fragment = SignatureTaskFragment.newInstance((String) data);
                break;
            case 5:
                fragment = OrdersFragment.newInstance("Orders", "B");
                break;
            case 6:
                fragment = OrderDetailFragment.newInstance((Orders) data);
                break;
            case 7:
                fragment = NewOrderFragment.newInstance(data);
                break;
            case 8:
                fragment = ConsigFragment.newInstance(data);
                break;
            case 9:
                fragment = AuctionsFragment.newInstance("Transport", data != null ? String.valueOf(data) : "");
                break;
            case 13:
                fragment = AuctionDetailFragment.newInstance((Auctions) data);
                break;
            case 14:
                // SettingFragment asks for screen 14 with data 1 to sign out.
                if (Integer.valueOf(1).equals(data))
                    logOut();
                else
                    gotoSettingScreen();
                return;
            case 22:
                fragment = TaskRoutinFragment.newInstance(routineTitle, (ArrayList) data);
                break;
            case 23:
                fragment = TasksAllLocationsFragment.newInstance(fromScrNo, (String) data, getTaskStatus(from));
                break;
            case 24:
                fragment = TaskStartFragment.newInstance(routineTitle, (Task) data);
                break;
            case 26:
                showTasksOnMap((ArrayList) data);
                return;
            case 27:
                fragment = AccountHandOutFragment.newInstance(data, null);
                break;
            case 28:
                fragment = AccountPaymentFragment.newInstance(data);
                break;
            case 29:
                fragment = AccountTotOutStanding.newInstance(data);
                break;
            case 30:
                fragment = TaskTransporterDepoFragment.newInstance();
                break;
            case 37:
                fragment = ErrorsFragment.Companion.newInstance((TaskAssignmentErrorModel) data);
                break;
            case 99:
                fragment = BlankFragment.newInstance(false);
                break;
        }
        if (fragment != null) {
            showFragment(fragment, scrNo, backScrNo);
        }
    }

    private void showFragment(Fragment fragment, int scrNo, Integer backScrNo) {
        FragmentHandler handler = new FragmentHandler();
        handler.setCurrFragment(fragment);
        handler.setScrNo(scrNo);
        handler.setBackScrNo(backScrNo);
        fragmentObj = handler;
        isBackBtnShown = false;
        updateNavIcon();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerView, fragment, null)
                .commitAllowingStateLoss();
    }

    /**
     * 4 when the asking screen shows recently done tasks, else 0 (pending tasks).
     */
    private int getTaskStatus(Fragment from) {
        if (from instanceof BlankFragment)
            return ((BlankFragment) from).getTaskStatus();
        if (from instanceof TasksLocationFragment)
            return ((TasksLocationFragment) from).getTaskStatus();
        return 0;
    }

    /**
     * Screen 26: the task locations in order, as a route in the maps app.
     */
    private void showTasksOnMap(ArrayList headers) {
        StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/");
        for (Object obj : headers) {
            if (obj instanceof TaskHeader) {
                TaskHeader header = (TaskHeader) obj;
                url.append(header.getLatitude()).append(',').append(header.getLongitude()).append('/');
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Shows (or refreshes in place) the task screen for the current work: depot logins get the
     * depot list (2); others get the screen of the first pending task: pickup or drop (1),
     * start of day (type 99, screen 24) or a routine stop (22, a stay start with its end). No
     * pending task gives the blank screen (99).
     */
    @Override
    public void goToFragment() {
        try {
            Context ctx = getApplicationContext();
            Fragment curr = getCurrFragment();
            if (LoginPreference.getInstance(ctx).getBoolValue("depotView")) {
                HashMap tasksMap = TaskHandlerUpdate.getTaskHandler().getTasksFromDB(ctx, "LocsTasks", 0);
                if (tasksMap.isEmpty())
                    showBlank(curr);
                else if (curr instanceof TaskDepoFragment)
                    ((TaskDepoFragment) curr).updateTasks(tasksMap);
                else
                    moveFragment(2, null, null, null);
                return;
            }
            HashMap tasksMap = TaskHandlerUpdate.getTaskHandler().getTasksFromDB(ctx, null, 0);
            ArrayList<Task> tasks = new ArrayList<>();
            if (tasksMap.get("DsplTasks") != null) {
                for (Object obj : (ArrayList) tasksMap.get("DsplTasks")) {
                    if (obj instanceof Task)
                        tasks.add((Task) obj);
                }
            }
            if (tasks.isEmpty()) {
                showBlank(curr);
                return;
            }
            Task task = tasks.get(0);
            if (task.getType() == 2 || task.getType() == 4) {
                if (curr instanceof TaskFragment)
                    ((TaskFragment) curr).updateTask(tasksMap);
                else
                    moveFragment(1, tasksMap, null, null);
            } else if (task.getType() == 99) {
                if (curr instanceof TaskStartFragment)
                    ((TaskStartFragment) curr).updateTask(task);
                else
                    moveFragment(24, task, null, null);
            } else {
                ArrayList<Task> routine = new ArrayList<>();
                routine.add(task);
                if (task.getType() == 12 && tasks.size() > 1 && tasks.get(1).getType() == 12)
                    routine.add(tasks.get(1));
                if (curr instanceof TaskRoutinFragment)
                    ((TaskRoutinFragment) curr).updateTask(routine);
                else
                    moveFragment(22, routine, null, null);
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void showBlank(Fragment curr) {
        if (curr instanceof BlankFragment)
            ((BlankFragment) curr).showText(View.VISIBLE);
        else
            moveFragment(99, null, null, null);
    }

    /**
     * Back goes to the screen the current one names (backScrNo, or its data for settings,
     * payment and auction detail); a list opened from the task lists returns to them; the task
     * home screens leave the app; any other screen returns to the task home.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
                return;
            }
            if (fragmentObj == null) {
                super.onBackPressed();
                return;
            }
            Fragment curr = fragmentObj.getCurrFragment();
            if (curr instanceof ConsigFragment) {
                ((ConsigFragment) curr).onBackPressed();
                return;
            }
            if (curr instanceof NewOrderFragment) {
                ((NewOrderFragment) curr).onBackPressed();
                return;
            }
            if (curr instanceof TaskDepoFragment && ((TaskDepoFragment) curr).isScanClicked()) {
                ((TaskDepoFragment) curr).cancelScan();
                return;
            }
            if (curr instanceof TasksAllLocationsFragment && ((TasksAllLocationsFragment) curr).isScanClicked()) {
                ((TasksAllLocationsFragment) curr).cancelScan();
                return;
            }
            if (curr instanceof TasksScanFragment) {
                ((TasksScanFragment) curr).undoScannedTasks();
            }

            Integer backScrNo = fragmentObj.getBackScrNo();
            Object data = fragmentObj.getData();
            Object backData = null;
            switch (fragmentObj.getScrNo()) {
                case 1:
                case 2:
                case 22:
                case 24:
                case 99:
                    if (backScrNo == null) {
                        super.onBackPressed();
                        return;
                    }
                    break;
                case 0:
                case 36:
                    if (backScrNo == null)
                        backScrNo = LoginPreference.getInstance(getApplicationContext()).getBoolValue("depotView") ? 2 : 23;
                    break;
                case 4:
                    backScrNo = 8;
                    backData = data;
                    break;
                case 6:
                    backScrNo = 5;
                    break;
                case 13:
                    backScrNo = 9;
                    backData = String.valueOf(((Auctions) data).getTabNo());
                    break;
                case 14:
                    backScrNo = (Integer) data;
                    break;
                case 27:
                    backScrNo = data != null ? 29 : null;
                    break;
                case 28:
                    backScrNo = 27;
                    backData = data;
                    break;
            }
            if (backScrNo == null) {
                goToFragment();
                return;
            }
            switch (backScrNo) {
                case 2:
                case 5:
                case 8:
                case 9:
                case 23:
                case 27:
                case 29:
                case 30:
                    moveFragment(backScrNo, backData, null, curr);
                    break;
                default:
                    goToFragment();
                    break;
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void showBackBtnInToolbar() {
        isBackBtnShown = true;
        updateNavIcon();
    }

    private void updateNavIcon() {
        boolean isBack = isBackBtnShown || (fragmentObj != null && fragmentObj.getBackScrNo() != null);
        navIcon.setProgress(isBack ? 1f : 0f);
    }

    /**
     * b shows or hides the toolbar (hidden while a screen shows an overlay). The menu items the
     * other flags stood for are set by each screen in its own onCreateOptionsMenu.
     */
    @Override
    public void controlToolBar(boolean b, boolean b1, boolean b2, boolean b3, boolean b4) {
        toolbar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * The language changed in settings: the drawer and menu texts are read again.
     */
    @Override
    public void updateLocale() {
        drawerAdapter.updateFeaturesList(new ConfigurationHandler(getApplicationContext()).getFeatureList());
        invalidateOptionsMenu();
    }

    public void setRefreshVisiable(boolean isVisible) {
        if (menu != null) {
            menu.findItem(R.id.refresh).setVisible(isVisible);
        }
    }

    /**
     * Ends the refresh item's progress shown while a sync or refresh runs.
     */
    public void resetUpdating() {
        setUpdating(false);
    }

    private void setUpdating(boolean isUpdating) {
        if (menu != null) {
            menu.findItem(R.id.refresh).setActionView(isUpdating ? new ProgressBar(this) : null);
        }
    }

    /**
     * Whether the toolbar shows the app status line (offline, GPS warning). Screens with their
     * own network banner (auctions) turn it off.
     */
    public void updateAppSts(boolean isVisible) {
        isAppStsVisible = isVisible;
        showAppSts();
    }

    private void showAppSts() {
        String sts = CommonUtil.getInstance().isOnline() ? gpsSts : getString(R.string.internet_not_avail_msg);
        toolbar.setSubtitle(isAppStsVisible && sts != null && !sts.isEmpty() ? sts : null);
    }

    public void gotoSettingScreen() {
        int prvScrNo = fragmentObj != null ? fragmentObj.getScrNo() : 99;
        showFragment(SettingFragment.newInstance(getString(R.string.navSettings), prvScrNo), 14, null);
    }

    /**
     * Dials the support number; with two numbers the user picks one.
     */
    public void callSupport(String phoneNo, String phoneNo1) {
        if (phoneNo1 == null) {
            dial(phoneNo);
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{phoneNo, phoneNo1}, (dialog, which) -> dial(which == 0 ? phoneNo : phoneNo1))
                .show();
    }

    private void dial(String phoneNo) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo)));
    }

    /**
     * Ends the session, removes the sync account and returns to Login. Callers check first that
     * no unsynced data is left.
     */
    public void logOut() {
        new LoginHandler(getApplicationContext()).setLogOutSession();
        SyncUtils.removeAccount(getApplicationContext());
        gotoLogin();
    }

    private void gotoLogin() {
        if (isFinishing())
            return;
        LoginHandler.clearLogin();
        Intent intent = new Intent(this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void searchInCurrScreen(String query) {
        Fragment curr = getCurrFragment();
        if (curr instanceof TaskDepoFragment)
            ((TaskDepoFragment) curr).searchTask(query);
        else if (curr instanceof TasksAllLocationsFragment)
            ((TasksAllLocationsFragment) curr).searchTask(query);
        else if (curr instanceof TasksLocationFragment)
            ((TasksLocationFragment) curr).searchTask(query);
        else if (curr instanceof TasksScanFragment)
            ((TasksScanFragment) curr).searchTask(query);
        else if (curr instanceof AccountTotOutStanding)
            ((AccountTotOutStanding) curr).searchAccount(query);
    }

    /**
     * Orders and accounts download again; task screens ask the server for tasks and reload
     * what is stored. AccountHandOutFragment handles refresh itself.
     */
    private void refreshCurrScreen() {
        Fragment curr = getCurrFragment();
        if (curr instanceof OrdersFragment) {
            SyncUtils.SyncReq(SyncUtils.ORDER_DW_ID);
        } else if (curr instanceof AccountTotOutStanding) {
            ((AccountTotOutStanding) curr).dwAccounts();
        } else if (!(curr instanceof AccountHandOutFragment)) {
            TaskHandlerUpdate.getTaskHandler().taskDwReqByUserAction(false, true, 1);
            updateTaskScreen(curr, true);
        }
        setUpdating(true);
    }

    /**
     * Reloads the task screen shown. Lists of one location follow the stored tasks only on a
     * user refresh, so a change elsewhere does not replace the location being worked on.
     */
    private void updateTaskScreen(Fragment curr, boolean isUserRefresh) {
        if (curr instanceof TasksLocationFragment) {
            if (isUserRefresh)
                ((TasksLocationFragment) curr).updateTask();
        } else if (curr instanceof TasksAllLocationsFragment) {
            ((TasksAllLocationsFragment) curr).updateTask();
        } else if (curr instanceof TaskTransporterDepoFragment) {
            ((TaskTransporterDepoFragment) curr).updateTask();
        } else if (curr instanceof TaskFragment || curr instanceof TaskStartFragment
                || curr instanceof TaskRoutinFragment || curr instanceof TaskDepoFragment
                || curr instanceof BlankFragment) {
            goToFragment();
        }
    }

    /**
     * Opens the scanner for tags of the listed tasks, or for any task (isViewOnly, all
     * locations) of type requestCode (2 pickup, 4 drop, 1 search).
     */
    @Override
    public void startTagScan(ArrayList tags, boolean isViewOnly, int requestCode) {
        Intent intent = new Intent(this, QrcodeActivity.class);
        intent.putExtra("isScan", true);
        intent.putParcelableArrayListExtra("tags", tags);
        intent.putExtra("scanAllLocation", isViewOnly);
        intent.putExtra("taskType", requestCode);
        startActivityForResult(intent, QRCODE_REQUEST);
    }

    /**
     * Results come by result code: 3 from TaskDetailActivity (started by the task lists) and 2
     * from QrcodeActivity. Either goes to the screen that started it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == AppUpgradeHandler.APP_UPGRADE_CODE) {
                // An expired version may not be used without the update.
                if (resultCode != Activity.RESULT_OK && new AppVersionPreference(this).isAppUpdReq())
                    finish();
                return;
            }
            if (data == null)
                return;
            Fragment curr = getCurrFragment();
            if (resultCode == TASK_DETAIL_RESULT) {
                boolean isFinished = data.getBooleanExtra("taskFinish", false);
                String taskId = data.getStringExtra("taskId");
                if (curr instanceof TasksLocationFragment) {
                    if (isFinished) {
                        ((TasksLocationFragment) curr).updateRemainingUncompTask(taskId);
                    } else if (data.getParcelableExtra("task") != null) {
                        ((TasksLocationFragment) curr).updateTaskFromDetail((Task) data.getParcelableExtra("task"));
                    }
                } else if (curr instanceof TasksScanFragment && isFinished) {
                    ((TasksScanFragment) curr).updateRemainingUncompTask(taskId);
                } else if (curr instanceof TasksAllLocationsFragment && isFinished) {
                    ((TasksAllLocationsFragment) curr).updateTask();
                }
            } else if (resultCode == QRCODE_RESULT && data.hasExtra("tags")) {
                ArrayList<Tag> tags = data.getParcelableArrayListExtra("tags");
                if (tags == null)
                    return;
                if (curr instanceof TasksScanFragment) {
                    ((TasksScanFragment) curr).updateScannedTask(tags);
                } else if (data.getBooleanExtra("allLocationTasks", false)) {
                    String backScreen = String.valueOf(fragmentObj != null ? fragmentObj.getScrNo() : 99);
                    showFragment(TasksScanFragment.newInstance(tags, backScreen, data.getIntExtra("taskType", 0)), 36, null);
                } else if (curr instanceof TaskFragment) {
                    ((TaskFragment) curr).updateScannedTask(tags);
                } else if (curr instanceof TasksLocationFragment) {
                    ((TasksLocationFragment) curr).updateScannedTask(tags);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    handleUiMessage(msg.what, msg.getData());
                } catch (Exception e) {
                    Logger.getInstance().error(TAG, e);
                }
            }
        };
    }

    private void handleUiMessage(int what, Bundle data) {
        Fragment curr = getCurrFragment();
        switch (what) {
            case 4:
                handleStatusMessage(data.getInt("type"), curr);
                break;
            case 44:
                boolean isOnline = data.getBoolean("network_status");
                if (curr instanceof AuctionsFragment)
                    ((AuctionsFragment) curr).updateNetworkStatus(isOnline);
                else if (curr instanceof OrdersFragment)
                    ((OrdersFragment) curr).updateNetworkSts(isOnline);
                else if (curr instanceof AuctionDetailFragment)
                    ((AuctionDetailFragment) curr).updateNetworkSts(isOnline);
                showAppSts();
                break;
            case 33:
                String aucId = data.getString("aucId");
                if (curr instanceof AuctionsFragment)
                    ((AuctionsFragment) curr).updateAuctionsData(aucId, data.getInt("type"), data.getBoolean("isNotify"));
                else if (curr instanceof AuctionDetailFragment && aucId != null)
                    ((AuctionDetailFragment) curr).updateAuctionDetail(aucId, data.getInt("type"), data.getBoolean("isNotify"));
                break;
            case 16:
                // The read price is for the new order here, or for the consignment step of
                // TaskDetailActivity when that is in front.
                if (curr instanceof ConsigFragment) {
                    ((ConsigFragment) curr).sendPriceData(data.getString("data"));
                } else if (MyApplication.getInstance().getCurrActivity() instanceof TaskDetailActivity
                        && TaskDetailActivity.handler != null) {
                    Message msg = TaskDetailActivity.handler.obtainMessage(16);
                    msg.setData(data);
                    TaskDetailActivity.handler.sendMessage(msg);
                }
                break;
            case 23:
                String response = data.getString("data");
                String request = data.getString("req");
                if (curr instanceof TaskFragment)
                    ((TaskFragment) curr).updateTrackingSts(response);
                else if (curr instanceof TaskStartFragment)
                    ((TaskStartFragment) curr).updateTrackingSts(response);
                else if (curr instanceof TaskDepoFragment)
                    ((TaskDepoFragment) curr).updateTrackingSts(request, response);
                else if (curr instanceof TaskTransporterDepoFragment)
                    ((TaskTransporterDepoFragment) curr).updateTrackingSts(request, response);
                break;
            case 107:
                // First download after sign-in: 500 start, 1000 end, progress values between.
                int progress = data.getInt("dwProgKey");
                if (progress == 500 && progressDialog == null) {
                    progressDialog = ProgressDialogUtil.createDialog(this);
                    progressDialog.show();
                } else if (progress == 1000) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    goToFragment();
                }
                break;
            case 110:
                gpsSts = data.getString("gps_status");
                showAppSts();
                break;
            case 333:
                updateTaskScreen(curr, false);
                break;
            case 2:
                // An S3 download finished; the key is "<folder>/<file name>".
                String imgName = data.getString("imgName");
                if (curr instanceof OrderDetailFragment && imgName != null)
                    ((OrderDetailFragment) curr).displayImage(imgName.substring(imgName.lastIndexOf('/') + 1));
                break;
        }
    }

    private void handleStatusMessage(int type, Fragment curr) {
        switch (type) {
            case 5:
                updateTaskScreen(curr, false);
                break;
            case 8:
                if (curr instanceof OrdersFragment)
                    ((OrdersFragment) curr).updateOrderData();
                break;
            case 3:
                drawerAdapter.updateFeaturesList(new ConfigurationHandler(getApplicationContext()).getFeatureList());
                break;
            case 25:
                if (curr instanceof AccountHandOutFragment)
                    ((AccountHandOutFragment) curr).updateLedger();
                else if (curr instanceof AccountTotOutStanding)
                    ((AccountTotOutStanding) curr).updateAccounts();
                break;
            case 109:
                if (curr instanceof AccountHandOutFragment)
                    ((AccountHandOutFragment) curr).noLedgersAvailable();
                break;
            case 99:
                // Session expired.
                gotoLogin();
                break;
            case 105:
                CommonUtil.getInstance().setIsSyncActive(false);
                resetUpdating();
                break;
            case 106:
                CommonUtil.getInstance().setIsSyncActive(true);
                setUpdating(true);
                break;
            case 108:
                if (curr instanceof BlankFragment)
                    ((BlankFragment) curr).showText(View.VISIBLE);
                break;
        }
    }
}
