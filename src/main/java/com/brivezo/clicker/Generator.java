package com.brivezo.clicker;

import com.brivezo.christmasclicker3.R;

/**
 * A purchasable item. Each bought level adds power to click power or to per-second income, scaled
 * by the current upgrade's multiplier.
 */
public class Generator {

	/** The save key, used for Shared Preferences etc */
	public String saveKey;
	
	/** Name of the generator */
	public String name;
	
	/** Base cost of the generator */
	public long baseCost;
	
	/** Power of the generator. This is an average value that should correspond to the multiplier on the upgrade */
	public float power;
	
	/** Generator type, defining the usage of the generator */
	public GeneratorType generatorType;
	
	/** Text associated to the power, 'Click Power' or 'Per Second' */
	public String textSuffix;
	
	/** Upgrades for the current object. Leave as null for no upgrades */
	public Upgrade[] upgrades;
	
	/** Level to unlock the generator */
	public int levelRequired; 
	
	/** Resource ID for the object's picture */
	public int resID;
	
	// /////////////////////////////////////
	// /// VARIABLE BINDINGS 
	
	/** Current level of the generator */
	public long level;
	
	/** Current upgrade level for the generator */
	public int upgradeLevel = 0;
	
	// /////////////////////////////////////
	// /// CONSTRUCTORS
	
	public Generator() {
		this("NO_KEY", "NO_NAME", 1, 1.0f, GeneratorType.CLICK_POWER, null, R.drawable.icon_click, 0);
	}
	
	public Generator(String _saveKey, String _name, long _baseCost, float _power, GeneratorType _generatorType) { 
		this(_saveKey, _name, _baseCost, _power, _generatorType, null, R.drawable.icon_click, 0);
	}
	
	public Generator(String _saveKey, String _name, long _baseCost, float _power, GeneratorType _generatorType, Upgrade[] _upgrades) {
		this(_saveKey, _name, _baseCost, _power, _generatorType, _upgrades, R.drawable.icon_click, 0);
	}
	
	public Generator(String _saveKey, String _name, long _baseCost, float _power, GeneratorType _generatorType, Upgrade[] _upgrades, int _resourceID) {
		this(_saveKey, _name, _baseCost, _power, _generatorType, _upgrades, _resourceID, 0);
	}
	
	public Generator(String _saveKey, String _name, long _baseCost, float _power, GeneratorType _generatorType, Upgrade[] _upgrades, int _resourceID, int _levelRequired) {
		init(_saveKey, _name, _baseCost, _power, _generatorType, _upgrades, _resourceID, _levelRequired);
	}
	
	private void init(String _saveKey, String _name, long _baseCost, float _power, GeneratorType _generatorType, Upgrade[] _upgrades, int _resourceID, int _levelRequired) {
		saveKey = _saveKey;
		name = _name;
		baseCost = _baseCost;
		power = _power;
		generatorType = _generatorType;
		upgrades = _upgrades;
		resID = _resourceID;
		levelRequired = _levelRequired;
		
		// Any type other than CLICK_POWER gets the per-second label.
		textSuffix = (generatorType == GeneratorType.CLICK_POWER ? "Click Power" : "Per Second");
	}
	
	// /////////////////////////////////////
	// /// FUNCTIONS
	
	public long getPrice() {
		// Grows 1.2x per owned level. Base 65 at level 3 is 65 * 1.2^3 = 112.32, truncated to 112.
		return (long)(baseCost*Math.pow(GeneratorConstants.GeneratorCostMultiplier, level));
	}
	
	public long getPriceClickerHeroes() {
		
		double multiplier = 1;
		
		// Example: base 30 at level 2 gives 30 * 1.07^2 = 34.347, floored to 34.
		double cost = baseCost * Math.pow(GeneratorConstants.GeneratorCostMultiplierClickerHeroes, level);
		cost = Math.floor(cost);
		cost *= multiplier;
		cost = Math.floor(cost);
		return (long)cost;
	}
	
	/**
	 * Returns the current contribution of the object. (Power * level)
	 * @return
	 */
	public float getContribution() {
		
		// Only the latest bought upgrade's multiplier applies; earlier upgrades are not multiplied
		// together.
		if (hasUpgrades()) {
			if (upgradeLevel > 0) {
				return getContribution(getCurrentUpgrade().multiplier);
			} else {
				return getContribution(1f);
			}
		} else {
			return getContribution(1f);
		}
	}
	
	/**
	 * Returns the contribution of the object with the multiplier supplied (Ignores player levels)
	 * @param multiplier - The extra multiplier to add to the power
	 * @return
	 */
	public float getContribution(float multiplier) {
		// Example: 5 levels of power 0.3 with a 4x multiplier give 6.0.
		return level * power * multiplier;
	}
	
	/**
	 * Returns the current power, taking into account upgrades
	 * @return
	 */
	public float getPowerWithUpgrades() {
		if (hasUpgrades()) {
			if (upgradeLevel > 0) {
				return power * getCurrentUpgrade().multiplier;
			} else {
				return power;
			}
		} else {
			return power;
		}
	}
	
	public boolean canUpgrade() {
		// upgradeLevel counts bought upgrades, ranging from 0 to upgrades.length.
		return (hasUpgrades() && upgradeLevel < upgrades.length);
	}
	
	public boolean hasUpgrades() {
		return (upgrades != null && upgrades.length > 0);
	}
	
	public Upgrade getCurrentUpgrade() {
		// Upgrade n sits at index n-1. Null when none is bought.
		return (upgradeLevel > 0 ? upgrades[upgradeLevel-1] : null);
	}
	
	public Upgrade getNextUpgrade() {
		// Check hasUpgrades first, because a null upgrades array throws here.
		return (upgradeLevel < upgrades.length ? upgrades[upgradeLevel] : null);
	}
	
	/**
	 * Prices are in diamonds, and each multiplier replaces the previous one rather than adding to
	 * it.
	 */
	public static Upgrade[] clickUpgradesA = {
		new Upgrade(5, CurrencyType.Premium, 2.0f), new Upgrade(10, CurrencyType.Premium, 3.0f), new Upgrade(20, CurrencyType.Premium, 4.0f), new Upgrade(40, CurrencyType.Premium, 8.0f)
	};
	
	public static Upgrade[] genUpgradesA = {
		new Upgrade(10, CurrencyType.Premium, 4.0f), new Upgrade(20, CurrencyType.Premium, 8.0f), new Upgrade(40, CurrencyType.Premium, 16.0f)
	};
	
	public static Upgrade[] genUpgradesB = {
		new Upgrade(15, CurrencyType.Premium, 4.0f), new Upgrade(30, CurrencyType.Premium, 8.0f), new Upgrade(60, CurrencyType.Premium, 16.0f)
	};
	
	public static Upgrade[] genUpgradesC = {
		new Upgrade(20, CurrencyType.Premium, 5.0f), new Upgrade(40, CurrencyType.Premium, 10.0f), new Upgrade(80, CurrencyType.Premium, 20.0f)
	};
	
	public static Upgrade[] genUpgradesD = {
		new Upgrade(30, CurrencyType.Premium, 3.0f), new Upgrade(60, CurrencyType.Premium, 6.0f), new Upgrade(120, CurrencyType.Premium, 12.0f)
	};
	
	public static Upgrade[] genUpgradesE = {
		new Upgrade(35, CurrencyType.Premium, 2.0f)
	};
	
	public static Upgrade[] genUpgradesF = {
		new Upgrade(45, CurrencyType.Premium, 2.0f)
	};
	
	public static Upgrade[] genUpgradesG = {
		new Upgrade(90, CurrencyType.Premium, 2.0f)
	};
	
	public static Upgrade[] genUpgradesH = {
		new Upgrade(150, CurrencyType.Premium, 2.0f)
	};
	
	/**
	 * Builds new Generator objects on each call, so levels belong to one list, while the upgrade
	 * arrays are the shared static ones.
	 */
	public static Generator[] loadGeneratorList() {
		
		// The last argument is the player level that unlocks the generator; entries without it
		// need level 0.
		Generator[] gens = 
		{
					new Generator("Gen001", "Magic Strength", 65, 1.0f, GeneratorType.CLICK_POWER, clickUpgradesA, R.drawable.icon_click_1)
					,new Generator("Gen002", "Auto Clicker", 30, 0.1f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesA, R.drawable.icon_gen_2)
					,new Generator("Gen003", "Christmas Elf", 100, 0.3f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesB, R.drawable.icon_gen_3, 2)
					,new Generator("Gen004", "Pixie Trio", 1000, 1.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesC, R.drawable.icon_gen_4, 4)
					,new Generator("Gen005", "Reindeer Ranch", 10000, 3.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesD, R.drawable.icon_gen_5, 9)
					,new Generator("Gen006", "Big Factory", 50000, 6.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesE, R.drawable.icon_gen_6, 19)
					,new Generator("Gen007", "Toy Workshop", 200000, 20.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesF, R.drawable.icon_gen_7, 29)
					,new Generator("Gen008", "Gum Drop Forest", 500000, 40.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesG, R.drawable.icon_gen_8, 39)
					,new Generator("Gen009", "Magic Portal", 1000000, 70.0f, GeneratorType.CURRENCY_PER_SECOND, genUpgradesH, R.drawable.icon_gen_9, 44)
					,new Generator("Gen010", "Present-Bot 9000", 5000000, 300f, GeneratorType.CURRENCY_PER_SECOND, null, R.drawable.icon_gen_10, 49)
					,new Generator("Gen011", "Cloning Machine", 30000000, 1500.0f, GeneratorType.CURRENCY_PER_SECOND, null, R.drawable.icon_gen_11, 54)
					,new Generator("Gen012", "Time Machine", 70000000, 3000.0f, GeneratorType.CURRENCY_PER_SECOND, null, R.drawable.icon_gen_12, 59)
					,new Generator("Gen013", "Magic Manipulator", 200000000, 8000.0f, GeneratorType.CURRENCY_PER_SECOND, null, R.drawable.icon_gen_13, 69)
		};
		
		return gens;
	}
	
}
