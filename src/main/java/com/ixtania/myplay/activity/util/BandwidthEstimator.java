package com.ixtania.myplay.activity.util;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The bandwidth meter one player shares between its adaptive track selection and its data
 * sources; the players drop it on release so the next player starts a fresh estimate.
 */
public class BandwidthEstimator extends DefaultBandwidthMeter {
}
