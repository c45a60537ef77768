/*
 * Loads pages of history, favorite or watch-later videos into a pull-to-refresh list and keeps a
 * cursor between pages. For history it also groups items into date sections and serves their
 * titles to SectionItemDecoration. refresh resets the cursor and loadNextPage continues from it.
 * Each response goes through handlePage, which updates the total, syncs the selection manager,
 * assigns and sorts sections and on refresh adds a header card; onData then appends the items.
 * setAdapterManager must come before any load or section lookup, since both read the adapter.
 */
package com.weibo.planetvideo.editable.presenter2;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.card.model.TitleWithButtonCard;
import com.weibo.planetvideo.editable.adapter.SectionItemDecoration;
import com.weibo.planetvideo.editable.model.EditablePageResultData;
import com.weibo.planetvideo.editable.model.EditableVideoItemData;
import com.weibo.planetvideo.editable.model.SectionInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.utils.CalendarUtil;
import com.weibo.planetvideo.utils.channel.ChannelTitle;
import com.weibo.planetvideo.utils.selection.SelectionManager;

import java.util.Calendar;
import java.util.List;

public class EditableListPresenter implements LifeCycleListener, SectionItemDecoration.SectionProvider {

    private final String channel;
    private final Bundle arguments;
    private boolean isHistory;
    private DefaultAdapterManager adapter;
    private SelectionManager<EditableVideoItemData> selectionCallback;
    /**
     * Cursor for the next page: 0 requests the first page, and a response cursor of 0 or less ends
     * paging through hasMore.
     */
    private long nextCursor = 0;
    /**
     * Total from the last response, overwritten by refreshHeader with the selection manager's
     * count.
     */
    private int totalCount;
    /**
     * Scheme from the last refresh response, used as the header link when the first item has none;
     * set empty when no header was added.
     */
    private String scheme;
    private PullToRefreshRecyclerView recyclerView;
    private StatisticsContext pageContext;

    public EditableListPresenter(PullToRefreshRecyclerView refreshRecyclerView,
            StatisticsContext pageContext, Bundle args) {
        this.recyclerView = refreshRecyclerView;
        this.pageContext = pageContext;
        arguments = args;
        channel = args.getString("channel");
        // Only the history channel gets date sections.
        isHistory = TextUtils.equals(channel, "history");
    }

    @Override
    public void refresh() {
        load(0);
    }

    /**
     * Any type other than 1 counts as a refresh and restarts from cursor 0; type 1 keeps the
     * cursor.
     */
    private void load(int type) {
        if (type != 1) {
            // Refresh
            nextCursor = 0;
        }
        requestPage(type != 1);
    }

    @Override
    public void loadNextPage() {
        load(1);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    private void requestPage(final boolean refresh) {
        // The target receives the adapter, the list view and the refresh flag; this subclass
        // supplies conversion, rendering and the hasMore test.
        ApiRequests.getFavoriteOrHistoryList(pageContext, channel, nextCursor,
                new TransformedListTarget<EditablePageResultData, List<EditableVideoItemData>>(adapter, recyclerView, refresh) {

                    @Override
                    public void render(List<EditableVideoItemData> data) {
                        onData(data);
                    }

                    @Override
                    public List<EditableVideoItemData> convert(EditablePageResultData data) {
                        return handlePage(data);
                    }

                    public List<EditableVideoItemData> handlePage(EditablePageResultData data) {
                        // A null response converts to null, and onData then adds nothing.
                        if (data == null) {
                            return null;
                        }
                        totalCount = data.getTotalCount();
                        if (selectionCallback != null) {
                            // On refresh the manager's items are cleared before the new page
                            // arrives, so entries from the previous load don't remain.
                            if (refresh) {
                                selectionCallback.clearItems();
                            }
                            selectionCallback.setSelectedCount(totalCount);
                        }
                        nextCursor = data.getNextCursor();
                        // Sections are assigned before sorting, because the sort reads their
                        // indexes.
                        if (isHistory) {
                            addSections(data.getShowList());
                            sortSections(data.getShowList());
                        }
                        // The header card is built only on refresh when both the scheme and the
                        // list are non-empty. It is parsed from a JSON style string resource and
                        // added to the editor here, ahead of the page items that onData adds from
                        // the converted list.
                        if (refresh) {
                            if (!TextUtils.isEmpty(data.getScheme())
                                    && data.getShowList() != null
                                    && data.getShowList().size() > 0) {
                                scheme = data.getScheme();
                                TitleWithButtonCard headerBean = JsonUtils.fromJson(
                                        pageContext.getSourceContext()
                                                .getString(R.string.style_for_card_15),
                                        TitleWithButtonCard.class);
                                EditableVideoItemData firstItem = data.getShowList().get(0);
                                updateHeaderCard(headerBean, firstItem);
                                adapter.getEditor().add(headerBean);
                            } else {
                                scheme = "";
                            }
                        }
                        return data.getShowList();
                    }

                    public void onData(List<EditableVideoItemData> data) {
                        if (data == null) {
                            return;
                        }
                        AdapterManager.Editor editor = adapter.getEditor();
                        // Each new item gets the manager's default selected state;
                        // notifyDataSetChanged runs even when the page is empty.
                        if (!data.isEmpty()) {
                            editor.addAll(data);
                            if (selectionCallback != null) {
                                selectionCallback.setItemsSelected(data,
                                        selectionCallback.getDefaultSelected());
                            }
                        }
                        editor.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }

                    @Override
                    public boolean hasMore() {
                        // Paging continues only while the response cursor is positive.
                        return nextCursor > 0;
                    }
                });
    }

    /**
     * The title shows the total count. The link is the first item's scheme, or else the saved page
     * scheme, with the channel's playlist name added unless already present and order_type=1
     * always appended; for example, "a?id=1" becomes "a?id=1&playlist_name=<title>&order_type=1".
     */
    private void updateHeaderCard(TitleWithButtonCard header, EditableVideoItemData firstItem) {
        // 更新总个数
        header.getData().setTitle("共" + totalCount + "个视频");
        // 生成跳转链接
        String scheme;
        if (TextUtils.isEmpty(firstItem.getVideoInfo().getScheme())) {
            scheme = this.scheme;
        } else {
            scheme = firstItem.getVideoInfo().getScheme();
        }
        if (!scheme.contains("playlist_name")) {
            scheme = appendPlaylistName(scheme, channel);
        }
        scheme = scheme.concat("&order_type=1");
        header.getData().setScheme(scheme);
    }

    public void setSelectionCallback(SelectionManager<EditableVideoItemData> callback) {
        this.selectionCallback = callback;
    }


    /**
     * Returns null for out-of-range positions, for the header card and for items without a
     * section. SectionItemDecoration relies on that null to skip headers, including at position
     * -1.
     */
    @Override
    public CharSequence getSectionTitle(int position) {
        AdapterManager.Editor editor = adapter.getEditor();
        if (position >= 0 && position < editor.getItems().size()) {
            Object videoItemData = editor.get(position);
            if (videoItemData instanceof EditableVideoItemData) {
                EditableVideoItemData itemData = (EditableVideoItemData) videoItemData;
                if (itemData != null) {
                    SectionInfo section = itemData.getSection();
                    if (section != null) {
                        return section.title;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills in a date section only where an item has none or its title is empty, and keeps any
     * existing titled section.
     */
    private void addSections(List<EditableVideoItemData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (EditableVideoItemData itemData : list) {
            if (itemData != null) {
                SectionInfo section = itemData.getSection();
                if (section == null || TextUtils.isEmpty(section.title)) {
                    int index = dateBucket(itemData);
                    CharSequence label = sectionLabel(index);
                    SectionInfo sectionInfo = new SectionInfo(index, label);
                    itemData.setSection(sectionInfo);
                }
            }
        }
    }

    // 将分区下标较小的条目移到分区下标较大的条目之前
    private void sortSections(List<EditableVideoItemData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final int size = list.size();
        // An insertion pass: when an item's index is lower than the one before it, the item moves
        // before the first earlier item with a higher index. Items with index -1 are skipped both
        // as the moving item and as comparison points. For example, indexes 1, 3, 2 become 1, 2,
        // 3: at cur 2, 2 < 3, and the scan finds 3 at position 1.
        for (int cur = 1; cur < size; cur++) {
            final int previous = sectionIndex(list.get(cur - 1));
            final int current = sectionIndex(list.get(cur));
            if (previous == -1 || current == -1 || current >= previous) {
                continue;
            }
            for (int i = 0; i < cur; i++) {
                final int mid = sectionIndex(list.get(i));
                if (mid == -1) {
                    continue;
                }
                if (current < mid) {
                    list.add(i, list.remove(cur));
                    break;
                }
            }
        }
    }

    /**
     * Buckets 1 to 4 map to the today, yesterday, within-a-week and older labels. Any other index,
     * including -1, gets an empty label, which getSectionTitle passes on, so no header is drawn.
     */
    private CharSequence sectionLabel(int index) {
        CharSequence label;
        switch (index) {
            case 1:
                label = pageContext.getSourceContext().getString(R.string.video_today);
                break;
            case 2:
                label = pageContext.getSourceContext().getString(R.string.video_yesterday);
                break;
            case 3:
                label = pageContext.getSourceContext().getString(R.string.video_within_week);
                break;
            case 4:
                label = pageContext.getSourceContext().getString(R.string.video_week_ago);
                break;
            default:
                label = "";
                break;
        }
        return label;
    }

    private int sectionIndex(EditableVideoItemData item) {
        if (item != null) {
            SectionInfo sectionInfo = item.getSection();
            if (sectionInfo != null) {
                return sectionInfo.index;
            }
        }
        return -1;
    }

    /**
     * 获取视频日期所属分区的下标
     */
    private int dateBucket(EditableVideoItemData data) {
        if (data != null) {
            // getDate is taken as seconds and scaled to milliseconds, then compared with local
            // midnight. With midnight M, a time of M - 1h falls in bucket 2, M - 3 days in bucket
            // 3 and M - 8 days in bucket 4; the week span, 604,800,000 ms, stays within int range.
            long time = data.getDate() * 1000;
            Calendar today = CalendarUtil.now();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long todayTime = today.getTimeInMillis();        //今日0点的毫秒数
            if (time >= todayTime) {
                return 1;
            }
            if (time >= todayTime - (24 * 3600000)) {        //24小时的毫秒数
                return 2;
            }
            if (time >= todayTime - (24 * 3600000 * 7)) {    //一周的毫秒数
                return 3;
            }
            return 4;
        }
        return -1;
    }

    /**
     * An empty scheme returns "", so updateHeaderCard then yields only "&order_type=1".
     */
    private String appendPlaylistName(String scheme, String channel) {
        if (!TextUtils.isEmpty(scheme)) {
            return scheme.concat("&playlist_name=").concat(ChannelTitle.forChannel(channel));
        }
        return "";
    }

    /**
     * Acts only when the manager's count differs from totalCount, and requires the selection
     * callback to be set. A positive count updates the header from the video at position 1; a
     * count of zero removes the header card and shows the empty state.
     */
    public void refreshHeader() {
        if (totalCount != selectionCallback.getSelectedCount()) {
            totalCount = selectionCallback.getSelectedCount();
            AdapterManager.Editor editor = adapter.getEditor();
            List list = editor.getItems();
            if (totalCount > 0) {
                if (list.size() > 1) {
                    Object item0 = list.get(0);
                    if (item0 instanceof TitleWithButtonCard) {
                        TitleWithButtonCard header = (TitleWithButtonCard) item0;
                        EditableVideoItemData data = (EditableVideoItemData) list.get(1);
                        updateHeaderCard(header, data);
                        editor.notifyItemChanged(0);
                    }
                }
            } else {
                if (list.size() > 0) {
                    Object o = list.get(0);
                    if (o instanceof TitleWithButtonCard) {
                        editor.removeAt(0);
                        editor.notifyDataSetChanged();
                    }
                }
                recyclerView.setEmpty();
            }
        }
    }
}
