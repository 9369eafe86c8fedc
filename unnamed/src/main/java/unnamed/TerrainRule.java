package unnamed;

import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import smileywarseditor.util.EditorTile;
import smileywarseditor.util.TileType;

/**
 * Правило соединения соседних ячеек в зависимости от типа рельефа
 * 
 */
public class TerrainRule {

	/**
	 * Rules for each terrain are checked in array order and the last matching rule decides, so
	 * order inside each array matters.
	 */
	private static final Map<Terrain, TerrainRule[]> rules = new HashMap<Terrain, TerrainRule[]>();
	static {
		rules.put(Terrain.MOUNTAINS, new TerrainRule[] { 
				new TerrainRule(false, Terrain.CASTLE, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT, Anchor4.BOTTOM_LEFT, Anchor4.BOTTOM_RIGHT)),
				new TerrainRule(false, Terrain.FOREST, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT, Anchor4.BOTTOM_LEFT, Anchor4.BOTTOM_RIGHT)),
				new TerrainRule(false, Terrain.MOUNTAINS_HIGH, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT, Anchor4.BOTTOM_LEFT, Anchor4.BOTTOM_RIGHT))
		});
		// High mountains block forest only on the LEFT and RIGHT edges, while castle is blocked on
		// four edges.
		rules.put(Terrain.MOUNTAINS_HIGH, new TerrainRule[] {
				new TerrainRule(false, Terrain.CASTLE, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT, Anchor4.BOTTOM_LEFT, Anchor4.BOTTOM_RIGHT)),
				new TerrainRule(false, Terrain.FOREST, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT))
		});
		
		// The general rule(false) comes first and blocks every neighbour; the later bridge rules
		// override it, so water, and for plains also street, can still connect. Putting the
		// general rule last would block them again.
		rules.put(Terrain.STREET, new TerrainRule[] { new TerrainRule(false), new TerrainRule(true, Terrain.WATER) });
		rules.put(Terrain.PLAINS, new TerrainRule[] { new TerrainRule(false), new TerrainRule(true, Terrain.WATER), new TerrainRule(true, Terrain.STREET)});
		
		rules.put(Terrain.FOREST, new TerrainRule[] {
				new TerrainRule(false, Terrain.CASTLE, EnumSet.of(Anchor4.LEFT, Anchor4.RIGHT, Anchor4.BOTTOM_LEFT, Anchor4.BOTTOM_RIGHT))
		});
	}
	
	/**
	 * Можно ли соединить ячейку tile1 с соседней ячейкой tile2
	 * @param tile1 - целевая ячейка
	 * @param tile2 - исходная ячейка
	 */
	public static boolean canConnectCells(Tile tile1, Tile tile2) {
		boolean result = true;
		Anchor4 tempEdge = Anchor4.fromTiles(tile1, tile2);
		byte type2 = tile2.type;
		// The rules come from the first tile's terrain, and the second tile is only matched by its
		// type id and the edge between them.
		result = resolveRule(rules.get(tile1.getTerrain()), type2, tempEdge);
		return result;
	}
	
	/**
	 * Позволяет ли правило типа перейти с первой ячейки на вторую
	 */
	public static boolean canConnectTiles(EditorTile cell1, EditorTile cell2) {
		boolean result = true;
		Point pos1 = cell1.getPosition();
		Anchor4 tempEdge = Anchor4.fromPoints(pos1, cell2.getPosition());
		TileType type22 = cell2.getType();
		int type = cell1.getType().ordinal();
		// Ids are narrowed to byte before being compared with Terrain.getId(), so ids above 127
		// wrap.
		byte type2 = (byte) type22.id;
		// The tile type's ordinal is offset by one to get a terrain id, so ordinal 0 looks up
		// terrain id 1. Reordering TileType shifts every mapping.
		Terrain terrain1 = Terrain.fromId(type + 1);
		TerrainRule[] terrainRules = rules.get(terrain1);
		result = resolveRule(terrainRules, type2, tempEdge);
		return result;
	}

	/**
	 * Применить правила рельефа; результат даёт последнее подходящее правило.
	 */
	private static boolean resolveRule(TerrainRule[] terrainRules, byte type2, Anchor4 tempEdge) {
		boolean result = true;
		// A terrain with no entry in the map, such as castle or water, connects to every
		// neighbour.
		if (terrainRules != null) {
			for (TerrainRule rule: terrainRules) {
				// A null terrain or null edge set on a rule means it matches any neighbour or any
				// edge.
				if ((rule.getTerrain() == null || rule.getTerrain().getId() == type2)
						&& (rule.getEdges() == null || rule.getEdges().contains(tempEdge)))
					result = rule.isBridge();
			}
		}
		return result;
	}

	/** является ли правило исключением **/
	private boolean bridge = false;
	
	/** тип рельефа, для которого приминяется правило**/
	private Terrain terrain;
	
	/** на каких границах применяется правило **/
	private EnumSet<Anchor4> edges;

	/**
	 * Создает правило для любого соседнего рельефа
	 * @param bridge - является ли правило исключением
	 */
	public TerrainRule(boolean bridge) {
		this.bridge = bridge;
	}
	
	/**
	 * Создает правило для заданного соседнего рельефа
	 * @param bridge - является ли правило исключением
	 * @param terrain - тип рельефа, для которого приминяется правило
	 */
	public TerrainRule(boolean bridge, Terrain terrain) {
		this.bridge = bridge;
		this.terrain = terrain;
	}

	/**
	 * Создает правило для заданного соседнего рельефа и сторон ячейки
	 * @param bridge - является ли правило исключением
	 * @param terrain - тип рельефа
	 * @param edges - стороны ячейки, для которых применимо правило
	 */
	public TerrainRule(boolean bridge, Terrain terrain, EnumSet<Anchor4> edges) {
		this.bridge = bridge;
		this.terrain = terrain;
		this.edges = edges;
	}

	

	/**
	 * Получить тип рельефа, для которого применимо правило.
	 */
	public Terrain getTerrain() {
		return terrain;
	}

	/**
	 * Получить границы, для которых применимо правило
	 */
	public EnumSet<Anchor4> getEdges() {
		return edges;
	}


	public boolean isBridge() {
		return bridge;
	}
	
}
