package valrarix._syvavo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Ringtones: a file copied into the public ringtones folder (where the ringtone picker looks for it),
 * added to the media store, and set as the phone's ringtone.
 */
public class Utility
{
	private static File getRingtoneFile(String filename)
	{
		File folder;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			folder = Environment.getExternalStorageDirectory();
		}
		else
		{
			folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES.toLowerCase(Locale.ENGLISH));
		}
		return new File(folder, filename);
	}

	/**
	 * Copies the ringtone into the ringtones folder and adds it to the media store as a ringtone,
	 * replacing an earlier entry of the same file.
	 * @return the ringtone's media store uri
	 */
	public static Uri installRingtone(Context context, String filename, InputStream in, String title, String album) throws IOException
	{
		File file = getRingtoneFile(filename);
		file.getParentFile().mkdirs();
		OutputStream out;
		try
		{
			out = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
		try
		{
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			out.close();
			in.close();
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		if (album != null)
		{
			values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
		}
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
		return context.getContentResolver().insert(table, values);
	}

	/**
	 * Sets an installed ringtone as the phone's ringtone and shows okMessage, or errorMessage when it
	 * is not installed or cannot be set. A null message is not shown.
	 */
	public static void setRingtone(Context context, String filename, String okMessage, String errorMessage)
	{
		boolean set = false;
		try
		{
			String path = getRingtoneFile(filename).getAbsolutePath();
			Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
			Cursor cursor = context.getContentResolver().query(table, new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
					{
						RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.withAppendedPath(table, cursor.getString(0)));
						set = true;
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			set = false;
		}

		String message = set ? okMessage : errorMessage;
		if (message != null)
		{
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Installs the ringtone, then sets it as the phone's ringtone.
	 */
	public static void installAndSetRingtone(Context context, String filename, InputStream in, String title, String okMessage, String errorMessage) throws IOException
	{
		installRingtone(context, filename, in, title, null);
		setRingtone(context, filename, okMessage, errorMessage);
	}
}
