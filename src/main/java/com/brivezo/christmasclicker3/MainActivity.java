/*
 * Runs the main screen of a clicker game. It ties header labels, a clicker button and three
 * overlay menus to a shared ClickerModel. Taps go to the model, and the model reports changes
 * through the UpdateListener callbacks, which redraw the header and lists on the main thread.
 * Overlays are kept on a stack of MenuHolders so that Back closes the newest one, or asks to quit
 * when none is open. Lifecycle hooks start and stop the model's update thread, save the game, run
 * the looping music, set up billing and free the sound pool.
 */
package com.brivezo.christmasclicker3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brivezo.Analytics;
import com.brivezo.billing.BillingManager;
import com.brivezo.clicker.ClickerModel;
import com.brivezo.utility.PhattUtility;
import com.brivezo.utils.BillingItem;
import com.brivezo.utils.BillingItemManager;
import com.brivezo.utils.SoundManager;
import com.brivezo.widgets.FloatTextViewHolder;
import com.brivezo.widgets.LongTextViewHolder;
import com.brivezo.widgets.SnowView;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements ClickerModel.UpdateListener {

    public BillingManager billingManager;
    /**
     * The fragments are created with the activity and placed into their containers in onCreate, so
     * refreshUI can reach their adapters even while the menus are hidden.
     */
    public ShopFragment m_ShopFragment = new ShopFragment();
    public UpgradeFragment m_UpgradeFragment = new UpgradeFragment();
    public IAPFragment m_IAPFragment = new IAPFragment();
    /**
     * onCreate points this at the newest activity.
     */
    public static MainActivity Instance;
    private FrameLayout fl_shop_content, fl_upgrade_content, fl_getmore_content;
    /**
     * Holds the overlays in the order they were opened; the last entry is the topmost and is the
     * one that Back closes.
     */
    private ArrayList<MenuHolder> m_WindowStack = new ArrayList<>();

    /**
     * This is static, so all instances share one player. onResume creates it only when it is null,
     * and onPause releases it and sets it back to null, so each resume starts the loop again from
     * the beginning.
     */
    private static MediaPlayer m_MediaPlayer;
    private SnowView m_SnowView;
    private Button btn_clicker_object;
    private ImageButton btn_ui_shop, btn_ui_upgrades, btn_ui_getmore;
    private ParticleSystem m_StarParticleSystem;

    private LongTextViewHolder m_Currency, m_ClickPower, m_PremiumCurrency, m_Level;
    private FloatTextViewHolder m_Dps;
    private ProgressBar prog_ui_header_level;

    private ClickerModel m_ClickerModel;
    private long m_PreviousLevel;
    /**
     * The counts in refreshUI are never negative, so starting at -9999 makes the first refresh
     * always differ and notify the adapters once.
     */
    private int m_AvailableGenerators = -9999;
    private int m_AvailableUpgrades = -9999;

    /**
     * Each entry pairs a container with the screen name that is logged when it is shown again. It
     * keeps Object equality, so ArrayList.remove finds the exact instance.
     */
    public class MenuHolder {
        public FrameLayout fl;
        public String name;
    }

    /**
     * Animates a view
     * @param view - view to animate
     * @param fromScale - from scale
     * @param toScale - to scale
     */
    static void animate(View view, float fromScale, float toScale) {
        // Both pivots are 0.5 relative to the view itself, so the view scales about its centre.
        Animation anim = new ScaleAnimation(
                fromScale, toScale,
                fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setDuration(40);
        // Keeps the end scale after the 40 ms run, so a pressed button stays at 94% until the up
        // event scales it back.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Scales a view down then back up for a button touch animation
     */
    View.OnTouchListener buttonScaler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
                // getScaleX reads the view's own scale property, which a ScaleAnimation does not
                // change, so this is usually 1.0.
                animate(view, view.getScaleX(), 0.94f);
            }
            else if(action == MotionEvent.ACTION_UP) {
                animate(view, view.getScaleX(), 1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the shrink and grow.
            return false;
        }
    };

    private SoundPool soundPool;
    private int soundID;
    AudioManager audioManager;
    float actVolume, maxVolume, volume;
    boolean plays = false, loaded = false;
    int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Instance = this;
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        m_Currency = new LongTextViewHolder((TextView) findViewById(R.id.lbl_ui_header_currency));
        m_ClickPower = new LongTextViewHolder((TextView) findViewById(R.id.lbl_ui_header_clickpower));
        m_PremiumCurrency = new LongTextViewHolder((TextView) findViewById(R.id.lbl_ui_header_gems));
        m_Dps = new FloatTextViewHolder((TextView) findViewById(R.id.lbl_ui_header_dps));
        m_Level = new LongTextViewHolder((TextView) findViewById(R.id.lbl_ui_header_level));
        m_Level.setStringFormat(getResources().getString(R.string.level_short_x_str));
        prog_ui_header_level = (ProgressBar) findViewById(R.id.prog_ui_header_level);

        fl_shop_content = (FrameLayout) findViewById(R.id.fl_shop_content);
        fl_upgrade_content = (FrameLayout) findViewById(R.id.fl_upgrade_content);
        fl_getmore_content = (FrameLayout) findViewById(R.id.fl_getmore_content);

        m_ClickerModel = ClickerModel.getInstance();
        m_ClickerModel.addUpdateListener(this);
        // The model reads and writes its save through this preferences file.
        m_ClickerModel.setSharedPreferences(getSharedPreferences("GameSave", Context.MODE_PRIVATE));

        m_SnowView = (SnowView) findViewById(R.id.snowview);
        btn_clicker_object = (Button) findViewById(R.id.btn_clicker_object);
        btn_clicker_object.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_ClickerModel.onClickObject();
                // Every tap gives the model the click, then throws a gift sprite from the button.
                fireGiftParticle();
            }
        });
        btn_clicker_object.setOnTouchListener(buttonScaler);

        btn_ui_shop = (ImageButton) findViewById(R.id.btn_ui_shop);
        btn_ui_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
        btn_ui_shop.setOnTouchListener(buttonScaler);

        btn_ui_upgrades = (ImageButton) findViewById(R.id.btn_ui_upgrades);
        btn_ui_upgrades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUpgrades();
            }
        });
        btn_ui_upgrades.setOnTouchListener(buttonScaler);

        btn_ui_getmore = (ImageButton) findViewById(R.id.btn_ui_getmore);
        btn_ui_getmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIAPs();
            }
        });
        btn_ui_getmore.setOnTouchListener(buttonScaler);

        // Each fragment is attached at once and its container hidden at once, so the menus exist
        // but stay hidden until addFrameLayout shows them.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_shop_content, m_ShopFragment).commit();
        fl_shop_content.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_upgrade_content, m_UpgradeFragment).commit();
        fl_upgrade_content.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_getmore_content, m_IAPFragment).commit();
        fl_getmore_content.setVisibility(View.INVISIBLE);

        /** Create an ad request. */
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        AdRequest adRequest = adBuilder.build();

        /** Start loading the ad in the background. */
        mAdView.loadAd(adRequest);

        // Setup Particle System
        initParticles();

        billingManager = new BillingManager();
        for(BillingItem b : BillingItemManager.getItems()) {
            billingManager.addSKUDetails(b);
        }
        billingManager.setB64Key("YOUR_BASE64_PUBLIC_KEY");
        billingManager.init(this);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // This is a ratio in 0..1 taken once at start-up, for example 7/15 ≈ 0.47. Later changes
        // to the system volume do not update it.
        volume = actVolume / maxVolume;
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        counter = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        // The sample id is stored in the shared SoundManager field, and fireStarParticle plays it
        // by that id.
        SoundManager.DingSound = soundPool.load(this, R.raw.ding, 1);

        // Log
        Analytics.logScreen("Main");

    }

    /**
     * Initialize particles to defaults
     */
    void initParticles() {
        // The arguments are up to 20 particles from the star drawable, each living 1000 ms.
        m_StarParticleSystem = new ParticleSystem(this, 20, R.drawable.particle_star, 1000);
        m_StarParticleSystem.setFadeOut(500);
        m_StarParticleSystem.setRotationSpeedRange(100, 500);
        m_StarParticleSystem.setSpeedRange(0.1f, 0.3f);
        // In this library 90° points down the screen and 270° points up, so stars drift upward.
        m_StarParticleSystem.setAcceleration(0.0004f, 270);
    }

    /**
     * Fires a star particle and plays the ding sound
     */
    void fireStarParticle() {
        // fireGiftParticle reassigns the same field, so the star settings are rebuilt here before
        // each shot.
        initParticles();
        m_StarParticleSystem.oneShot(btn_clicker_object, 1);
        // This plays both channels at the start-up volume, with priority 1, no loop and normal
        // rate.
        soundPool.play(SoundManager.DingSound, volume, volume, 1, 0, 1);
    }

    /**
     * Fires a gift particle
     */
    void fireGiftParticle() {
        m_StarParticleSystem = new ParticleSystem(this, 20, R.drawable.particle_gift, 1000);
        m_StarParticleSystem.setFadeOut(200);
        // Angles 210–330 fan upward, and the 90° acceleration then pulls the gifts back down.
        m_StarParticleSystem.setSpeedModuleAndAngleRange(0.1f, 0.3f, 210, 330);
        m_StarParticleSystem.setRotationSpeedRange(100, 500);
        m_StarParticleSystem.setAcceleration(0.0004f, 90);
        m_StarParticleSystem.oneShot(btn_clicker_object, 1);
    }

    /**
     * Open the Shop Fragment
     */
    public void openShop() {
        addFrameLayout(fl_shop_content, "Shop");
    }
    /**
     * Open the Upgrade Fragment
     */
    public void openUpgrades() {
        addFrameLayout(fl_upgrade_content, "Upgrades");
    }
    /**
     * Open the IAP Fragment
     */
    public void openIAPs() {
        addFrameLayout(fl_getmore_content, "Get More");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the model's ticking, then redraws right away so the header shows the current
        // values before the first tick arrives.
        m_ClickerModel.beginUpdateThread();
        refreshUI();

        if(m_MediaPlayer == null) {
            m_MediaPlayer = MediaPlayer.create(this, R.raw.loop);
            m_MediaPlayer.setLooping(true);
            m_MediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks before saving, so the save holds the state as it was at pause.
        m_ClickerModel.suspendUpdateThread();
        m_ClickerModel.saveGame();

        if(m_MediaPlayer != null) {
            m_MediaPlayer.stop();
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished or recreated screen takes no more model callbacks and frees its sounds.
        m_ClickerModel.removeUpdateListener(this);
        soundPool.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Purchase results are passed to the billing manager. Any exception is logged and
            // swallowed, so a failed result does not close the screen.
            billingManager.onActivityResult(requestCode, resultCode, intent);
        }
        catch(Exception e) {
            PhattUtility.DebugOut("Exception onActivityResult: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed () {
        if(m_WindowStack.isEmpty()) {
            onShouldAskQuit();
        }
        else {
            // Closes only the topmost overlay; earlier overlays stay visible beneath it.
            removeFrameLayout(m_WindowStack.get(m_WindowStack.size() - 1));
        }
    }

    /**
     * Fades a frame layout in and sets visiblity
     * @param fl - FrameLayout to fade
     * @param name - screen name to log
     */
    public void addFrameLayout(FrameLayout fl, String name) {
        MenuHolder mh = new MenuHolder();
        mh.fl = fl;
        mh.name = name;
        Analytics.logScreen(name);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the next visibility change in this container is animated as a fade.
            // Older versions just switch it on.
            TransitionManager.beginDelayedTransition(fl, new Fade());
            Log.v("addFrameLayout", "Animating");
        }
        fl.setVisibility(View.VISIBLE);
        // The game is saved each time a menu opens.
        m_ClickerModel.saveGame();
        // Nothing checks for duplicates, so opening the same menu twice pushes two entries for the
        // same container.
        m_WindowStack.add(mh);
    }

    /**
     * Fades a frame layout out and sets view to invisible
     * @param mh MenuHolder to fade
     */
    public void removeFrameLayout(MenuHolder mh) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mh.fl, new Fade());
            Log.v("removeFrameLayout", "Animating");
        }
        mh.fl.setVisibility(View.INVISIBLE);
        // After the pop, the screen below is logged again: the new top entry's name, or "Main"
        // when the stack is empty.
        m_WindowStack.remove(mh);

        if(m_WindowStack.size() > 0) {
            Analytics.logScreen(m_WindowStack.get(m_WindowStack.size() - 1).name);
        }
        else {
            Analytics.logScreen("Main");
        }
    }

    /**
     * Fires a dialog asking if the user really wants to quit
     */
    private void onShouldAskQuit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tapping "Quit" finishes the activity, and "Cancel" only closes the dialog.
        builder.setMessage("Really quit?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Refresh all ui elements (call from main thread)
     */
    private void refreshUI() {
        m_Currency.setValue(m_ClickerModel.getPrimaryCurrency());
        m_PremiumCurrency.setValue(m_ClickerModel.getSecondaryCurrency());
        m_ClickPower.setValue(m_ClickerModel.getClickPower());
        m_Dps.setValue(m_ClickerModel.getTotalDPS());
        // Tracks the last level seen, so the shop list is rebuilt only when the level changes, for
        // example 4 to 5, and not on every tick. Because the field starts at 0, level 0 causes no
        // rebuild here.
        if(m_PreviousLevel != m_ClickerModel.getPlayerLevel() && m_ShopFragment != null && m_ShopFragment.adapter != null) {
            m_PreviousLevel = m_ClickerModel.getPlayerLevel();
            m_ShopFragment.adapter.notifyDataSetChanged();
        }
        // The model's level is shown plus one, so model level 0 appears as 1 through the
        // level_short_x_str format.
        m_Level.setValue(m_ClickerModel.getPlayerLevel() + 1L);
        prog_ui_header_level.setMax(100);
        // The bar runs 0..100, and the experience percentage is cut to an int, so 42.9 shows as
        // 42.
        prog_ui_header_level.setProgress((int) m_ClickerModel.getExpPercentageToNextLevel());

        int gens = 0;
        int ups = 0;
        // Counts, across all generators, how many the player can buy and how many upgrades they
        // can afford.
        for(int i = 0; i < m_ClickerModel.generators.length; i++) {
            if(m_ClickerModel.canAffordGenerator(m_ClickerModel.generators[i])) {
                gens++;
            }
            if(m_ClickerModel.canAffordUpgrade(m_ClickerModel.generators[i])) {
                ups++;
            }
        }

        // A list is rebuilt only when its count changes. For example, the currency crossing one
        // more price moves gens from 2 to 3 and refreshes the shop once.
        if(m_AvailableGenerators != gens && m_ShopFragment != null && m_ShopFragment.adapter != null) {
            m_AvailableGenerators = gens;
            m_ShopFragment.adapter.notifyDataSetChanged();
        }
        if(m_AvailableUpgrades != ups && m_UpgradeFragment != null && m_UpgradeFragment.adapter != null) {
            m_AvailableUpgrades = ups;
            m_UpgradeFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequiresRefresh() {
        // The model may call this from its update thread, so view changes are posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    @Override
    public void onRequiresListRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both menu lists are rebuilt together, whichever menu is showing.
                m_ShopFragment.adapter.notifyDataSetChanged();
                m_UpgradeFragment.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPremiumCurrencyGain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_PremiumCurrency.setValue(m_ClickerModel.getSecondaryCurrency());
                // A gain in premium currency updates only its own label, then fires a star and the
                // ding.
                fireStarParticle();
            }
        });
    }
}
