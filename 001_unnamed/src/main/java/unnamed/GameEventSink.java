package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Receives game state from outside and exposes it again through the matching getters.
 */
public interface GameEventSink {
    public void setWorld(ActionSender event);

    public void setWeather(Message2 weather);

    public void setLighting(CategoryModel lighting);

    /**
     * Tiles are handed over as an array of Mine.
     */
    public void setTiles(Mine[] mines);

    public void setItems(List<UnitEntry> items);

    public void setTags(List<ConfigSource> tags);

    public void setFlag(byte flag);

    public GamePanel getShape();

    public Message2 getWeather();

    public ActionSender getWorld();

    public GameContext2 getSound();

    public CategoryModel getLighting();

    public void setRegion(PlayerState state);

    public PlayerState getRegion();

    public void setQuests(List<SlotData> quests);

    public List<SlotData> getQuests();

    public void setTrades(List<ModelSpec> exchange);

    /**
     * Items keyed by their byte id, next to the ordered list that getItems returns.
     */
    public Map<Byte, UnitEntry> getItemsById();

    public List<UnitEntry> getItems();

    public void setName(String string);

    public void reset();

    public void setEnabled(boolean enabled);

    public void setEffects(List<ItemDefinition> effects);

    public String formatTime(long time);

    public byte getFlag();

    /**
     * Spell lists grouped by a byte key; clearSpells empties them.
     */
    public void setSpells(Map<Byte, List<EncodedBlob>> spells);

    public Map<Byte, List<EncodedBlob>> getSpells();

    public void clearSpells();

    public void unload();

    public void setLabel(String label, byte category);

    /**
     * Builds a Widget from a length, a type name and parallel arrays of choices and values.
     */
    public Widget createField(int length, String type, String[] choices,
            String[] values);

    /**
     * Same as createField but placed on the given shape.
     */
    public Widget createFieldWithShape(int length, String type,
            String[] choices, String[] values, GamePanel shape);

    public void finish();

    public void setShape(GamePanel shape);

    public void clearShape();

    public void setUnits(NamedCode[] names, List<Descriptor> units);

    public Context getTexture();

    public void refresh();

    /**
     * Takes a scene name along with its region, params and meshes, which getTitle, getRegionData,
     * getParams and getMeshes read back.
     */
    public void loadScene(String name, PlayerState region, Unit[] params,
            Friend[] meshes);

    public String getTitle();

    public Unit[] getParams();

    public void setTitle(String string);

    public PlayerState getRegionData();

    public Friend[] getMeshes();

    public void setScript(Locale2 location);

    public void runScript();

    public Locale2 getScript();

    public void setNote(String note);
}
