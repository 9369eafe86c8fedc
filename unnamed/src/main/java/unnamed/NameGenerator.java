/*
 * Stores one type definition in plain fields. Each field starts at its Java default and changes
 * only through its setter, which takes the value or array reference as given. Only some fields can
 * be read back, through getters that hand out the stored references. Four methods derive values
 * instead: getQuery takes the first query, pickVerb draws a verb through one Random shared by all
 * instances, average takes the mean of the int values, and addOffsets adds the default and overall
 * offsets position by position.
 */
package unnamed;

import java.util.Random;

/**
 * The definition of a SmileyWars unit or item type as the game server sends it: names, pictures,
 * sounds, offsets and values. Loaded through the setters, read by the game screens.
 */
public class NameGenerator {
	/**
	 * Created once without a seed, so the verbs drawn differ between runs. Every instance draws
	 * from this one generator, and java.util.Random allows concurrent nextInt calls.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Booleans start false, numbers 0 and references null. No constructor sets anything, so a
	 * field that is never loaded keeps its default.
	 */
	private boolean active;
	private boolean adaptRotation;
	private String[] adjectives;
	private String[] aliases;
	private float alpha;
	private int armor;
	private String[] attackHitSounds;
	private String[] attackSelectSounds;
	/**
	 * Read back through getQuantity; as a byte it holds -128 to 127.
	 */
	private byte availability;
	private String banner;
	private int bonus;
	private int[] bonuses;
	private int bounce;
	private String brand;
	private int[] buffer;
	private int capacity;
	private int[] checks;
	private byte code;
	private String[] con;
	private int cost;
	private int damage;
	private byte damageType;
	private boolean debug;
	/**
	 * First term of addOffsets; a null array counts as {0, 0}.
	 */
	private int[] defaultOffset;
	private int[] delays;
	private String detail;
	private String dying;
	private int[] dyingOffset;
	private String[] dyingSounds;
	private String[] edgeSounds;
	private boolean enabled;
	private String explosion;
	private String explosion2;
	private boolean explosion2Z;
	private boolean explosionZ;
	private int extent;
	private String[] extras;
	private byte flags;
	private String forestShadow;
	private byte formationType;
	private int frame;
	private int[] frames;
	private String[] getsHitSounds;
	private String graphics;
	private String grassShadow;
	/**
	 * Read back through getTiles, not through a getter named after the field.
	 */
	private int[][] grid;
	private String header;
	private int height;
	private boolean hidden;
	private String hint;
	private boolean hitAndRun;
	private String[] hitSounds2;
	private String host;
	private String[] idle2;
	private int idleReset;
	private int index;
	private String key;
	private byte kind;
	private String label;
	private String[] labels;
	private String[] labelsAttack;
	private int[][] layers;
	private byte level;
	private int limit;
	private boolean locked;
	private String[] lookups;
	private int[][] matrix;
	private int[][] attackOffsets;
	private int[][] attackOffsets2;
	private int[][] idleOffsets2;
	private String[] menus;
	private byte mode;
	private int moveLoop;
	private int[][] moveOffsets;
	private String moveSound;
	private String[] moveStartSound;
	private int[][] moves;
	private String name;
	private String notes;
	private String[] nouns;
	private float offset;
	/**
	 * Second term of addOffsets; a null array counts as {0, 0}.
	 */
	private int[] overallOffset;
	private String overlay;
	private int[] overlayOffset;
	private String[] owners;
	private byte parts;
	private int phase;
	private int[][] pixels;
	private String[] prefixes;
	private byte priority;
	private String[] pro;
	private String projectile;
	private int projectileDelay;
	/**
	 * Only the first element is exposed, through getQuery.
	 */
	private String[] query;
	private int quota;
	private int[] ranks;
	private float rate;
	private float ratio;
	private String region;
	private boolean rotationAdaption;
	private String rules;
	private byte scale;
	/**
	 * Set by setScores(int[]); the int[][] overload fills scoreTable instead.
	 */
	private int[] scores;
	/**
	 * Set by the setScores(int[][]) overload.
	 */
	private int[][] scoreTable;
	private String secondExplosion;
	private int[] seeds;
	private String[] selectMoveSound;
	private String shadow;
	private int slots;
	private String sound;
	private String[] sounds;
	private int[] spacing;
	private int[] steps;
	private String[] suffixes;
	private int[][] table;
	private String[] tags;
	private String[] templates;
	private String theme;
	private byte tier;
	private String title;
	private String[] titles;
	private int total;
	private byte unitType;
	private String url;
	/**
	 * Input of average(); null or empty makes it return 1.
	 */
	private int[] values;
	private int vanishDelay;
	private String[] variants;
	/**
	 * Source of pickVerb; null or empty makes it return null.
	 */
	private String[] verbs;
	private int[] waterOffset;
	private String waterOverlay;
	private String waterShadow;
	private int weight;
	private int[] widths;
	private String world;

	/**
	 * Like every setter here, stores the argument unchanged, with no null or range check.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Independent of rotationAdaption; setting one flag leaves the other as it was.
	 */
	public void setAdaptRotation(boolean adaptRotation) {
		this.adaptRotation = adaptRotation;
	}

	public void setAdjectives(String[] adjectives) {
		this.adjectives = adjectives;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setArmor(int armor) {
		this.armor = armor;
	}

	public void setAttackHitSounds(String[] attackHitSounds) {
		this.attackHitSounds = attackHitSounds;
	}

	public void setAttackSelectSounds(String[] attackSelectSounds) {
		this.attackSelectSounds = attackSelectSounds;
	}

	/**
	 * The same value is returned by getQuantity.
	 */
	public void setAvailability(byte availability) {
		this.availability = availability;
	}

	/** How many of this unit the player has (the AVAILABILITY the server sends). */
	public byte getQuantity() {
		return availability;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setBonuses(int[] bonuses) {
		this.bonuses = bonuses;
	}

	public void setBounce(int bounce) {
		this.bounce = bounce;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Array setters keep the caller's array, not a copy, so later writes by the caller show
	 * through here.
	 */
	public void setBuffer(int[] buffer) {
		this.buffer = buffer;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setChecks(int[] checks) {
		this.checks = checks;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public void setCon(String[] con) {
		this.con = con;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public void setDamageType(byte damageType) {
		this.damageType = damageType;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDefaultOffset(int[] defaultOffset) {
		this.defaultOffset = defaultOffset;
	}

	public void setDelays(int[] delays) {
		this.delays = delays;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDying(String dying) {
		this.dying = dying;
	}

	public void setDyingOffset(int[] dyingOffset) {
		this.dyingOffset = dyingOffset;
	}

	public void setDyingSounds(String[] dyingSounds) {
		this.dyingSounds = dyingSounds;
	}

	public void setEdgeSounds(String[] edgeSounds) {
		this.edgeSounds = edgeSounds;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setExplosion(String explosion) {
		this.explosion = explosion;
	}

	/**
	 * Independent of secondExplosion, which has its own setter and field.
	 */
	public void setExplosion2(String explosion2) {
		this.explosion2 = explosion2;
	}

	public void setExplosion2Z(boolean explosion2Z) {
		this.explosion2Z = explosion2Z;
	}

	public void setExplosionZ(boolean explosionZ) {
		this.explosionZ = explosionZ;
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	public void setExtras(String[] extras) {
		this.extras = extras;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void setForestShadow(String forestShadow) {
		this.forestShadow = forestShadow;
	}

	public void setFormationType(byte formationType) {
		this.formationType = formationType;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setFrames(int[] frames) {
		this.frames = frames;
	}

	public void setGetsHitSounds(String[] getsHitSounds) {
		this.getsHitSounds = getsHitSounds;
	}

	public void setGraphics(String graphics) {
		this.graphics = graphics;
	}

	public void setGrassShadow(String grassShadow) {
		this.grassShadow = grassShadow;
	}

	/**
	 * The grid stored here is what getTiles returns.
	 */
	public void setGrid(int[][] grid) {
		this.grid = grid;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setHitAndRun(boolean hitAndRun) {
		this.hitAndRun = hitAndRun;
	}

	public void setHitSounds2(String[] hitSounds2) {
		this.hitSounds2 = hitSounds2;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setIdle2(String[] idle2) {
		this.idle2 = idle2;
	}

	public void setIdleReset(int idleReset) {
		this.idleReset = idleReset;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setLabelsAttack(String[] labelsAttack) {
		this.labelsAttack = labelsAttack;
	}

	public void setLayers(int[][] layers) {
		this.layers = layers;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setLookups(String[] lookups) {
		this.lookups = lookups;
	}

	public void setMatrix(int[][] matrix) {
		this.matrix = matrix;
	}

	public void setAttackOffsets(int[][] attackOffsets) {
		this.attackOffsets = attackOffsets;
	}

	public void setAttackOffsets2(int[][] attackOffsets2) {
		this.attackOffsets2 = attackOffsets2;
	}

	public void setIdleOffsets2(int[][] idleOffsets2) {
		this.idleOffsets2 = idleOffsets2;
	}

	public void setMenus(String[] menus) {
		this.menus = menus;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setMoveLoop(int moveLoop) {
		this.moveLoop = moveLoop;
	}

	public void setMoveOffsets(int[][] moveOffsets) {
		this.moveOffsets = moveOffsets;
	}

	public void setMoveSound(String moveSound) {
		this.moveSound = moveSound;
	}

	public void setMoveStartSound(String[] moveStartSound) {
		this.moveStartSound = moveStartSound;
	}

	public void setMoves(int[][] moves) {
		this.moves = moves;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setNouns(String[] nouns) {
		this.nouns = nouns;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setOverallOffset(int[] overallOffset) {
		this.overallOffset = overallOffset;
	}

	public void setOverlay(String overlay) {
		this.overlay = overlay;
	}

	public void setOverlayOffset(int[] overlayOffset) {
		this.overlayOffset = overlayOffset;
	}

	public void setOwners(String[] owners) {
		this.owners = owners;
	}

	public void setParts(byte parts) {
		this.parts = parts;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setPixels(int[][] pixels) {
		this.pixels = pixels;
	}

	public void setPrefixes(String[] prefixes) {
		this.prefixes = prefixes;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public void setPro(String[] pro) {
		this.pro = pro;
	}

	public void setProjectile(String projectile) {
		this.projectile = projectile;
	}

	public void setProjectileDelay(int projectileDelay) {
		this.projectileDelay = projectileDelay;
	}

	/**
	 * Keeps the whole array, although getQuery reads only its first entry.
	 */
	public void setQuery(String[] query) {
		this.query = query;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public void setRanks(int[] ranks) {
		this.ranks = ranks;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * Independent of adaptRotation; each flag has its own setter.
	 */
	public void setRotationAdaption(boolean rotationAdaption) {
		this.rotationAdaption = rotationAdaption;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public void setScale(byte scale) {
		this.scale = scale;
	}

	/**
	 * Overloaded with the int[][] version below, and the argument's static type picks the field. A
	 * bare null literal fits neither more specifically, so setScores(null) does not compile
	 * without a cast.
	 */
	public void setScores(int[] scores) {
		this.scores = scores;
	}

	/**
	 * Fills scoreTable and leaves scores untouched.
	 */
	public void setScores(int[][] scoreTable) {
		this.scoreTable = scoreTable;
	}

	/**
	 * Kept apart from explosion2; setting one leaves the other unchanged.
	 */
	public void setSecondExplosion(String secondExplosion) {
		this.secondExplosion = secondExplosion;
	}

	public void setSeeds(int[] seeds) {
		this.seeds = seeds;
	}

	public void setSelectMoveSound(String[] selectMoveSound) {
		this.selectMoveSound = selectMoveSound;
	}

	public void setShadow(String shadow) {
		this.shadow = shadow;
	}

	public void setSlots(int slots) {
		this.slots = slots;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSounds(String[] sounds) {
		this.sounds = sounds;
	}

	public void setSpacing(int[] spacing) {
		this.spacing = spacing;
	}

	public void setSteps(int[] steps) {
		this.steps = steps;
	}

	public void setSuffixes(String[] suffixes) {
		this.suffixes = suffixes;
	}

	public void setTable(int[][] table) {
		this.table = table;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setTemplates(String[] templates) {
		this.templates = templates;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setTier(byte tier) {
		this.tier = tier;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setUnitType(byte unitType) {
		this.unitType = unitType;
	}

	/**
	 * Returns whatever setUnitType stored last, or 0 if it was never called.
	 */
	public byte getUnitType() {
		return unitType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Replaces the input of average(); a null or empty array makes it return 1.
	 */
	public void setValues(int[] values) {
		this.values = values;
	}

	public void setVanishDelay(int vanishDelay) {
		this.vanishDelay = vanishDelay;
	}

	public void setVariants(String[] variants) {
		this.variants = variants;
	}

	/**
	 * Replaces the pool pickVerb draws from; null or empty makes it return null.
	 */
	public void setVerbs(String[] verbs) {
		this.verbs = verbs;
	}

	public void setWaterOffset(int[] waterOffset) {
		this.waterOffset = waterOffset;
	}

	public void setWaterOverlay(String waterOverlay) {
		this.waterOverlay = waterOverlay;
	}

	public void setWaterShadow(String waterShadow) {
		this.waterShadow = waterShadow;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setWidths(int[] widths) {
		this.widths = widths;
	}

	public void setWorld(String world) {
		this.world = world;
	}

	/**
	 * Getters return the stored object itself, so changing a returned array changes this
	 * definition too.
	 */
	public String getBanner() {
		return banner;
	}

	public String getBrand() {
		return brand;
	}

	public int[] getChecks() {
		return checks;
	}

	public String getDetail() {
		return detail;
	}

	public byte getFlags() {
		return flags;
	}

	public int[] getFrames() {
		return frames;
	}

	public String getHeader() {
		return header;
	}

	public String getHost() {
		return host;
	}

	public String getKey() {
		return key;
	}

	public byte getKind() {
		return kind;
	}

	public String[] getLabels() {
		return labels;
	}

	public int[][] getLayers() {
		return layers;
	}

	public byte getLevel() {
		return level;
	}

	public int[][] getMatrix() {
		return matrix;
	}

	public String[] getMenus() {
		return menus;
	}

	public String getName() {
		return name;
	}

	public String getNotes() {
		return notes;
	}

	public String[] getOwners() {
		return owners;
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * A 2-D array comes back with its outer and inner arrays shared with this object.
	 */
	public int[][] getPixels() {
		return pixels;
	}

	public byte getPriority() {
		return priority;
	}

	public int getQuota() {
		return quota;
	}

	public int[] getSeeds() {
		return seeds;
	}

	public String[] getSounds() {
		return sounds;
	}

	public int[][] getTable() {
		return table;
	}

	public byte getTier() {
		return tier;
	}

	/**
	 * Returns the grid field that setGrid fills.
	 */
	public int[][] getTiles() {
		return grid;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return total;
	}

	public String[] getVariants() {
		return variants;
	}

	/**
	 * Boolean getters report false until their setter has run.
	 */
	public boolean isActive() {
		return active;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getRegion() {
		return region;
	}

	/** The first query of the type, or null. */
	public String getQuery() {
		// With query {"a", "b"} this returns "a"; a null or empty array returns null, and so does
		// a null first entry.
		return query == null || query.length == 0 ? null : query[0];
	}

	/** One of the verbs, chosen at random; null without verbs. */
	public String pickVerb() {
		// nextInt(length) gives an index from 0 to length - 1, each equally likely. With {"x",
		// "y", "z"} each verb comes back about a third of the time, and a one-element array always
		// gives that element.
		return verbs == null || verbs.length == 0 ? null : verbs[RANDOM.nextInt(verbs.length)];
	}

	/** The mean of the values, 1 without values. */
	public double average() {
		// No values gives 1.0 instead of dividing by a length of zero, which for doubles would
		// give NaN.
		if (values == null || values.length == 0) {
			return 1.0;
		}
		// The sum is a double, so adding many large ints cannot wrap around as an int sum would.
		double sum = 0;
		for (int v : values) {
			sum += v;
		}
		// Values {1, 2, 4} sum to 7, and 7 / 3 gives about 2.333.
		return sum / values.length;
	}

	/** The default offset plus the overall offset, per axis. */
	public int[] addOffsets() {
		// A missing array becomes a fresh {0, 0}; the stored arrays are only read, never written.
		int[] a = defaultOffset == null ? new int[2] : defaultOffset;
		int[] b = overallOffset == null ? new int[2] : overallOffset;
		// The result is as long as the longer array, and the shorter one counts as 0 past its end:
		// {3, 4} plus {1, 2, 5} gives {4, 6, 5}, and {3, 4} plus null gives {3, 4}.
		int[] sum = new int[Math.max(a.length, b.length)];
		for (int i = 0; i < sum.length; i++) {
			sum[i] = (i < a.length ? a[i] : 0) + (i < b.length ? b[i] : 0);
		}
		// A new array is built on each call, so callers may change it without touching either
		// offset field.
		return sum;
	}
}
