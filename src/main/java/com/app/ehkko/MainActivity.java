/*
 * Hosts the app's main screen: a navigation drawer whose custom rows swap fragments into the
 * placeholder container, a toolbar title, and public helpers for progress spinners, snackbars,
 * stored login data and date/time formatting. Each load method records a screen key in fragName,
 * and onBackPressed reads that key to step back to a parent list or the dashboard before leaving
 * the activity. Login details live in a private SharedPreferences file named after the package;
 * setLoginInfo writes them, logout clears them, and getLoginInfo reads them by index. On creation
 * two AsyncTasks fetch the user's emergency record and notification list; the second drops
 * future-dated entries and then refreshes the unread count in the drawer. A nested touch listener
 * turns RecyclerView taps and long presses into ClickListener callbacks.
 */
package com.app.ehkko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.app.ehkko.model.AppUser;
import com.app.ehkko.model.Emergency;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.model.Notification;
import com.app.ehkko.model.Timeline;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer bound in onCreate; the toolbar click listener opens it, while closeNavSlider and
     * onBackPressed look the same view up again by id.
     */
    private DrawerLayout drawer;
    /**
     * Drawer content view; menuUI binds its custom rows, and this activity is registered as its
     * item-selection listener.
     */
    private NavigationView navigationView;
    /**
     * Most recent HUD created by showProgress; each showProgress call replaces it, so hideProgress
     * dismisses only the latest one.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Title text and logo inside the toolbar; setToolbarTitleImage shows or hides the two
     * together.
     */
    private TextView titleTextView;
    private ImageView titleLogoImageView;
    private String recordFilePath="";
    /**
     * Key of the screen now in the placeholder, written by every load method and read by
     * onBackPressed to choose where back goes; it starts as the dashboard key because onCreate
     * loads the dashboard first.
     */
    private String fragName="dashboard";
    /**
     * Emergency record for the logged-in user; it starts as an empty object holding only the
     * stored user id, and AttemptGetEmergency replaces it with the server's first record if one
     * comes back.
     */
    private Emergency emergency;
    /**
     * Unread counter text in the drawer; updateNotiCounter writes the count here.
     */
    private TextView navNotiCnt;
    /**
     * Notifications dated at or before the fetch time, filled by AttemptGetNotificationList on a
     * background thread; getNotiList hands out this same list object and setNotiList swaps it.
     */
    private List<Notification> global_NotificationList;
    /**
     * Ordered set used as a small stack of screen names: insertion order is kept and duplicates
     * are ignored, so a name already present keeps its earlier position.
     */
    private LinkedHashSet<String> navFragSet;

    /**
     * Order matters: the views and the emergency object exist before menuUI binds the drawer, the
     * dashboard is shown before the network tasks start, and navNotiCnt is bound by menuUI before
     * the notification task's onPostExecute writes to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleTextView=toolbar.findViewById(R.id.titleTextView);
        titleLogoImageView=toolbar.findViewById(R.id.titleLogoImageView);
        global_NotificationList=new ArrayList<>();
        navFragSet=new LinkedHashSet<>();
        emergency=new Emergency();
        // Index 0 of getLoginInfo is the stored user id; it is empty after logout or before any
        // login was saved.
        emergency.setUserId(getLoginInfo(0));

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                MainActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the default drawer indicator turned off, the toolbar shows the hamburger drawable
        // set below, and its taps go to the navigation click listener set just after.
        toggle.setDrawerIndicatorEnabled(false);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.drawable.ic_hamburg);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menuUI();

        loadDashboard();

        // Both requests run off the main thread; only the notification task touches the UI when it
        // finishes.
        new AttemptGetEmergency().execute();
        new AttemptGetNotificationList().execute();
    }

    /**
     * Sets the launcher icon badge to a fixed count of 5, independent of the unread count computed
     * in updateNotiCounter.
     */
    private void setBadgeCounter(){
        ShortcutBadger.applyCount(getApplicationContext(), 5);
    }

    /**
     * Opens FacebookActivity on top of this activity, which stays in the back stack.
     */
    public void facebookLogin(){
        startActivity(new Intent(MainActivity.this,FacebookActivity.class));
    }

    /**
     * The title text is set even when hidden; showTitle false hides both the text and the logo,
     * which is how the dashboard gets a bare toolbar.
     */
    private void setToolbarTitleImage(boolean showTitle,String title){
        titleTextView.setText(title);
        if(showTitle){
            titleTextView.setVisibility(View.VISIBLE);
            titleLogoImageView.setVisibility(View.VISIBLE);
        }else {
            titleTextView.setVisibility(View.GONE);
            titleLogoImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the drawer's custom FrameLayout rows rather than menu items. Every row except logout
     * closes the drawer and then runs its load method 300 ms later on the main thread, so the
     * fragment swap starts after the drawer has begun closing.
     */
    private void menuUI(){
        FrameLayout menuDashboardLayout=navigationView.findViewById(R.id.menuDashboardLayout);
        FrameLayout menuFriendLayout=navigationView.findViewById(R.id.menuFriendLayout);
        FrameLayout menuLifeStorageLayout=navigationView.findViewById(R.id.menuLifeStorageLayout);
        FrameLayout menuCreateEhkkoLayout=navigationView.findViewById(R.id.menuCreateEhkkoLayout);
        FrameLayout menuTimeLineLayout=navigationView.findViewById(R.id.menuTimeLineLayout);
        FrameLayout menuRecordMsgLayout=navigationView.findViewById(R.id.menuRecordMsgLayout);
        FrameLayout menuNotificationsLayout=navigationView.findViewById(R.id.menuNotificationsLayout);
        FrameLayout menuSettingsLayout=navigationView.findViewById(R.id.menuSettingsLayout);
        FrameLayout menuLogoutLayout=navigationView.findViewById(R.id.menuLogoutLayout);
        // Kept as a field because updateNotiCounter writes to it once the notification request
        // completes.
        navNotiCnt=navigationView.findViewById(R.id.navNotiCnt);

        ImageView closeMenu=navigationView.findViewById(R.id.closeMenu);
        closeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
            }
        });

        menuDashboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                // Each tap posts its own runnable to the main thread, so tapping two rows quickly
                // runs both loads in order and the later screen ends up shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDashboard();
                    }
                },300);
            }
        });

        menuFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFriendFamily();
                    }
                },300);
            }
        });

        menuLifeStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLifeStorage();
                    }
                },300);
            }
        });

        menuCreateEhkkoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadEhkko();
                    }
                },300);
            }
        });

        menuTimeLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTimeLine();
                    }
                },300);
            }
        });

        menuRecordMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecordMessage();
                    }
                },300);
            }
        });

        menuNotificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications();
                    }
                },300);
            }
        });

        menuSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMyAccountSettings();
                    }
                },300);
            }
        });

        menuLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNavSlider();
                // No delay here: logoutAction starts the login screen and finishes this activity
                // at once.
                logoutAction();
            }
        });
    }

    /**
     * Overwrites each of the fifteen login keys with an empty value rather than removing them, so
     * every getLoginInfo index afterwards returns the same empty result as on a fresh install.
     */
    private void logoutAction(){
        SharedPreferences.Editor editor=getSharedPreferences(getPackageName()+"LoginInfo",Context.MODE_PRIVATE).edit();
        editor.putString("User_id","");
        editor.putString("Device_id","");
        editor.putString("UserName","");
        editor.putString("FirstName","");
        editor.putString("LastName","");
        editor.putString("Email_id", "");
        editor.putString("Phone_number","");
        editor.putString("Password","");
        editor.putString("Profile_image","");
        editor.putString("Created_date","");
        editor.putString("Updated_date","");
        editor.putString("nickName","");
        editor.putString("address","");
        editor.putString("homeNumber","");
        editor.putString("comments","");
        // commit writes synchronously, so the cleared values are stored before the login screen
        // starts.
        editor.commit();
        startActivity(new Intent(MainActivity.this,LoginActivity.class));
        // finish removes this activity so back from the login screen cannot return to it; the
        // override plays a left-to-right slide in place of the default transition.
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Slides the placeholder container in from the right over 300 ms, played once; slide_pre is
     * the mirror image used for moving back.
     */
    public void slide_next(){
        YoYo.with(Techniques.SlideInRight)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.placeholder));
    }

    public void slide_pre(){
        YoYo.with(Techniques.SlideInLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.placeholder));
    }

    /**
     * Adding a name already in the set leaves it where it was, so it will not become the next one
     * returned by removeFragmentToNavigation.
     */
    private void addFragmentToNavigation(String fragment){
        navFragSet.add(fragment);
    }

    /**
     * Pops the most recently inserted name: the loop walks the set in insertion order and keeps
     * the last one seen. After adding a, b and then a again, the set is [a, b] and this returns b.
     * On an empty set it returns the initial empty value and the remove call changes nothing.
     */
    private String removeFragmentToNavigation(){
        String  value="";
        for (String name: navFragSet){
            value = name;
        }
        navFragSet.remove(value);
        return value;
    }

    /**
     * Replaces whatever is in the placeholder with a new dashboard instance and hides the toolbar
     * title. commitAllowingStateLoss lets this run even after the activity state has been saved,
     * such as from the delayed drawer callbacks, at the cost that the change may be lost if the
     * activity is later restored.
     */
    public void loadDashboard(){
        fragName="dashboard";
        setToolbarTitleImage(false,"");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new DashboardFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same replace pattern as the other load methods, plus a slide-in-from-left animation on the
     * container, matching slide_pre.
     */
    public void loadFriendFamily(){
        fragName="friends";
        setToolbarTitleImage(true,"Friends & Family");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new FriendFamilyFragment());
        fragmentTransaction.commitAllowingStateLoss();
        YoYo.with(Techniques.SlideInLeft)
                .duration(300)
                .repeat(0)
                .playOn(findViewById(R.id.placeholder));
    }

    /**
     * Opens the contact detail screen with no arguments; the overload below passes the selected
     * entry. Both set the detail key, so back returns to the friends list.
     */
    public void loadFriendFamilyDetail(){
        fragName="friendDetail";
        setToolbarTitleImage(true,"Friends & Family");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new ContactDetailFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The entry is stored as a Parcelable under the key friendFamily in the new fragment's
     * arguments bundle.
     */
    public void loadFriendFamilyDetail(FriendFamily friendFamily){
        fragName="friendDetail";
        setToolbarTitleImage(true,"Friends & Family");
        Bundle bundle=new Bundle();
        bundle.putParcelable("friendFamily",friendFamily);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fn = new ContactDetailFragment();
        fn.setArguments(bundle);
        fragmentTransaction.replace(R.id.placeholder,fn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the create screen without an entry; the Timeline overload below opens it with one.
     */
    public void loadEhkko(){
        fragName="ehkko";
        setToolbarTitleImage(true,"Create Ehkko");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new EhkkoFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The timeline entry goes into the arguments bundle under the key global_Timeline; both
     * overloads share the ehkko key, so back from either goes to the dashboard.
     */
    public void loadEhkko(Timeline t){
        fragName="ehkko";
        setToolbarTitleImage(true,"Create Ehkko");
        Bundle bundle=new Bundle();
        bundle.putParcelable("global_Timeline",t);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fn=new EhkkoFragment();
        fn.setArguments(bundle);
        fragmentTransaction.replace(R.id.placeholder,fn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The load methods differ only in screen key, toolbar title and fragment class; a new fragment
     * instance is created on every call, so fragment state does not carry over between visits.
     */
    public void loadLifeStorage(){
        fragName="life";
        setToolbarTitleImage(true,"Life Storage");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new LifeStorageFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void loadTimeLine(){
        fragName="timeline";
        setToolbarTitleImage(true,"Timeline");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new TimelineFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void loadRecordMessage(){
        fragName="record";
        setToolbarTitleImage(true,"Record Message");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new RecordMessageFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Audio recording has its own key with no special back rule, so back from it goes to the
     * dashboard, not to the record message screen.
     */
    public void loadRecordAudio(){
        fragName="recordAudio";
        setToolbarTitleImage(true,"Record Audio");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new RecordAudioFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void loadNotifications(){
        fragName="notification";
        setToolbarTitleImage(true,"Notifications List");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new NotificationsFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The notiDetail key makes back return to the notifications list; the notification is stored
     * in the arguments bundle under the key notification.
     */
    public void loadNotificationsDetail(Notification notification){
        fragName="notiDetail";
        setToolbarTitleImage(true,"Notification Details");
        Bundle bundle=new Bundle();
        bundle.putParcelable("notification",notification);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fn=new NotificationsDetailFragment();
        fn.setArguments(bundle);
        fragmentTransaction.replace(R.id.placeholder,fn);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void loadMyAccountSettings(){
        fragName="myAccount";
        setToolbarTitleImage(true,"My Account/Settings");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.placeholder,new MyAccountSettingsFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks the drawer up by id again; it is the same view held in the drawer field.
     */
    private void closeNavSlider(){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Checks run in order: an open drawer is closed first; the two detail screens go back to their
     * list; any other screen but the dashboard goes to the dashboard; only from the dashboard does
     * back leave the activity. For example, from a notification detail it takes two presses to
     * reach the dashboard and a third to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(fragName!=null&&fragName.equalsIgnoreCase("notiDetail")) {
            loadNotifications();
        } else if(fragName!=null&&fragName.equalsIgnoreCase("friendDetail")) {
            loadFriendFamily();
        } else if(fragName!=null&&!fragName.equalsIgnoreCase("dashboard")) {
            loadDashboard();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false tells the framework not to display the options menu, even though it was
        // inflated.
        return false;
    }

    /**
     * Drawer menu items only close the drawer here; screen switching is done by the custom rows
     * bound in menuUI. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each call builds and shows a new non-cancellable spinner with the given label and stores it
     * in kProgressHUD; any exception while building or showing it is ignored, leaving no HUD on
     * screen.
     */
    public void showProgress(String message){
        try{
            kProgressHUD = KProgressHUD.create(MainActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.colorPrimary))
                    .show();
        }catch (Exception e){}
    }

    /**
     * Dismisses only the HUD from the latest showProgress call; before any such call the field is
     * null and nothing happens, and exceptions from dismiss are ignored.
     */
    public void hideProgress(){
        try{
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        }catch (Exception e){}
    }

    /**
     * Stores every profile field as a string under the same keys logoutAction clears. Each value
     * is built by string concatenation, so a null field is saved as the text null and getLoginInfo
     * later returns that text, not an empty value.
     */
    public void setLoginInfo(AppUser appUser){
        SharedPreferences.Editor editor=getSharedPreferences(getPackageName()+"LoginInfo",Context.MODE_PRIVATE).edit();
        editor.putString("User_id",""+appUser.getUserId());
        editor.putString("Device_id",""+appUser.getDeviceId());
        editor.putString("UserName",""+appUser.getUserName());
        editor.putString("FirstName",""+appUser.getFirstName());
        editor.putString("LastName",""+appUser.getLastName());
        editor.putString("Email_id",""+appUser.getEmailId());
        editor.putString("Phone_number",""+appUser.getPhoneNumber());
        editor.putString("Password",""+appUser.getPassword());
        editor.putString("Profile_image",""+appUser.getProfileImage());
        editor.putString("Created_date",""+appUser.getCreatedDate());
        editor.putString("Updated_date",""+appUser.getUpdatedDate());
        editor.putString("nickName",""+appUser.getNickName());
        editor.putString("address",""+appUser.getAddress());
        editor.putString("homeNumber",""+appUser.getHomeNumber());
        editor.putString("comments",""+appUser.getComments());
        // commit is synchronous, so a getLoginInfo call right after this sees the new values.
        editor.commit();
    }

    /**
     * Maps an index to a stored key in the same order setLoginInfo writes them: 0 is the user id,
     * 5 the email id used by the notification request, 14 the comments. Missing keys and indexes
     * outside 0 to 14 both yield an empty value.
     */
    public String getLoginInfo(int pos){
        String value="";
        SharedPreferences mPrefs = getSharedPreferences(getPackageName()+"LoginInfo",Context.MODE_PRIVATE);
        switch (pos){
            case 0:
                value=mPrefs.getString("User_id","");
                break;
            case 1:
                value=mPrefs.getString("Device_id","");
                break;
            case 2:
                value=mPrefs.getString("UserName","");
                break;
            case 3:
                value=mPrefs.getString("FirstName","");
                break;
            case 4:
                value=mPrefs.getString("LastName","");
                break;
            case 5:
                value=mPrefs.getString("Email_id","");
                break;
            case 6:
                value=mPrefs.getString("Phone_number","");
                break;
            case 7:
                value=mPrefs.getString("Password","");
                break;
            case 8:
                value=mPrefs.getString("Profile_image","");
                break;
            case 9:
                value=mPrefs.getString("Created_date","");
                break;
            case 10:
                value=mPrefs.getString("Updated_date","");
                break;
            case 11:
                value=mPrefs.getString("nickName","");
                break;
            case 12:
                value=mPrefs.getString("address","");
                break;
            case 13:
                value=mPrefs.getString("homeNumber","");
                break;
            case 14:
                value=mPrefs.getString("comments","");
                break;
            default: break;
        }
        return  value;
    }

    /**
     * Kept in its own preferences file, so logoutAction's clearing of the login info leaves this
     * flag untouched.
     */
    public void setIntro(boolean b){
        SharedPreferences.Editor editor=getSharedPreferences(getPackageName()+"Intro",Context.MODE_PRIVATE).edit();
        editor.putBoolean("startingIntro",b);
        editor.commit();
    }

    public boolean getIntro(){
        SharedPreferences mPrefs = getSharedPreferences(getPackageName()+"Intro",Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written.
        return  mPrefs.getBoolean("startingIntro",true);
    }

    public void showToast(String meg){
        // Long snackbar anchored on the coordinator layout; the three showToast variants differ
        // only in background color: red here, calSelectedDate for info and app_green1 for success.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), meg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.RED);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight= 1;
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Info variant of showToast, with the calSelectedDate color as background.
     */
    public void showToast_info(String meg){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), meg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.calSelectedDate));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight= 1;
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Success variant, used by uploadFile after an upload reply arrives.
     */
    public void showToast_success(String meg){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), meg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.app_green1));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight= 1;
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Formats epoch milliseconds as a year-month-day string in the device's default time zone.
     */
    public String getFormatDateType_1(long timeInMillis){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMillis);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf1.format(cal1.getTime());
    }

    /**
     * Formats epoch milliseconds as a 24-hour clock time in the default time zone; a moment at
     * half past two in the afternoon gives 14:30:00.
     */
    public String getTime(long timeInMillis){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMillis);
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        return sdf1.format(cal1.getTime());
    }

    /**
     * Converts a 12-hour time with an AM/PM marker to 24-hour form: input 02:30:15 PM with
     * surrounding spaces is trimmed and becomes 14:30:15. The marker is parsed with the default
     * locale's symbols, and text that does not parse yields an empty value.
     */
    public String getTime1(String time){
        try{
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
            cal.setTime(sdf.parse(time.trim()));
            Log.e("cal-1", "" + cal.getTime());
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
            return sdf1.format(cal.getTime());
        }catch (ParseException e){
            return "";
        }
    }

    /**
     * Inverse of getTime1: 14:30:15 becomes 02:30:15 PM and 00:05:00 becomes 12:05:00 AM. The
     * input is not trimmed, and text that does not parse yields an empty value.
     */
    public String getTime2(String time){
        try{
            Calendar c1 = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            c1.setTime(sdf.parse(time));
            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss a");
            return sdf1.format( c1.getTime() );
        }catch (ParseException e){
            return "";
        }
    }

    /**
     * Replaces the shared emergency object outright; getEmergency returns that same object, so
     * changes a caller makes to it are seen by every other caller.
     */
    public void setEmergency(Emergency emergency) {
        this.emergency = emergency;
    }

    public Emergency getEmergency() {
        return emergency;
    }

    /**
     * Fetches the user's emergency record by POSTing the user id held in the emergency object. A
     * reply counts as success only when it has a status key and statusCode is 200; then the first
     * element of emergencyData, if any, is parsed with Gson and replaces the activity's emergency
     * field, while an empty array keeps the current object.
     */
    private class AttemptGetEmergency extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                JSONObject param_json=new JSONObject();
                // Uses the id set on the object in onCreate, which is the user id saved at login.
                param_json.put("userId",emergency.getUserId());

                String finalUrl = AppConfig.BASE_URL + "/ehkko/api/user/getEmergency";
                Calendar c = Calendar.getInstance();
                Log.e("finalURL",""+c.getTime()+"  -->"+finalUrl);
                Log.e("request",""+ param_json);
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObject = jsonParser.makeHttpRequest(finalUrl, "POST", param_json);
                Log.e("response", "" + jsonObject);
                // getInt throws if statusCode is absent, which lands in the catch below and sets
                // failure.
                if (jsonObject.has("status")&&jsonObject.getInt("statusCode")==200) {
                    if (jsonObject.getJSONArray("emergencyData").length()>0){
                        Gson gson =new Gson();
                        // Assigned from the background thread; other code reads the field through
                        // getEmergency.
                        MainActivity.this.emergency=gson.fromJson(""+jsonObject.getJSONArray("emergencyData").getJSONObject(0), Emergency.class);
                    }
                    issuccess = true;
                } else {
                    if(jsonObject.has("message")){
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                // Any error, JSON or otherwise, only sets failure; the emergency record stays as
                // it was.
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {}
    }

    /**
     * Fetches notifications for the stored email id, keeps only those dated at or before the
     * moment of filtering, and then refreshes the drawer's unread count on the UI thread.
     */
    private class AttemptGetNotificationList extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                JSONObject param_json=new JSONObject();
                // Index 5 of getLoginInfo is the stored email id.
                param_json.put("emailId",getLoginInfo(5));

                String finalUrl = AppConfig.BASE_URL + "/ehkko/api/user/getUserNotification";
                Calendar c = Calendar.getInstance();
                Log.e("finalURL",""+c.getTime()+"  -->"+finalUrl);
                Log.e("request",""+ param_json);
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObject = jsonParser.makeHttpRequest(finalUrl, "POST", param_json);
                Log.e("response", "" + jsonObject);
                if (jsonObject.has("status")&&jsonObject.getInt("statusCode")==200) {
                    Gson gson =new Gson();
                    Type listType = new TypeToken<List<Notification>>() {}.getType();
                    List<Notification> n_List=gson.fromJson(jsonObject.getJSONArray("ehkkoNotificationData").toString().trim(), listType);
                    // The list is emptied before refilling, so new results replace the previous
                    // ones; this happens only after the reply has parsed, so a failed request
                    // leaves the old entries in place.
                    if(global_NotificationList.size()>0){
                        global_NotificationList.clear();
                    }

                    // keep only notifications whose date and time are not in the future
                    long cTimeInMills=Calendar.getInstance().getTimeInMillis();
                    for (int i = 0; i < n_List.size(); i++) {
                        Notification notification=n_List.get(i);
                        // Date and time fields are joined with a space to match
                        // getFormattedDate_2's pattern; an entry whose text does not parse gets 0
                        // and, being earlier than now, is kept.
                        long timeInMilli=getFormattedDate_2(notification.getEhkkoDate()+" "+notification.getEhkkotime());
                        if(timeInMilli<=cTimeInMills){
                            global_NotificationList.add(notification);
                        }
                    }

                    issuccess = true;
                } else {
                    if(jsonObject.has("message")){
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                // Any failure, including a null reply or a missing array, leaves the list as it
                // was before the request.
                failure = true;
            }
            return null;
        }

        /**
         * Runs on the UI thread whatever the outcome, so the counter is refreshed even after a
         * failure, counting whatever the list holds at that point.
         */
        @Override
        protected void onPostExecute(String file_url) {
                updateNotiCounter();
        }
    }

    /**
     * Counts entries whose isRead value, trimmed, is 0; for values 0, 0 with spaces around it, and
     * 1 the counter shows 2. An empty list shows 0.
     */
    public void updateNotiCounter(){
        int count=0;
        for (int i = 0; i < global_NotificationList.size(); i++) {
            Notification n=global_NotificationList.get(i);
            if(n.getIsRead().trim().equalsIgnoreCase("0")){
                count++;
            }
        }
        navNotiCnt.setText(""+count);
    }

    /**
     * Swaps in the caller's list object; updateNotiCounter and later reads use it directly.
     */
    public void setNotiList(List<Notification> list) {
        global_NotificationList=list;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change what updateNotiCounter
     * counts.
     */
    public List<Notification> getNotiList() {
        return global_NotificationList;
    }

    /**
     * Builds a path under the external storage root without creating anything. canWrite is false
     * both when the path does not exist and when it is not writable; either case is only logged,
     * and the File is returned regardless.
     */
    public File getPublicAlbumStorageFile(String albumName) {
        File file = new File(Environment.getExternalStorageDirectory(), albumName);
        if (!file.canWrite()) {
            Log.e("PublicAlbumStorageDir", "Directory not created");
        } else {
            Log.e("getPublicAlbumStoFile", "" + file.toString());
        }
        return file;
    }

    /**
     * Sends the file as multipart field userfile together with the stored user id, showing a HUD
     * during the upload. Any JSON reply is handled as success: the HUD is hidden and a success
     * snackbar follows one second later; a failed request shows an error snackbar and hides the
     * HUD.
     */
    private void uploadFile(File file){
        showProgress("Uploading...");
        // uploading the file to server
        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/uploadFile")
                .addHeaders("Content-Type","application/x-www-form-urlencoded")
                .addMultipartFile("userfile",file)
                .addMultipartParameter("userId", getLoginInfo(0))
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Progress is only logged; the HUD label keeps its initial text
                        // throughout.
                        Log.e("onProgress",""+bytesUploaded+"----"+totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        Log.e("onResponse",""+response);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast_success("Recorded Message has been uploaded successfully.");

                            }
                        },1000);
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        showToast("Error!");
                        hideProgress();
                        Log.e("onError",""+error.getErrorBody()+error.getErrorDetail());
                    }
                });
    }

    /**
     * Looks up the view with id dummyToggleView in the activity layout on each call; findViewById
     * returns null if the layout has no such view.
     */
    public View getDummyView(){
        return findViewById(R.id.dummyToggleView);
    }


    /**
     * Computes, for each signing certificate of this package, a SHA digest Base64-encoded with
     * default flags, which append a line break, and logs it; the returned value is the last one
     * computed. If the package lookup or the digest fails, the error is logged and null is
     * returned.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            // signatures is filled because of the GET_SIGNATURES flag above; with several signers
            // each is hashed and logged in turn, and only the last survives in key.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));

                Log.e("Key_Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    /**
     * Parses year-month-day hour:minute:second text in the default time zone into epoch
     * milliseconds; the parser is lenient, so an hour of 25 rolls over to 01 the next day. Text
     * that fails to parse gives 0, which the notification filter treats as a past time.
     */
    private long getFormattedDate_2(String dateString) {
        long timeInMilli;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(dateString));
            timeInMilli=c.getTimeInMillis();
        } catch (ParseException e) {
            timeInMilli=0;
        }
        return timeInMilli;
    }


    /**
     * Turns raw touches on a RecyclerView into ClickListener calls. The gesture detector reports a
     * single tap as handled, which is what makes onInterceptTouchEvent fire onClick for the child
     * under the finger; long presses arrive through onLongPress instead. Intercept always returns
     * false, so the RecyclerView and its children still receive every event and scrolling is
     * unaffected.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child is found from the press coordinates; a press on empty space, or a
                    // null listener, does nothing.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recycleView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is only fed events that land on a child while a listener is set,
            // because the null checks short-circuit first; a tap-up it reports as handled triggers
            // onClick with that child's position.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback for RecyclerTouchListener; position is the value RecyclerView.getChildPosition
     * reports for the touched child view.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

}
