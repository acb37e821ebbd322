/*
 * Signs in with the credentials handed over by ManageAccountsActivity, without showing a login
 * form. When is_logout is set, onCreate first resets shared preferences to just the school id and
 * path. It then reads the account extras and calls encryptCredentials, which AES-encrypts a
 * timestamped user id and URL-encoded password and passes the Base64 text to requestLogin. The
 * HTTP response is parsed into a list. handleResponse then either stores the session and reopens
 * MenuActivity, opens a registration page, or shows an error dialog.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class ManageAccountsProcessingActivity extends Activity {

    private String logTag = "LoginActivity";
    private boolean isCorp;
    private School school;

    private ProgressBar progressBar;
    private Button retryButton;
    /**
     * First restored from preferences, then replaced in onCreate by the instance extra of the
     * chosen account.
     */
    private String schoolId = null;
    private String schoolPath = null;
    private boolean isParent = false;
    private boolean isLogout = false;

    /**
     * Set from the intent extras in onCreate and read later by encryptCredentials and
     * handleResponse.
     */
    String userId = null,password = null,instance = null,isParentText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_accounts_process_layout);

        // Checks if internet connection is available or not
        // If not, show a notification and stop here.
        if(!AppUtils.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        isLogout = getIntent().getBooleanExtra("is_logout", false);
        // If logged out, restore schoolId, schoolPath and isParent values and restore the value in shared pref
        if(isLogout == true){
            SharedPreferences prefs = this.getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            isCorp = prefs.getBoolean("is_corp", false);
            schoolId = AppUtils.decrypt(prefs.getString("school_id", ""));
            schoolPath = AppUtils.decrypt(prefs.getString("school_path", ""));
            isParent = prefs.getBoolean("is_parent",false);

            // Preserve the schoolId and path in the shared preferences and clear the other values
            SharedPreferences.Editor editor = this.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE).edit();
            // Clearing and then writing back two keys leaves only school_id and school_path in
            // preferences. isCorp and isParent survive only in the fields read just above.
            editor.clear();
            editor.putString("school_id", AppUtils.encrypt(schoolId));
            editor.putString("school_path", AppUtils.encrypt(schoolPath));
            editor.commit();
        }



        userId=getIntent().getStringExtra("MAA-UserID");
        password=getIntent().getStringExtra("MAA-Password");
        instance=getIntent().getStringExtra("MAA-Instance");
        isParentText=getIntent().getStringExtra("MAA-IsParent");
        String  username=getIntent().getStringExtra("MAA-Username");
        String  imageUrl=getIntent().getStringExtra("MAA-ImageUrl");

        Log.i("LoginActivityCopy1",userId);

        // Boolean.valueOf yields true only for "true" in any letter case. Null or any other text
        // gives false.
        isParent = Boolean.valueOf(isParentText);
        // The selected account's instance overrides the restored school id, so the login targets
        // that account's school. schoolPath keeps the value read from preferences.
        schoolId=instance;
        this.encryptCredentials();
    }

    /**
     * The network check is repeated here because this method performs the request itself. On
     * success the parsed response fields go to handleResponse. On failure a toast is shown, and
     * the progress bar and retry button are touched only if they are non-null.
     */
    public void requestLogin(final Context context, String encryptedCredentials) {


        if(!AppUtils.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        HttpClient http = new HttpClient();
        String request = UrlBuilder.buildLoginUrl(encryptedCredentials, schoolId, isParent);
        http.get(request, new ResponseHandler() {
            @Override
            public void onSuccess(String responseText) {

                ArrayList<String> data = UrlBuilder.parseResponse(responseText);
                handleResponse(data);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(ManageAccountsProcessingActivity.this, getString(R.string.network_connection_error)+error.toString(),Toast.LENGTH_LONG).show();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds plain text of the form "userid=<stamp>|<id>&password=<encoded>". A password "a&b" is
     * encoded as "a%26b", so the ampersand does not split the query.
     */
    public void encryptCredentials() {

        String concatenatedCridentials = "";
        try {
            String timestamp = AppUtils.getUtcDateStamp();
            concatenatedCridentials = "userid=" + timestamp + "|" + userId + "&password=" + URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encryptedBase64Encoded = null;

        try {

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] key = "='3cF=vzZ*28~wa@5;Tt#h|cww@5B".getBytes("UTF-8");

            // The UTF-8 key bytes are fitted to exactly 16: longer keys are cut, shorter ones
            // padded with zeros. This gives an AES-128 key, and the same 16 bytes are used as the
            // IV. handleResponse derives both the same way to decrypt.
            byte[] keyBytes = new byte[16];
            int len = key.length;
            if (len > keyBytes.length) len = keyBytes.length;
            System.arraycopy(key, 0, keyBytes, 0, len);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

            c.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] bytepass = concatenatedCridentials.getBytes("UTF-8");

            byte[] encrypted = c.doFinal(bytepass);

            // Base64.DEFAULT wraps its output into lines and ends it with a newline. That text is
            // passed to UrlBuilder as it is.
            encryptedBase64Encoded = Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // If any encryption step throws, the value passed here is null and the request is still
        // attempted.
        requestLogin(ManageAccountsProcessingActivity.this, encryptedBase64Encoded);
    }

    /**
     * data[0] is a status. "true" means success, and data must then also hold puid, role and
     * display name at indexes 1 to 3. "ErrorCode 9" and "ErrorCode 3" are matched ignoring case,
     * and any other first value is shown as the error message itself.
     */
    public void handleResponse(ArrayList<String> data) {


        if(data == null || data.size() == 0){
            showAlert(getString(R.string.error),getString(R.string.return_incorrect_data));
            return;
        }

        String txtErrorCodePswdSuc = data.get(0);

        if(txtErrorCodePswdSuc.equalsIgnoreCase("true")){
            String puid = data.get(1);
            String role = data.get(2);
            String displayName=data.get(3);

            String dectext="";

            try {
                // Uses the same key and IV derivation as encryptCredentials. A failure is only
                // logged, and the preferences are saved regardless.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

                byte[] key = "='3cF=vzZ*28~wa@5;Tt#h|cww@5B".getBytes("UTF-8");

                byte[] keyBytes = new byte[16];
                int len = key.length;
                if (len > keyBytes.length) len = keyBytes.length;
                System.arraycopy(key, 0, keyBytes, 0, len);

                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

                c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                byte[] encryptedBytes = Base64.decode(puid, Base64.DEFAULT);

                byte[] decrypted = c.doFinal(encryptedBytes);
                dectext = new String(decrypted,"UTF-8"); // this is the decrypted text

            } catch (Exception e) {
                Log.v(logTag,e.toString());
            }


            // Save the values
            SharedPreferences.Editor editor = this.getSharedPreferences("wizlearn_preference", MODE_PRIVATE).edit();
            editor.putString("name", AppUtils.encrypt(userId));
            editor.putString("password", AppUtils.encrypt(password));
            editor.putBoolean("password_status", true);
            editor.putString("puid", puid);
            editor.putString("role", role);
            editor.putString("displayname", AppUtils.encrypt(displayName));
            editor.putString("school_id", AppUtils.encrypt(schoolId));
            editor.putString("school_path", AppUtils.encrypt(schoolPath));
            editor.putBoolean("is_parent", isParent);
            editor.putBoolean("is_corp", isCorp);
            // school is never assigned in this class, so this stores the encrypted schoolId under
            // "school".
            editor.putString("school", AppUtils.encrypt((school!=null)?school.getName():schoolId));
            editor.commit();

            this.openMenu();

            return;
        }else if(data.get(0).equalsIgnoreCase("ErrorCode 9")){
            /* Open registration activity */
            String registerUrl = UrlBuilder.buildPageUrl("register", schoolId,userId);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("is_register", true);
            intent.putExtra("url", registerUrl);
            startActivity(intent);
        }else if(data.get(0).equalsIgnoreCase("ErrorCode 3")){
            this.showAlert(getString(R.string.error),getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_));
        }else{
            this.showAlert(getString(R.string.error), data.get(0));
        }
        return;
    }

    /**
     * Finishes the old MenuActivity and starts a new one. It then finishes itself so that Back
     * does not return to this screen.
     */
    public void openMenu() {
        MenuActivity.instance.finish();
        Intent intent = new Intent(ManageAccountsProcessingActivity.this, MenuActivity.class);
        intent.putExtra("from process activity", true);
        ManageAccountsProcessingActivity.this.startActivity(intent);
        ManageAccountsProcessingActivity.this.finish();
    }

    /**
     * The OK button only dismisses the dialog, so the activity stays open after an error.
     */
    public void showAlert(String title,String description){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(description);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }

                });
        builder.show();
    }
}
