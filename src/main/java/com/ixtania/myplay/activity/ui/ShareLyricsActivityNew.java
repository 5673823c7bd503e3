/*
 * Shows the lyric lines as a multiple-choice list. On Next it joins the checked lines back
 * together with newlines and starts the background screen with them. A missing or empty lyrics
 * extra closes the screen at once. The static instance is set in onCreate and cleared in onDestroy
 * only while it still points at this screen, so a newer screen's reference survives an older
 * screen's destruction.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

/**
 * Lets the user pick the lyric lines to share. Extras: "lyrics" (the text, one line per row),
 * "track" (the song, passed on) and "last_position" (the line being sung, picked at the start).
 * Next hands the picked lines, in their order, to {@link ShareLyricsBgSelectionActivity}.
 */
public class ShareLyricsActivityNew extends AppCompatActivity {

    /**
     * The screen on show, if any; the background screen closes it once the image is shared.
     */
    public static ShareLyricsActivityNew instance;

    private String[] lines;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_share_lyrics_new);
        Bundle extras = getIntent().getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString("lyrics"))) {
            finish();
            return;
        }
        // Blank lines in the middle stay as rows; String.split drops trailing empty strings, so
        // blank lines at the end do not become rows.
        lines = extras.getString("lyrics").split("\n");
        listView = (ListView) findViewById(R.id.lvLyricsLines);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, lines));
        int lastPosition = extras.getInt("last_position", -1);
        // A missing position (-1) or one past the last line picks nothing. setSelection scrolls
        // the list to the picked line.
        if (lastPosition >= 0 && lastPosition < lines.length) {
            listView.setItemChecked(lastPosition, true);
            listView.setSelection(lastPosition);
        }

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackgroundSelection();
            }
        });
    }

    private void openBackgroundSelection() {
        StringBuilder picked = new StringBuilder();
        // get(i) is false for any row never checked.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Walks the lines in order, so the shared text keeps the lyric order whatever order the
        // user tapped in.
        for (int i = 0; i < lines.length; i++) {
            if (checked.get(i)) {
                if (picked.length() > 0) picked.append("\n");
                picked.append(lines[i]);
            }
        }
        // Trimmed, so picking only blank lines counts as picking nothing.
        if (TextUtils.isEmpty(picked.toString().trim())) {
            AppUtils.makeToast(this, getString(R.string.share_lyrics_pick_lines),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ShareLyricsBgSelectionActivity.class);
        intent.putExtra("lyrics", picked.toString());
        // The song is passed on only when this screen received one.
        if (getIntent().hasExtra("track")) {
            intent.putExtra("track", getIntent().getSerializableExtra("track"));
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this screen, so a newer screen's reference is not
        // lost.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
