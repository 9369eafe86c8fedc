package smileywarseditor.plugins;

import java.io.Serializable;

/**
 * What one editor plugin keeps in a saved editor file: the plugin's name and its objects, handed
 * back to the same plugin on load.
 */
public class PluginSave implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String pluginName;
	public final Object[] objects;

	/**
	 * A passed array is kept as given, not copied, so later changes to it show in the save.
	 */
	public PluginSave(String pluginName, Object... objects) {
		this.pluginName = pluginName;
		this.objects = objects;
	}
}
