/*
 * Serves a prebuilt SQLite database that lives as a file in a folder on external storage, so
 * nothing is built by SQL here. The constructor hands the helper the full file path and stores the
 * context in a static field, and onUpgrade copies the bundled asset over that file. GetDataLOC is
 * static and opens its own read-only handle to the same path, so it needs only the file to exist.
 * copyAsset reads the static context, so a DatabaseHelper must be constructed before it runs.
 */
package com.elneria.searchlocguj;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME="Mobile.db";
    private static final String DB_PATH= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/MobileClueData/";
    private static final int My_Permission_Request_Storage=1;
    private static final int My_Permission_Request_Internet=1;
    private static int new_version=1802;
    /**
     * Static and overwritten by every constructor call, so copyAsset uses the context of the most
     * recently created helper.
     */
    private static Context mContext;
    /**
     * One handle shared by every GetDataLOC call; it is reopened only when missing or closed, and
     * nothing here closes it.
     */
    private static SQLiteDatabase mydb;

    public DatabaseHelper(Context context) {
        // Version 1 is the value onUpgrade is compared against.
        super(context, DB_PATH+DB_NAME, null,1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old_version, int new_version) {
        copyAsset(DB_NAME);
    }


    /**
     * All calls share one read-only handle, opened by the first that finds the file, and the caller
     * owns the returned cursor. Both values are bound as parameters, and no match gives a count of 0.
     */
    public static Cursor GetDataLOC(String CELL, String MSP)
    {
        if(mydb == null || !mydb.isOpen())
        {
            mydb=SQLiteDatabase.openDatabase(DB_PATH+DB_NAME,null,SQLiteDatabase.OPEN_READONLY);
        }

        // Joins the row into one text column, DETAILS, read by callers as column 0: a leading
        // newline, "LAC-CELLID (LAC-CELLID)", then location, then latitude-longitude-azimuth, then
        // MSP-TYPE, each on its own line.
        String Query = "Select ('\n'|| LAC || '-' || CELLID ||' (LAC-CELLID)'|| '\n'|| LOCATION || '\n' || LATI ||'-'|| LONGI || '-' || AZIMUTH || '\n'|| MSP || '-' || TYPE) AS DETAILS from CELL_GUJ where CELLID = ? and MSP = ?;";
        return mydb.rawQuery(Query, new String[]{CELL, MSP});
    }


    /**
     * Copies the named asset into the folder, replacing any file of that name, and reports the
     * outcome in a Toast. mkdir creates only the last folder level, so the storage root must
     * exist. Each stream is closed in its own try so that a failed close does not skip the other.
     */
    public void copyAsset(String filename) {
        InputStream inStream = null;
        OutputStream outStream = null;
        String fullpath=Environment.getExternalStorageDirectory().getAbsolutePath() +"/MobileClueData";

        File dir = new File(fullpath);

        if(!dir.exists())
        {
            dir.mkdir();
        }

        AssetManager assetmanager=mContext.getAssets();

        try
        {
            inStream = assetmanager.open(filename);
            File outFile = new File(fullpath, filename);
            outStream = new FileOutputStream(outFile);
            CopyFile(inStream, outStream);
            Toast.makeText(mContext.getApplicationContext(), "File Copy Successfully!", Toast.LENGTH_SHORT).show();
        }catch(IOException e)
        {
            e.printStackTrace();
            Toast.makeText(mContext.getApplicationContext(), "File Copy Failed!", Toast.LENGTH_SHORT).show();
        }
        finally {
            if(inStream != null)
            {
                try
                {
                    inStream.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(outStream != null)
            {
                try
                {
                    outStream.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and writes only the bytes read, so a
     * 2348-byte file goes as 1024, 1024 and 300.
     */
    private void CopyFile(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = inStream.read(buffer)) != -1)
        {
            outStream.write(buffer, 0, read);
        }
    }

}
