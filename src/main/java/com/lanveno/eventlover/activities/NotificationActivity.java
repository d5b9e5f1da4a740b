/*
 * Lists the title and text of this app's status-bar notifications that are still showing, in a
 * two-line list. The list is rebuilt on every resume. When there are none, or the API level is
 * below 23, a "no notifications" message replaces the list.
 */
package com.lanveno.eventlover.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanveno.eventlover.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView listNotifications;
    TextView tvNoNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.notifications_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listNotifications = findViewById(R.id.listNotifications);
        tvNoNotifications = findViewById(R.id.tvNoNotifications);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up notifications posted or dismissed while the screen was
        // hidden.
        loadNotifications();
    }

    private void loadNotifications() {
        List<Map<String, String>> items = new ArrayList<>();
        // getActiveNotifications exists only from API 23 (M); on older devices the list stays
        // empty and the empty message shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                Bundle extras = sbn.getNotification().extras;
                Map<String, String> item = new HashMap<>();
                // A missing or null title or text becomes "", so neither row line shows "null".
                item.put("title", String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, "")));
                item.put("text", String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, "")));
                items.add(item);
            }
        }

        // The list and the empty message are always shown one at a time, never both.
        if (items.isEmpty()) {
            listNotifications.setVisibility(View.GONE);
            tvNoNotifications.setVisibility(View.VISIBLE);
        } else {
            // SimpleAdapter copies each map's "title" to text1 and "text" to text2 of the built-in
            // two-line row.
            SimpleAdapter adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                    new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2});
            listNotifications.setAdapter(adapter);
            tvNoNotifications.setVisibility(View.GONE);
            listNotifications.setVisibility(View.VISIBLE);
        }
    }
}
