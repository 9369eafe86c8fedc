/*
 * Declares the operations an event sink must provide. Most are setter and getter pairs over the
 * same type, such as setWorld and getWorld with NetConnection or setRegion and getRegion with
 * SessionStats. The rest are argument-less calls (reset, finish, unload, refresh, runScript) and
 * two Sprite factories. No implementation is given here, so call order and what the getters return
 * are decided by each implementing class.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface GameEventSink {
    public void setWorld(NetConnection event);

    public void setWeather(ConfigNode weather);

    public void setLighting(ProgressionTable lighting);

    /**
     * Tiles are handed over as an array of TimingRecord.
     */
    public void setTiles(TimingRecord[] mines);

    public void setItems(List<NameGenerator> items);

    public void setTags(List<SpriteInfo> tags);

    public void setFlag(byte flag);

    public SpriteCanvas getShape();

    public ConfigNode getWeather();

    public NetConnection getWorld();

    public ClientContext getSound();

    public ProgressionTable getLighting();

    public void setRegion(SessionStats state);

    public SessionStats getRegion();

    public void setQuests(List<KeyedBytes> quests);

    public List<KeyedBytes> getQuests();

    public void setTrades(List<ModelSpec> exchange);

    /**
     * Items are exposed two ways: keyed by Byte here and as the List from getItems, both with
     * NameGenerator elements, the type setItems accepts.
     */
    public Map<Byte, NameGenerator> getItemsById();

    public List<NameGenerator> getItems();

    public void setName(String name);

    public void reset();

    public void setEnabled(boolean enabled);

    public void setEffects(List<ItemDefinition> effects);

    public String formatTime(long time);

    public byte getFlag();

    public void setSpells(Map<Byte, List<EncodedBlob>> spells);

    public Map<Byte, List<EncodedBlob>> getSpells();

    public void clearSpells();

    public void unload();

    public void setLabel(String label, byte category);

    /**
     * Builds a Sprite from a length, a type name and parallel arrays of choices and values.
     */
    public Sprite createField(int length, String type, String[] choices,
            String[] values);

    /**
     * Takes the same arguments as createField plus a SpriteCanvas, the type that setShape,
     * getShape and clearShape also work with.
     */
    public Sprite createFieldWithShape(int length, String type,
            String[] choices, String[] values, SpriteCanvas shape);

    public void finish();

    public void setShape(SpriteCanvas shape);

    public void clearShape();

    public void setUnits(NamedCode[] names, List<Descriptor> units);

    public MainWindow getTexture();

    public void refresh();

    /**
     * Each argument's type matches a getter declared below: getTitle, getRegionData, getParams and
     * getMeshes.
     */
    public void loadScene(String name, SessionStats region, ItemInfo[] params,
            Friend[] meshes);

    public String getTitle();

    public ItemInfo[] getParams();

    public void setTitle(String title);

    public SessionStats getRegionData();

    public Friend[] getMeshes();

    public void setScript(LongTriple location);

    public void runScript();

    public LongTriple getScript();

    public void setNote(String note);
}
