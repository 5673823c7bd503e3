/*
 * Groups static share entry points: one for a social network, one for plain text, and one for text
 * with a subject.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;

import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;

public class ShareHelper {

    public static final void shareToSocialNetwork(SocialNetwork network) {

    }

    public static final void shareText(Context context, String shareText) {

    }

    public static final void shareTextWithSubject(Context context, String shareText, String shareTitle) {

    }

}
