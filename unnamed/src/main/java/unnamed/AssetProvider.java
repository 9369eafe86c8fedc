/*
 * Lets callers read and replace the ClientContext an implementer holds.
 */
package unnamed;

public interface AssetProvider {

	ClientContext getAssets();

	void setAssets(ClientContext context);
}
