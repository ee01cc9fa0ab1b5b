package com.example.aplicatie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void firstRunAsksForGdprConsentAndAgreeingShowsTheLoginButton() {
        prefs().edit().remove("terms_accepted").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(prefs().getBoolean("terms_accepted", false));
        Button login = splash.findViewById(R.id.btnLogin);
        assertEquals("Autentifică-te", login.getText().toString());
        assertEquals("Bine ai venit!", ((TextView) splash.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(splash.isFinishing());
    }
}
