/*
 * Runs the app's main screen. On creation it starts push, sets up the Ralrano client, links the
 * toolbar to a navigation drawer that opens from the end edge, sends signed-out users to Login,
 * applies a bundled font to the drawer menu, and plays a one-time guided tour over the four
 * service buttons. Drawer items open Profile or MyOrders, or log out. The four public View-taking
 * handlers each open one order screen. The drawer field is set in onCreate and read by
 * onOptionsItemSelected, so that handler depends on onCreate having run first.
 */
package ir.lorsavia.cleanxuserapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import co.ronash.pushe.Pushe;

import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.internal.Config;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import ir.lorsavia.cleanxuserapp.auth.Login;
import ir.lorsavia.cleanxuserapp.auth.Profile;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and read by onOptionsItemSelected. onBackPressed and
     * onNavigationItemSelected look the same view up again by id instead of using this field.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        //initialization
        Pushe.initialize(this, true);
        // Ralrano is configured here, before checkSignedIn reads the current user further down in
        // onCreate.
        RalranoClient.Android.init(Config.newBuilder().initAuth("YOUR_AUTH_ID", "YOUR_AUTH_CLIENT_KEY").initObjectStorage("YOUR_OBJECT_STORAGE_ID").build(), this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // The indicator is turned off after syncState, so the toolbar shows no drawer icon. The
        // code opens the drawer through the menuRight options item instead.
        toggle.setDrawerIndicatorEnabled(false);


        NavigationView navigationView = findViewById(R.id.nav_view);
        // Registering this activity routes drawer taps to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // finish() inside checkSignedIn does not stop this method, so navfont and showTour still run
        // when the user is redirected to Login.
        checkSignedIn();
        navfont();
        showTour();


    }
    /**
     * The tour runs only while the isFinished flag in the FIRST_VIEW preferences is false, and
     * onSequenceFinish stores true. Every target is built with cancelable(false), and the cancel
     * callback stores nothing. So only finishing all four steps stops the tour from showing on
     * later launches.
     */
    public void showTour() {

        final SharedPreferences prefs = getSharedPreferences("FIRST_VIEW", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        final Boolean isSingleTapFinish = prefs.getBoolean("isFinished", false);
        // One typeface is loaded from assets and shared by all four targets.
        Typeface typeface= Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/IRANSANSWEB.TTF");


        // The targets play in the order listed: main_home, main_edari, main_moshaat, then
        // main_paziraei. Each has a title and a description and uses the same text sizes and
        // colors. Only the outer circle color changes between targets.
        TapTargetSequence tourSequence = new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(findViewById(R.id.main_home), "سفارش نظافت مسکونی", "شامل نظافت سالن پذیرایی ، اتاق ، آشپزخانه ، سرویس بهداشتی و …")
                                .transparentTarget(true)
                                .titleTextSize(35)
                                .titleTextColor(android.R.color.white)
                                .descriptionTextSize(20)
                                .descriptionTextColor(android.R.color.white)
                                .outerCircleColor(android.R.color.holo_red_light)
                                .targetCircleColor(android.R.color.holo_blue_light)
                                .cancelable(false)
                                .textTypeface(typeface),

                        TapTarget.forView(findViewById(R.id.main_edari), "سفارش نظافت محل کار", "شامل نظافت اتاق ها ، سطوح ، آبدارخانه ،سرویس بهداشتی و …")
                                .transparentTarget(true)
                                .titleTextSize(35)
                                .titleTextColor(android.R.color.white)
                                .descriptionTextSize(20)
                                .descriptionTextColor(android.R.color.white)
                                .outerCircleColor(android.R.color.holo_blue_light)
                                .targetCircleColor(android.R.color.holo_blue_light)
                                .cancelable(false)
                                .textTypeface(typeface),

                        TapTarget.forView(findViewById(R.id.main_moshaat), "نظافت مشاعات", "شامل نظافت راه پله ، نرده ، پارکینگ ، حیاط ، پنجره و … ")
                                .transparentTarget(true)
                                .titleTextSize(35)
                                .titleTextColor(android.R.color.white)
                                .descriptionTextSize(20)
                                .descriptionTextColor(android.R.color.white)
                                .outerCircleColor(android.R.color.holo_red_dark)
                                .targetCircleColor(android.R.color.holo_blue_light)
                                .cancelable(false)
                                .textTypeface(typeface),

                        TapTarget.forView(findViewById(R.id.main_paziraei), "پذیرایی مجالس", "پذیرایی مجالس با نیروهای متخصص")
                                .transparentTarget(true)
                                .titleTextSize(35)
                                .titleTextColor(android.R.color.white)
                                .descriptionTextSize(20)
                                .descriptionTextColor(android.R.color.white)
                                .outerCircleColor(android.R.color.holo_red_dark)
                                .targetCircleColor(android.R.color.holo_blue_light)
                                .cancelable(false)
                                .textTypeface(typeface))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // The editor was created before the sequence started. It is used only
                        // here, once the last target has been passed.
                        editor.putBoolean("isFinished", true);
                        editor.apply();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                });

        // The flag is read once, before the sequence is built. A finish stored during this run has
        // no effect until showTour is called again.
        if (!isSingleTapFinish) {
            tourSequence.start();
        }

    }

    /**
     * Goes through every top-level drawer item. For an item with a non-empty submenu, it first
     * restyles each item of that submenu, then restyles the item itself.
     */
    private void navfont() {

            NavigationView navView = findViewById(R.id.nav_view);
            Menu m = navView.getMenu();
            for (int i=0;i<m.size();i++) {
                MenuItem mi = m.getItem(i);
                //for applying a font to subMenu ...
                SubMenu subMenu = mi.getSubMenu();
                if (subMenu!=null && subMenu.size() >0 ) {
                    for (int j=0; j <subMenu.size();j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        applyFontToMenuItem(subMenuItem);
                    }
                }
                applyFontToMenuItem(mi);
            }
        }
    /**
     * Replaces the title with a SpannableString that has one span covering it from 0 to its
     * length. For example, a 7-character title gets one span over 0..7. The inclusive flags mean
     * text later inserted at either end would also get the span. The typeface is loaded from
     * assets again on every call.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/IRANSANSWEB.TTF");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * A null current user counts as signed out. In that case Login is started and this activity
     * finishes, so back does not return here. A non-null user leaves the screen unchanged.
     */
    private void checkSignedIn() {

        RalranoUser user = RalranoUser.getCurrentUser();

        if (user == null) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open end-side drawer. Only when the drawer is already closed does
        // it fall through to the default handling.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean changed;

        // menuRight toggles the end-side drawer and reports the item as handled. Any other item
        // goes to the default handling, and its result is returned as is.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(Gravity.END);
            } else {
                drawer.openDrawer(Gravity.END);
            }
            changed = true;
        }
        else {
            changed = super.onOptionsItemSelected(item);
        }

        return changed;

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_account) {

            // The profile and orders screens are started on top of this one, which stays in the
            // back stack.
            Intent intent = new Intent(this, Profile.class);
            startActivity(intent);

        } else if (id == R.id.nav_oreders) {

            Intent intent = new Intent(this, MyOrders.class);
            startActivity(intent);

        } else if (id == R.id.nav_exit) {

            // Logout is started in the background, and checkSignedIn then re-reads the current
            // user. The redirect to Login happens only if getCurrentUser already returns null at
            // that point.
            RalranoUser.logoutInBackground();
            checkSignedIn();

        }

        // The drawer closes after every selection, including logout. Returning true marks the
        // tapped item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;

    }

    /**
     * Ignores the tapped view and starts the Home order screen.
     */
    public void mHome(View view) {

        Intent intent = new Intent(Main.this , Home.class);
        startActivity(intent);

    }

    /**
     * Ignores the tapped view and starts the Edari order screen.
     */
    public void mEdari(View view) {

        Intent intent = new Intent(Main.this , Edari.class);
        startActivity(intent);

    }

    /**
     * Ignores the tapped view and starts the Moshaat order screen.
     */
    public void mMoshaat(View view) {

        Intent intent = new Intent(Main.this , Moshaat.class);
        startActivity(intent);

    }

    /**
     * Ignores the tapped view and starts the Paziraei order screen.
     */
    public void mPaziraei(View view) {

        Intent intent = new Intent(Main.this , Paziraei.class);
        startActivity(intent);

    }





}
