/*
 * Runs a mini-player menu whose main button fans three option buttons (favorite, play/pause, next)
 * out along an arc above it and pulls them back in. On opening, toggleMenu first refreshes each
 * option's enabled flag and then its icon from the static PlayerService.instance, then animates
 * the buttons outward. On closing, it animates them back to zero. The select methods enlarge one
 * option and record it in selectedPos, and resetScale clears that choice, so expanded and
 * selectedPos are the state these calls share.
 */
package com.ixtania.myplay.activity.util.GooeyMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.PlayerService.PlaybackState;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.lang.ref.WeakReference;

public class RadialButtonLayout extends FrameLayout {

    /**
     * Distance in pixels that play/pause travels on opening; the constructor replaces this initial
     * value with a dimension resource.
     */
    private int radius = 300;
    /**
     * Shorter distance for favorite and next, set to radius minus one 8dp margin. For example,
     * radius 300 px and margin 24 px give 276 px, so those two sit slightly inside the arc of
     * play/pause.
     */
    private int innerRadius = 300;
    /**
     * toggleMenu reads this to choose between the open and close animations and flips it each
     * time.
     */
    private boolean expanded = false;
    private float enlargeScale = 1.3f;

    View mainButton;
    ImageView favoriteButton;
    ImageView playPauseButton;
    ImageView nextButton;

    private WeakReference<Context> contextRef;

    public RadialButtonLayout(Context context) {
        this(context, null);
    }

    public RadialButtonLayout(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public RadialButtonLayout(Context context, AttributeSet attributes,
            int defStyle) {
        super(context, attributes, defStyle);

        contextRef = new WeakReference<Context>(context);
        // Inflating with this view as root attaches the children here, so the findViewById calls
        // below must come after it.
        LayoutInflater.from(context).inflate(
                R.layout.layout_mini_player_menu_buttons, this);

        mainButton = findViewById(R.id.btn_main);
        favoriteButton = (ImageView) findViewById(R.id.btn_favorite);
        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        nextButton = (ImageView) findViewById(R.id.btn_next);

        radius = getResources().getDimensionPixelSize(R.dimen.mini_player_option_radius);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_8dp);
        innerRadius = getResources().getDimensionPixelSize(R.dimen.mini_player_option_radius) - margin * 1;
    }
    /**
     * Places the child View at a specific angle from the center.
     */
    private final void moveToAngle(View child, int buttonPosition, int distance) {
        // Positions not listed keep 180 degrees. Positions 1, 2 and 3 map to 235, 270 and 305
        // degrees. Because screen y grows downward, their negative sines place all three above the
        // center.
        float angle = 180f;

        switch (buttonPosition) {
            case 1:
                angle = 180f + 55f;
                break;
            case 2:
                angle = 180f + 90f;
                break;
            case 3:
                angle = 180f + 125f;
                break;
            case 5:
                angle = 180f + 180f;
                break;
        }
        float radians = (float) (angle * Math.PI / 180.0);
        // With distance 300, position 2 gives about (0, -300), straight up. Position 1 gives about
        // (-172, -246), up-left, and position 3 mirrors it at (172, -246).
        Float newX = distance * (float) Math.cos(radians);
        Float newY = distance * (float) Math.sin(radians);

        child.animate().setDuration(300).translationX(newX).translationY(newY)
                .start();
    }

    private void setButtonEnabled(View btn, boolean enabled) {
        btn.setEnabled(enabled);
    }

    private final void resetPosition(View child) {
        child.animate().setDuration(300).translationX(0).translationY(0)
                .start();
    }

    /**
     * Favorite and next are disabled only in live station radio mode; play/pause is not touched
     * here, and with no service instance the flags stay as they were.
     */
    private void updateEnabledState() {

        if (PlayerService.instance != null) {
            if (PlayerService.instance.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
                setButtonEnabled(favoriteButton, false);
                setButtonEnabled(nextButton, false);
            } else {
                setButtonEnabled(favoriteButton, true);
                setButtonEnabled(nextButton, true);
            }

        }

    }

    /**
     * Icons depend on each button's enabled flag, so updateEnabledState must run first. A button
     * left invisible is shown again before its icon is chosen.
     */
    private void updateButtonIcons() {

        if (playPauseButton != null) {
            if (playPauseButton.getVisibility() == View.INVISIBLE) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
        }
        if (playPauseButton.isEnabled() == true) {

            // While playing, live station radio shows stop instead of pause. Any other state, or
            // no service, shows play.
            if ((PlayerService.instance != null)
                    && (PlayerService.instance.getState() == PlaybackState.PLAYING)) {
                if (PlayerService.instance.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
                    playPauseButton
                            .setImageResource(R.drawable.ic_mini_player_stop);
                } else {
                    playPauseButton
                            .setImageResource(R.drawable.ic_mini_player_pause);
                }
            } else {
                playPauseButton
                        .setImageResource(R.drawable.ic_mini_player_play);
            }
        }


        if (favoriteButton != null) {
            if (favoriteButton.getVisibility() == View.INVISIBLE) {
                favoriteButton.setVisibility(View.VISIBLE);
            }
        }
        if(favoriteButton.isEnabled()){

            // The favorite shows the disabled icon when it is disabled, there is no service, or
            // the track blocks favoriting. It shows the filled icon for a favorite track and the
            // plain icon otherwise, including when there is no track.
            if (PlayerService.instance != null) {
                final Track track = PlayerService.instance.getCurrentTrack();
                if (track != null && track.isFavoriteDisabled()) {
                    favoriteButton.setImageResource(R.drawable.ic_mini_player_fav_disable);
                }
                else
                if ((track != null) && track.isFavorite()) {
                    favoriteButton.setImageResource(R.drawable.ic_mini_player_fav_fill);
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_mini_player_fav);
                }
            }else{ favoriteButton.setImageResource(R.drawable.ic_mini_player_fav_disable); }

        }else{
            favoriteButton.setImageResource(R.drawable.ic_mini_player_fav_disable);
        }


        if (nextButton != null) {
            if (nextButton.getVisibility() == View.INVISIBLE) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        // Next looks active only when it is enabled, a service exists and that service reports a
        // following track.
        if(nextButton.isEnabled()){

            if (PlayerService.instance != null) {
                if (PlayerService.instance.hasNext() == true) {

                    nextButton.setImageResource(R.drawable.ic_mini_player_next);

                } else {
                    nextButton
                            .setImageResource(R.drawable.ic_mini_player_next_disable);
                }
            }else{nextButton.setImageResource(R.drawable.ic_mini_player_next_disable);}

        }else{
            nextButton.setImageResource(R.drawable.ic_mini_player_next_disable);
        }




    }
    public void onMainClick() {
        toggleMenu(mainButton);
    }

    /**
     * Animates the menu open or closed.
     */
    public void toggleMenu(View v) {

        // Expanding refreshes flags and icons before moving the buttons out. Both branches call
        // resetScale so no option stays enlarged or selected across a toggle.
        if (expanded) {
            resetPosition(favoriteButton);
            resetPosition(playPauseButton);
            resetPosition(nextButton);
            expanded = false;
            resetScale();
        } else {
            updateEnabledState();
            updateButtonIcons();

            moveToAngle(favoriteButton, 1, innerRadius);
            moveToAngle(playPauseButton, 2, radius);
            moveToAngle(nextButton, 3, innerRadius);
            expanded = true;
            resetScale();
        }

        v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    public void scaleButton(View view, float scaleX, float scaleY) {
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(100).start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 0 is favorite, 1 is play/pause, 2 is next and -1 is none. This differs from the 1 to 3
     * positions that moveToAngle uses.
     */
    int selectedPos = -1;

    public void resetScale() {
        // The scale animations run only if something was selected, but the index is cleared either
        // way.
        if (selectedPos != -1) {
            scaleButton(favoriteButton, 1f, 1f);
            favoriteButton.invalidate();
            scaleButton(playPauseButton, 1f, 1f);
            playPauseButton.invalidate();
            scaleButton(nextButton, 1f, 1f);
            nextButton.invalidate();

            Logger.logWarning("SWIPE", "onSwipe:::: R x1 : resetScale : " +selectedPos);
        }

        selectedPos = -1;
    }

    public void selectFavorite() {
        float enLargeScale = enlargeScale;
        // A disabled favorite stays at normal size, yet selectedPos is still set to 0;
        // isFavoriteEnabled lets a caller tell the two cases apart.
        if(!favoriteButton.isEnabled()){
            enLargeScale = 1f;
        }

        scaleButton(favoriteButton, enLargeScale, enLargeScale);
        // The other buttons return to scale 1 so only one option appears enlarged as the selection
        // moves.
        scaleButton(playPauseButton, 1f, 1f);
        scaleButton(nextButton, 1f, 1f);
        selectedPos = 0;
    }

    public void selectPlayPause() {
        float enLargeScale = enlargeScale;
        if(!playPauseButton.isEnabled()){
            enLargeScale = 1f;
        }

        scaleButton(favoriteButton, 1f, 1f);
        scaleButton(playPauseButton, enLargeScale, enLargeScale);
        scaleButton(nextButton, 1f, 1f);
        selectedPos = 1;
    }

    public void selectNext() {
        float enLargeScale = enlargeScale;
        if(!nextButton.isEnabled()){
            enLargeScale = 1f;
        }

        scaleButton(favoriteButton, 1f, 1f);
        scaleButton(playPauseButton, 1f, 1f);
        scaleButton(nextButton, enLargeScale, enLargeScale);

        selectedPos = 2;
    }

    public boolean isFavoriteEnabled() {
        return favoriteButton.isEnabled();
    }

    public int getDistanceBetweenButtons1() {
        return (int) getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect);
    }


    public int getSelectedPos() {
        return selectedPos;
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

    }

}
