/*
 * Registers a fake installed app with a label and an icon in Robolectric's package manager, then
 * builds a ShareChooserAdapter over that one package name. It asks the adapter for its first row
 * and reads the row's name and icon views. The constructor gets a platform layout and text id, but
 * the row is searched by the app's own ids tvAppName and ivAppIcon. The row must therefore contain
 * the app's views.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The share chooser lists the apps by their label and icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserAdapterTest {

    @Test
    public void anAppIsListedWithItsLabelAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // nonLocalizedLabel supplies the label without a string resource, and the row must show
        // exactly this text.
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(context.getPackageManager()).installPackage(notes);
        Drawable icon = new ColorDrawable(0xFF42A5F5);
        // assertSame below needs the row to hold this very Drawable instance, not a copy.
        shadowOf(context.getPackageManager()).setApplicationIcon(notes.packageName, icon);
        ShareChooserAdapter adapter = new ShareChooserAdapter(context, android.R.layout.select_dialog_item,
                android.R.id.text1, Arrays.asList("com.example.notes"));
        // A null convertView makes the adapter create a new row, and the FrameLayout serves as its
        // parent.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Notes", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        assertSame(icon, ((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable());
    }
}
