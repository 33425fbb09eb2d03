/*
 * Reads and writes values in the app's default shared preferences. Objects are stored as JSON
 * strings through Gson, and putValue picks the typed setter from the value's runtime class.
 */
package app.device3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public final class PreferencesHelper {

  public static final PreferencesHelper instance = new PreferencesHelper();

  private PreferencesHelper() {
  }

  public final SharedPreferences getDefaultPrefs( Context context ) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
    return preferences;
  }

  /**
   * A missing key yields an empty string, which Gson turns into null. The stored JSON must match
   * typeObject.
   */
  public final Object getObject( Context context, String key, Class typeObject ) {
    String json = this.getDefaultPrefs( context ).getString( key, "" );
    return ( new Gson() ).fromJson( json, typeObject );
  }

  public final void putObject( Context context, String key, Object value ) {
    // apply queues the write to disk but updates memory at once, so a getObject right afterwards
    // sees the new value.
    this.getDefaultPrefs( context ).edit().putString( key, ( new Gson() ).toJson( value ) ).apply();
  }

  public final void putValue( SharedPreferences preferences, String key, Object value ) {
    SharedPreferences.Editor updated;
    // Both null and String go to putString; SharedPreferences treats a null string as removing the
    // key.
    if ( value != null && !( value instanceof String ) ) {
      if ( value instanceof Integer ) {
        SharedPreferences.Editor editor = preferences.edit();
        updated = editor.putInt( key, ( (Number)value ).intValue() );
        updated.apply();
      } else if ( value instanceof Boolean ) {
        SharedPreferences.Editor editor = preferences.edit();
        updated = editor.putBoolean( key, ( (Boolean)value ).booleanValue() );
        updated.apply();
      } else if ( value instanceof Float ) {
        SharedPreferences.Editor editor = preferences.edit();
        updated = editor.putFloat( key, ( (Number)value ).floatValue() );
        updated.apply();
      } else {
        // Only Integer, Boolean, Float, Long and String are accepted; a Double or any other type
        // throws.
        if ( !( value instanceof Long ) ) {
          throw new UnsupportedOperationException( "Not yet implemented" );
        }

        SharedPreferences.Editor editor = preferences.edit();
        updated = editor.putLong( key, ( (Number)value ).longValue() );
        updated.apply();
      }
    } else {
      SharedPreferences.Editor editor = preferences.edit();
      updated = editor.putString( key, (String)value );
      updated.apply();
    }
  }
}
