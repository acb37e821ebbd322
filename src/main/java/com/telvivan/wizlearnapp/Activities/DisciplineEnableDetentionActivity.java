/*
 * Offers a two-row menu for the discipline area. Row 0 opens DisciplineActivity in its
 * level-and-class mode, and row 1 opens the update detention page in WebViewActivity. The row
 * texts and the index checks in the click handler rely on the same order, so they have to change
 * together.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import java.util.ArrayList;

public class DisciplineEnableDetentionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discipline_enable_detention);

        ArrayList<String> ListItems=new ArrayList<>();
        ListItems.add("Add Discipline Record");
        ListItems.add("Update Detention");

        ListView listView = (ListView) findViewById(R.id.displine_detention_ListView);

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    openDisciplineActivity();
                } else if (i == 1) {
                    openWebView("updateDetention", "Update Detention", false);
                }
            }
        });


        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.discipline_text));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDisciplineActivity() {
        Intent i = new Intent(this, DisciplineActivity.class);
        // True makes DisciplineActivity show its spinners instead of sending the detention
        // request. finish then removes this menu from the back stack, so Back from that screen
        // does not return here.
        i.putExtra("IsGoToDisplineActivity", true);
        startActivity(i);
        finish();
    }

    private void openWebView(String page, String type, boolean hasParam) {
        // UrlBuilder.buildLogonUrl receives the page name and hasParam. When it returns null,
        // nothing opens.
        String url = UrlBuilder.buildLogonUrl(this, page, hasParam);

        Log.i("url for web view", url);
        if (url != null) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", url);
            // type is the label sent along with the page, which is Update Detention for row 1.
            i.putExtra("type", type);
            startActivity(i);
        }
    }

}
