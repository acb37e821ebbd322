/*
 * Lists the accounts cached on the device and lets the user switch to one, add another or unpin
 * one. onCreate reads each distinct row of the cached-account table, decrypting the user id and
 * password, into the accounts list behind an AccountAdapter. Tapping a row copies that account's
 * fields into the activity, wipes course tables, in-memory stores and downloaded files, then
 * passes the credentials to ManageAccountsProcessingActivity. The add menu item wipes the same
 * data and opens LoginActivity instead. A row's unpin button goes through ShowDeleteDialogListener
 * and DeleteConfirmListener, which call back into deleteUser.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.loader.ImageManager;
import app.image.loader.ImageRequest;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.UserAccount;
import com.telvivan.wizlearnapp.Objects.ProgressStore;
import com.telvivan.wizlearnapp.util.AesCipher;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.CourseRepository;
import com.telvivan.wizlearnapp.util.DatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManageAccountsActivity extends AppCompatActivity {
    private SharedPreferences prefs;
     ListView listView;
    /**
     * Filled by loadAccounts and given to AccountAdapter, whose items field refers to this same
     * list object, so removing an entry there is what removes the row on screen.
     */
    private ArrayList<UserAccount> accounts;

    //variables to store the selected user credentials

    private String userId;
    private String password;
    private String username;
    private String instance;
    private String isParent;
    private String imageUrl;
    /**
     * Stays null until addNewAccount sets it. goToNextScreen branches on it, choosing between
     * logging in with the selected account and opening the plain login screen.
     */
    private  String action=null;
     UserAccount selectedAccount;

    /**
     * Created lazily by whichever of loadAccounts or deleteUser runs first, then reused by the
     * other.
     */
    private DatabaseHelper dbHelper;

    /**
     * Appends to accounts, so onCreate must create that list first. Exceptions from the query or
     * from decryption propagate to onCreate, which logs them and keeps any accounts added before
     * the failure.
     */
    private void loadAccounts() throws Exception {

        if(dbHelper == null){
            dbHelper = new DatabaseHelper(this);
        }

        String[] projection = {
                "enc_userid",
                "enc_password",
                "username",
                "isParent",
                "instance",
                "imageUrl"};

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // A distinct query with no selection returns each distinct combination of the six columns,
        // so two identical cached rows show as one account.
        Cursor cursor = db.query(true, "user_cached_account", projection, null,
                null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();

        AesCipher cipher =new AesCipher();
        String secretKey ="='3cF=vzZ*28~wa@5;Tt#h|cww@5B";

        while (!cursor.isAfterLast()) {
            UserAccount account = new UserAccount();
            // Only the id and password columns are stored encrypted. The other four columns are
            // read as plain text.
            account.setUserId(cipher.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("enc_userid")),secretKey));
            account.setPassword(cipher.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("enc_password")),secretKey));
            account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
            account.setIsParent(cursor.getString(cursor.getColumnIndexOrThrow("isParent")));
            account.setInstance(cursor.getString(cursor.getColumnIndexOrThrow("instance")));
            account.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("imageUrl")));

            accounts.add(account);

            cursor.moveToNext();
        }

        Log.i("No of accounts in db",  String.valueOf(accounts.size()));

        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
    }




    /**
     * The null-action branch needs onItemClick to have filled userId and the other
     * selected-account fields first, because it sends them as extras. Both branches call finish on
     * MenuActivity.instance, so that reference must point to an activity when this runs.
     */
    private void goToNextScreen()
    {
        if(action==null)
        {
        MenuActivity.instance.finish();
        Intent intent = new Intent();
        intent.setClass(ManageAccountsActivity.this, ManageAccountsProcessingActivity.class);
        // is_logout makes the processing activity reset shared preferences to only the school id
        // and path before logging in.
        intent.putExtra("is_logout", true);
        intent.putExtra("fromManageAccountsActivity", true);
        intent.putExtra("MAA-UserID", userId);
        intent.putExtra("MAA-Password",password);
        intent.putExtra("MAA-Instance",instance);
        intent.putExtra("MAA-IsParent",isParent);
        intent.putExtra("MAA-Username", username);
        intent.putExtra("MAA-ImageUrl", imageUrl);
        ManageAccountsActivity.this.overridePendingTransition(0, 0);
        ManageAccountsActivity.this.startActivity(intent);
        ManageAccountsActivity.this.finish();

        }else
        {
            action ="randomString";
            MenuActivity.instance.finish();
            Intent intent=new Intent();
            intent.setClass(ManageAccountsActivity.this, LoginActivity.class );
            intent.putExtra("is_logout",true);
            ManageAccountsActivity.this.startActivity(intent);
            ManageAccountsActivity.this.finish();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_accounts_layout);

        prefs = this.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getResources().getString(R.string.manage_accounts_text));

        // displayname is written encrypted by ManageAccountsProcessingActivity.handleResponse, so
        // it is decrypted here before display.
        actionBar.setSubtitle("logged in as '" + AppUtils.decrypt(prefs.getString("displayname", null)) + "'");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Checks if internet connection is available or not
        // If not, show a notification and stop here.
        if(!AppUtils.isNetworkAvailable(this)){
            Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        listView = (ListView)findViewById(R.id.manage_accounts_listview);
        accounts = new ArrayList<UserAccount>();


        // Load the stored user accounts from database
        try {
            loadAccounts();
        } catch (Exception e) {
            Log.i("In dbManageAccnts call", e.toString());
        }

        final AccountAdapter accountAdapter = new AccountAdapter(this, R.layout.manage_accounts_list_item_layout, accounts);

        listView.setAdapter(accountAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent,final View view,
                                    int position, long id) {
                // The selection is copied into fields because goToNextScreen reads them after
                // clearAllData has run.
                selectedAccount = (UserAccount) listView.getItemAtPosition(position);
                userId=selectedAccount.getUserId();
                password=selectedAccount.getPassword();
                username=selectedAccount.getUsername();
                instance=selectedAccount.getInstance();
                isParent=selectedAccount.getIsParent();
                imageUrl=selectedAccount.getImageUrl();

                // Clearing runs before navigation so the previous account's courses, lessons and
                // files are gone before the next login starts.
                clearAllData();
                goToNextScreen();

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.mgmt_account_add:
                addNewAccount();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addNewAccount() {
        // Clear all data
        action ="fromAddNew";
        clearAllData();

        goToNextScreen();

    }

    /**
     * Deletes only the direct entries of the app storage directory. File.delete returns false for
     * a non-empty subdirectory, leaving it in place. Any exception, including one from a null
     * listing, is caught and ignored.
     */
    public void clearCacheFiles(){

        try {

            String path = AppUtils.getAppStoragePath();
            // Drops the final character of the returned path, so a value such as "/data/app/"
            // becomes "/data/app". An empty path throws here, and the exception is swallowed
            // below.
            path = path.substring(0, path.length() - 1);

            File downloadedFileDir = new File(path);
            if (downloadedFileDir.exists() && downloadedFileDir.isDirectory()) {

                String[] children = downloadedFileDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(downloadedFileDir, children[i]).delete();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Wipes data that belongs to the signed-in account. It drops thirteen tables through a new
     * DatabaseHelper, clears the lesson and course collections held by the two singletons, then
     * deletes downloaded files. The cached-account table is not dropped, so stored accounts
     * survive a switch.
     */
    public void clearAllData(){
        // Deleting all data stored in the database
        DatabaseHelper db = new DatabaseHelper(this);

        db.dropTable("contact");
        db.dropTable("menu");
        db.dropTable("lesson");
        db.dropTable("resource");
        db.dropTable("permission");
        db.dropTable("resource_taken");
        db.dropTable("course");
        db.dropTable("section");
        db.dropTable("section_res");
        db.dropTable("track");
        db.dropTable("lesson_track");
        db.dropTable("resource_track");
        db.dropTable("oral_sec");

        // Clearing data held in memory
        if(ProgressStore.getInstance(this).getLessons().size() > 0){
            ProgressStore.getInstance(this).getLessons().clear();
        }

        if(CourseRepository.getInstance(this).getCourses().size() > 0){
            CourseRepository.getInstance(this).getCourses().clear();
        }

        clearCacheFiles();

    }
    /**
     * Binds one row per cached account. items and the base ArrayAdapter share the same list, so a
     * removal from items shows up in getItem and getCount once notifyDataSetChanged runs.
     */
    class AccountAdapter extends ArrayAdapter<UserAccount> {
        List<UserAccount> items;
        private int layoutResId;

        public AccountAdapter(Context context, int resource, List<UserAccount> items) {
            super(context, resource, items);
            this.items = items;
            this.layoutResId = resource;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // A new cipher is created on each bind and handed to that row's unpin listener, which
            // DeleteConfirmListener later uses for encryption.
            final AesCipher cipher = new AesCipher();
            // Recycled rows reuse the ViewHolder stored in their tag. Only newly inflated rows
            // look up their child views.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.usernameView = (TextView) row.findViewById(R.id.manage_accounts_username);
                viewHolder.instanceView = (TextView) row.findViewById(R.id.manage_accounts_instance);
                viewHolder.isParentView = (TextView) row.findViewById(R.id.manage_accounts_isparent);
                viewHolder.profileImage = (CircleImageView) row.findViewById(R.id.user_profile_image);
                viewHolder.unpinButton=(Button)row.findViewById(R.id.unpinMA);

                row.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) row.getTag();

            holder.usernameView.setText(this.getItem(position).getUsername());

            String isParent = this.getItem(position).getIsParent().toString();
            Log.i("MANAGEACC","par='"+isParent+"'");
            // The label appears only for the text "true" after trimming surrounding whitespace.
            // Any other value hides the label explicitly, because a recycled row may still show it
            // from an earlier item.
            if(isParent.trim().equals("true")) {
                holder.isParentView.setText("parents");
                holder.isParentView.setVisibility(View.VISIBLE);
            }
            else {
                holder.isParentView.setVisibility(View.GONE);
            }

            String url = this.getItem(position).getImageUrl();

            // The portrait drawable shows while the image loads and also replaces it if loading
            // fails.
            ImageRequest req = ImageManager.with(getApplicationContext()).load(url);
            req.placeholder(R.drawable.portrait);
            req.error(R.drawable.portrait);
            req.into(holder.profileImage, null);

            holder.instanceView.setText(this.getItem(position).getInstance());


            // A fresh listener is attached on every bind, so a recycled button always holds the
            // position it currently shows.
            holder.unpinButton.setOnClickListener(new ShowDeleteDialogListener(this,position,cipher));



            return row;
        }

    }

    private class ViewHolder {
        TextView usernameView;
        TextView instanceView;
        TextView isParentView;
        CircleImageView profileImage;
        Button unpinButton;
    }

    /**
     * Deletes cached-account rows whose stored encrypted id and password equal the arguments
     * exactly, so the caller must encrypt them the same way they were stored. The return value is
     * the count of deleted rows, and zero means nothing matched.
     */
    int deleteUser(String encUserId, String encPassword){
        Log.i("delete user",encUserId);
        if(dbHelper == null){
            dbHelper = new DatabaseHelper(this);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int rowsAffected = db.delete("user_cached_account", "enc_userid=? AND enc_password = ? ",
                new String[] {encUserId, encPassword});
        if (db.isOpen()) {
            db.close();
        }
        return rowsAffected;
    }

}
