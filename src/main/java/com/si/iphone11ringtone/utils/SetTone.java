/*
 * A background task that puts the chosen tone on external storage and then uses it. onPreExecute
 * shows a loading dialog. doInBackground downloads the file from the given URL, or copies it from
 * the app's raw resources when no URL is given. onPostExecute hides the dialog, finds or creates
 * the file's MediaStore audio row, and hands that row's URI to the action chosen by the type. The
 * file field carries the result from the background step to the UI-thread step.
 */
package com.si.iphone11ringtone.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.activity.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This saves the tone into an app-named folder on external storage and registers it in MediaStore.
 * It then acts on type: RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM set that
 * sound, 100 opens a contact picker, and 101 shares the file. Any other type goes straight to
 * RingtoneManager.
 */
public class SetTone extends AsyncTask<String, String, String> {
    String fName,dName,onlineUrl;
    int type;
    File file;
    Context _context;

    /**
     * A null url selects the bundled raw resource. The context must be a Main when the type is 100
     * or 101, because those paths cast it.
     */
    public  SetTone(String fileName,String displayName,String url,int notiType,Context context)
    {
        fName = fileName;
        dName = displayName;
        onlineUrl = url;
        type = notiType;
        _context = context;
    }


    @Override
    public void onPreExecute() {

        CDialog.showLoading(_context);
    }

    @Override
    public String doInBackground(String... strings) {

        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File folder = new File(root+ File.separator+_context.getResources().getString(R.string.app_name));
            // The mkdir result is ignored; if the folder cannot be made, opening the output stream
            // throws an IOException and the fail path runs.
            folder.mkdir();
            file = new File(folder,fName);

            // An existing file with this name is reused as is, without downloading or copying it
            // again.
            if (file.exists())
                return "Success";

            if (onlineUrl!=null) {
                // The file name is appended to the base URL, and only spaces are escaped, so "My
                // Tone.mp3" is requested as "My%20Tone.mp3".
                URL url = new URL((onlineUrl+fName).replace(" ", "%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // The output file is created before the response is read. If reading throws, the
                // catch below deletes the empty or partial file.
                FileOutputStream out = new FileOutputStream(file);
                InputStream in = null;
                try {
                    in = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    // The finally block closes both streams and disconnects whether the copy
                    // completes or throws.
                    out.close();
                    if (in != null) in.close();
                    connection.disconnect();
                }
                return "Success";
            }else{

                // Copy the bundled raw resource (file name without extension) to external storage
                String fullPath = "android.resource://" + _context.getPackageName()
                        + "/raw/" + fName.substring(0, fName.lastIndexOf('.'));
                AssetFileDescriptor assetFileDescriptor = null;
                try {
                    assetFileDescriptor = _context.getContentResolver().openAssetFileDescriptor(Uri.parse(fullPath), "r");
                } catch (FileNotFoundException e) {

                }
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                FileInputStream fis = assetFileDescriptor.createInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the resource, which ends the copy.
                    while((bytesRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                } finally {
                    fos.close();
                    // Closing this stream also closes the asset file descriptor.
                    fis.close();
                }

                return "Success";
            }
        }
        catch (IOException e) {
            Log.d("Error....", e.toString());
            // A partly written file is removed, so a later attempt does not take it as done.
            file.delete();
            // onPostExecute only hides the dialog for this result.
            return "fail";
        }

    }

    @Override
    public void onPostExecute(String s)
    {
        CDialog.hideLoading();

        // Only "Success" goes on to register the file and act on it.
        if (s.equals("Success"))
        {
            ContentResolver resolver = _context.getContentResolver();
            ContentValues values = new ContentValues();

            // The row is keyed by the absolute path, which is also what the lookup below matches
            // on.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, dName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));

            // Each listed type sets one MediaStore flag and shows a toast. Every other value,
            // including 100 and 101, is marked as a ringtone without a toast.
            switch (type)
            {
                case RingtoneManager.TYPE_RINGTONE :
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_NOTIFICATION :
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_ALARM :
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // An existing row for the same path is looked up first, so setting the same tone again
            // updates that row and does not insert a second one.
            Cursor cursor = resolver.query(uri, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);

            Uri newUri;

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                long id = cursor.getLong(0);

                // If the update throws, the existing row's id is still used to build the URI.
                try
                {
                    resolver.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                    newUri = ContentUris.withAppendedId(uri, id);

                    cursor.close();
                }
                catch (Exception e)
                {
                    newUri = ContentUris.withAppendedId(uri, id);
                    cursor.close();
                }
            }
            else
            {
                if (cursor != null)
                    cursor.close();
                // insert returns the new row's URI, or null when no row was created.
                newUri = resolver.insert(uri, values);
            }

            // Without a row URI there is nothing to assign, share or set, so the task ends here.
            if (newUri == null)
                return;

            if (type == 100)
            {
                try
                {
                    // The row URI is kept in Const.selUrl for the code that handles the picker's
                    // result, which Main receives with request code 1.
                    Const.selUrl = newUri.toString();
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    ((Main)_context).startActivityForResult(intent, 1);
                }
                catch (Throwable t)
                {
                    // Any Throwable, including a ClassCastException when the context is not a
                    // Main, ends the task silently.
                    return;
                }
            }else if (type == 101)
            {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/mp3");
                // The stream extra carries the MediaStore row URI rather than the file path.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(newUri.toString()));
                ((Main)_context).startActivity(Intent.createChooser(share, "Share audio File"));

            }else
            {
                // Any other type is passed to RingtoneManager as the sound type, and the new row
                // becomes that type's system default.
                RingtoneManager.setActualDefaultRingtoneUri(_context, type, newUri);
            }
        }
    }

    /**
     * Nothing in doInBackground calls publishProgress, so no progress is reported.
     */
    @Override
    public void onProgressUpdate(String... values)
    {

    }
}
