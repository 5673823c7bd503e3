// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.OptionsProvider (no cast device on this machine).
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

/**
 * The app's cast options, named in the manifest meta-data
 * {@value CastContext#OPTIONS_PROVIDER_CLASS_NAME_KEY} and read by {@link CastContext}.
 */
public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
