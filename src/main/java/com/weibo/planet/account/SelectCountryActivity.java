/*
 * Loads the area-code list from a network endpoint in the background, groups it into 27 sections
 * and shows it as a list with a title row heading each section. Tapping a country returns its code
 * and name to the caller as RESULT_OK. Section 0 holds a fixed group of common entries, with the
 * "0086" entry always first, and sections 1 to 26 hold countries by the first letter of their
 * pinyin. groupByLetter produces countriesByLetter, buildSections flattens it into the SectionItem
 * list, and CountryAdapter maps list positions back through both, while the letter index bar jumps
 * the list to a section's title row.
 */
package com.weibo.planet.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sina.deviceidjnisdk.DeviceId;
import com.weibo.planet.account.models.Country;
import com.weibo.planet.account.models.CountryList;
import com.weibo.planet.account.view.LetterIndexBar;
import com.weibo.planet.account.view.SelectCountryItemView;
import com.weibo.planet.account.view.SelectCountryTitleView;
import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.common.exttask.AsyncExecutor;
import com.weibo.planet.framework.common.exttask.ExtendedAsyncTask;
import com.weibo.planet.framework.common.network.IRequestService;
import com.weibo.planet.framework.common.network.impl.RequestParam;
import com.weibo.planet.framework.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家列表界面
 */
public class SelectCountryActivity extends BaseLayoutActivity implements LetterIndexBar.IndexChangeListener {

    private ListView countryListView;
    /**
     * 字母索引条的拖动view
     */
    private LetterIndexBar letterIndexBar;
    /**
     * 所有的国家按照字母分组
     */
    private List<Country>[] countriesByLetter;
    /**
     * 所有国家的一维数组
     */
    private List<Country> countries;
    /**
     * Flattened rows in display order; each entry is either a title row (position -1) or an index
     * into countriesByLetter for that section, and the adapter relies on the two staying in step.
     */
    private List<SectionItem> sections = new ArrayList<SectionItem>();
    private CountryAdapter countryAdapter;
    /**
     * Set true in the task's onPreExecute; onCreate starts a load only while it is false.
     */
    private boolean loadingCountries = false;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_activity);
        findViewById(R.id.iv_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        letterIndexBar = (LetterIndexBar) findViewById(R.id.lib_index);
        letterIndexBar.setIndexChangeListener(this);
        countryListView = (ListView) findViewById(R.id.lv_country);
        countryAdapter = new CountryAdapter();
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for title rows, so tapping a header does nothing.
                Country country = countryAdapter.getItem(position);
                if (null != country) {
                    Intent data = new Intent();
                    data.putExtra("code", country.getCode());
                    data.putExtra("name", country.getName());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        if (!loadingCountries) {
            AsyncExecutor.getInstance().execute(new CountryLoadTask());
        }
    }

    @Override
    public void onIndexChanged(int position) {
        // Ignores letters whose section is out of range or has no countries, since such sections
        // have no title row in the list to jump to.
        if (countriesByLetter == null || position >= countriesByLetter.length || countriesByLetter[position] == null) {
            return;
        }
        // indexOf calls equals on the probe, whose position is -1, so it finds the title row of
        // that section; with two common entries and one "a" country, letter 1 resolves to index 3.
        countryListView.setSelection(sections.indexOf(new SectionItem(position, -1)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed whenever the screen pauses, even if the load is still running.
        hideLoadingDialog();
    }

    /**
     * loading国家数据时展示过渡动画
     */
    private void showLoadingDialog() {
        // The dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(R.string.processing, this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏过渡动画
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 把国家按照名称首字母分组
     */
    private List<Country>[] groupByLetter(List<Country> countries) {
        // Index 0 is the common group and is created up front; indices 1 to 26 are created only
        // when a country needs them, so letters with no countries stay null.
        List<Country>[] groups = new ArrayList[27];
        groups[0] = new ArrayList<Country>();
        boolean hasChina = false;
        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            // "0086" goes to the front of the common group and three other fixed codes are
            // appended in input order; these countries still fall through and are also placed in
            // their letter group.
            if (country.getCode().equals("0086")) {
                groups[0].add(0, country);
                hasChina = true;
            } else if (country.getCode().equals("00852") || country.getCode().equals("00853") || country.getCode().equals("00886")) {
                groups[0].add(country);
            }
            char firstLetter = country.getPinyin().charAt(0);
            // Maps 'a' to 1 and 'z' to 26; for pinyin "bali", 'b' - 'a' + 1 = 2. Values above 26
            // are skipped, so such countries appear only if they are also in the common group.
            int section = firstLetter - 'a' + 1;
            if (section > 26) {
                continue;
            }
            if (groups[section] == null) {
                groups[section] = new ArrayList<Country>();
            }
            groups[section].add(country);
        }
        // If the server list lacks "0086", a country with that code and the china_land string as
        // its name is inserted at the head of the common group, so section 0 is never empty.
        if (!hasChina) {
            Country china = new Country();
            china.setCode("0086");
            china.setName(getResources().getString(R.string.china_land));
            groups[0].add(0, china);
        }
        return groups;
    }

    /**
     * 根据按照名称首字母分组的所有国家，构造adapter的数据源，其中'-1'表示某个section的名字，用于标记section的第一个country
     */
    private List<SectionItem> buildSections(List<Country>[] countriesByLetter) {
        // Example: groups [2 entries, 1 entry, null] yield (0,-1),(0,0),(0,1),(1,-1),(1,0); null
        // or empty groups add no rows, and a null array yields an empty list.
        List<SectionItem> items = new ArrayList<SectionItem>();
        if (countriesByLetter != null) {
            for (int i = 0; i < countriesByLetter.length; i++) {
                List<Country> countries = countriesByLetter[i];
                if (countries == null || countries.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < countries.size(); j++) {
                    if (j == 0) {
                        items.add(new SectionItem(i, -1));
                    }
                    items.add(new SectionItem(i, j));
                }
            }
        }
        return items;
    }

    /**
     * 异步加载国家数据
     */
    private class CountryLoadTask extends ExtendedAsyncTask<Void, Void, CountryList> {
        /**
         * Holds any throwable from the background fetch; it is read later on the main thread in
         * onCountriesLoaded.
         */
        private Throwable ex;

        @Override
        protected void onPreExecute() {
            loadingCountries = true;
            showLoadingDialog();
        }

        @Override
        protected CountryList doInBackground(Void... params) {
            CountryList countries = null;
            try {
                countries = fetchCountryList();
                // A response with a null or empty country list is treated the same as no response,
                // so the screen keeps its current contents.
                if (countries != null && (countries.countries == null || countries.countries.size() <= 0)) {
                    countries = null;
                }
            } catch (Throwable throwable) {
                this.ex = throwable;
            }
            return countries;
        }

        private CountryList fetchCountryList() throws Exception {
            CountryList countryList = null;
            IRequestService requestService = ApolloApplication.getSysCore().getAppService(IRequestService.class);
            if (requestService != null) {
                // The request carries the device id as the "did" GET parameter; if no request
                // service is registered, the fetch returns null without sending anything.
                RequestParam.Builder builder = new RequestParam.Builder(SelectCountryActivity.this).setShortUrl("https://api.example/2/register/areacode")
                        .addGetParam("did", DeviceId.getDeviceId(SelectCountryActivity.this.getApplicationContext()));
                countryList = new CountryList(requestService.get(builder.build()).getString());
            }
            return countryList;
        }

        @Override
        protected void onPostExecute(CountryList countryList) {
            onCountriesLoaded(countryList);
        }

        protected void onCountriesLoaded(CountryList result) {
            hideLoadingDialog();
            // After a failure with an exception, the method returns before clearing
            // loadingCountries, so the flag is reset only when the fetch finished without
            // throwing.
            if (ex != null && result == null) {
                return;
            }
            loadingCountries = false;
            if (result == null) {
                return;
            }
            // The country list, the groups and the sections are replaced together before the
            // adapter is notified, keeping sections and countriesByLetter consistent for getView
            // and getItem.
            SelectCountryActivity.this.countries = result.countries;
            countriesByLetter = groupByLetter(SelectCountryActivity.this.countries);
            sections = buildSections(countriesByLetter);
            countryAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            loadingCountries = false;
        }
    }

    @Override
    protected TOOLBAR_MODE getToolbarMode() {
        return TOOLBAR_MODE.OVERLY;
    }

    /**
     * 标记每个列表项的类型，如果position = -1，则其表示section的名称
     */
    private class SectionItem {
        int section;
        int position;

        SectionItem(int section, int position) {
            this.section = section;
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            // Matches only when this object is a title row (position -1) with the same section; a
            // country row never equals anything, which lets indexOf in onIndexChanged land only on
            // headers.
            if (!(o instanceof SectionItem)) {
                return false;
            }
            if (this.position != -1) {
                return false;
            }
            SectionItem obj = (SectionItem) o;
            return this.section == obj.section && this.position == obj.position;
        }
    }

    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (sections != null) {
                return sections.size();
            }
            return 0;
        }

        @Override
        public Country getItem(int position) {
            if (sections == null || sections.isEmpty()) {
                return null;
            }
            // A position equal to the size is answered with null instead of an index error.
            if (position == sections.size()) {
                return null;
            }
            SectionItem item = sections.get(position);
            if (item.position == -1) {
                return null;
            }
            // Resolves a country row through its section and its index in countriesByLetter.
            return countriesByLetter[item.section].get(item.position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SectionItem item = sections.get(position);
            View view = null;
            // Title rows and country rows use different view classes, and the adapter does not
            // declare view types, so a recycled view may be of either class and is checked with
            // instanceof before reuse.
            if (convertView == null) {
                //新view
                if (item.position == -1) {
                    view = buildTitleView(item.section);
                } else {
                    Country country = countriesByLetter[item.section].get(item.position);
                    view = new SelectCountryItemView(SelectCountryActivity.this, country.getName(), country.getCode());
                }
            } else {
                //复用view
                if (item.position == -1) {
                    if (convertView instanceof SelectCountryTitleView) {
                        // A recycled title view is reused in place only for section 0; letter
                        // titles are always rebuilt.
                        if (item.section == 0) {
                            ((SelectCountryTitleView) convertView).setTitle(getString(R.string.common_country));
                            view = convertView;
                        } else {
                            view = buildTitleView(item.section);
                        }
                    } else {
                        view = buildTitleView(item.section);
                    }
                } else {
                    Country country = countriesByLetter[item.section].get(item.position);
                    // A recycled title view cannot show a country, so a new item view is created;
                    // otherwise the recycled item view is updated with this country's name and
                    // code.
                    if (convertView instanceof SelectCountryTitleView) {
                        view = new SelectCountryItemView(SelectCountryActivity.this, country.getName(), country.getCode());
                    } else {
                        ((SelectCountryItemView) convertView).updateCountry(country.getName(), country.getCode());
                        view = convertView;
                    }
                }
            }
            return view;
        }

        private SelectCountryTitleView buildTitleView(int section) {
            SelectCountryTitleView selectCountryTitleView = new SelectCountryTitleView(getApplicationContext());
            char c;
            if (section == 0) {
                selectCountryTitleView.setTitle(getString(R.string.common_country));
            } else {
                // Section 1 becomes 'A' and section 26 becomes 'Z'; section 0 uses the
                // common_country string instead.
                c = (char) (section + 'A' - 1);
                selectCountryTitleView.setTitle(String.valueOf(c));
            }
            return selectCountryTitleView;
        }
    }
}
