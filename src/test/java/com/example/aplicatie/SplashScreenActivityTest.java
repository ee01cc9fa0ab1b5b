package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void firstRunAsksForGdprConsentAndAgreeingShowsTheLoginButton() {
        prefs().edit().remove("terms_accepted").remove("backend_base_url").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(prefs().getBoolean("terms_accepted", false));
        // the default backend address the first run writes is an encrypted one
        assertTrue(prefs().getString("backend_base_url", "").startsWith("https://"));
        Button login = splash.findViewById(R.id.btnLogin);
        assertEquals("Autentifică-te", login.getText().toString());
        assertEquals("Bine ai venit!", ((TextView) splash.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        prefs().edit().remove("terms_accepted").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().getBoolean("terms_accepted", false));
        assertEquals(str(R.string.toast_gdpr_rejected), lastToast());
    }

    @Test
    public void aDeviceThatLooksRootedClosesTheSplash() {
        ShadowBuild.setTags("test-keys");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(str(R.string.error_device_rooted), lastToast());
    }

    @Test
    public void languagePickerInfoDialogAndLogo() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView selector = splash.findViewById(R.id.languageSelector);
        assertTrue(selector.getText().toString().startsWith("RO"));
        selector.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem english = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().startsWith("EN")) english = popup.getMenu().getItem(i);
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(english);
        advance(400);
        assertEquals("Welcome!", ((TextView) splash.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Sign in", ((Button) splash.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("en", prefs().getString("selected_language", null));

        splash.findViewById(R.id.infoButton).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(str(R.string.descriere_companie_lisscom),
                ((TextView) info.findViewById(R.id.dialogMessage)).getText().toString());
        info.dismiss();

        splash.findViewById(R.id.logo).performClick();
        Intent web = started(splash, WebViewActivity.class);
        WebViewActivity site = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("https://www.company.example",
                shadowOf((android.webkit.WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
