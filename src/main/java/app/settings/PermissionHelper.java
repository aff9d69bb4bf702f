/*
 * Runs READ_CONTACTS and READ_PHONE_STATE permission checks for DiagnoseFragment and reports each
 * outcome through its mark methods, which build the report's permission lines. Contacts use
 * request code 0 with a rationale retry path, phone state uses code 1 without one, and
 * handlePermissionResult maps codes 0, 1 and 2 back to the fragment.
 */
package app.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

@Deprecated
final class PermissionHelper {
    /**
     * Static, so it outlives any one fragment; case 2 in handlePermissionResult invokes it at most
     * once and then clears it whatever the result.
     */
    private static e.a.a_2 pendingCallback;
    private static final String[] contactPermissions = {
            android.Manifest.permission.READ_CONTACTS
    };

    private static final String[] phonePermissions = {
            android.Manifest.permission.READ_PHONE_STATE
    };

    private static final class ContactPermissionRetry implements e.a.b_2 {
        /**
         * Weak, so the retry does not hold the fragment; a() does nothing once it is collected.
         */
        private final WeakReference<DiagnoseFragment> fragmentRef;

        private ContactPermissionRetry(DiagnoseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            final DiagnoseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            e.a.c_2.a(fragment, contactPermissions, 0);
        }
    }

    static void requestContactPermission(DiagnoseFragment fragment) {
        Context context = fragment.getActivity();

        final boolean permissionGranted = e.a.c_2.a(context, contactPermissions);
        if (permissionGranted) {
            fragment.markContactPermAllowed();
        } else {
            final boolean shouldRequest = e.a.c_2.a(fragment, contactPermissions);
            if (shouldRequest) {
                // DiagnoseFragment.proceedWithRationale runs the retry immediately, so this branch
                // ends in the same code-0 call as the else branch.
                fragment.proceedWithRationale(new ContactPermissionRetry(fragment));
            } else {
                e.a.c_2.a(fragment, contactPermissions, 0);
            }
        }
    }

    static void requestPhonePermission(DiagnoseFragment fragment) {
        Context context = fragment.getActivity();

        final boolean permissionGranted = e.a.c_2.a(context, phonePermissions);
        if (permissionGranted) {
            fragment.markPhonePermAllowed();
        } else {
            e.a.c_2.a(fragment, phonePermissions, 1);
        }
    }

    static void handlePermissionResult(DiagnoseFragment fragment, int requestCode, int[] grantResults) {
        // Codes not listed here fall through untouched.
        switch (requestCode) {
            case 0: {
                // PERMISSION(READ_CONTACTS) is requested
                if (e.a.c_2.a(grantResults)) {
                    fragment.markContactPermAllowed();
                } else {
                    fragment.markContactPermDenied();
                }
            }
            break;
            case 1: {
                // PERMISSION(READ_PHONE_STATE) is requested
                if (e.a.c_2.a(grantResults)) {
                    fragment.markPhonePermAllowed();
                } else {
                    fragment.markPhonePermDenied();
                }
            }
            break;
            case 2: {
                if (e.a.c_2.a(grantResults)) {
                    e.a.a_2 callback = pendingCallback;
                    if (callback != null) {
                        callback.b();
                    }
                } else {
                    // A denial under code 2 is recorded as a phone denial.
                    fragment.markPhonePermDenied();
                }
                pendingCallback = null;
            }
            break;
        }
    }
}
