/*
 * Scans QR codes with a ZBar camera view to mark attendance. onCreate requests camera and storage
 * permissions and places the scanner inside the cameraPreview frame. onResume and onPause start
 * and stop the camera and re-register the result handler. A scan whose text names the attendance
 * marking page becomes a logon gateway URL carrying the stored credentials, which opens in
 * WebViewActivity. Any other scan shows a dialog and then resumes scanning. Back, whether by the
 * key or the home button, opens MenuActivity and finishes this screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.utils.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRCodeReader extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    private FrameLayout cameraContainer;
    /**
     * Shown in the action bar and passed on to the confirmation page; it is read from the
     * headerTitle extra and is null if that extra is absent.
     */
    private String headerTitle = "";
    private ZBarScannerView scannerView;

    @Override
    public void onBackPressed() {
        // Opens MenuActivity and closes this screen, instead of returning to whatever launched it.
        startActivityForResult(new Intent(getApplicationContext(), MenuActivity.class), 0);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        headerTitle = getIntent().getStringExtra("headerTitle");
        AppUtils.requestPermission(this,this,Manifest.permission.CAMERA);
        AppUtils.requestPermission(this,this,Manifest.permission.READ_EXTERNAL_STORAGE);
        AppUtils.requestWriteStoragePermission(this,this);
        // Overrides the view finder factory so the scanner draws CustomViewFinderView.
        scannerView = new ZBarScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        cameraContainer = (FrameLayout) findViewById(R.id.cameraPreview);
        cameraContainer.addView(scannerView);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(headerTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendance_history_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // The slide animation is applied after onBackPressed has already called finish.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            case R.id.att_history_btn:
                // The history button opens the attendance history page in WebViewActivity through
                // the app logon URL.
                String url = UrlBuilder.buildAppLogonUrl(getApplicationContext(), "QRCodeAttendanceHistory");
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "History");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume acquires it
        // again.
        scannerView.stopCamera();
    }

    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so results reach this activity after every
        // resume.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent urlIntent;
        String QRResultString = result.getContents();
        // Only texts containing the attendance marking page name are accepted; everything else
        // falls through to the invalid code dialog.
        if (!QRResultString.isEmpty() && QRResultString.contains("CR_NAttendanceSessionMark_M.aspx")) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
            // Stored values are read from the wizlearn_preference file and passed through
            // AppUtils.decrypt before use.
            String puid = AppUtils.decrypt(prefs.getString("puid", null));
            String schoolID = AppUtils.decrypt(prefs.getString("school_id", null));
            String password = AppUtils.decrypt(prefs.getString("password", null));
            // Example: with schoolID abc and puid 42 the URL is
            // base/abc/Mobile/LogonGateway.aspx?param=puid=_42&app=QRCodeForAttendance&device=android&usrpw=...,
            // followed by paramtype and scanResult. Only the password and the scanned text are
            // URL-encoded, and the puid gets a leading underscore.
            String url = UrlBuilder.getBaseUrl() + "/" + schoolID + "/Mobile/LogonGateway.aspx?param=" + ("puid=" + ("_" + puid) + "&app=" + "QRCodeForAttendance" + "&device=") + "android" + "&usrpw=" + encodeQueryValue(password) + "&paramtype=" + "android" + "&scanResult=" + encodeQueryValue(QRResultString);
            urlIntent = new Intent(getApplicationContext(), WebViewActivity.class);
            urlIntent.putExtra("url", url);
            urlIntent.putExtra("type", "Attendance Confirmation");
            urlIntent.putExtra("qrcode_title", headerTitle);
            startActivity(urlIntent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("The QR Code is invalid. Please try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Waits 500 ms after OK, then calls resumeCameraPreview, which hands results to
                // this activity again and continues scanning.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scannerView.resumeCameraPreview(QRCodeReader.this);
                    }
                }, 500);
            }
        });
        builder.create().show();
    }

    /**
     * Encodes a query value as UTF-8 form data, so a space becomes + and & becomes %26; null comes
     * back as null. UTF-8 is a standard Java charset, so the catch is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class CustomViewFinderView extends ViewFinderView {
        public final Paint textPaint = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            initPaint();
        }

        public CustomViewFinderView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            initPaint();
        }

        private void initPaint() {
            this.textPaint.setColor(Color.WHITE);
            this.textPaint.setAntiAlias(true);
            // The text size is 40 sp converted to pixels for the current screen density.
            this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40.0f, getResources().getDisplayMetrics()));
            setSquareViewFinder(true);
        }

        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect framingRect = getFramingRect();
            float textPadding = 10.0f;
            float textLeftPos;
            if (framingRect != null) {
                textLeftPos = framingRect.left;
                // Places the text baseline 10 px plus one text height below the bottom of the
                // framing rect, left-aligned with it.
                textPadding = framingRect.bottom + 10.0f + this.textPaint.getTextSize();
            } else {
                textLeftPos = canvas.getHeight() - this.textPaint.getTextSize() - 10.0f;
            }
            canvas.drawText("", textLeftPos, textPadding, this.textPaint);
        }
    }
}
