/*
 * Lists package names and shows each one as a row with the installed app's label and icon, read
 * from the PackageManager taken from the constructor's context. getView reuses a recycled row when
 * given one and inflates item_share_chooser otherwise.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

import java.util.List;

public class ShareChooserAdapter extends ArrayAdapter<String> {

    int textViewResourceId;
    List<String> packageNames;
    PackageManager packageManager;

    public ShareChooserAdapter(Context context, int resource, int textViewResourceId, List<String> packageNames) {
        super(context, resource, textViewResourceId, packageNames);
        this.packageManager = context.getPackageManager();
        this.textViewResourceId = textViewResourceId;
        this.packageNames = packageNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads from the same list that was handed to the ArrayAdapter constructor, so position
        // indexes both the same way.
        String packageName = packageNames.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_share_chooser, parent, false);
        }

        ApplicationInfo applicationInfo;
        try {
            // If the package is not installed, the exception is printed and a recycled row keeps
            // the previous app's label and icon.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            Drawable applicationIcon = packageManager.getApplicationIcon(packageName);

            TextView tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
            ImageView ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            tvAppName.setText(applicationLabel);
            ivAppIcon.setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return convertView;
    }
}
