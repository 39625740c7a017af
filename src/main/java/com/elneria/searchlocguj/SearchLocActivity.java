/*
 * Screen that finds the location text of a cell by cell ID and operator. At start it asks for
 * storage write permission and makes sure the database file exists by copying the bundled asset,
 * either at once or after a grant in onRequestPermissionsResult. The spinner stores the chosen
 * operator in MYMSP. The Search button queries DatabaseHelper.GetDataLOC with the typed cell ID
 * and MYMSP and shows the first row; when there are several rows, Next cycles through them and
 * wraps back to the first. The share button sends whatever text was last shown. The cursor c is
 * shared by these listeners and closed on each new search and in onDestroy.
 */
package com.elneria.searchlocguj;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SearchLocActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    EditText CELLID;
    Button btnSearch,btnNext;
    ImageButton bshare;
    TextView LOC;
    /**
     * Result of the latest search; the Next listener reads it across clicks.
     */
    Cursor c = null;
    /**
     * Zero-based position of the row on screen, shown to the user as x + 1.
     */
    int x=0;
    String MYMSP;
    /**
     * Text of the row or message last shown; the share button sends this.
     */
    String MyMsg;
    private static final int My_Permission_Request_Storage=1;
    private static final int My_Permission_Request_Internet=1;
    Spinner spMsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_loc);

        CELLID=findViewById(R.id.etcellid);
        btnSearch=findViewById(R.id.btn1);
        btnNext=findViewById(R.id.btn2);
        bshare=findViewById(R.id.btnshare);
        btnNext.setVisibility(View.INVISIBLE);
        LOC=findViewById(R.id.tvloc);
        spMsp=findViewById(R.id.sp1);

        //External Storage Write Permission
        if(ContextCompat.checkSelfPermission(SearchLocActivity.this,
                WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SearchLocActivity.this,
                    WRITE_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(SearchLocActivity.this,
                        new String[]{WRITE_EXTERNAL_STORAGE}, My_Permission_Request_Storage);
                ActivityCompat.requestPermissions(SearchLocActivity.this,
                        new String[]{WRITE_EXTERNAL_STORAGE}, My_Permission_Request_Storage);

            } else{
                ActivityCompat.requestPermissions(SearchLocActivity.this,
                        new String[]{WRITE_EXTERNAL_STORAGE}, My_Permission_Request_Storage);
                ActivityCompat.requestPermissions(SearchLocActivity.this,
                        new String[]{WRITE_EXTERNAL_STORAGE}, My_Permission_Request_Storage);
            }
        }

        // Below API 23, permissions are granted at install, so the copy runs here, as it does when
        // storage is allowed already. Else it runs in onRequestPermissionsResult after a grant.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                SearchLocActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/MobileClueData/Mobile.db";
            File f = new File(FilePath);
            if (f.exists()) {
                Toast.makeText(SearchLocActivity.this, "Database Allready Exists!!", Toast.LENGTH_SHORT).show();
            }else {
                copyAsset("Mobile.db");
            }
        }

        //MSP
        ArrayAdapter<CharSequence> adapter= ArrayAdapter.createFromResource(this, R.array.msp, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMsp.setAdapter(adapter);
        spMsp.setOnItemSelectedListener(this);
        // The instance is discarded; creating it sets DatabaseHelper's static context, which its
        // copyAsset depends on.
        new DatabaseHelper(this);

        btnSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOC.setText("");
                // MYMSP is set only by onItemSelected.
                final String MSP = MYMSP.toString();
                final String CELL = CELLID.getText().toString();
                if(CELL.isEmpty())
                {
                    Toast.makeText(SearchLocActivity.this, "Select CELLID and MSP", Toast.LENGTH_LONG).show();
                }else {
                    // c is shared with the Next listener below, which pages through this result.
                    // The previous search's cursor is closed first.
                    if (c != null) {
                        c.close();
                    }
                    c= DatabaseHelper.GetDataLOC(CELL,MSP);
                    // Replaced on every non-empty search. It reads MyMsg when clicked, so it
                    // shares the row on screen at that moment, not the first result.
                    bshare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String  MyText="MobileClue-Search Cell Loc\n";
                            MyText += MyMsg +"\n\n";
                            MyText += "Sample Author - 5550100000";
                            Toast.makeText(SearchLocActivity.this, MyText, Toast.LENGTH_LONG).show();
                            Intent myIntent = new Intent(Intent.ACTION_SEND);
                            myIntent.setType("text/plain");
                            myIntent.putExtra(Intent.EXTRA_TEXT,MyText);
                            startActivity(Intent.createChooser(myIntent, "Share Via"));
                        }
                    });

                    if (c.getCount() > 0) {
                        if(c.getCount() == 1)
                        {
                            c.moveToFirst();
                            x = 0;
                            // Each row's text starts with a newline, so the 1-based number sits on
                            // its own line above the details, e.g. "1" then "LAC-CELLID
                            // (LAC-CELLID)".
                            LOC.setText((x + 1) + c.getString(0));
                            MyMsg=c.getString(0);
                            btnNext.setVisibility(View.INVISIBLE);

                        }else {
                            x = 0;
                            c.moveToFirst();
                            LOC.setText((x + 1) + c.getString(0));
                            MyMsg=c.getString(0);

                            btnNext.setVisibility(View.VISIBLE);
                            // Bound only when a search returns more than one row; it keeps working
                            // on c until the next search replaces it.
                            btnNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // moveToNext already moves to x + 1, so after x is raised
                                    // moveToPosition(x) stays on the same row. With 3 rows, clicks
                                    // show 2, then 3, then moveToNext fails and the view returns
                                    // to row 1 with x reset to 0.
                                    if (c.moveToNext()) {

                                        x = x + 1;
                                        c.moveToPosition(x);
                                        LOC.setText((x + 1)+c.getString(0));
                                        MyMsg=c.getString(0);
                                    } else {
                                        c.moveToFirst();
                                        x = 0;
                                        LOC.setText((x + 1) + c.getString(0));
                                        MyMsg=c.getString(0);

                                    }
                                }
                            });
                        }

                    } else {

                        // Both the screen and the shared text get the not-found message, so
                        // sharing after a miss sends this text.
                        LOC.setText("Sorry, Given CELLID Not Avilable in Our Database!!");
                        MyMsg="Sorry, Given CELLID Not Avilable in Our Database!";
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the last search's cursor; the shared database handle inside DatabaseHelper
        // stays open.
        if (c != null) {
            c.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label text becomes the MSP query parameter, so it must match the stored MSP values
        // exactly.
        MYMSP=spMsp.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case My_Permission_Request_Storage:

                // grantResults is empty when the request is cancelled, which falls through to the
                // no-permission Toast.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // After a grant, this repeats the check from onCreate: the asset is copied
                    // only when the file is missing, so an existing database is never overwritten
                    // here.
                    if(ContextCompat.checkSelfPermission(SearchLocActivity.this,
                            WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                        String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/MobileClueData/Mobile.db";
                        File f = new File(FilePath);
                        if (f.exists()) {
                            Toast.makeText(SearchLocActivity.this, "Database Allready Exists!!", Toast.LENGTH_SHORT).show();
                        } else {
                            copyAsset("Mobile.db");
                        }
                    }
                }else {
                    Toast.makeText(this, "No Permission Granted to copy Database!!", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    /**
     * Same copy as DatabaseHelper.copyAsset, but it reads this activity's assets and shows Toasts
     * on this activity. Any existing file at the target is replaced, so callers check for it
     * first.
     */
    public void copyAsset(String filename) {
        AssetManager assetmanager = getAssets();
        InputStream inStream = null;
        OutputStream outStream = null;
        String fullpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MobileClueData";

        File dir = new File(fullpath);

        if (!dir.exists()) {
            dir.mkdir();
        }

        try {
            inStream = assetmanager.open(filename);
            File outFile = new File(fullpath, filename);
            outStream = new FileOutputStream(outFile);
            CopyFile(inStream, outStream);
            Toast.makeText(SearchLocActivity.this, "File Copy Successfully!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(SearchLocActivity.this, "File Copy Failed!", Toast.LENGTH_SHORT).show();
        }
        finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes only the count that read returns, so a short final chunk copies no stale bytes left
     * in the buffer.
     */
    private void CopyFile(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, read);
        }
    }

}
