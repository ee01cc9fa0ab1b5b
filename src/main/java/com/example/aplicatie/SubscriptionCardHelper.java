/*
 * Fills a subscription card view from values cached in SharedPreferences, and opens the web
 * subscription page on request. The static saveToPrefs copies the subscription, limits, usage and
 * features sections of a profile JSON into those preferences. An instance built around the card
 * reads them back when bind is called. bind first looks up every child view, then styles the
 * header, usage bars and feature chips. When both the stored status and the plan name are empty,
 * the card switches to an admin layout that hides usage and features. The manage button requests
 * an ott value on a background thread and then opens the page through a view intent on the UI
 * thread.
 */
package com.example.aplicatie;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds the card and its collaborators; every view field stays null until bind runs.
 */
public class SubscriptionCardHelper {

    /**
     * Must be an Activity, because openSubscriptionPage casts it to post the browser intent to the
     * UI thread; it also resolves strings and colors.
     */
    private final Context context;
    /**
     * Root of the card layout; every view lookup and both deferred bar animations go through it.
     */
    private final View card;
    /**
     * Only read here; its values come from the keys that saveToPrefs writes.
     */
    private final SharedPreferences prefs;
    private final OkHttpClient httpClient;
    /**
     * Sent as a Bearer header when requesting the ott value; if the server answers with a
     * non-success status, the page simply opens without that value.
     */
    private final String jwtToken;
    /**
     * Prefix for both the API call and the page URL, with paths appended starting at a slash.
     */
    private final String baseApiUrl;

    /**
     * Filled by bindViews.
     */
    private View subIconBg;
    private ImageView subIcon;
    private TextView tvSubSectionTitle, tvSubPlanName, tvSubExpiry, tvSubStatusPill;
    private LinearLayout layoutAdminNote, layoutUsageBars, layoutFeaturesGrid;
    private TextView tvFeaturesTitle;
    private TextView tvPlcNumbers, tvSeatsNumbers;
    private View viewPlcBar, viewSeatsBar;
    private Button btnManage;

    /**
     * One chip per feature flag; each chip, icon and label triple below is styled together by
     * applyChip.
     */
    private LinearLayout chipRealtime, chipPushAlarms, chipExcelCsv;
    private LinearLayout chipDataExport, chipTrends, chipAlarmReports, chipCopilot;
    private ImageView icRealtime, icPushAlarms, icExcelCsv;
    private ImageView icDataExport, icTrends, icAlarmReports, icCopilot;
    private TextView tvRealtime, tvPushAlarms, tvExcelCsv;
    private TextView tvDataExport, tvTrends, tvAlarmReports, tvCopilot;

    /**
     * Only stores references; no view is touched until bind.
     */
    public SubscriptionCardHelper(Context context, View card,
                                  SharedPreferences prefs, OkHttpClient httpClient,
                                  String baseApiUrl, String jwtToken) {
        this.context     = context;
        this.card        = card;
        this.prefs       = prefs;
        this.httpClient  = httpClient;
        this.baseApiUrl  = baseApiUrl;
        this.jwtToken    = jwtToken;
    }

    /**
     * Must run on the UI thread because populate sets view properties; calling it again re-reads
     * the preferences and replays the bar animations.
     */
    public void bind() {
        bindViews();
        populate();
    }

    /**
     * Every id is looked up under card, so the card layout must contain all of them; a missing id
     * leaves a null field that populate then dereferences.
     */
    private void bindViews() {
        subIconBg        = card.findViewById(R.id.subIconBg);
        subIcon          = card.findViewById(R.id.subIcon);
        tvSubSectionTitle= card.findViewById(R.id.tvSubSectionTitle);
        tvSubPlanName    = card.findViewById(R.id.tvSubPlanName);
        tvSubExpiry      = card.findViewById(R.id.tvSubExpiry);
        tvSubStatusPill  = card.findViewById(R.id.tvSubStatusPill);
        layoutAdminNote  = card.findViewById(R.id.layoutAdminNote);
        layoutUsageBars  = card.findViewById(R.id.layoutUsageBars);
        layoutFeaturesGrid = card.findViewById(R.id.layoutFeaturesGrid);
        tvFeaturesTitle  = card.findViewById(R.id.tvFeaturesTitle);
        tvPlcNumbers     = card.findViewById(R.id.tvPlcNumbers);
        tvSeatsNumbers   = card.findViewById(R.id.tvSeatsNumbers);
        viewPlcBar       = card.findViewById(R.id.viewPlcBar);
        viewSeatsBar     = card.findViewById(R.id.viewSeatsBar);
        btnManage        = card.findViewById(R.id.btnManageSubscription);

        chipRealtime    = card.findViewById(R.id.chipRealtime);
        chipPushAlarms  = card.findViewById(R.id.chipPushAlarms);
        chipExcelCsv    = card.findViewById(R.id.chipExcelCsv);
        chipDataExport  = card.findViewById(R.id.chipDataExport);
        chipTrends      = card.findViewById(R.id.chipTrends);
        chipAlarmReports= card.findViewById(R.id.chipAlarmReports);
        chipCopilot     = card.findViewById(R.id.chipCopilot);

        icRealtime    = card.findViewById(R.id.icRealtime);
        icPushAlarms  = card.findViewById(R.id.icPushAlarms);
        icExcelCsv    = card.findViewById(R.id.icExcelCsv);
        icDataExport  = card.findViewById(R.id.icDataExport);
        icTrends      = card.findViewById(R.id.icTrends);
        icAlarmReports= card.findViewById(R.id.icAlarmReports);
        icCopilot     = card.findViewById(R.id.icCopilot);

        tvRealtime    = card.findViewById(R.id.tvRealtime);
        tvPushAlarms  = card.findViewById(R.id.tvPushAlarms);
        tvExcelCsv    = card.findViewById(R.id.tvExcelCsv);
        tvDataExport  = card.findViewById(R.id.tvDataExport);
        tvTrends      = card.findViewById(R.id.tvTrends);
        tvAlarmReports= card.findViewById(R.id.tvAlarmReports);
        tvCopilot     = card.findViewById(R.id.tvCopilot);
    }

    /**
     * Shows whatever saveToPrefs last stored; on a fresh install every getter returns its default,
     * so status and plan are empty and the admin layout is shown.
     */
    private void populate() {
        String status   = prefs.getString("sub_status", "");
        String planName = prefs.getString("sub_plan_name", "");
        String expiry   = prefs.getString("sub_expiry", "");
        int maxPlc   = prefs.getInt("sub_max_plc", 0);
        int usedPlc  = prefs.getInt("sub_used_plc", 0);
        int maxSeats = prefs.getInt("sub_max_seats", 0);
        int usedSeats= prefs.getInt("sub_used_seats", 0);

        boolean fRealtime    = prefs.getBoolean("feat_realtime", false);
        boolean fPushAlarms  = prefs.getBoolean("feat_push_alarms", false);
        boolean fExcelCsv    = prefs.getBoolean("feat_excel_csv", false);
        boolean fDataExport  = prefs.getBoolean("feat_data_export", false);
        boolean fTrends      = prefs.getBoolean("feat_trends", false);
        boolean fAlarmReports= prefs.getBoolean("feat_alarm_reports", false);
        boolean fCopilot     = prefs.getBoolean("feat_copilot", false);

        // Both are empty when the profile had no subscription object, because saveToPrefs then
        // writes empty strings; a non-empty status with an empty plan name keeps the normal
        // layout.
        boolean isAdmin = status.isEmpty() && planName.isEmpty();

        // — Status header —
        if (isAdmin) {
            // "admin" matches no case in applyStatusStyle, so it gets the default gray ring and
            // lock icon.
            applyStatusStyle("admin");
            tvSubPlanName.setText(context.getString(R.string.sub_card_admin_note));
            tvSubExpiry.setVisibility(View.GONE);
            tvSubStatusPill.setVisibility(View.GONE);
        } else {
            applyStatusStyle(status);
            // A status without a plan name shows the none label as the plan title.
            tvSubPlanName.setText(planName.isEmpty()
                    ? context.getString(R.string.sub_card_status_none) : planName);
            tvSubExpiry.setText(formatExpiry(expiry));
            tvSubStatusPill.setText(statusLabel(status));
        }

        // — Usage bars + features (hidden for admin) —
        if (isAdmin) {
            layoutAdminNote.setVisibility(View.VISIBLE);
            layoutUsageBars.setVisibility(View.GONE);
            layoutFeaturesGrid.setVisibility(View.GONE);
            tvFeaturesTitle.setVisibility(View.GONE);
        } else {
            layoutAdminNote.setVisibility(View.GONE);
            layoutUsageBars.setVisibility(View.VISIBLE);
            layoutFeaturesGrid.setVisibility(View.VISIBLE);
            tvFeaturesTitle.setVisibility(View.VISIBLE);

            tvPlcNumbers.setText(usedPlc + " / " + maxPlc);
            tvSeatsNumbers.setText(usedSeats + " / " + maxSeats);

            // Checking for zero avoids dividing by a zero limit: with usedPlc 3 and maxPlc 0 the
            // ratio is 0 and the bar stays empty. Ratios above 1 are possible and are clipped only
            // in animateBar.
            float plcRatio   = maxPlc   > 0 ? (float) usedPlc   / maxPlc   : 0f;
            float seatsRatio = maxSeats > 0 ? (float) usedSeats / maxSeats : 0f;

            tvPlcNumbers.setTextColor(barColorForRatio(plcRatio));
            tvSeatsNumbers.setTextColor(barColorForRatio(seatsRatio));

            // Posted rather than run directly, because animateBar reads the parent width, which is
            // still 0 before the card has been laid out.
            card.post(() -> animateBar(viewPlcBar,   plcRatio));
            card.post(() -> animateBar(viewSeatsBar, seatsRatio));

            // — Feature chips —
            applyChip(chipRealtime,    icRealtime,    tvRealtime,    fRealtime);
            applyChip(chipPushAlarms,  icPushAlarms,  tvPushAlarms,  fPushAlarms);
            applyChip(chipExcelCsv,    icExcelCsv,    tvExcelCsv,    fExcelCsv);
            applyChip(chipDataExport,  icDataExport,  tvDataExport,  fDataExport);
            applyChip(chipTrends,      icTrends,      tvTrends,      fTrends);
            applyChip(chipAlarmReports,icAlarmReports,tvAlarmReports,fAlarmReports);
            applyChip(chipCopilot,     icCopilot,     tvCopilot,     fCopilot);
        }

        // Set in both branches, so the admin layout also gets the manage link.
        btnManage.setOnClickListener(v -> openSubscriptionPage());
    }

    /**
     * Only "active" and "suspended" have their own look; every other value, including empty and
     * "admin", falls to the gray default.
     */
    private void applyStatusStyle(String status) {
        int teal  = ContextCompat.getColor(context, R.color.ios_teal);
        int red   = Color.parseColor("#D32F2F");
        int gray  = Color.parseColor("#6B7280");

        switch (status) {
            case "active":
                subIcon.setColorFilter(teal);
                subIconBg.setBackgroundResource(R.drawable.circle_status_ring_green);
                tvSubStatusPill.setTextColor(teal);
                tvSubStatusPill.setBackgroundResource(R.drawable.bg_badge_on);
                subIcon.setImageResource(R.drawable.ic_check_circle);
                break;
            case "suspended":
                subIcon.setColorFilter(red);
                subIconBg.setBackgroundResource(R.drawable.circle_status_ring_red);
                tvSubStatusPill.setTextColor(red);
                tvSubStatusPill.setBackgroundResource(R.drawable.bg_badge_red);
                subIcon.setImageResource(R.drawable.ic_warning);
                break;
            default:
                // The icon tint stays teal in the default case; only the ring and the pill turn
                // gray.
                subIcon.setColorFilter(teal);
                subIconBg.setBackgroundResource(R.drawable.circle_status_ring_gray);
                tvSubStatusPill.setTextColor(gray);
                tvSubStatusPill.setBackgroundResource(R.drawable.bg_badge_gray);
                subIcon.setImageResource(R.drawable.ic_vpn_lock);
                break;
        }
    }

    /**
     * Unknown statuses share the none label, matching the gray styling that applyStatusStyle gives
     * them.
     */
    private String statusLabel(String status) {
        switch (status) {
            case "active":    return context.getString(R.string.sub_card_status_active);
            case "suspended": return context.getString(R.string.sub_card_status_suspended);
            default:          return context.getString(R.string.sub_card_status_none);
        }
    }

    /**
     * Reorders the leading YYYY-MM-DD part of the stored period end into DD.MM.YYYY; any time text
     * after the tenth character is dropped.
     */
    private String formatExpiry(String iso) {
        if (iso == null || iso.isEmpty())
            return context.getString(R.string.sub_card_no_expiry);
        try {
            // A value shorter than 10 characters is split as it is; if it has fewer than two
            // hyphens, parts[2] throws and the catch shows the raw string.
            String date = iso.length() >= 10 ? iso.substring(0, 10) : iso;
            String[] parts = date.split("-");
            String formatted = parts[2] + "." + parts[1] + "." + parts[0];
            return context.getString(R.string.sub_card_expires, formatted);
        } catch (Exception e) {
            return context.getString(R.string.sub_card_expires, iso);
        }
    }

    /**
     * Thresholds are inclusive: 8 of 10 gives 0.8 and amber, 10 of 10 gives red, and 3 of 4 gives
     * 0.75 and teal.
     */
    private int barColorForRatio(float ratio) {
        if (ratio >= 1.0f) return Color.parseColor("#D32F2F");
        if (ratio >= 0.8f) return Color.parseColor("#F59E0B");
        return ContextCompat.getColor(context, R.color.ios_teal);
    }

    /**
     * Grows the bar from 0 to its share of the parent width over 800 ms. With a 400 px parent and
     * a ratio of 1.25, the target is min(1.25, 1) × 400 = 400 px, so an overfull bar stops at full
     * width.
     */
    private void animateBar(View barView, float targetRatio) {
        ValueAnimator anim = ValueAnimator.ofInt(0,
                (int)(((View) barView.getParent()).getWidth() * Math.min(targetRatio, 1f)));
        anim.setDuration(800);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> {
            int val = (int) a.getAnimatedValue();
            // Writing the width into the existing layout params takes effect only after
            // requestLayout triggers a new layout pass.
            barView.getLayoutParams().width = val;
            barView.requestLayout();
        });
        anim.start();
        // Set bar color
        int color = barColorForRatio(targetRatio);
        // The color uses the unclipped ratio, so an over-limit bar is red even though its width is
        // capped.
        barView.setBackgroundColor(color);
        // Apply rounded drawable programmatically
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // The radius is 6 dp converted to pixels by the screen density; for example, 6 × 3.0 = 18
        // px.
        gd.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        barView.setBackground(gd);
    }

    /**
     * Purely visual: the flag only switches the background, the check or cross icon, and the text
     * colors.
     */
    private void applyChip(LinearLayout chip, ImageView icon, TextView label, boolean active) {
        int teal     = ContextCompat.getColor(context, R.color.ios_teal);
        int grayText = Color.parseColor("#9CA3AF");
        int darkText = Color.parseColor("#1C1C1E");

        if (active) {
            chip.setBackgroundResource(R.drawable.bg_badge_on);
            icon.setImageResource(R.drawable.ic_check_circle);
            icon.setColorFilter(teal);
            label.setTextColor(darkText);
        } else {
            chip.setBackgroundResource(R.drawable.bg_badge_off);
            icon.setImageResource(R.drawable.ic_close);
            icon.setColorFilter(grayText);
            label.setTextColor(grayText);
        }
    }

    /**
     * Runs on a new thread because execute blocks on the network, which Android refuses on the
     * main thread; every path ends by opening the page on the UI thread.
     */
    private void openSubscriptionPage() {
        new Thread(() -> {
            try {
                Request req = new Request.Builder()
                        .url(baseApiUrl + "/api/auth/generate-ott")
                        .addHeader("Authorization", "Bearer " + jwtToken)
                        .post(RequestBody.create(new byte[0], MediaType.parse("application/json")))
                        .build();
                // try-with-resources closes the response whether or not its body was read.
                try (Response resp = httpClient.newCall(req).execute()) {
                    String url = baseApiUrl + "/contul-meu/abonament";
                    // A non-success status or a missing body is not treated as an error: the URL
                    // just stays without the ott parameter.
                    if (resp.isSuccessful() && resp.body() != null) {
                        // The body can be read only once; text that is not JSON throws and ends in
                        // the catch below, and an empty or absent ott field leaves the plain URL.
                        String ott = new JSONObject(resp.body().string()).optString("ott", "");
                        if (!ott.isEmpty()) url += "?ott=" + ott;
                    }
                    // Copied to a final local because the lambda can only capture effectively
                    // final values.
                    final String finalUrl = url;
                    ((Activity) context).runOnUiThread(() -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        context.startActivity(intent);
                    });
                }
            } catch (Exception e) {
                // A network or JSON failure is logged, and the page opens without a token.
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(baseApiUrl + "/contul-meu/abonament"))));
            }
        }).start();
    }

    /**
     * Only stages writes on the editor; nothing here calls apply or commit, so the caller must.
     * Each section missing from the profile writes empty or zero values, which overwrites stale
     * data from an earlier profile.
     */
    public static void saveToPrefs(SharedPreferences.Editor editor,
                                   JSONObject profileJson) {
        try {
            // optJSONObject returns null both for a missing key and for a value that is not an
            // object, so either case takes the empty branch.
            JSONObject sub = profileJson.optJSONObject("subscription");
            if (sub != null) {
                editor.putString("sub_status",   sub.optString("status", ""));
                editor.putString("sub_plan_name",sub.optString("plan_name", ""));
                editor.putString("sub_plan_code",sub.optString("plan", ""));
                // current_period_end is stored as received and later shaped by formatExpiry.
                editor.putString("sub_expiry",   sub.optString("current_period_end", ""));
            } else {
                // These empty strings are what later make populate treat the account as admin.
                editor.putString("sub_status", "");
                editor.putString("sub_plan_name", "");
                editor.putString("sub_plan_code", "");
                editor.putString("sub_expiry", "");
            }
            JSONObject limits = profileJson.optJSONObject("limits");
            if (limits != null) {
                editor.putInt("sub_max_plc",   limits.optInt("max_plc", 0));
                // The server's max_users field feeds the seats bar.
                editor.putInt("sub_max_seats", limits.optInt("max_users", 0));
            } else {
                editor.putInt("sub_max_plc",   0);
                editor.putInt("sub_max_seats", 0);
            }
            JSONObject usage = profileJson.optJSONObject("usage");
            if (usage != null) {
                editor.putInt("sub_used_plc",   usage.optInt("plc_count", 0));
                // plc_count and seats_used pair with max_plc and max_users to form the used / max
                // figures on the card.
                editor.putInt("sub_used_seats", usage.optInt("seats_used", 0));
            } else {
                editor.putInt("sub_used_plc",   0);
                editor.putInt("sub_used_seats", 0);
            }
            JSONObject feats = profileJson.optJSONObject("features");
            if (feats != null) {
                editor.putBoolean("feat_realtime",     feats.optBoolean("feat_realtime",     false));
                editor.putBoolean("feat_push_alarms",  feats.optBoolean("feat_push_alarms",  false));
                editor.putBoolean("feat_excel_csv",    feats.optBoolean("feat_excel_csv",    false));
                editor.putBoolean("feat_data_export",  feats.optBoolean("feat_data_export",  false));
                editor.putBoolean("feat_trends",       feats.optBoolean("feat_trends",       false));
                editor.putBoolean("feat_alarm_reports",feats.optBoolean("feat_alarm_reports",false));
                editor.putBoolean("feat_copilot",      feats.optBoolean("feat_copilot",      false));
            } else {
                // A missing "features" object clears the flags an earlier profile stored.
                for (String k : new String[]{"feat_realtime", "feat_push_alarms", "feat_excel_csv",
                        "feat_data_export", "feat_trends", "feat_alarm_reports", "feat_copilot"}) {
                    editor.putBoolean(k, false);
                }
            }
        } catch (Exception e) {
            // A null profileJson throws before any key is written; the error is only printed, and
            // the editor keeps whatever had already been staged.
            e.printStackTrace();
        }
    }
}
