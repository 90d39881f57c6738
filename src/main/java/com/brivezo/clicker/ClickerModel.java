package com.brivezo.clicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivezo.Analytics;
import com.brivezo.christmasclicker3.MainActivity;
import com.brivezo.christmasclicker3.R;

import java.util.Random;

/**
 * ClickerModel is the Model class for our MVC structure. It is a singleton that we use throughout the game. It controls the game state, and saves it to the shared preferences.
 */
public class ClickerModel {
		
	public interface UpdateListener {
		void onRequiresRefresh();
		void onRequiresListRefresh();
		void onPremiumCurrencyGain();
	}
	
	public interface UpdateThreadListener {
		void onUpdate(float dt);
	}
	
	// Class singleton pattern
	private static ClickerModel _Instance;
	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static ClickerModel getInstance() {
		if (_Instance == null)
			_Instance = new ClickerModel();
		
		return _Instance;
	}

	// Save constants
	private static final float SAVE_TIME = 30.0f;
	
	private static float SECOND_IN_MILLIS = 1000;
	private static float FRAMES_PER_SECOND = 60.0f;
	/**
	 * 1000 / 60 is 16.67, and the long cast truncates it to a 16 ms sleep between updates.
	 */
	private static long THREAD_TIME_SLICE = (long) (SECOND_IN_MILLIS / FRAMES_PER_SECOND);
	
	/** List of 'Generators', find out what they are in the class */
	public Generator[] generators;
	
	public Upgrade[] upgrades;
	
	/** The primary currency for the user */
	private long m_PrimaryCurrency;

	/** The remainder value for the primary currency */
	private float m_PrimaryCurrencyRemainder;
	
	/** The secondary currency for the user */
	private long m_SecondaryCurrency;
	
	private float m_PlayerExp;
	private long m_PlayerLevel;
	
	private long m_ClickPower;
	
	/** The total DPS which the user has accumulated */
	private float m_TotalDPS;
	
	/** Shared preferences to save and load game state */
	private SharedPreferences m_Prefs;
	
	private volatile boolean m_IsThreadUpdating;
	private volatile Thread m_UpdateThread;
	
	private float m_SaveTimer;
	
	/**
	 * Measures real elapsed time between passes, so income follows wall-clock time rather than how
	 * many passes ran. It loops until suspendUpdateThread clears the flag or beginUpdateThread starts
	 * a newer thread, and an exception in one pass is swallowed so the loop goes on.
	 */
	private Runnable m_UpdateRunnable = new Runnable() {
		
		private long m_TimeAtStart;
		
		@Override
		public void run() {
			m_TimeAtStart = System.currentTimeMillis();
			while (m_IsThreadUpdating && m_UpdateThread == Thread.currentThread()) {
				try {
					// diff covers the previous onUpdate plus the sleep, e.g. about 16 ms, which
					// becomes a dt of 0.016 s.
					long diff = System.currentTimeMillis() - m_TimeAtStart; 
					m_TimeAtStart = System.currentTimeMillis();
					
					onUpdate(diff / SECOND_IN_MILLIS);
					
					Thread.sleep(THREAD_TIME_SLICE);
				} catch (Exception e) {}
			}
		}
	};
	
	/** The object that will listen to events and refresh UI etc */
	private UpdateListener m_UpdateListener;
	private UpdateThreadListener m_UpdateThreadListener;
	
	// ============================================
	// Initialisation
	
	public ClickerModel() {
		// Setup some default variables
		m_PrimaryCurrencyRemainder = 0;
		m_PrimaryCurrency = 0;
		m_SecondaryCurrency = 0;
		m_PlayerExp = 0.0f;
		m_ClickPower = 1;
		m_TotalDPS = 0.0f;
		m_SaveTimer = SAVE_TIME;
		
		// Initialise the generators
		initGenerators();
		
		// Sets the rate back to 60 per second and the sleep slice to 16 ms.
		recalculateFramerate();
	}
	
	private void initGenerators()
	{
		generators = Generator.loadGeneratorList();
	}
	
	// ============================================
	// The following are public getters and setters for the model state
	
	public long getPrimaryCurrency() {
		return m_PrimaryCurrency;
	}
	
	public long getSecondaryCurrency() {
		return m_SecondaryCurrency;
	}
	
	public long getClickPower() {
		return m_ClickPower;
	}
	
	public float getTotalDPS() {
		return m_TotalDPS;
	}
	
	public float getTotalExp() {
		return m_PlayerExp;
	}
	
	public long getPlayerLevel() {
		return m_PlayerLevel;
	}
	
	// ============================================
	// The following are Action<> style calls that the model will perform
	
	/**
	 * Apply a click from the user. Changes currency etc
	 */
	public synchronized void onClickObject() {
		applyExperience(m_ClickPower);
		applyPrimaryCurrency(m_ClickPower);
		
		// Percent chance falls as diamonds are held. With 0 diamonds it is 5/(0.5*2) = 5%, and
		// with 8 diamonds it is 5/5 = 1%.
		float diamondChance = 5.0f / (0.5f*(2.0f + (float)getSecondaryCurrency()));
		// nextDouble is in [0,1), so rand lies in [0,100) and compares directly with the
		// percentage.
		float rand = (float)(new Random(System.currentTimeMillis()).nextDouble() * 100);
		
		if (diamondChance > rand) {
			// User earned a diamond!
			m_SecondaryCurrency++;
			onPremiumCurrencyGain();
			saveGame();
		}
	}
	
	/**
	 * Try to buy a Generator
	 * @param gen - The Generator to buy
	 */
	public synchronized void onBuyGenerator(Generator gen) {
		
		// Generators are matched by reference, so only entries from this model's own array can be
		// bought.
		if (!ownsGenerator(gen)) {
			Log.e("ClickerModel", "Tried to buy generator when not owned");
		
		} else {
			
			long price = gen.getPrice();
			
			// The price is read before level goes up, so the player pays for the current level.
			if (m_PrimaryCurrency >= price) {
				// Can afford it
				m_PrimaryCurrency -= price;
				gen.level++;
				
				notifyDataChanged();
				
				Analytics.logEvent("Buy Generator", gen.name, "Level "+gen.level, price);
			
			} else {
				// Can't afford the purchase
				openIAPDialog();
			}
		}
	
	}
	
	/**
	 * Checks if the user owns a generator, i.e. it is one of this model's generators.
	 * @param gen - The generator to check for
	 * @return User owns the generator
	 */
	public boolean ownsGenerator(Generator gen) {
		for (int i=0; i<generators.length; i++) {
			if (generators[i] == gen)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the user can afford a generator
	 * @param gen The generator to check against
	 * @return True if the user can afford it, false if not
	 */
	public boolean canAffordGenerator(Generator gen) {
		return (m_PrimaryCurrency >= gen.getPrice());
	}
	
	/**
	 * Returns true if the user can afford the current upgrade on a generator
	 * @param gen The generator to check against
	 * @return True if the user can afford it, false if not
	 */
	public boolean canAffordUpgrade(Generator gen) {
		
		// False when no upgrade is left, or when the next upgrade's currency is neither Primary
		// nor Premium.
		if (gen.canUpgrade()) {
			Upgrade up = gen.getNextUpgrade();
			
			if (up != null) {
				if (up.currencyType == CurrencyType.Primary) {
					if (m_PrimaryCurrency >= up.price) {
						return true;
					} else {
						return false;
					}
				} else if (up.currencyType == CurrencyType.Premium) {
					return (m_SecondaryCurrency >= up.price);
				}
			} else {
				return false;
			}
			
		} else {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Pays for the next upgrade in the currency that upgrade names, and opens the purchase dialog
	 * if the player is short. Nothing happens once every upgrade is bought.
	 */
	public synchronized void onBuyUpgrade(Generator generator) {

		if (!ownsGenerator(generator)) {
			Log.e("ClickerModel", "Tried to buy generator upgrade when not owned");

		} else {
			if (generator.canUpgrade()) {
				Upgrade up = generator.getNextUpgrade();
				
				if (up.currencyType == CurrencyType.Primary) {
					if (m_PrimaryCurrency >= up.price) {
						m_PrimaryCurrency -= up.price;
						generator.upgradeLevel++;
						
						notifyDataChanged();
						
						Analytics.logEvent("Buy Upgrade", generator.name, "Level "+generator.upgradeLevel, up.price);
					} else {
						openIAPDialog();
					}
					
				} else if (up.currencyType == CurrencyType.Premium) {
					if (m_SecondaryCurrency >= up.price) {
						m_SecondaryCurrency -= up.price;
						generator.upgradeLevel++;
						
						notifyDataChanged();
						
						Analytics.logEvent("Buy Upgrade", generator.name, "Level "+generator.upgradeLevel, up.price);
					} else {
						openIAPDialog();
					}
				}
			}
		}
	}
	
	/**
	 * MainActivity.Instance is the dialog context, so it has to be set whenever a purchase can
	 * fail.
	 */
	void openIAPDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.Instance);
		builder.setMessage(MainActivity.Instance.getString(R.string.cannot_afford_dialog_desc)).setPositiveButton("Take me there!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MainActivity.Instance.openIAPs();
			}
		}).setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Progress toward the current level's threshold. Level 0 needs 60 exp, so 30 exp gives 50.
	 */
	public float getExpPercentageToNextLevel() {
		float nextLevel = ExpConstants.ExpForLevel(getPlayerLevel());
		return (100.0f / nextLevel) * m_PlayerExp;
	}
	
	/**
	 * Stats are recalculated before listeners refresh so they show the new values, and the save
	 * comes last.
	 */
	public void notifyDataChanged() {
		recalculateDPS();
		recalculateClickPower();
		onRequiresUIRefresh();
		onRequiresListRefresh();
		saveGame();
	}
	
	/**
	 * Any other type changes no balance, but listeners still refresh and the game is still saved.
	 */
	public synchronized void applyCurrency(CurrencyType type, long amount) {
		
		if (type == CurrencyType.Premium) {
			m_SecondaryCurrency += amount;
			
		} else if (type == CurrencyType.Primary) {
			m_PrimaryCurrency += amount;
		}
		
		notifyDataChanged();
	}
	
	/**
	 * One listener is kept. Adding replaces the previous one, and removing clears it only while it is
	 * still the one passed.
	 */
	public void addUpdateListener(UpdateListener listener) {
		m_UpdateListener = listener;
	}
	
	public void removeUpdateListener(UpdateListener listener) {
		if (m_UpdateListener == listener)
			m_UpdateListener = null;
	}
	
	public void addUpdateThreadListener(UpdateThreadListener listener) {
		m_UpdateThreadListener = listener;
	}
	
	public void removeUpdateThreadListener(UpdateThreadListener listener) {
		if (m_UpdateThreadListener == listener)
			m_UpdateThreadListener = null;
	}
	
	/**
	 * Each call starts a new thread running the same runnable; an older one still sleeping ends
	 * instead of looping beside it.
	 */
	public void beginUpdateThread() {
		m_IsThreadUpdating = true;
		
		m_UpdateThread = new Thread(m_UpdateRunnable);
		m_UpdateThread.start();
	}
	
	/**
	 * Runs on the update thread with dt in seconds. Generators give 0.05 exp per unit produced, so
	 * 10 DPS for 1 s gives 10 currency and 0.5 exp.
	 */
	public synchronized void onUpdate(float dt) {
		applyPrimaryCurrency(m_TotalDPS*dt);
		applyExperience(m_TotalDPS*dt*ExpConstants.ExpPerBlocksGenerated);
		
		// Autosaves after every 30 seconds of accumulated dt.
		m_SaveTimer -= dt;
		if (m_SaveTimer <= 0.0f) {
			m_SaveTimer = SAVE_TIME;
			saveGame();
		}
		
		if (m_UpdateThreadListener != null) {
			m_UpdateThreadListener.onUpdate(dt);
		}
	}
	
	/**
	 * Only clears the flag, so the thread stops once its current sleep ends.
	 */
	public void suspendUpdateThread() {
		m_IsThreadUpdating = false;
	}
	
	// ============================================
	// Private events
	
	private void onRequiresUIRefresh() {
		if (m_UpdateListener != null)
			m_UpdateListener.onRequiresRefresh();
	}
	
	private void onRequiresListRefresh() {
		if (m_UpdateListener != null)
			m_UpdateListener.onRequiresListRefresh();
	}
	
	private void onPremiumCurrencyGain() {
		if (m_UpdateListener != null)
			m_UpdateListener.onPremiumCurrencyGain();
	}
	
	// ============================================
	// Private functions
	
	public synchronized void setSharedPreferences(SharedPreferences prefs) {
		// The saved state is loaded right here, and this has to happen before any saveGame call,
		// which uses m_Prefs.
		m_Prefs = prefs;
		loadGame();
	}
	
	public synchronized void saveGame() {
		
		SharedPreferences.Editor editor = m_Prefs.edit();
	    
	    editor.putLong("m_PrimaryCurrency", m_PrimaryCurrency);
	    editor.putFloat("m_PrimaryCurrencyRemainder", m_PrimaryCurrencyRemainder);
	    editor.putLong("m_SecondaryCurrency", m_SecondaryCurrency);
	    editor.putFloat("m_PlayerExp", m_PlayerExp);
	    editor.putLong("m_PlayerLevel", m_PlayerLevel);
	    
	    // Each generator is stored under its saveKey, with the upgrade level under saveKey plus
	    // "up". Renaming a key loses that generator's saved progress.
	    for (Generator generator : generators) {
	    	editor.putLong(generator.saveKey, generator.level);
	    	
	    	editor.putInt(generator.saveKey+"up", generator.upgradeLevel);
	    }
	    
	    // apply writes in the background without blocking the caller.
	    editor.apply();
	}
	
	private void loadGame() {
		
		m_PrimaryCurrency = m_Prefs.getLong("m_PrimaryCurrency", 0);
		m_PrimaryCurrencyRemainder = m_Prefs.getFloat("m_PrimaryCurrencyRemainder", 0);
		m_SecondaryCurrency = m_Prefs.getLong("m_SecondaryCurrency", 0);
		m_PlayerExp = m_Prefs.getFloat("m_PlayerExp", 0);
		m_PlayerLevel = m_Prefs.getLong("m_PlayerLevel", 0);
		
		// Missing keys default to 0, so a first launch starts with nothing bought.
		for (Generator generator : generators) {
			generator.level = m_Prefs.getLong(generator.saveKey, 0);
			
			generator.upgradeLevel = m_Prefs.getInt(generator.saveKey+"up", 0);
		}
		
		recalculateClickPower();
		recalculateDPS();
		
		onRequiresUIRefresh();
	}
	
	private void recalculateDPS() {
		m_TotalDPS = 0.0f;
		
		// Loop through all generators that increase DPS and add them up
		for (int i=0; i<generators.length; i++) {
			if (generators[i].generatorType == GeneratorType.CURRENCY_PER_SECOND) {
				m_TotalDPS += generators[i].getContribution();
			}
		}
	}
	
	private void recalculateClickPower() {
		// Click power starts at 1. The compound += truncates the float contribution, so 1 + 2.5
		// gives 3.
		m_ClickPower = 1;
		
		// Loop through all generators that increase click power and add them up
		for (int i=0; i<generators.length; i++) {
			if (generators[i].generatorType == GeneratorType.CLICK_POWER) {
				m_ClickPower += generators[i].getContribution();
			}
		}
	}
	
	/**
	 * Fractions collect in the remainder and only whole units move across. For example 0.4 + 0.7
	 * moves 1 and keeps 0.1.
	 */
	private void applyPrimaryCurrency(float amount) {
		
		m_PrimaryCurrencyRemainder += amount;
		
		if (m_PrimaryCurrencyRemainder >= 1.0f) {
			long lPrim = (long)m_PrimaryCurrencyRemainder;
			m_PrimaryCurrency += lPrim;
			m_PrimaryCurrencyRemainder -= (float)lPrim;
			
			onRequiresUIRefresh();
		}
	}
	
	/**
	 * At most one level is gained per call, even if the exp covers several. Each level grants one
	 * diamond.
	 */
	private void applyExperience(float amount) {
		
		m_PlayerExp += amount;
		float nextLevel = ExpConstants.ExpForLevel(getPlayerLevel());
		
		if (m_PlayerExp >= nextLevel) {
			m_PlayerLevel++;
			
			m_PlayerExp -= nextLevel;
			m_SecondaryCurrency += 1;
			
			saveGame();
			
			onPremiumCurrencyGain();
			
			onRequiresUIRefresh();
		}
	}
	
	private void recalculateFramerate() {
		FRAMES_PER_SECOND = 60.0f;
		THREAD_TIME_SLICE = (long) (SECOND_IN_MILLIS / FRAMES_PER_SECOND);
	}
}
