/*
 * Maps an installed app to the store that installed it, and builds launch and store-page intents.
 * getInstallerStore asks the package manager for the installer package name and passes it to
 * AppStore.Companion.fromInstaller. That method picks the first AppStore constant whose prefix
 * occurs in the name. Each constant then builds its own store URL in openStorePage.
 */
package app.device3;

import kotlin.text.StringsKt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class AppStoreHelper {

  public static final AppStoreHelper instance = new AppStoreHelper();

  private AppStoreHelper() {
  }

  /**
   * Returns null when there is no package manager or when the package has no launchable activity.
   */
  public final Intent getLaunchIntent( Context context, String packageName ) {
    PackageManager packageManager = context.getPackageManager();
    Intent launchIntent;
    if ( packageManager != null ) {
      launchIntent = packageManager.getLaunchIntentForPackage( packageName );
    } else {
      launchIntent = null;
    }

    return launchIntent;
  }

  public final AppStoreHelper.AppStore getInstallerStore( Context context, String applicationId ) {
    AppStore.Companion companion = AppStore.Companion;
    String installer = context.getPackageManager().getInstallerPackageName( applicationId );
    String installerPackageName = installer;
    // A missing installer becomes an empty string, which contains no prefix, so the store is then
    // null.
    if ( installer == null ) {
      installerPackageName = "";
    }

    return companion.fromInstaller( installerPackageName );
  }

  public enum AppStore {
    /**
     * Arguments in order: installer package name, the prefix fromInstaller matches, the base store
     * URL, and the query parameter that carries the package name.
     */
    GOOGLE_PLAY( "com.android.vending", "com.android", "https://play.google.com/store/apps/details", "id" ),
    AMAZON_APPSTORE( "com.amazon.venezia", "com.amazon", "http://www.amazon.com/gp/mas/dl/android", "p" );

    public static final AppStore.Companion Companion = new AppStore.Companion();

    private final String installerPackageName;
    private final String installerPrefix;
    private final String storeUrl;
    private final String packageQueryParameter;

    AppStore( String installerPackageName, String installerPrefix, String storeUrl, String packageQueryParameter ) {
      this.installerPackageName = installerPackageName;
      this.installerPrefix = installerPrefix;
      this.storeUrl = storeUrl;
      this.packageQueryParameter = packageQueryParameter;
    }

    public final String getInstallerPrefix() {
      return installerPrefix;
    }

    public final void openStorePage( Context context, String packageName ) {
      Intent intent = new Intent( "android.intent.action.VIEW" );
      // Adds the package as a query parameter. For example, the first constant gives its base URL
      // plus ?id=<packageName>.
      intent.setData( Uri.parse( storeUrl ).buildUpon().appendQueryParameter( packageQueryParameter, packageName ).build() );
      context.startActivity( intent );
    }

    public static final class Companion {
      private Companion() {
      }

      public final AppStore fromInstaller( String installerPackageName ) {
        AppStore[] stores = AppStore.values();
        int count = stores.length;

        for( int index = 0; index < count; ++index ) {
          AppStore store = stores[ index ];
          // This is a case-sensitive substring test in declaration order. Any installer name that
          // contains the first prefix, not just that store's own package, maps to the first
          // constant.
          if ( StringsKt.contains( installerPackageName, store.getInstallerPrefix(), false ) ) {
            return store;
          }
        }

        return null;
      }
    }
  }
}
