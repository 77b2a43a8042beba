/*
 * Saves a ReaderConfig by reflection and rebuilds it the same way: saveConfig writes each instance
 * field as a name and text row, and getConfig converts the rows back into a new ReaderConfig. Call
 * open or initialize first. Call setProfile before save, because save writes whatever pending
 * holds.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps one Shuttle ReaderConfig, the audio settings a reader connected with or the server gave
 * for this phone, one row per setting.
 */
public class ProfileDatabase extends SQLiteOpenHelper {

    /**
     * Null until open() runs; hasConfig, getConfig and saveConfig use it directly.
     */
    private SQLiteDatabase database;
    private ReaderConfig pending;

    public ProfileDatabase(Context context) {
        super(context, "reader_profile.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on setting allows one row per field name.
        db.execSQL("CREATE TABLE profile (setting TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void initialize() {
        open();
    }

    public boolean hasConfig() {
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM profile", null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    public boolean hasProfile() {
        return hasConfig();
    }

    public ReaderConfig getConfig() {
        ReaderConfig config = new ReaderConfig();
        try (Cursor cursor = database.rawQuery("SELECT setting, value FROM profile", null)) {
            while (cursor.moveToNext()) {
                // Each row's setting must name a declared ReaderConfig field. A row naming no
                // field throws NoSuchFieldException, which is logged, and the config comes back
                // with only the fields read before that row.
                Field field = ReaderConfig.class.getDeclaredField(cursor.getString(0));
                field.setAccessible(true);
                field.set(config, parse(field.getType(), cursor.getString(1)));
            }
        } catch (ReflectiveOperationException e) {
            Logger2.log("ProfileDatabase: stored profile not read: " + e);
        }
        return config;
    }

    public ReaderConfig getProfile() {
        return getConfig();
    }

    public void saveConfig(ReaderConfig config) {
        database.beginTransaction();
        try {
            // All rows are deleted and rewritten in one transaction. If a field can't be read,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
            // rows stay.
            database.delete("profile", null, null);
            for (Field field : ReaderConfig.class.getDeclaredFields()) {
                // Static fields are skipped, so only per-instance settings are stored.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    ContentValues values = new ContentValues();
                    values.put("setting", field.getName());
                    values.put("value", format(field.get(config)));
                    database.insert("profile", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            Logger2.log("ProfileDatabase: profile not saved: " + e);
        } finally {
            database.endTransaction();
        }
    }

    public void setProfile(ReaderConfig config) {
        pending = config;
    }

    public void save() {
        saveConfig(pending);
    }

    /** Support levels are kept as their names joined by commas, an empty name for none. */
    private static String format(Object value) {
        if (!(value instanceof SupportLevel[])) {
            // Any other value is stored as String.valueOf text, so 12 becomes "12" and null
            // becomes "null".
            return String.valueOf(value);
        }
        StringBuilder names = new StringBuilder();
        for (SupportLevel level : (SupportLevel[]) value) {
            names.append(level == null ? "" : level.name()).append(',');
        }
        return names.toString();
    }

    private static Object parse(Class type, String value) {
        if (type == SupportLevel[].class) {
            // A limit of -1 keeps trailing empty parts, and the part after the final comma is
            // dropped. A stored "NAME,," gives three parts and two levels, the second null. An
            // empty string gives one part and an empty array.
            String[] names = value.split(",", -1);
            SupportLevel[] levels = new SupportLevel[names.length - 1];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = names[i].isEmpty() ? null : SupportLevel.valueOf(names[i]);
            }
            return levels;
        }
        // Only int, short, byte and double fields are converted; a field of any other type gets
        // the stored text itself.
        if (type == int.class) return Integer.valueOf(value);
        if (type == short.class) return Short.valueOf(value);
        if (type == byte.class) return Byte.valueOf(value);
        if (type == double.class) return Double.valueOf(value);
        return value;
    }
}
