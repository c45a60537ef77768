/*
 * Shows a list of countries or regions that the user can pick from, grouped by the first letter of
 * their pinyin and led by a "common" group, and returns the chosen area code to the calling
 * activity. onCreateView wires the views and starts CountryListTask. Its onLoaded callback fills
 * countryGroups, flattens them into listItems and feeds the group letters to LetterIndexBar.
 * CountryAdapter and onLetterSelected both read those two fields, so until onLoaded has run the
 * list is empty and letter taps do nothing.
 */
package com.weibo.planetvideo.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.task.CountryListTask;
import com.weibo.planetvideo.account.models.Country;
import com.weibo.planetvideo.account.models.CountryList;
import com.weibo.planetvideo.account.view.LetterIndexBar;
import com.weibo.planetvideo.account.view.SelectCountryItemView;
import com.weibo.planetvideo.account.view.SelectCountryTitleView;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家或地区 Fragment
 */
public class SelectCountryFragment extends AbsPage implements CountryListTask.CountryListCallback,
        LetterIndexBar.LetterSelectListener {

    private LetterIndexBar letterIndexBar;
    private ListView listView;
    private CountryAdapter adapter;
    //对国家地区按首字母进行分组
    private List<Country>[] countryGroups;
    //用于在ListView中加入head
    private List<CountryListItem> listItems;

    public SelectCountryFragment(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_select_country;
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Back closes the hosting activity without setting a result, so the caller receives no
        // area code.
        findViewById(R.id.iv_title_bar_back).setOnClickListener(this::onBackClicked);
        letterIndexBar = findViewById(R.id.lib_index);
        letterIndexBar.setIndexChangeListener(this);

        listView = findViewById(R.id.lv_country);
        adapter = new CountryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onCountryItemClicked);

        // The task reports back through onLoaded or onError on this page; until then the adapter
        // count stays 0.
        new CountryListTask(getActivity(),this,this)
                .runTask();
    }

    private void onBackClicked(View view) {
        StatisticsActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onCountryItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for title rows, so tapping a header does nothing; a country row
        // finishes the activity with its code under "result_key_area_code".
        Country item = (Country) adapter.getItem(position);

        if (item != null) {
            StatisticsActivity activity = getActivity();

            if (activity != null) {
                Intent intent = new Intent();

                intent.putExtra("result_key_area_code", item.getCode());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onLoaded(CountryList countryList) {
        // The order matters: the flat list is built from the groups and the index letters are read
        // from the flat list. notifyDataSetChanged then makes the ListView query the adapter
        // again.
        countryGroups = groupCountriesByInitial(countryList.countries);
        listItems = buildListItems(countryGroups);
        letterIndexBar.setLetters(extractIndexLetters(listItems));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {

    }

    /**
     * Returns 27 slots: slot 0 is the common group, and slots 1 to 26 hold countries whose pinyin
     * starts with 'a' to 'z'. A letter slot stays null when no country falls in it, and both
     * buildListItems and onLetterSelected rely on that null.
     */
    private List<Country>[] groupCountriesByInitial(List<Country> countries) {
        List<Country>[] groups = new ArrayList[27];
        //0位置的分组是 判断 热门国家或地区分组
        groups[0] = new ArrayList<>();

        boolean isContainMainLand = false;

        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);

            // The mainland entry is inserted at the front of group 0 and the three other listed
            // codes are appended after it in input order. Each of these is still filed under its
            // letter below, so it appears twice in the list.
            if (country.getCode().equals("0086")) {
                groups[0].add(0, country);
                isContainMainLand = true;
            } else if (country.getCode().equals("00852") || country.getCode().equals("00853") || country.getCode().equals("00886")) {
                //添加特殊的国家到 热门国家或地区
                groups[0].add(country);
            }

            // The pinyin is taken as starting with a lowercase letter: 'a' gives slot 1 and 'z'
            // gives 26, and for example "riben" gives 'r' - 'a' + 1 = 18.
            char c = country.getPinyin().charAt(0);
            int pos = c - 'a' + 1;

            // Only the upper bound is checked here; a first character after 'z' gives a slot above
            // 26, and that country is left out of the letter groups.
            if (pos <= 26) {
                if (groups[pos] == null) {
                    groups[pos] = new ArrayList<>();
                }
                groups[pos].add(country);
            }
        }
        //如果国家地区列表没有中国大陆，手动添加一个
        if (!isContainMainLand) {
            // The added entry carries only a code and a localized name, and it is placed in group
            // 0 only.
            Country country = new Country();
            country.setCode("0086");
            country.setName(getContext().getResources().getString(R.string.china_land));
            groups[0].add(0, country);
        }
        return groups;
    }

    /**
     * Flattens the groups into (section, row) pairs: each non-empty group yields a title item with
     * row -1, followed by one item per country. For example, two common countries plus one 'b'
     * country give (0,-1), (0,0), (0,1), (2,-1), (2,0).
     */
    private List<CountryListItem> buildListItems(List<Country>[] groups) {
        List<CountryListItem> items = new ArrayList<>();

        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                List<Country> list = groups[i];
                if (list != null && list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        if (j == 0) {
                            //每一个分组的第一个元素用于加入title view
                            items.add(new CountryListItem(i, -1));
                        }
                        items.add(new CountryListItem(i, j));
                    }
                }
            }
        }
        return items;
    }

    /**
     * Each title item becomes one letter, 'A' + section - 1: section 1 gives 'A' and 26 gives 'Z',
     * while the common section 0 gives '@', the character just before 'A'.
     */
    private List<Character> extractIndexLetters(List<CountryListItem> items) {
        List<Character> letters = new ArrayList<>();
        for (CountryListItem item : items) {
            if (item.row == -1) {
                //添加标题作为index
                letters.add((char) ('A' + item.section - 1));
            }
        }
        return letters;
    }

    @Override
    public void onLetterSelected(char letter) {
        // Reverses extractIndexLetters, so 'C' gives 3 and '@' gives 0. The indexOf call with a
        // (pos, -1) probe finds that group's title row through CountryListItem.equals.
        int pos = letter - 'A' + 1;
        if (countryGroups != null && pos < countryGroups.length && countryGroups[pos] != null)
            listView.setSelection(listItems.indexOf(new CountryListItem(pos, -1)));
    }

    /**
     * Adapter positions map one to one onto listItems, and country rows resolve through
     * countryGroups[section].get(row).
     */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (listItems != null) {
                return listItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (listItems == null || listItems.isEmpty()) {
                return null;
            } else {
                // Returns null for a position one past the end as well as for title rows, which
                // lets the click handler treat both as "no country".
                if (position == listItems.size()) {
                    return null;
                }
                CountryListItem item = listItems.get(position);
                if (item.row == -1) {
                    //The title
                    return null;
                }
                return countryGroups[item.section].get(item.row);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView can hand back a recycled view of either kind, title or country, so each
            // branch checks the class of convertView and creates a new view when it does not fit.
            CountryListItem item = listItems.get(position);
            if (convertView == null) {
                if (item.row == -1) {
                    convertView = createTitleView(item.section);
                } else {
                    Country country = countryGroups[item.section].get(item.row);
                    convertView = new SelectCountryItemView(getContext(), country.getName(), country.getCode());
                }
            } else {
                if (item.row == -1) {
                    if (convertView instanceof SelectCountryTitleView) {
                        // A recycled title view is reused only for the common-group title; a
                        // letter title always gets a newly created view.
                        if (item.section == 0) {
                            ((SelectCountryTitleView) convertView).setTitle(getContext().getString(R.string.common_country));
                        } else {
                            convertView = createTitleView(item.section);
                        }
                    } else {
                        convertView = createTitleView(item.section);
                    }
                } else {
                    Country country = countryGroups[item.section].get(item.row);
                    if (convertView instanceof SelectCountryTitleView) {
                        convertView = new SelectCountryItemView(getContext(), country.getName(), country.getCode());
                    } else {
                        ((SelectCountryItemView) convertView).setCountry(country.getName(), country.getCode());
                    }
                }
            }
            return convertView;
        }

        /**
         * Section 0 is titled with the common-countries string; any other section is titled with
         * its letter, so section 3 shows "C".
         */
        private SelectCountryTitleView createTitleView(int section) {
            SelectCountryTitleView view = new SelectCountryTitleView(getContext());
            if (section == 0) {
                view.setTitle(getContext().getString(R.string.common_country));
            } else {
                view.setTitle(String.valueOf(((char) ('A' + section - 1))));
            }
            return view;
        }
    }

    /**
     * One row of the flattened list: section indexes countryGroups, and row indexes that group's
     * list, or is -1 for the group's title.
     */
    private class CountryListItem {
        int section;
        int row;

        CountryListItem(int section, int row) {
            this.section = section;
            this.row = row;
        }

        /**
         * Only title items (row -1) can compare equal, and only to a title of the same section;
         * indexOf in onLetterSelected depends on this. A country item never compares equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CountryListItem))
                return false;
            if (this.row != -1)
                return false;
            CountryListItem item = (CountryListItem) o;
            return (this.section == item.section && this.row == item.row);
        }
    }
}
