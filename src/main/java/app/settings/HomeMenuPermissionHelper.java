/*
 * Each request method checks one permission set in three steps. It runs a fragment action at once,
 * shows a rationale or runs a retry, or makes a call tagged with a code from 4 to 8.
 * handlePermissionResult maps that code plus the grant result back to the same fragment action, or
 * to a disabling action on denial. Each retry object repeats its method's last-branch call with
 * the same array and code. The class holds no state of its own beyond the static permission
 * arrays.
 */
package app.settings;

import android.Manifest;

import java.lang.ref.WeakReference;

import e.a.b_2;
import e.a.c_2;

/**
 * Routes the home screen's permission requests. Request codes 4 to 8 must stay unique and match
 * the cases in handlePermissionResult.
 */
@Deprecated
final class HomeMenuPermissionHelper {

    /**
     * Sent with code 4. On grant this leads to restoreAfterPermissions, and on denial to
     * disableTalker.
     */
    private static final String[] bothPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * contactsPermissions and contactsOnlyPermissions list the same permission but are sent with
     * different codes (5 and 8). The result therefore leads to different actions.
     */
    private static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Sent with code 6. On grant this leads to restoreCallsPermission, and on denial to
     * disableCallsByPerm.
     */
    private static final String[] phoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Same permission as phoneStatePermissions, but sent with code 7, whose grant opens call
     * settings instead of restoring call alerts.
     */
    private static final String[] phoneOnlyPermissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Sent with code 8. A grant opens diagnose, while a denial calls disableAppByPerm, the same as
     * code 5.
     */
    private static final String[] contactsOnlyPermissions = {Manifest.permission.READ_CONTACTS};

    static void requestBothPermissions(HomeMenuFragment fragment) {
        // In each request method the first branch takes the same action as the granted path in
        // handlePermissionResult. The last branch issues the request whose answer arrives there.
        if (c_2.a(fragment.getActivity(), bothPermissions)) {
            fragment.restoreAfterPermissions();
        } else if (c_2.a(fragment, bothPermissions)) {
            // Unlike the other requests, this branch runs the retry at once instead of showing a
            // rationale dialog first.
            fragment.proceedWithPermission(new BothPermissionsRetry(fragment));
        } else {
            // Code 4 must match both case 4 in handlePermissionResult and BothPermissionsRetry.
            // Changing one without the others routes the answer to the wrong action.
            c_2.a(fragment, bothPermissions, 4);
        }
    }

    static void handlePermissionResult(HomeMenuFragment fragment, int requestCode, int[] grantResults) {
        // Codes not listed are ignored. A denial of code 7 turns off call alerts, and a denial of
        // code 8 turns off the talker.
        switch (requestCode) {
            // Denying the combined request disables the talker as a whole, not only one of its
            // features.
            case 4:
                if (c_2.a(grantResults)) {
                    fragment.restoreAfterPermissions();
                } else {
                    fragment.disableTalker();
                }
                break;
            // Codes 5 and 8 share their denial action, disableAppByPerm. On grant, 5 enables the
            // app feature and 8 opens diagnose.
            case 5:
                if (c_2.a(grantResults)) {
                    fragment.enableAfterAppPermission();
                } else {
                    fragment.disableAppByPerm();
                }
                break;
            // Codes 6 and 7 share their denial action, disableCallsByPerm. Only the granted action
            // differs.
            case 6:
                if (c_2.a(grantResults)) {
                    fragment.restoreCallsPermission();
                } else {
                    fragment.disableCallsByPerm();
                }
                break;
            case 7:
                if (c_2.a(grantResults)) {
                    fragment.openCallSettings();
                } else {
                    fragment.disableCallsByPerm();
                }
                break;
            case 8:
                if (c_2.a(grantResults)) {
                    fragment.openDiagnose();
                } else {
                    fragment.disableAppByPerm();
                }
                break;
        }
    }

    /**
     * Uses the same rationale dialog as requestContactsOnlyPermission. Only the retry object, and
     * so the code it sends, differs.
     */
    static void requestContactsPermission(HomeMenuFragment fragment) {
        if (c_2.a(fragment.getActivity(), contactsPermissions)) {
            fragment.enableAfterAppPermission();
        } else if (c_2.a(fragment, contactsPermissions)) {
            fragment.showContactsRationale(new ContactsRetry(fragment));
        } else {
            c_2.a(fragment, contactsPermissions, 5);
        }
    }

    /**
     * Uses the same rationale dialog as requestPhoneOnlyPermission. The retry here sends code 6
     * rather than 7.
     */
    static void requestPhoneStatePermission(HomeMenuFragment fragment) {
        if (c_2.a(fragment.getActivity(), phoneStatePermissions)) {
            fragment.restoreCallsPermission();
        } else if (c_2.a(fragment, phoneStatePermissions)) {
            fragment.showPhoneRationale(new PhoneStateRetry(fragment));
        } else {
            c_2.a(fragment, phoneStatePermissions, 6);
        }
    }

    /**
     * When the permission is already held, call settings open directly and no result comes back
     * through handlePermissionResult.
     */
    static void requestPhoneOnlyPermission(HomeMenuFragment fragment) {

        if (c_2.a(fragment.getActivity(), phoneOnlyPermissions)) {
            fragment.openCallSettings();
        } else if (c_2.a(fragment, phoneOnlyPermissions)) {
            fragment.showPhoneRationale(new PhoneOnlyRetry(fragment));
        } else {
            c_2.a(fragment, phoneOnlyPermissions, 7);
        }
    }

    /**
     * Opens diagnose only after READ_CONTACTS is held. Otherwise the grant arrives later as code
     * 8.
     */
    static void requestContactsOnlyPermission(HomeMenuFragment fragment) {
        if (c_2.a(fragment.getActivity(), contactsOnlyPermissions)) {
            fragment.openDiagnose();
        } else if (c_2.a(fragment, contactsOnlyPermissions)) {
            fragment.showContactsRationale(new ContactsOnlyRetry(fragment));
        } else {
            c_2.a(fragment, contactsOnlyPermissions, 8);
        }
    }

    /**
     * Each retry holds the fragment weakly, so a pending dialog does not keep a destroyed fragment
     * alive. If it has been collected, the retry does nothing.
     */
    private static final class BothPermissionsRetry implements b_2 {
        /**
         * The fragment is read once into a local in a(), so the null check and the call that
         * follows both see the same object.
         */
        private final WeakReference<HomeMenuFragment> holder;

        private BothPermissionsRetry(HomeMenuFragment fragment) {
            holder = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            HomeMenuFragment fragment = holder.get();
            // Returning here drops the request, so nothing later reaches handlePermissionResult
            // for it.
            if (fragment == null) return;
            c_2.a(fragment, bothPermissions, 4);
        }
    }

    private static final class ContactsRetry implements b_2 {
        private final WeakReference<HomeMenuFragment> holder;

        private ContactsRetry(HomeMenuFragment fragment) {
            holder = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            HomeMenuFragment fragment = holder.get();
            if (fragment == null) return;
            // Code 5 leads to enableAfterAppPermission on grant.
            c_2.a(fragment, contactsPermissions, 5);
        }
    }

    private static final class PhoneStateRetry implements b_2 {
        private final WeakReference<HomeMenuFragment> holder;

        private PhoneStateRetry(HomeMenuFragment fragment) {
            holder = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            HomeMenuFragment fragment = holder.get();
            if (fragment == null) return;
            // Code 6 leads to restoreCallsPermission on grant.
            c_2.a(fragment, phoneStatePermissions, 6);
        }
    }

    private static final class PhoneOnlyRetry implements b_2 {
        private final WeakReference<HomeMenuFragment> holder;

        private PhoneOnlyRetry(HomeMenuFragment fragment) {
            holder = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            HomeMenuFragment fragment = holder.get();
            if (fragment == null) return;
            // Code 7 leads to openCallSettings on grant.
            c_2.a(fragment, phoneOnlyPermissions, 7);
        }
    }

    private static final class ContactsOnlyRetry implements b_2 {
        private final WeakReference<HomeMenuFragment> holder;

        private ContactsOnlyRetry(HomeMenuFragment fragment) {
            holder = new WeakReference<>(fragment);
        }

        @Override
        public void a() {
            HomeMenuFragment fragment = holder.get();
            if (fragment == null) return;
            // Code 8 leads to openDiagnose on grant.
            c_2.a(fragment, contactsOnlyPermissions, 8);
        }
    }
}
