package util.support;

import android.content.Context;
import android.content.res.Resources;

import com.gartaro.mydmxgo.R;

public class ResourceStrings {

	private final Resources resources;
	private final String packageName;

	/**
	 * Provides access to the strings.xml file, giving it a context as reference.
	 * Will throw an exception if context is null.
	 */
	public ResourceStrings(Context context) {
		Preconditions.checkNotNull(context);
		this.resources = context.getResources();
		// The package is resolved once from a fixed resource id, and getResourcePackageName throws
		// if that id is unknown.
		this.packageName = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
	}
	
	/**
	 * Gets the string value for the specified resource name. If none is found, null
	 * is returned.
	 * 
	 * @param stringName The name of the string as defined in strings.xml
	 */
	public String getString(String stringName) {
		int resId = resources.getIdentifier(stringName, "string", this.packageName);

		// getIdentifier returns 0 when no string of that name exists in the package.
		if (resId == 0) {
			return null;
		} else {
			return resources.getString(resId);
		}
	}
}
