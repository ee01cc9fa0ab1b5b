/*
 * Shows the app's third-party libraries with their licenses in a RecyclerView that the user can
 * narrow by search text and a license-type chip. The full list is built once when the activity is
 * constructed; each search keystroke or chip tap re-filters it into a new list handed to the
 * adapter. The chip choice is kept in activeFilter so typing applies the current chip and tapping
 * a chip reuses the current text. Per-license counters are computed once from the full list. Each
 * row shows a localized license label and a colour keyed to the raw license string, and tapping it
 * opens the library's URL.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

public class OpenSourceLicensesActivity extends AppCompatActivity {

    /**
     * Built during construction, before onCreate, and never modified afterwards; every filter pass
     * starts from it.
     */
    private final List<License> allLicenses = buildLicenseList();
    private LicenseAdapter adapter;
    /**
     * Holds the last chip tapped, starting at "ALL", so search text changes are applied together
     * with it.
     */
    private String activeFilter = "ALL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);

        ImageView btnBack = findViewById(R.id.btnBack);
        // Null checks let this code run with layouts that omit the back button, search box, chips
        // or counters; the RecyclerView is not checked and must exist.
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.rvLicenses);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with a copy of the full list, so everything is shown before any
        // filter.
        adapter = new LicenseAdapter(allLicenses);
        recyclerView.setAdapter(adapter);

        // Wire up search
        EditText etSearch = findViewById(R.id.etSearch);
        if (etSearch != null) {
            etSearch.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // onTextChanged fires on each edit, so the list is refiltered per character
                    // against the current chip.
                    applyFilter(s.toString(), activeFilter);
                }
                public void afterTextChanged(Editable s) {}
            });
        }

        // Wire up filter chips
        ChipGroup chipGroup = findViewById(R.id.chipGroup);
        // chipIds and filters are parallel arrays: the chip at index i applies filters[i], e.g.
        // chipBsd sets "BSD".
        int[] chipIds = {R.id.chipAll, R.id.chipApache, R.id.chipMit, R.id.chipBsd, R.id.chipApple};
        String[] filters = {"ALL", "Apache-2.0", "MIT", "BSD", "Proprietar"};
        for (int i = 0; i < chipIds.length; i++) {
            final String filter = filters[i];
            Chip chip = findViewById(chipIds[i]);
            if (chip != null) {
                chip.setOnClickListener(v -> {
                    activeFilter = filter;
                    // The chip keeps the current search text, using an empty query when there is
                    // no search box.
                    applyFilter(etSearch != null ? etSearch.getText().toString() : "", filter);
                });
            }
        }

        // Counts reflect the full list only and do not change when filtering.
        updateStats();
    }

    /**
     * Keeps a library only when both tests pass. Search: an empty query matches all, else a
     * case-insensitive substring of the name or license string, e.g. "apache" matches every
     * Apache-2.0 entry. Chip: "ALL" matches all, otherwise the license must start with the chip
     * text, or for "BSD" contain BSD, or for "Proprietar" contain Proprietar or Apple. With chip
     * "BSD" and query "gl", only Glide remains.
     */
    private void applyFilter(String query, String licenseFilter) {
        List<License> result = new ArrayList<>();
        for (License lib : allLicenses) {
            boolean matchesSearch = query.isEmpty() ||
                    lib.name.toLowerCase().contains(query.toLowerCase()) ||
                    lib.license.toLowerCase().contains(query.toLowerCase());
            boolean matchesFilter = licenseFilter.equals("ALL") || lib.license.startsWith(licenseFilter) ||
                    (licenseFilter.equals("BSD") && lib.license.contains("BSD")) ||
                    (licenseFilter.equals("Proprietar") && (lib.license.contains("Proprietar") || lib.license.contains("Apple")));
            if (matchesSearch && matchesFilter) result.add(lib);
        }
        // The adapter copies result, so this local list is not kept.
        adapter.setData(result);
    }

    /**
     * Each license lands in at most one bucket, tested in order: Apache prefix, exact MIT, any
     * BSD, then Proprietar or Apple; anything else counts only toward the total. With the list as
     * built this gives 18 Apache, 0 MIT, 1 BSD and 1 proprietary out of 20.
     */
    private void updateStats() {
        long apache = 0, mit = 0, bsd = 0, apple = 0;
        for (License l : allLicenses) {
            if (l.license.startsWith("Apache")) apache++;
            else if (l.license.equals("MIT")) mit++;
            else if (l.license.contains("BSD")) bsd++;
            else if (l.license.contains("Proprietar") || l.license.contains("Apple")) apple++;
        }
        setText(R.id.tvCountApache, String.valueOf(apache));
        setText(R.id.tvCountMit,    String.valueOf(mit));
        setText(R.id.tvCountBsd,    String.valueOf(bsd));
        setText(R.id.tvCountApple,  String.valueOf(apple));
        setText(R.id.tvCountTotal,  String.valueOf(allLicenses.size()));
    }

    /**
     * Missing views are skipped rather than causing an exception.
     */
    private void setText(int id, String text) {
        TextView tv = findViewById(id);
        if (tv != null) tv.setText(text);
    }

    // ── Data collection ────────────────────────────────────────────────────────
    static class License {
        /**
         * The license string is matched by prefix and substring in filtering, counting, labels and
         * colours, so its exact spelling, e.g. "Apache-2.0", "BSD-2-Clause" or "Proprietar",
         * decides how a row is grouped.
         */
        String name, version, license, copyright, url;
        License(String name, String version, String license, String copyright, String url) {
            this.name = name; this.version = version; this.license = license;
            this.copyright = copyright; this.url = url;
        }
    }

    /**
     * Static so the field initializer can call it without a Context; the order of additions is the
     * display order.
     */
    private static List<License> buildLicenseList() {
        List<License> list = new ArrayList<>();
        // AndroidX
        list.add(new License("AndroidX AppCompat",          "1.6.1",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/appcompat"));
        list.add(new License("AndroidX ConstraintLayout",   "2.1.4",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/constraintlayout"));
        list.add(new License("AndroidX RecyclerView",        "1.3.2",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/recyclerview"));
        list.add(new License("AndroidX CardView",            "1.0.0",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/cardview"));
        list.add(new License("AndroidX DrawerLayout",        "1.2.0",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/drawerlayout"));
        list.add(new License("AndroidX SwipeRefreshLayout", "1.1.0",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/swiperefreshlayout"));
        list.add(new License("AndroidX Room",               "2.6.1",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/room"));
        list.add(new License("AndroidX Security Crypto",    "1.1.0-alpha06",      "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/security"));
        list.add(new License("AndroidX LocalBroadcastMgr",  "1.1.0",              "Apache-2.0",   "Copyright © Google LLC", "https://github.com/androidx/localbroadcastmanager"));
        // Material
        list.add(new License("Material Components Android", "1.11.0",             "Apache-2.0",   "Copyright © Google LLC", "https://github.com/material-components/material-components-android"));
        // "Proprietar" places this entry under the Proprietar chip and counter, and it gets the
        // default proprietary label and dark gray colour.
        list.add(new License("Google Play Services Location","21.0.1",             "Proprietar",   "Copyright © Google LLC", "https://developers.google.com/android/guides/setup"));
        // Networking
        list.add(new License("OkHttp",                      "4.12.0",             "Apache-2.0",   "Copyright © Square, Inc.", "https://github.com/square/okhttp"));
        list.add(new License("Gson",                        "2.10.1",             "Apache-2.0",   "Copyright © Google Inc.", "https://github.com/google/gson"));
        // Image loading / UI
        list.add(new License("Glide",                       "4.16.0",             "BSD-2-Clause", "Copyright © Google, Inc.", "https://github.com/bumptech/glide"));
        list.add(new License("Lottie Android",              "6.3.0",              "Apache-2.0",   "Copyright © Airbnb, Inc.", "https://github.com/airbnb/lottie-android"));
        list.add(new License("OSMDroid",                    "6.1.18",             "Apache-2.0",   "Copyright © osmdroid contributors", "https://github.com/osmdroid/osmdroid"));
        // Security
        list.add(new License("RootBeer",                    "0.1.0",              "Apache-2.0",   "Copyright © Jordan Mills", "https://code.example/jmills/rootbeer"));
        // Firebase
        list.add(new License("Firebase Cloud Messaging",    "32.7.0",             "Apache-2.0",   "Copyright © Google LLC", "https://github.com/firebase/firebase-android-sdk"));
        list.add(new License("Firebase BOM",                "32.7.0",             "Apache-2.0",   "Copyright © Google LLC", "https://github.com/firebase/firebase-android-sdk"));
        // QR
        list.add(new License("ZXing Android Embedded",      "4.3.0",              "Apache-2.0",   "Copyright © JourneyApps", "https://github.com/journeyapps/zxing-android-embedded"));
        return list;
    }

    // ── RecyclerView Adapter ───────────────────────────────────────────────────
    static class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.VH> {

        /**
         * Replaced as a whole by setData rather than edited in place.
         */
        private List<License> data;

        LicenseAdapter(List<License> data) {
            // Copies the given list so later changes to the caller's list do not reach the
            // adapter.
            this.data = new ArrayList<>(data);
        }

        void setData(List<License> newData) {
            this.data = new ArrayList<>(newData);
            // notifyDataSetChanged rebinds all visible rows, since the filtered list may differ in
            // length and contents.
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_license_row, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            h.bind(data.get(pos));
        }

        @Override
        public int getItemCount() { return data.size(); }

        static class VH extends RecyclerView.ViewHolder {
            /**
             * Any of these may be null when the row layout lacks the id; bind checks each one.
             */
            TextView tvName, tvVersion, tvLicense, tvCopyright;
            View iconBg;

            VH(@NonNull View v) {
                super(v);
                tvName      = v.findViewById(R.id.tvLibName);
                tvVersion   = v.findViewById(R.id.tvVersion);
                tvLicense   = v.findViewById(R.id.tvLicenseBadge);
                tvCopyright = v.findViewById(R.id.tvCopyright);
                iconBg      = v.findViewById(R.id.iconBg);
            }

            void bind(License lib) {
                if (tvName      != null) tvName.setText(lib.name);
                if (tvCopyright != null) tvCopyright.setText(lib.copyright);

                Context ctx = itemView.getContext();

                if (tvLicense != null) {
                    // Label and colour come from the raw license string, so the shown label is
                    // localized while filtering still uses the raw text.
                    String translatedLicense = getLicenseLabel(ctx, lib.license);
                    tvLicense.setText(translatedLicense);
                    
                    int color = getLicenseColor(lib.license);
                    tvLicense.setBackgroundTintList(
                            ColorStateList.valueOf(color));
                }

                if (tvVersion != null)
                    tvVersion.setText(ctx.getString(R.string.license_version_prefix, lib.version));

                if (iconBg != null) {
                    // The icon background reuses the license colour at 15% of its alpha.
                    int color = getLicenseColor(lib.license);
                    iconBg.setBackgroundTintList(
                            ColorStateList.valueOf(adjustAlpha(color, 0.15f)));
                }

                // The listener is set on every bind because recycled holders show a different
                // library each time.
                itemView.setOnClickListener(v -> {
                    // If no app can handle the URL, startActivity throws and the tap does nothing.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(lib.url));
                        v.getContext().startActivity(i);
                    } catch (Exception ignored) {}
                });
            }

            /**
             * Checks run in order, so "BSD-2-Clause" gets the BSD-2 label before the general BSD
             * test; a string matching none, such as "Proprietar", gets the proprietary label.
             */
            static String getLicenseLabel(Context ctx, String license) {
                if (license.startsWith("Apache"))  return ctx.getString(R.string.license_type_apache);
                if (license.equals("MIT"))          return ctx.getString(R.string.license_type_mit);
                if (license.contains("BSD-2"))      return ctx.getString(R.string.license_type_bsd2);
                if (license.contains("BSD"))        return ctx.getString(R.string.license_type_bsd3);
                if (license.contains("Apple"))      return ctx.getString(R.string.license_type_apple);
                if (license.contains("LGPL"))       return ctx.getString(R.string.license_type_lgpl);
                if (license.contains("PSF"))        return ctx.getString(R.string.license_type_psf);
                return ctx.getString(R.string.license_type_proprietary);
            }

            /**
             * The first match wins; a string matching none, such as "Proprietar", falls to the
             * dark gray default.
             */
            static int getLicenseColor(String license) {
                if (license.startsWith("Apache"))  return 0xFF1565C0; // blue
                if (license.equals("MIT"))          return 0xFF2E7D32; // green
                if (license.contains("BSD"))        return 0xFFE65100; // orange
                if (license.contains("LGPL"))       return 0xFF6A1B9A; // purple
                if (license.contains("Apple"))      return 0xFF555555; // gray
                if (license.contains("PSF"))        return 0xFF00838F; // teal
                return 0xFF424242;                                     // dark-gray (proprietary)
            }

            /**
             * Scales only the alpha channel and keeps RGB: for 0xFF1565C0 and 0.15, alpha 255 *
             * 0.15 = 38.25 rounds to 38 (0x26), giving 0x261565C0.
             */
            static int adjustAlpha(int color, float factor) {
                int a = Math.round(Color.alpha(color) * factor);
                int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
                return Color.argb(a, r, g, b);
            }
        }
    }
}
