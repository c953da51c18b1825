/*
 * Backs a pinned-header list of money in/out records grouped into titled sections. Callers pass
 * four things: the flat rows, a map from section title to that section's rows, the titles in
 * display order, and the row at which each title starts. setNewData replaces all four and
 * setLastData appends a page. Every lookup goes from a row to its section by binary search over
 * the start rows, then to the row's offset inside that section's list. onScroll feeds the first
 * visible row to PinnedHeaderListView, which then calls getPinnedHeaderState and
 * configurePinnedHeader to draw the floating title.
 */
package cn.talrator.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.model.MoneyInOutModel;
import cn.talrator.merchant.utils.NumberUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.view.PinnedHeaderListView;

import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyInAndOutInfoAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Flat rows; in this class only its size is read, as the row count, while rows themselves are
     * fetched through mMap.
     */
    private List<MoneyInOutModel> mMoney = new ArrayList<>();
    private Map<String, List<MoneyInOutModel>> mMap = new HashMap<>();
    /**
     * Section titles in display order, parallel to mPositions: entry k of each list describes the
     * same section.
     */
    private List<String> mSections = new ArrayList<>();
    /**
     * Row index at which each section starts; must be ascending for the binary search in
     * getSectionForPosition, e.g. [0, 3, 7].
     */
    private List<Integer> mPositions = new ArrayList<>();
    private LayoutInflater inflater;
    public int lastNumber = 0;
    Context context;

    public MoneyInAndOutInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public List<MoneyInOutModel> getList() {
        return mMoney;
    }

    /**
     * Replaces all state with the contents of the given collections; the map's lists are held by
     * reference, not copied. If any argument is null nothing changes and no refresh is sent.
     */
    public void setNewData(List<MoneyInOutModel> items, Map<String, List<MoneyInOutModel>> map, List<String> sections, List<Integer> positions) {
        if (items == null || map == null || sections == null || positions == null) {
            return;
        }
        mMoney.clear();
        mMap.clear();
        mSections.clear();
        mPositions.clear();
        mMoney.addAll(items);
        mMap.putAll(map);
        mSections.addAll(sections);
        mPositions.addAll(positions);
        notifyDataSetChanged();
    }

    /**
     * Appends a page. Its positions must count from the start of the whole list, not from the
     * start of this page. A section that continues an existing title adds its rows under it.
     */
    public void setLastData(List<MoneyInOutModel> items, Map<String, List<MoneyInOutModel>> map, List<String> sections, List<Integer> positions) {
        if (items == null || map == null || sections == null || positions == null) {
            return;
        }
        mMoney.addAll(items);
        for (int i = 0; i < sections.size(); i++) {
            String title = sections.get(i);
            // An existing title keeps its original start row and only its row list grows, which
            // keeps mSections and mPositions the same length.
            if (mSections.contains(title)) {
                mMap.get(title).addAll(map.get(title));
            } else {
                mMap.put(title, map.get(title));
                mSections.add(title);
                mPositions.add(positions.get(i));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mMoney.size();
    }

    @Override
    public MoneyInOutModel getItem(int position) {
        // A position equal to the count is pulled back to the last row, e.g. position 10 of 10
        // rows reads row 9.
        int pos = position;
        if (pos >= getCount()) pos--;
        int section = getSectionForPosition(pos);
        int secPosition = getPositionForSection(section);
        // Offset inside the section: with starts [0, 3, 7], row 5 falls in section 1 and reads
        // entry 5 - 3 = 2.
        return mMap.get(mSections.get(section)).get(pos - secPosition);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_money_in_out, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int section = getSectionForPosition(i);
        // Only a section's first row shows the title; other rows hide it explicitly because a
        // recycled view may still be showing one.
        if (getPositionForSection(section) == i) {
            viewHolder.group_title.setVisibility(View.VISIBLE);
            viewHolder.group_title.setText(mSections.get(section));
        } else {
            viewHolder.group_title.setVisibility(View.GONE);
        }

        MoneyInOutModel item = mMap.get(mSections.get(section)).get(i - getPositionForSection(section));
        viewHolder.bingData(item);
        return view;
    }

    private class ViewHolder {
        TextView group_title;
        TextView text_money_type;
        TextView text_money_balance;
        TextView text_money_add_time;
        TextView text_money_in;

        public ViewHolder(View view) {
            group_title = (TextView) view.findViewById(R.id.group_title);
            text_money_type = (TextView) view.findViewById(R.id.text_money_type);
            text_money_balance = (TextView) view.findViewById(R.id.text_money_balance);
            text_money_add_time = (TextView) view.findViewById(R.id.text_money_add_time);
            text_money_in = (TextView) view.findViewById(R.id.text_money_in);
            view.setTag(this);
        }

        void bingData(MoneyInOutModel item) {
            text_money_type.setText(item.act.name);
            // curr arrives as text and is parsed to a double before NumberUtils formats it after
            // the balance label.
            text_money_balance.setText("余额：" + NumberUtils.getFormatPriceString(Double.parseDouble(item.curr)));
            // add_time holds seconds; appending three zeros turns it into milliseconds before
            // parsing.
            text_money_add_time.setText(TimeUtil.getDateTimeForLong(Long.parseLong(item.add_time + "000")));
            // A zero inflow marks an outgoing entry, shown gray with a minus and out_price;
            // otherwise in_price is shown with a plus in the main color.
            if (Double.parseDouble(item.in_price) == 0) {
                text_money_in.setTextColor(context.getResources().getColor(R.color.gray_common));
                text_money_in.setText("-" + item.out_price);
            } else {
                text_money_in.setTextColor(context.getResources().getColor(R.color.main_color));
                text_money_in.setText("+" + item.in_price);
            }
        }
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        // Returns -1 for an index outside the sections, which getPinnedHeaderState reads as no
        // following section.
        return (i < 0 || i >= mPositions.size()) ? -1 : mPositions.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        L.i("getSectionForPosition position:" + i + ",count:" + getCount() + ",mPositions:" + mPositions);
        // Accepts 0 through getCount() inclusive; anything else yields -1.
        if (i < 0 || i > getCount()) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions.toArray(), i);
        L.i("getSectionForPosition index:" + index);
        // On a miss binarySearch returns -(insertionPoint) - 1, so -index - 2 is the section that
        // starts before i: with starts [0, 3, 7], i = 5 gives -3, then 1.
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only a PinnedHeaderListView is handed the first visible row so it can refresh its
        // floating header; other list types are left alone.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    // 0: header hidden, 1: header visible, 2: header pushed up by the next section
    @Override
    public int getPinnedHeaderState(int pos) {
        int position = pos;
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // State 2 on the last row before the next section lets the next title push the header up:
        // with starts [0, 3, 7], rows 2 and 6 return 2, while row 8 returns 1 since no section
        // follows.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int pos, int alpha) {
        // Finds the section of pos and writes its title into the pinned header's group_title view.
        int section = getSectionForPosition(pos);
        String title = (String) getSections()[section];
        ((TextView) v.findViewById(R.id.group_title)).setText(title);
    }
}
