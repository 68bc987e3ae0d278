/* Replacement for the k.gcm.lib more-apps client: what one row of the list shows. */
package k.gcm.lib.model;

public class MoreAppsModel {
	public String title, description, packageName;
}
