/*
 * Lists eConsent forms fetched from the server in a pull-to-refresh list. loadEConsentForms
 * requests the forms, decodes and parses the reply with MessageParser, and replaces econsentForms,
 * which EConsentAdapter reads directly to draw each row. onRefresh empties the list and calls the
 * same loader. Pull refresh is switched off while a request runs and switched back on after a
 * successful reply. A failed request closes the activity.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.Objects.EConsentForm;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.util.AppUtils;
import com.telvivan.wizlearnapp.util.MessageParser;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Date;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class EConsentActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NiuListView.RefreshListener {

    /**
     * Shared by the loader and the adapter. The loader assigns a new list, so code must read the
     * field rather than keep a reference to an earlier list.
     */
    ArrayList<EConsentForm> econsentForms = new ArrayList<EConsentForm>();
    private NiuListView listView;
    private EConsentAdapter adapter;
    private LayoutInflater inflater;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.econsent_layout);

        adapter = new EConsentAdapter();
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingBar = (ProgressBar) this.findViewById(R.id.loading_econsent_bar);
        listView = (NiuListView)this.findViewById(R.id.econsent_listview);
        listView.setAdapter(adapter);
        // The activity is the list's refresh listener, so pulling down calls onRefresh. Loading
        // more is switched off, and onLoadMore does nothing.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setSelectionAfterHeaderView();
        emptyText = (TextView)this.findViewById(R.id.no_econsent_textview);
        emptyText.setVisibility(View.GONE);

        // Taps go to EConsentItemClickListener, so the activity's own onItemClick is not the
        // handler for this list.
        listView.setOnItemClickListener(new EConsentItemClickListener(this));

        prefs = this.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
        AppUtils.decrypt(prefs.getString("puid", null));
        loadingBar.setVisibility(View.VISIBLE);
        loadEConsentForms();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("eConsent");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    protected void loadEConsentForms() {
        // Pull refresh stays off until the success handler turns it back on.
        listView.setPullRefreshEnable(false);
        String url = UrlBuilder.buildConsentMessageUrl(this);
        HttpClient client = new HttpClient();
        client.setTimeout(20000);
        client.get(url, new ResponseHandler() {
            @Override
            protected void handleSuccessMessage(String arg) {
                // decodeTaggedValue unwraps the reply before MessageParser turns it into forms. An
                // empty or null result shows a toast instead of the list.
                String s = AppUtils.decodeTaggedValue(arg);
                MessageParser parser = MessageParser.getInstance(EConsentActivity.this);
                econsentForms = parser.parseMessages(s);
                if (econsentForms != null && econsentForms.size() > 0) {
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                } else {
                    Toast.makeText(EConsentActivity.this, R.string.there_is_no_econsent_form, Toast.LENGTH_LONG).show();
                }

                loadingBar.setVisibility(View.GONE);
                listView.stopRefresh();
                listView.setPullRefreshEnable(true);
            }

            @Override
            public void onFailure(Throwable t, String arg) {
                AppUtils.decodeTaggedValue(arg);
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(EConsentActivity.this, "Failed to get eConsent forms from server.", Toast.LENGTH_LONG).show();
                // On failure the loading bar is hidden and the activity closes, returning the user
                // to the previous screen.
                finish();
            }
        });
    }



    @Override
    public void onRefresh() {
        listView.setRefreshTime(String.valueOf(AppUtils.formatDate(new Date())));
        // The loader may have assigned null, hence the check. Clearing and notifying removes the
        // old rows before the new request starts.
        if (econsentForms != null) {
            econsentForms.clear();
            adapter.notifyDataSetChanged();
        }

        loadingBar.setVisibility(View.VISIBLE);
        loadEConsentForms();
    }

    @Override
    public void onLoadMore() {

    }

    //For list of econsent form
    class EConsentAdapter extends BaseAdapter {

        /**
         * Counts whatever list the field holds at call time, so the loader's new list shows once
         * notifyDataSetChanged runs.
         */
        @Override
        public int getCount() {
            return econsentForms.size();
        }

        @Override
        public Object getItem(int i) {
            return econsentForms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView = convertView;
            // Row views are inflated once and reused through the ViewHolder tag. Every field is
            // rebound on each call because a reused view still shows an earlier form.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.econsent_item_layout, null);

                holder = new ViewHolder();

                holder.photo = (SmartImageView) itemView.findViewById(R.id.econsent_author_photo);
                holder.title = (TextView) itemView.findViewById(R.id.econsent_title_text);
                holder.authorName = (TextView) itemView.findViewById(R.id.econsent_author_name);

                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            // The photo URL is the base URL, a slash, then the form's photo path, so a path of
            // img/a.jpg loads the base URL followed by /img/a.jpg. R.drawable.portrait is passed
            // along with the URL.
            holder.photo.setImageUrl(UrlBuilder.getBaseUrl() + "/" + econsentForms.get(i).getPhotoPath(), R.drawable.portrait);
            holder.title.setText(econsentForms.get(i).getTitle());
            holder.authorName.setText(econsentForms.get(i).getAuthorName());
            return itemView;
        }

        private class ViewHolder {
            private SmartImageView photo;
            private TextView title;
            private TextView authorName;
        }

    }
}
