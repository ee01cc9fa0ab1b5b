/*
 * Shows a contact screen with buttons that pass a phone number, an email address or a web page to
 * other apps through implicit intents, plus an osmdroid map centred on one fixed point with a
 * marker. onCreate sets up the global osmdroid configuration before inflating the layout, because
 * the map view reads that configuration when it is created. It then wires the buttons, asks for
 * any permissions not yet granted, and builds the map and its recenter button inside one try, so a
 * map failure only shows a toast. The touch listener, the recenter button and the lifecycle
 * forwarding all read the osmMap field, and each checks it for null first.
 */
package com.example.aplicatie;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;

public class ContactActivity extends AppCompatActivity {

    /**
     * Used for the initial centre, the marker and the recenter animation; openInExternalMap
     * repeats the same coordinates as literals, so both must change together.
     */
    private final GeoPoint LISSOM_LOCATION = new GeoPoint(45.66381, 25.57313);

    private MapView osmMap;
    /**
     * Request code sent with the permission request.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // --- CONFIGURARE OSMDROID ---
        try {
            // A failure here is only logged, so the contact buttons still work even if the map
            // cannot use its configuration.
            IConfigurationProvider osmConfig = Configuration.getInstance();
            osmConfig.load(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            // osmdroid sends this value as the User-Agent header on its tile downloads.
            osmConfig.setUserAgentValue("BMSyncHUB_Mobile/1.0 (office@company.example)");
            // Tiles are cached in a dedicated folder under the app cache directory, so the system
            // may clear them, and a new folder name starts with an empty cache.
            File newCacheDir = new File(getCacheDir(), "osmdroid_clean_v5");
            osmConfig.setOsmdroidBasePath(newCacheDir);
            osmConfig.setOsmdroidTileCache(new File(newCacheDir, "tiles"));
            // Writes the changed paths back to the same default preferences that load read from.
            osmConfig.save(getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_contact);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        LinearLayout btnMobile = findViewById(R.id.btnCallMobile);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        btnMobile.setOnClickListener(v -> callNumber("0700000000"));

        LinearLayout btnFix = findViewById(R.id.btnCallFix);
        btnFix.setOnClickListener(v -> callNumber("0200000000"));

        LinearLayout btnEmail = findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(v -> openEmail("office@company.example"));

        LinearLayout btnWebsite = findViewById(R.id.btnWebsite);
        btnWebsite.setOnClickListener(v -> {
            try {
                // Without a browser, startActivity throws ActivityNotFoundException, which is
                // caught so the tap shows a message instead of crashing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.error_no_browser), Toast.LENGTH_SHORT).show();
            }
        });

        // --- Logica Hartii ---
        requestPermissionsIfNeeded();

        try {
            // setupMap assigns osmMap first, so if it throws part way the field may be set while
            // overlays are missing, and setupRecenterButton is skipped.
            setupMap();
            setupRecenterButton();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_map_load), Toast.LENGTH_SHORT).show();
        }

        // --- Scroll fix pentru hartă (prevenire conflict scroll) ---
        final NestedScrollView scrollView = findViewById(R.id.scrollRoot);
        // No touch handling is installed when the layout has no map view or no scroll root.
        if (osmMap != null && scrollView != null) {
            osmMap.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                    case android.view.MotionEvent.ACTION_MOVE:
                        // While a finger is down or moving on the map, the scroll view is told not
                        // to take over the gesture, so dragging pans the map instead of scrolling
                        // the page.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case android.view.MotionEvent.ACTION_UP:
                    case android.view.MotionEvent.ACTION_CANCEL:
                        // Lifting or cancelling gives interception back to the scroll view;
                        // without this the page could not scroll after the first map touch.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the map still gets it and can
                // pan or zoom.
                return false;
            });
        }
    }

    private void callNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        // Without a dialer (a tablet, say) the number is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, number, Toast.LENGTH_LONG).show();
        }
    }

    private void openEmail(String email) {
        // ACTION_SENDTO with a mailto: URI is matched only by apps that handle mailto, and the
        // address travels in the URI, not in an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.email_app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private void setupMap() {
        osmMap = findViewById(R.id.osmMap);
        // Leaves osmMap null when the layout lacks the view, and every later use of the field
        // checks for that.
        if (osmMap == null) return;

        // Raster source with zoom levels 1 to 20 and 256-pixel PNG tiles over four mirror hosts;
        // osmdroid builds each tile address from one base plus zoom, x, y and the extension.
        XYTileSource cartoVoyager = new XYTileSource(
                "CartoVoyager", 1, 20, 256, ".png",
                new String[] {
                        "https://a.basemaps.cartocdn.com/rastertiles/voyager/",
                        "https://b.basemaps.cartocdn.com/rastertiles/voyager/",
                        "https://c.basemaps.cartocdn.com/rastertiles/voyager/",
                        "https://d.basemaps.cartocdn.com/rastertiles/voyager/"
                }
        );

        osmMap.setTileSource(cartoVoyager);
        osmMap.setMultiTouchControls(true);

        // Zoom 17
        osmMap.getController().setZoom(17.0);
        // Zoom 17 is also used by the recenter button, so both restore the same view.
        osmMap.getController().setCenter(LISSOM_LOCATION);

        // With repetition off, the world is not drawn several times side by side or stacked when
        // zoomed far out.
        osmMap.setHorizontalMapRepetitionEnabled(false);
        osmMap.setVerticalMapRepetitionEnabled(false);

        Marker lissomMarker = new Marker(osmMap);
        lissomMarker.setPosition(LISSOM_LOCATION);
        lissomMarker.setTitle(getString(R.string.company_name));
        lissomMarker.setSnippet("Str. Exemplu 1");
        // Centre-bottom anchoring puts the tip of the pin on the coordinate, not its middle.
        lissomMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        lissomMarker.setOnMarkerClickListener((marker, mapView) -> {
            openInExternalMap();
            // Returning true consumes the tap, so the marker's own info window does not open and
            // an external map app is launched instead.
            return true;
        });

        osmMap.getOverlays().add(lissomMarker);

        // Draws the tile source's attribution text in the bottom-left corner of the map.
        CopyrightOverlay copyrightOverlay = new CopyrightOverlay(this);
        copyrightOverlay.setAlignRight(false);
        copyrightOverlay.setAlignBottom(true);
        osmMap.getOverlays().add(copyrightOverlay);
    }

    private void setupRecenterButton() {
        FloatingActionButton btnRecenter = findViewById(R.id.btnRecenter);
        if (btnRecenter != null) {
            btnRecenter.setOnClickListener(v -> {
                if (osmMap != null) {
                    // animateTo pans smoothly, while setZoom sets the zoom level at once.
                    osmMap.getController().animateTo(LISSOM_LOCATION);
                    osmMap.getController().setZoom(17.0);
                }
            });
        }
    }

    private void openInExternalMap() {
        // The geo URI centres on the point, and the q=lat,lng(label) part asks the map app to show
        // a labelled pin there.
        String uri = "geo:45.66381,25.57313?q=45.66381,25.57313(Company+SRL)";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            // If no app handles geo: URIs, a web map address with the same coordinates is opened
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=45.66381,25.57313")));
        }
    }

    private void requestPermissionsIfNeeded() {
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
        // Only permissions not yet granted are collected and asked for in one request; nothing is
        // asked when all are granted.
        List<String> needed = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                needed.add(perm);
        }
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The osmdroid MapView expects the host activity to forward onResume and onPause to it.
        if (osmMap != null) osmMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (osmMap != null) osmMap.onPause();
    }
}
