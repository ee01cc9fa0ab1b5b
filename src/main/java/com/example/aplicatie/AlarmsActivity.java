/*
 * Shows the alarm history fetched from the backend as a paged list with pull-to-refresh, infinite
 * scroll and a clear-all action. A refresh asks for page 1 and replaces the list. Scrolling near
 * the bottom asks for the next page and appends it. Responses arrive on OkHttp threads and are
 * parsed there. The UI thread then applies them, using currentPage, hasNextPage, isLoading and
 * loadGeneration as the shared paging state. The clear action sends a DELETE and, on success,
 * empties the list and the title.
 */
package com.example.aplicatie;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private AlarmHistoryAdapter adapter;
    /**
     * The same list instance is given to the adapter, and showDeleteConfirmation reads its
     * emptiness to decide whether to send a delete request.
     */
    private List<AlarmLog> alarmList;
    private SwipeRefreshLayout swipeRefresh;

    private TextView txtTitle;
    private ImageView btnBack, btnClearHistory;

    private OkHttpClient client;
    private String baseApiUrl;
    private String jwtToken;

    /**
     * Holds the last page actually applied. It starts at 1, but the first load is a refresh, which
     * requests page 1 regardless.
     */
    private int currentPage = 1;
    private final int PER_PAGE = 20;
    /**
     * Set before every request and reset by the callbacks, so the scroll listener does not start a
     * second page load while one is in flight.
     */
    private boolean isLoading = false;
    /**
     * Taken from the server's has_next flag; once it is false, scrolling triggers no further loads
     * until a refresh sets it true again.
     */
    private boolean hasNextPage = true;
    /** Counts refreshes, so a page requested before the latest refresh is not added after it. */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);

        // The shared client adds the 402 subscription check and the automatic JWT refresh on 401
        // from ApiClient.
        client = ApiClient.getClient(this);
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);

        baseApiUrl = prefs.getString("backend_base_url", "") + "/api";
        // Read once here and again in onResume, so a token stored meanwhile, for example by the
        // 401 refresh, goes into later requests.
        jwtToken = SecureTokenManager.getToken(this);

        txtTitle = findViewById(R.id.txtPageTitle);

        btnBack = findViewById(R.id.btnBack);
        btnClearHistory = findViewById(R.id.btnClearHistory);
        swipeRefresh = findViewById(R.id.swipeRefreshAlarms);
        recycler = findViewById(R.id.recyclerAlarms);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        alarmList = new ArrayList<>();
        adapter = new AlarmHistoryAdapter(alarmList);
        recycler.setAdapter(adapter);

        // ── Click-uri ──────────────────────────────────────────
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());
        if (btnClearHistory != null) btnClearHistory.setOnClickListener(v -> showDeleteConfirmation());
        if (swipeRefresh != null) swipeRefresh.setOnRefreshListener(() -> fetchHistory(true));

        // ── Scroll pentru paginare ─────────────────────────────
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are considered, and only when no load is running and the
                // server reported more pages.
                if (dy > 0 && !isLoading && hasNextPage) {
                    int visible = layoutManager.getChildCount();
                    int total   = layoutManager.getItemCount();
                    int first   = layoutManager.findFirstVisibleItemPosition();
                    // The load starts when five or fewer items remain below the visible ones, e.g.
                    // 10 visible from position 8 of 20 gives 18 >= 15, so the next page is
                    // requested.
                    if (visible + first >= total - 5) {
                        // fetchHistory asks for the page after currentPage, which advances only
                        // once that page has been added.
                        fetchHistory(false);
                    }
                }
            }
        });

        // The first load runs as a refresh, so it requests page 1 and shows the spinner.
        fetchHistory(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        jwtToken = SecureTokenManager.getToken(this);
    }

    /**
     * A refresh requests page 1 and replaces the list; otherwise the page after currentPage is
     * requested and appended. Paging state changes only on the UI thread when a matching response
     * arrives.
     */
    private void fetchHistory(boolean isRefresh) {
        if (isRefresh) {
            hasNextPage = true;
            // Each refresh bumps this value. Any response still in flight from an earlier load
            // then carries an old value and is discarded at the UI-thread check.
            loadGeneration++;
            // A swipe gesture has already turned the spinner on, so it is set only for refreshes
            // started in code.
            if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
        }

        isLoading = true;

        // For example, with currentPage 3 a scroll load asks for page 4, while a refresh always
        // asks for page 1.
        final int page = isRefresh ? 1 : currentPage + 1;
        final int generation = loadGeneration;
        String url = baseApiUrl + "/alarm/history?page=" + page + "&per_page=" + PER_PAGE;

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + jwtToken)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Verificăm dacă activitatea mai trăiește
                if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;

                runOnUiThread(() -> {
                    isLoading = false;
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    Toast.makeText(AlarmsActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Nu atingem UI-ul dacă activitatea se închide
                    if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;

                    // A non-success status shows no message and changes no data; only the finally
                    // block stops the spinner and clears isLoading.
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String jsonString = response.body().string();
                            JSONObject rootObj = new JSONObject(jsonString);
                            // Every key here and in each item is required. A missing key throws,
                            // and the catch below shows a processing error without adding any
                            // partial page.
                            JSONArray array = rootObj.getJSONArray("items");
                            boolean nextPage = rootObj.getBoolean("has_next");
                            int totalAlarms = rootObj.getInt("total");

                            List<AlarmLog> newLogs = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                AlarmLog log = new AlarmLog(
                                        String.valueOf(o.getInt("id")),
                                        o.getString("name"),
                                        o.getString("room"),
                                        o.getString("value"),
                                        o.getString("start_time"),
                                        o.getString("end_time"),
                                        o.getBoolean("is_active")
                                );
                                newLogs.add(log);
                            }

                            // Parsing stays off the main thread; only the finished list is handed
                            // to the UI thread.
                            runOnUiThread(() -> {
                                // Verificăm la intrarea în thread-ul UI
                                if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;
                                if (generation != loadGeneration) return;

                                isLoading = false;
                                // This is the only place currentPage advances, so a failed page is
                                // requested again on the next scroll.
                                currentPage = page;
                                hasNextPage = nextPage;
                                if (isRefresh) {
                                    alarmList.clear();
                                    alarmList.addAll(newLogs);
                                    adapter.updateList(alarmList);
                                } else {
                                    adapter.addItems(newLogs);
                                }

                                // The title shows the server's total count, not the number of
                                // items loaded so far.
                                if (totalAlarms == 0) {
                                    if (txtTitle != null) txtTitle.setText(getString(R.string.istoric_gol));
                                } else {
                                    if (txtTitle != null) txtTitle.setText(getString(R.string.title_alarms_count, totalAlarms));
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                isLoading = false;
                                Toast.makeText(AlarmsActivity.this, getString(R.string.error_processing_response), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                } finally {
                    // This runs for every response, including the early return above. It is posted
                    // after the success runnable, so the spinner stops only after the list has
                    // been updated.
                    runOnUiThread(() -> {
                        isLoading = false;
                        if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    // Closing here releases the connection on every path, including non-success
                    // responses whose body was never read.
                    response.close(); // Închidere stream garantată la final
                }
            }
        });
    }

    /**
     * Asks for confirmation before clearing. An already empty list only shows a toast and sends no
     * request.
     */
    private void showDeleteConfirmation() {
        if (alarmList.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_history_already_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_delete_title))
                .setMessage(getString(R.string.dialog_delete_msg))
                .setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> deleteHistoryFromServer())
                .setNegativeButton(getString(R.string.btn_no), null)
                .show();
    }

    /**
     * Sends a DELETE to clear the whole history on the server. The local list and the title change
     * only when the server reports success.
     */
    private void deleteHistoryFromServer() {
        String url = baseApiUrl + "/alarm/clear";

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + jwtToken)
                .delete()
                .build();

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Verificăm ciclul de viață aici
                if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;

                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    Toast.makeText(AlarmsActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Nu atingem UI-ul dacă activitatea se închide
                    if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;

                    // The status is read on the OkHttp thread into a final local, so the UI lambda
                    // can use it after the response is closed.
                    boolean success = response.isSuccessful();

                    runOnUiThread(() -> {
                        // Verificare repetată înainte de a manipula lista din view
                        if (AlarmsActivity.this.isFinishing() || AlarmsActivity.this.isDestroyed()) return;

                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }

                        if (success) {
                            Toast.makeText(AlarmsActivity.this, getString(R.string.msg_delete_success), Toast.LENGTH_SHORT).show();
                            alarmList.clear();
                            // The adapter receives a fresh empty list, and the title switches to
                            // the empty-history text.
                            adapter.updateList(new ArrayList<>());
                            if (txtTitle != null) {
                                txtTitle.setText(getString(R.string.istoric_gol));
                            }
                        } else {
                            Toast.makeText(AlarmsActivity.this, getString(R.string.msg_delete_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Eliberarea resurselor HTTP
                    response.close();
                }
            }
        });
    }
}
