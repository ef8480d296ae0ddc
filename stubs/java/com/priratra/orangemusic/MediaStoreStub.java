// Stand-in (stubs/): the phone's media store, which Robolectric does not have.
package com.priratra.orangemusic;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric does
 * not have. A SQLite table "audio" holds the columns the app reads; index() fills it from a folder
 * of WAV files as a phone's media scanner would, and tells Robolectric's MediaPlayer each file's
 * length so that the app can prepare and play it. No album art is stored: opening art answers
 * FileNotFoundException (ContentProvider's own openFile), and the player shows its default image.
 */
public class MediaStoreStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, album TEXT,"
				+ " title TEXT, _data TEXT, mime_type TEXT, album_id INTEGER, artist_id INTEGER,"
				+ " duration INTEGER, date_modified INTEGER, _size INTEGER, title_key TEXT)");
		return true;
	}

	/**
	 * Lists each "Artist - Title.wav" of the folder: album from the folder's name, duration read
	 * from the file.
	 */
	public void index(File folder) throws Exception {
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".wav"));
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().substring(0, file.getName().length() - 4);
			int dash = name.indexOf(" - ");
			String artist = dash < 0 ? MediaStore.UNKNOWN_STRING : name.substring(0, dash);
			String title = name.substring(dash < 0 ? 0 : dash + 3);
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			int duration = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
			ContentValues values = new ContentValues();
			values.put("artist", artist);
			values.put("album", folder.getName());
			values.put("title", title);
			values.put("_data", file.getAbsolutePath());
			values.put("mime_type", "audio/x-wav");
			values.put("album_id", idOf("album", folder.getName()));
			values.put("artist_id", idOf("artist", artist));
			values.put("duration", duration);
			values.put("date_modified", file.lastModified() / 1000);
			values.put("_size", file.length());
			values.put("title_key", title.toLowerCase(Locale.ROOT));
			insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
		}
	}

	/** Songs of one album (or one artist) share its id; a new one takes the next. */
	private long idOf(String column, String value) {
		try (Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?",
				new String[] { value })) {
			if (c.moveToFirst())
				return c.getLong(0);
		}
		return DatabaseUtils.longForQuery(db,
				"SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/audio";
	}
}
