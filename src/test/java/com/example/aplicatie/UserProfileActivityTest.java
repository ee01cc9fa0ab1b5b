package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UserProfileActivityTest extends AppTestBase {

    private UserProfileActivity openProfile(String user, String password) throws Exception {
        signIn(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navProfile).performClick();
        return launch(started(main, UserProfileActivity.class));
    }

    private static EditText field(Activity a, int layoutId) {
        return a.findViewById(layoutId).findViewById(R.id.fieldInput);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void aNewNameAndPhoneAreSaved() throws Exception {
        UserProfileActivity p = openProfile("ana", PASSWORD);
        assertEquals("ana", field(p, R.id.layoutUserField).getText().toString());
        assertEquals("ana@example.com", text(p, R.id.tvEmailDisplay));
        assertEquals("A", text(p, R.id.tvAvatar));

        field(p, R.id.layoutUserField).setText("Ana Maria");
        field(p, R.id.layoutPhoneField).setText("0733111222");
        p.findViewById(R.id.btnSave).performClick();
        await("saved", () -> p.findViewById(R.id.tvSuccessBanner).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.msg_profile_updated), text(p, R.id.tvSuccessBanner));
        assertEquals("Ana Maria", text(p, R.id.tvFullNameDisplay));
        assertEquals("Ana Maria", prefs().getString("username", null));
        JSONObject profile = api("GET", "/api/auth/profile", SecureTokenManager.getToken(app), null);
        assertEquals("Ana Maria", profile.getString("username"));
        assertEquals("0733111222", profile.getString("phone"));
    }

    @Test
    public void emptyUnchangedAndTakenNamesAreRefused() throws Exception {
        UserProfileActivity p = openProfile("ana", PASSWORD);
        p.findViewById(R.id.btnSave).performClick();
        assertEquals(str(R.string.msg_no_changes), text(p, R.id.tvErrorBanner));
        field(p, R.id.layoutUserField).setText("  ");
        p.findViewById(R.id.btnSave).performClick();
        assertEquals(str(R.string.error_name_empty), text(p, R.id.tvErrorBanner));
        field(p, R.id.layoutUserField).setText("bogdan");
        p.findViewById(R.id.btnSave).performClick();
        await("taken", () -> str(R.string.error_username_taken).equals(text(p, R.id.tvErrorBanner)));
        assertTrue(p.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void aNewEmailIsVerifiedWithTheEmailedCode() throws Exception {
        UserProfileActivity p = openProfile("ana", PASSWORD);
        field(p, R.id.layoutEmailField).setText("ana.noua@example.com");
        p.findViewById(R.id.btnSave).performClick();
        await("verification", () -> shadowOf(p).peekNextStartedActivity() != null);
        Intent i = started(p, EmailVerificationActivity.class);
        assertEquals("profile", i.getStringExtra("source"));
        EmailVerificationActivity verify = launch(i);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.cardVerify).getVisibility());

        ((EditText) verify.findViewById(R.id.edtCode)).setText(backend.lastCode("ana.noua@example.com"));
        verify.findViewById(R.id.btnVerifyCode).performClick();
        await("back to profile", () -> shadowOf(verify).peekNextStartedActivity() != null);
        started(verify, UserProfileActivity.class);
        assertEquals(str(R.string.msg_success_email_change), lastToast());
        assertEquals("ana.noua@example.com", backend.userEmail(1));

        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("ana.noua@example.com", text(again, R.id.tvEmailDisplay));
    }

    @Test
    public void passwordChangeAndDeletionRequest() throws Exception {
        UserProfileActivity p = openProfile("ana", PASSWORD);
        p.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("profile", started(p, PasswordRecoveryActivity.class).getStringExtra("source"));

        p.findViewById(R.id.btnDeleteAccount).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent mail = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:office@operator.example?subject="));
        assertTrue(android.net.Uri.decode(mail.getDataString()).contains("ana@example.com"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PhonePdfRenderer.class)
    public void thePersonalDataExportIsSavedAsPdf() throws Exception {
        Robolectric.setupContentProvider(PhoneDownloads.class, MediaStore.AUTHORITY);
        UserProfileActivity p = openProfile("ana", PASSWORD);
        p.findViewById(R.id.btnExportData).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("saved", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                        .contains("BMSyncHUB_date_ana.pdf"));
        assertEquals(str(R.string.export_data_success_msg, "Downloads/BMSyncHUB_date_ana.pdf"),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        byte[] pdf = java.nio.file.Files.readAllBytes(PhoneDownloads.SAVED.get(0).toPath());
        String doc = new String(pdf, "US-ASCII");
        assertTrue(doc.startsWith("%PDF"));
        assertTrue(doc.contains("/MediaBox [0 0 595 842]"));
        assertEquals(str(R.string.btn_export_data), text(p, R.id.btnExportData));
    }

    @Test
    public void theSubscriptionCardShowsPlanUsageAndFeatures() throws Exception {
        UserProfileActivity p = openProfile("ana", PASSWORD);
        View card = p.findViewById(R.id.subscriptionCard);
        await("profile refresh", () -> "Pro".equals(text(card, R.id.tvSubPlanName)));
        assertEquals(str(R.string.sub_card_status_active), text(card, R.id.tvSubStatusPill));
        assertTrue(text(card, R.id.tvSubExpiry).startsWith("Expiră la "));
        assertEquals("2 / 3", text(card, R.id.tvPlcNumbers));
        assertEquals("2 / 3", text(card, R.id.tvSeatsNumbers));
        assertEquals(View.GONE, card.findViewById(R.id.layoutAdminNote).getVisibility());

        // the helper binds the same card from the same prefs
        new SubscriptionCardHelper(p, card, prefs(), ApiClient.getClient(p), backend.baseUrl(),
                SecureTokenManager.getToken(p)).bind();
        assertEquals("Pro", text(card, R.id.tvSubPlanName));
        assertEquals("2 / 3", text(card, R.id.tvPlcNumbers));

        card.findViewById(R.id.btnManageSubscription).performClick();
        await("subscription page", () -> shadowOf(p).peekNextStartedActivity() != null);
        assertTrue(shadowOf(p).getNextStartedActivity().getData().getQueryParameter("ott").length() > 10);
    }

    @Test
    public void anAdminProfileShowsTheAdminNoteInsteadOfASubscription() throws Exception {
        UserProfileActivity p = openProfile("admin", "Admin123!");
        View card = p.findViewById(R.id.subscriptionCard);
        await("profile refresh", () -> str(R.string.sub_card_admin_note).equals(text(card, R.id.tvSubPlanName)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutAdminNote).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.layoutUsageBars).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tvSubStatusPill).getVisibility());
    }

    @Test
    public void theBiometricSwitchAndPinButtons() throws Exception {
        BiometricManager bm = app.getSystemService(BiometricManager.class);
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(bm)).setCanAuthenticate(true);
        UserProfileActivity p = openProfile("ana", PASSWORD);
        SwitchCompat sw = p.findViewById(R.id.switchBiometric);
        assertFalse(sw.isChecked());
        sw.setPressed(true);
        sw.setChecked(true);
        await("enabled", () -> str(R.string.biometric_enabled_toast).equals(lastToast()));
        assertTrue(BiometricHelper.isBiometricEnabled(app));
        assertTrue(backend.session(1, DeviceUuidManager.getOrCreate(app)).getBoolean("biometric"));

        backend.stop();   // the server cannot confirm: the switch goes back
        sw.setPressed(true);
        sw.setChecked(false);
        await("reverted", () -> str(R.string.biometric_toggle_fail).equals(lastToast()));
        assertTrue(sw.isChecked());

        assertEquals(str(R.string.pin_set_btn), text(p, R.id.btnSetPin));
        p.findViewById(R.id.btnSetPin).performClick();
        Intent setup = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("setup", setup.getStringExtra("mode"));
    }
}
