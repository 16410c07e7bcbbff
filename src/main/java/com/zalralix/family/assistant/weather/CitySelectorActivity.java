/*
 * Lets the user pick the city whose weather is shown for a family account, by tapping a hot-city
 * grid, filtering a full city list through a search box, or asking a bound location service for
 * the current position. Each committed choice upserts the city name and id into WeatherTable for
 * the account, returns the name as an OK result, pushes it onto a three-slot history in default
 * shared preferences, and finishes. The location path is asynchronous: binding the service
 * registers a callback, and its report either fills the current-city label or, when the user asked
 * to locate, commits the choice; it then unbinds. The locating flag, selectedCity and the bound
 * flag are shared across the listeners and the callback.
 */
package com.zalralix.family.assistant.weather;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.assistant.provider.WeatherTable;
import com.zalralix.family.service.binder.GeoCallbackStub;
import com.zalralix.family.service.binder.GeoService;
import com.zalralix.family.service.binder.GeoServiceStub;

import java.util.List;

public class CitySelectorActivity extends BaseActivity {
    private SearchView searchView;
    private GridView hotCityGrid;
    /**
     * Source of the hot-city list and of the name lookups used when a location report arrives.
     */
    CityFinder cityProvider;
    /**
     * Raw list of CityInfo; positions in it are used directly as grid positions by the hot-city
     * click handler, so it must stay in the same order as the grid adapter's items.
     */
    List hotCities;
    ListView allCityList;
    HotCityAdapter hotCityAdapter;
    AllCityAdapter allCityAdapter;
    /**
     * Written by every selection path, including the location callback's UI runnable, and read
     * right after it is set in each path.
     */
    CityInfo selectedCity;
    /**
     * Starts as the default user and is replaced in onCreate by the TARGET_JID extra when that
     * extra is present and not empty.
     */
    String familyAccount = FamilyApplication.defaultUser;
    TextView currentCityView;
    /**
     * False until the user taps the locate entry; while false, a location report only updates the
     * current-city label instead of committing a choice and finishing.
     */
    boolean locating = false;

    ProgressDialog locatingDialog = null;
    GeoService locationService;
    /**
     * Holds the return value of the last bindService call and is cleared before each unbind in the
     * callback, so onDestroy unbinds only when a binding is still recorded.
     */
    boolean bound = false;

    View hotCityLayout;

    static final String[] hotCityNames = new String[] { "北京", "上海", "天津", "重庆", "黑龙江",
            "吉林", "辽宁", "内蒙古", "河北", "山西", "陕西", "山东", "新疆", "西藏", "青海",
            "甘肃", "宁夏", "河南", "江苏", "湖北", "浙江", "安徽", "福建", "江西", "湖南",
            "贵州", "四川", "广东", "云南", "广西", "海南", "香港", "澳门", "台湾" };

    SharedPreferences preferences;

    /**
     * Binds by action name, restricted to the GeoService package; a successful bind leads to
     * onServiceConnected, which registers locationCallback, so each call here eventually produces
     * one location report.
     */
    private void bindLocationService() {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("com.zalralix.action.launch.CdGeoService");
            localIntent.setPackage(GeoService.PACKAGE);
            // BIND_AUTO_CREATE starts the service if it is not running; the boolean result is kept
            // in bound for the later unbind checks.
            bound = bindService(localIntent, this.locationConnection,
                Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            Log.w("CitySelectorActivity", "get location service fail! "
                + localActivityNotFoundException);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.weather_city_selector);

        // A missing or empty extra falls back to the default user, so familyAccount is never empty
        // when the upsert runs.
        familyAccount = getIntent().getStringExtra("TARGET_JID");
        if (TextUtils.isEmpty(familyAccount)) {
            familyAccount = FamilyApplication.defaultUser;
        }

        hotCityLayout = findViewById(R.id.gridLayout);
        hotCityGrid = (GridView) findViewById(R.id.hotCity);
        cityProvider = new CityFinder(this);
        // The names collected into cityNames below come from the same list in the same order.
        hotCities = cityProvider.loadHotCities();
        String cityNames[] = new String[hotCities.size()];
        for (int i = 0; i < hotCities.size(); i++) {
            cityNames[i] = ((CityInfo) hotCities.get(i)).city;
        }

        hotCityAdapter = new HotCityAdapter(this);
        hotCityGrid.setAdapter(hotCityAdapter);
        hotCityGrid.setOnItemClickListener(hotCityClickListener);

        allCityList = (ListView) findViewById(R.id.allCity);
        allCityAdapter = new AllCityAdapter(this);
        allCityList.setAdapter(allCityAdapter);
        allCityList.setOnItemClickListener(allCityClickListener);

        searchView = (SearchView) findViewById(R.id.cd_search_view);
        searchView.setQueryHint(getString(R.string.pls_input));
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(searchQueryListener);

        currentCityView = (TextView) findViewById(R.id.currentCity);
        currentCityView.setOnClickListener(currentCityClickListener);
        findViewById(R.id.currentLocationLayout).setOnClickListener(
            currentCityClickListener);

        // Binding here with locating still false makes the first report only fill in the
        // current-city label, giving the user a suggestion without leaving the screen.
        bindLocationService();
    };

    /**
     * Handles a tap on a filtered search result; position indexes the adapter's current filtered
     * items, not hotCities.
     */
    private AdapterView.OnItemClickListener allCityClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView parent,
                View view, int position, long id) {
            selectedCity = ((CityInfo) allCityAdapter.getItem(position));
            String cityName = selectedCity.city;
            String cityId = selectedCity.cityId;
            ContentValues values = new ContentValues();
            values.put("city", cityName);
            values.put("cityid", cityId);
            // Inserts or updates the weather row for this account with the chosen city, so the
            // caller can read it after the result arrives.
            WeatherTable.upsertWeather(familyAccount, values);
            Intent intent = new Intent();
            intent.putExtra("city", cityName);
            setResult(RESULT_OK, intent);

            // The search_history string doubles as the placeholder for empty history slots, which
            // is also why the hot-city handler refuses taps on items with that name.
            String null_city = getString(R.string.search_history);
            preferences = PreferenceManager.getDefaultSharedPreferences(CitySelectorActivity.this);
            String history1 = preferences.getString(
                    "pref_history_1", null_city);
            String history2 = preferences.getString(
                    "pref_history_2", null_city);
            String code1 = preferences.getString(
                    "pref_code_1", "");
            String code2 = preferences.getString(
                    "pref_code_2", "");
            // Shifts the history down one slot only when the pick differs from slot 1. Example:
            // slots A, B, C and a pick of D give D, A, B, and C is dropped; a pick of A leaves all
            // slots unchanged. Names and codes move together so slot n's code always belongs to
            // slot n's name.
            if (!history1.equals(cityName)) {
                preferences.edit()
                    .putString("pref_history_1", cityName)
                    .apply();
                preferences.edit()
                    .putString("pref_code_1", cityId)
                    .apply();
                preferences.edit()
                    .putString("pref_history_2", history1)
                    .apply();
                preferences.edit()
                    .putString("pref_code_2", code1)
                    .apply();
                preferences.edit()
                    .putString("pref_history_3", history2)
                    .apply();
                preferences.edit()
                    .putString("pref_code_3", code2)
                    .apply();
            }
            finish();
        }
    };

    /**
     * Dispatches on the adapter's view type: type 1 is ignored, type 3 is ignored only when its
     * name is the empty-history placeholder, type 2 starts a user-requested location lookup, and
     * every other item is committed as the chosen city.
     */
    private AdapterView.OnItemClickListener hotCityClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView parent,
                View view, int position, long id) {
            int viewType = hotCityAdapter.getItemViewType(position);
            // Example: a type 3 item named with the placeholder string fails this test and the tap
            // does nothing, while a type 3 item holding a real city name passes and is committed
            // like any other city.
            if ((viewType != 1)
                && ((viewType != 3) || (!((CityInfo) hotCities.get(position)).city
                    .equals(getString(R.string.search_history))))) {
                if (viewType == 2) {
                    // Setting locating before binding makes the coming report commit and finish
                    // instead of only updating the label.
                    locating = true;
                    locatingDialog = ProgressDialog
                        .show(
                            CitySelectorActivity.this,
                            "",
                            getString(R.string.progress_dlg_msg_locating),
                            true, true);
                    locatingDialog.setIcon(0);
                    locatingDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    bindLocationService();
                    return;
                }
                // Uses hotCities with the same position the adapter reported, relying on both
                // having the same order.
                selectedCity = ((CityInfo) hotCities.get(position));
                String cityName = selectedCity.city;
                String cityId = selectedCity.cityId;
                ContentValues values = new ContentValues();
                values.put("city", cityName);
                values.put("cityid", cityId);
                WeatherTable.upsertWeather(familyAccount, values);
                Intent intent = new Intent();
                intent.putExtra("city", cityName);
                setResult(RESULT_OK, intent);

                String null_city = getString(R.string.search_history);
                preferences = PreferenceManager.getDefaultSharedPreferences(CitySelectorActivity.this);
                String history1 = preferences.getString(
                        "pref_history_1", null_city);
                String history2 = preferences.getString(
                        "pref_history_2", null_city);
                String code1 = preferences.getString(
                        "pref_code_1", "");
                String code2 = preferences.getString(
                        "pref_code_2", "");
                // Same three-slot history rotation as in the search-result handler.
                if (!history1.equals(cityName)) {
                    preferences.edit()
                        .putString("pref_history_1", cityName)
                        .apply();
                    preferences.edit()
                        .putString("pref_code_1", cityId)
                        .apply();
                    preferences.edit()
                        .putString("pref_history_2", history1)
                        .apply();
                    preferences.edit()
                        .putString("pref_code_2", code1)
                        .apply();
                    preferences.edit()
                        .putString("pref_history_3", history2)
                        .apply();
                    preferences.edit()
                        .putString("pref_code_3", code2)
                        .apply();
                }
                finish();
                return;
            }
        }
    };

    /**
     * Swaps between the hot-city grid and the filtered list as the query changes; returning false
     * from onQueryTextChange leaves the SearchView's default handling in place.
     */
    private SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        public final boolean onQueryTextChange(String query) {
            // An empty query restores the grid and hides the list.
            if ((query == null) || (query.length() == 0)) {
                hotCityLayout.setVisibility(View.VISIBLE);
                allCityList.setVisibility(View.INVISIBLE);
                return false;
            }

            // A single character only starts filtering when it is CJK text or punctuation
            if (query.length() == 1) {
                Character.UnicodeBlock ub = Character.UnicodeBlock
                    .of(query.charAt(0));
                // Example: typing a single Latin letter such as "b" returns here with the current
                // view unchanged, while a second character, giving "bj", passes to the filter.
                if ((ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                    && (ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                    && (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                    && (ub != Character.UnicodeBlock.GENERAL_PUNCTUATION)
                    && (ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                    && (ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
                    return false;
                }
            }

            hotCityLayout.setVisibility(View.INVISIBLE);
            allCityList.setVisibility(View.VISIBLE);
            allCityAdapter.filter(query.toString());

            return false;
        }

        // Returning true consumes the submit, so pressing enter does nothing beyond the live
        // filtering.
        public final boolean onQueryTextSubmit(String query) {
            return true;
        }
    };

    ServiceConnection locationConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName paramComponentName,
                IBinder paramIBinder) {
            // Converts the raw binder to the GeoService interface; a null result skips
            // registration, and then no report will arrive for this binding.
            locationService = GeoServiceStub
                .asInterface(paramIBinder);
            if (locationService != null)
                try {
                    // Registers locationCallback so the service can deliver onLocationReport; a
                    // RemoteException is only printed, leaving the dialog showing until the user
                    // cancels it.
                    locationService.registerCallback("com.weather",
                        locationCallback, "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }

        public final void onServiceDisconnected(
                ComponentName paramComponentName) {
            // Drops the stale proxy; bound is not changed here.
            locationService = null;
        }
    };

    GeoCallbackStub locationCallback = new GeoCallbackStub() {
        // Receives one location report per binding; view updates, the lookup and finish are posted
        // to the UI thread with runOnUiThread, and the service is unbound at the end of both the
        // failure and the success paths.
        public final void onLocationReport(int retCode, final double paramLAT,
                double paramLNG, String paramProvince, final String paramCity,
                final String paramDistrict, String paramFullAddr,
                String paramCountry) {
            Log.i("CitySelectorActivity", "Result: CallBack 1");
            Log.i("CitySelectorActivity", "Result: retCode - " + retCode);
            Log.i("CitySelectorActivity", "Result: lat - " + paramLAT);
            Log.i("CitySelectorActivity", "Result: lng - " + paramLNG);
            Log.i("CitySelectorActivity", "Result: province - " + paramProvince);
            Log.i("CitySelectorActivity", "Result: city - " + paramCity);
            Log.i("CitySelectorActivity", "Result: District - " + paramDistrict);
            Log.i("CitySelectorActivity", "Result: fullAddress - "
                + paramFullAddr);

            // The spinner is closed first so it goes away whether the report succeeds or fails.
            if ((locatingDialog != null) && (locatingDialog.isShowing())) {
                locatingDialog.dismiss();
            }
            // A negative retCode, a null city or district, or either name equal to "unKnown"
            // counts as failure.
            if ((retCode < 0)
                || (paramCity == null)
                || (paramDistrict == null)
                || ((paramCity != null) && (paramCity.equals("unKnown")))
                || ((paramDistrict != null) && (paramDistrict.equals("unKnown")))) {

                runOnUiThread(new Runnable() {
                    public final void run() {
                        // The toast is shown only for a user-requested lookup; the automatic
                        // lookup from onCreate fails quietly and just shows the unknown label.
                        if (locating) {
                            Toast.makeText(CitySelectorActivity.this,
                                R.string.can_not_get_location,
                                Toast.LENGTH_SHORT).show();
                        }
                        currentCityView.setText(R.string.unknown);
                    }
                });
                // Cleared before unbinding so onDestroy does not unbind a second time.
                bound = false;
                unbindService(locationConnection);
                return;
            }

            // Strip the last character of the city and district names before the lookup
            final String modifyCity = paramCity.substring(0,
                paramCity.length() - 1);
            final String modifyDistrict = paramDistrict.substring(0,
                    paramDistrict.length() - 1);

            runOnUiThread(new Runnable() {
                public final void run() {
                    // The district name is tried before the city name, so the finer-grained match
                    // wins when the finder knows both.
                    selectedCity = cityProvider.findCity(modifyDistrict);
                    if (selectedCity == null) {
                        selectedCity = cityProvider.findCity(modifyCity);
                    }
                    // When neither name matches, nothing changes on screen and the label keeps its
                    // previous text.
                    if (selectedCity != null) {
                        // Only a user-requested lookup commits the city; the startup lookup just
                        // shows it in the label so a tap can confirm it.
                        if (locating) {
                            String cityName = selectedCity.city;
                            String cityId = selectedCity.cityId;
                            ContentValues values = new ContentValues();
                            values.put("city", cityName);
                            values.put("cityid", cityId);
                            WeatherTable.upsertWeather(familyAccount, values);
                            Intent intent = new Intent();
                            intent.putExtra("city", cityName);
                            setResult(RESULT_OK, intent);

                            String null_city = getString(R.string.search_history);
                            preferences = PreferenceManager.getDefaultSharedPreferences(CitySelectorActivity.this);
                            String history1 = preferences.getString(
                                    "pref_history_1", null_city);
                            String history2 = preferences.getString(
                                    "pref_history_2", null_city);
                            String code1 = preferences.getString(
                                    "pref_code_1", "");
                            String code2 = preferences.getString(
                                    "pref_code_2", "");
                            // Same three-slot history rotation as in the click handlers.
                            if (!history1.equals(cityName)) {
                                preferences.edit()
                                    .putString("pref_history_1", cityName)
                                    .apply();
                                preferences.edit()
                                    .putString("pref_code_1", cityId)
                                    .apply();
                                preferences.edit()
                                    .putString("pref_history_2", history1)
                                    .apply();
                                preferences.edit()
                                    .putString("pref_code_2", code1)
                                    .apply();
                                preferences.edit()
                                    .putString("pref_history_3", history2)
                                    .apply();
                                preferences.edit()
                                    .putString("pref_code_3", code2)
                                    .apply();
                            }
                            finish();
                        } else {
                            currentCityView.setText(selectedCity.city);
                        }
                    }
                }
            });

            // Runs right after posting the runnable, so the unbind does not wait for the lookup or
            // finish to complete.
            bound = false;
            unbindService(locationConnection);
        }

        // Status reports are accepted and ignored.
        public final void onStatusReport(int paramInt, String paramString1,
                String paramString2, String paramString3, String paramString4,
                String paramString5, String paramString6) {
        }
    };

    /**
     * Tapping the label or its surrounding layout starts a user-requested lookup: it sets
     * locating, shows the cancelable spinner and binds again, because every report path unbinds.
     */
    private View.OnClickListener currentCityClickListener = new View.OnClickListener() {
        public final void onClick(View paramView) {
            switch (paramView.getId()) {
            case R.id.currentLocationLayout:
            case R.id.currentCity:
                locating = true;
                locatingDialog = ProgressDialog.show(CitySelectorActivity.this,
                    "", getString(R.string.progress_dlg_msg_locating), true,
                    true);
                locatingDialog.setIcon(0);
                locatingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bindLocationService();
                break;
            }
        }
    };

    @Override
    protected void onStop() {
        // Dismissing here keeps the spinner from staying attached to a window that is no longer
        // visible.
        if ((locatingDialog != null) && (locatingDialog.isShowing())) {
            locatingDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a binding is still recorded, since the callback already unbinds and
        // clears the flag after each report.
        if (bound) {
            unbindService(locationConnection);
        }
        super.onDestroy();
    }
}
