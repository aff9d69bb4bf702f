/*
 * Runs the MODIFY_AUDIO_SETTINGS permission flow for GeneralPrefsFragment under request code 3.
 * requestAudioPermission either tells the fragment at once or goes on to the code-3 call, directly
 * or through a retry callback. The fragment's onRequestPermissionsResult passes the answer to
 * handleAudioPermissionResult.
 */
package app.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

@Deprecated
final class AudioPermissionHelper {
    private static final String[] audioPermissions = {
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };

    static void requestAudioPermission(GeneralPrefsFragment fragment) {
        Context context = fragment.getActivity();

        final boolean permissionGranted = e.a.c_2.a(context, audioPermissions);
        if (permissionGranted) {
            fragment.onAudioPermissionGranted();
        } else {
            final boolean shouldRequest = e.a.c_2.a(fragment, audioPermissions);
            if (shouldRequest) {
                // GeneralPrefsFragment.proceedWithRationale runs the callback at once, so this
                // branch ends in the same code-3 call as the else branch, skipped only if the
                // fragment is gone.
                fragment.proceedWithRationale(new AudioPermissionRetry(fragment));
            } else {
                e.a.c_2.a(fragment, audioPermissions, 3);
            }
        }
    }

    static void handleAudioPermissionResult(GeneralPrefsFragment fragment, int requestCode, int[] grantResults) {
        // Codes other than 3 fall through untouched.
        switch (requestCode) {
            case 3: {
                // PERMISSION(MODIFY_AUDIO_SETTINGS) is requested
                if (e.a.c_2.a(grantResults)) {
                    fragment.onAudioPermissionGranted();
                } else {
                    // A denial clears all three audio checkboxes, not only the one the user
                    // clicked.
                    fragment.uncheckAudioOptions();
                }
            }
            break;
        }
    }

    private static final class AudioPermissionRetry implements e.a.b_2 {
        /**
         * Weak, so a pending retry never keeps the fragment alive; a() returns without acting once
         * it is collected.
         */
        private final WeakReference<GeneralPrefsFragment> fragmentRef;

        private AudioPermissionRetry(GeneralPrefsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            final GeneralPrefsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            e.a.c_2.a(fragment, audioPermissions, 3);
        }
    }
}
