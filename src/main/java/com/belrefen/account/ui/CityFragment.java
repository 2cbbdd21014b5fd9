/*
 * Lets the user pick a province-level city from a string-array resource by tapping a list row,
 * choosing a search suggestion, or tapping the name reported by Baidu location. onViewCreated
 * loads the names into provinces, then sets up the search box, the location client and the list,
 * in that order. cities holds one single-entry map per name at the same index, flagged true for
 * the account's current city. Every choice ends in selectCity, which marks the row, stores the
 * name on UserAccount, saves it and closes the activity. Outside first setup the city is also sent
 * to the server.
 */
package com.belrefen.account.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.CityUpdateTask;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.FilterableArrayAdapter;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityFragment extends TitleBarFragment implements
        OnFocusChangeListener, OnItemClickListener, ResultCallback {

    private ListView listView;
    private AutoCompleteTextView etSearch;
    private TextView tvCityName;
    private TextView tvSearchHint;
    private String[] provinces;
    /**
     * Index-aligned with provinces: entry i is a one-key map from provinces[i] to whether that
     * name is the selected city. CityAdapter.getView looks the flag up by that same key, so both
     * structures must be built in the same order.
     */
    private List<Map<String, Boolean>> cities = new ArrayList<Map<String, Boolean>>();
    private CityAdapter cityAdapter;
    // 更新城市任务
    private CityUpdateTask cityUpdateTask;

    // 百度定位服务sdk
    public LocationClient locationClient;

    /**
     * 定位扫描间隔，单位是毫秒
     */
    private static final int SPAN = 1000;

    // 设置定位模式
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coordType = "gcj02";

    /**
     * Hides the overlay hint as soon as the box holds any text, and shows it again once the text
     * is cleared back to empty.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            if (!TextUtils.isEmpty(cs)) {
                tvSearchHint.setVisibility(View.GONE);
            } else {
                tvSearchHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 选择某个城市
     */
    private void selectCity(int position) {
        // Flags the chosen row and refreshes the list just before the activity closes.
        cities.get(position).put(provinces[position], true);
        cityAdapter.notifyDataSetChanged();
        UserAccount.getInstance().setCity(provinces[position]);
        saveCity(position);
        finishActivity();

    }

    /**
     * 保存城市
     */
    private void saveCity(int position) {
        // After first setup the name goes to the server with command id 1, and the reply lands in
        // onResult. During first setup only the local account copy is updated and persisted
        // through UserPreferences.
        if (!AccountActivity.isFirstSetup) {
            cityUpdateTask = new CityUpdateTask(provinces[position], this, (short) 1);
            cityUpdateTask.start();
        } else {
            UserAccount ua = UserAccount.getInstance();
            ua.setCity(provinces[position]);
            UserPreferences.save(activity, ua);
        }
    }

    private void initList() {
        // A row is pre-marked only when its name equals the account's current city exactly, so
        // with no city set every row starts unmarked.
        String city = UserAccount.getInstance().getCity();
        cities.clear();
        for (int i = 0; i < provinces.length; i++) {
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            if (provinces[i].equals(city)) {
                map.put(provinces[i], true);
            } else {
                map.put(provinces[i], false);
            }
            cities.add(map);
        }
        cityAdapter = new CityAdapter();
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initSearch() {
        // A threshold of 1 shows suggestions after the first typed character.
        etSearch.setThreshold(1);
        FilterableArrayAdapter<String> adapter = new FilterableArrayAdapter<String>(
                activity, android.R.layout.simple_dropdown_item_1line,
                provinces, -1);
        etSearch.setAdapter(adapter);
        etSearch.addTextChangedListener(searchWatcher);
        etSearch.setOnFocusChangeListener(this);
        etSearch.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String subject = parent.getItemAtPosition(position)
                        .toString();
                // 找到城市 在省列表里的位置
                int index = 0;
                // index starts at 0, so a suggestion text that matches no entry would select the
                // first province. The suggestions come from the same provinces array, so a match
                // is expected.
                for (int i = 0; i < provinces.length; i++) {
                    if (!subject.equals(provinces[i])) {
                        continue;
                    } else {
                        index = i;
                        break;
                    }
                }

                selectCity(index);
            }
        });

    }

    // 启动定位
    private void startLocation() {
        // 配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        // Requests gcj02 coordinates, a scan every SPAN milliseconds and address lookup. The
        // address is needed because only the province part of each fix is used.
        option.setLocationMode(locationMode);
        option.setCoorType(coordType);
        option.setScanSpan(SPAN);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();

    }

    /**
     * 定位回调
     *
     * @param city 省份名称
     */
    public void onLocated(String city) {
        try {
            // Each fix updates the label, and the client keeps scanning every second until a
            // non-empty province arrives, then stops. The catch keeps any exception raised here
            // from propagating out of the location callback.
            tvCityName.setText(city);
            if (!TextUtils.isEmpty(city)) {
                locationClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CityLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            onLocated(location.getProvince());
        }
    }

    @Override
    public void onResult(short cmdID) {
        // Only the city update started by saveCity reports here, so its server message is shown
        // whatever the outcome.
        showToast(cityUpdateTask.getMessage());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fragment_city;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.udesk.R.id.gen_btn_topleft:
                CommonUtils.hideKeyboard(activity);
                finishActivity();
                break;
            case R.id.city_name:
                String located = tvCityName.getText().toString();
                for (int i = 0; i < provinces.length; i++) {
                    // Uses a prefix match rather than equality, so a located name made of a list
                    // entry followed by extra characters still selects that entry. The first
                    // matching entry wins, and text that matches none does nothing.
                    if (located.startsWith(provinces[i])) {
                        selectCity(i);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus hides the hint. Losing focus leaves it as the text watcher last set it.
        if (hasFocus) {
            tvSearchHint.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectCity(position);
    }

    @Override
    public void onStop() {
        // 定位结束
        locationClient.stop();
        super.onStop();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listView = (ListView) v.findViewById(R.id.lv_city);
        tvCityName = (TextView) v.findViewById(R.id.city_name);
        tvCityName.setOnClickListener(this);
        tvSearchHint = (TextView) v.findViewById(R.id.tv_serach);
        etSearch = (AutoCompleteTextView) v.findViewById(R.id.actv);
        setTitle(R.string.city);
        createBackButton();

        // 取出资源数据
        provinces = getResources().getStringArray(R.array.provice);
        // provinces must be loaded before this point, since both initSearch and initList read it.
        initSearch();
        // 启动定位
        locationClient = new LocationClient(activity);
        CityLocationListener myListener = new CityLocationListener();
        // The listener is registered before startLocation runs, so every fix reaches onLocated.
        locationClient.registerLocationListener(myListener);

        initList();
        startLocation();

    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder recycling: a row is inflated only when no recycled view is supplied,
            // otherwise its cached text views are reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_citylist, parent, false);
                holder.tvCity = (TextView) convertView
                        .findViewById(R.id.tv_city);
                holder.tvChosen = (TextView) convertView
                        .findViewById(R.id.tv_chosen);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvCity.setText(provinces[position]);
            // Reads the flag by the province name at the same index. Unselected rows get blank
            // text so that a recycled row drops a stale marker.
            boolean selected = cities.get(position).get(provinces[position]);
            if (selected) {
                holder.tvChosen.setText("已选");
            } else {
                holder.tvChosen.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvCity;
            TextView tvChosen;
        }

    }

}
