/*
 * Shows a timed bottom popup after an item is removed from a list, holding the removed track and
 * its position as the one pending removal. Whichever comes first settles that pending removal.
 * Pressing undo reports onRemove. The 3-second timer, commitPending or a new show call reports
 * onRemoveConfirmed. After any of these the state is cleared back to position -1.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.vvproduction.jiosaavn.R;

public class UndoPopup {

    Context context;
    private UndoCallback listener;
    private Button undoButton;
    private TextView messageView;
    private PopupWindow popupWindow;
    private float density;
    private Track track = null;
    /**
     * A position of -1 means no removal is pending; each path checks it before calling the
     * listener.
     */
    private int position = -1;

    public interface UndoCallback {
        public void onRemove(Track track, int position);
        public void onRemoveConfirmed(Track track, int position, boolean onLastPos);
    }

    int displayDurationMs = 3000;

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that builds this
     * object, and dismissTask runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Runs when the popup's time is up and confirms the pending removal with false as the third
     * argument.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (position != -1) {
                    commitRemoval(position, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public UndoPopup(Context context, final UndoCallback callback) {
        this.context = context;
        this.listener = callback;
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.undo_popup, null);
        undoButton = (Button) view.findViewById(R.id.undo);
        undoButton.setText(R.string.undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User pressed undo
                handler.removeCallbacks(dismissTask);
                callback.onRemove(track, position);
                popupWindow.dismiss();
                clearPending();
            }
        });
        messageView = (TextView) view.findViewById(R.id.text);
        popupWindow = new PopupWindow(view);
        popupWindow.setAnimationStyle(R.style.fade_animation);
        // Screen width converted to dp. For example, 1080 px at density 3 gives 360 dp, which
        // falls in the under-500 band, so the width becomes 330 dp, which is 990 px.
        int maxWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels / density);

        if (maxWidth < 300) {
            popupWindow.setWidth((int) (280 * density));
        } else if (maxWidth < 350) {
            popupWindow.setWidth((int) (300 * density));
        } else if (maxWidth < 500) {
            popupWindow.setWidth((int) (330 * density));
        } else {
            popupWindow.setWidth((int) (450 * density));
        }

        popupWindow.setHeight((int) (56 * density));
    }


    /**
     * Passes applyAnimation as the callback's third argument. It clears the pending state even
     * when the listener throws, so a later show always starts fresh.
     */
    private void commitRemoval(int pos, boolean applyAnimation) {
        try {
            if (pos != -1) {
                listener.onRemoveConfirmed(track, pos, applyAnimation);
            }
            popupWindow.dismiss();
            clearPending();
        } catch (Exception e) {
            clearPending();
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return context;
    }

    private void clearPending() {
        track = null;
        position = -1;
    }

    /**
     * Cancels the timer and confirms any pending removal right away, with true as the third
     * argument.
     */
    public void undoPending() {
        handler.removeCallbacks(dismissTask);
        if (position != -1) {
            commitRemoval(position, true);
        }
    }

    public void show(RecyclerView view, Track item, int pos) {
        Logger.logWarning("Dismiss","position:"+position);
        // Settles any earlier pending removal first, so only one track is ever held; the new one
        // then gets a full 3 seconds.
        undoPending();
        Logger.logWarning("Dismiss","position1:"+position);

        track = item;
        position = pos;
        messageView.setText(item.getTitle());

        // Placed centred at the bottom, lifted 25 dp above the edge.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (25 * density));

        handler.postDelayed(dismissTask, displayDurationMs);

    }

    /**
     * Like undoPending, but it confirms with false as the third argument; it does nothing when no
     * removal is pending.
     */
    public void commitPending() {
        try {
            handler.removeCallbacks(dismissTask);
            if (position != -1) {
                commitRemoval(position, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
