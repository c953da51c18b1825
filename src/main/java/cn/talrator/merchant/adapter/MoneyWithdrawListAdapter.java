/*
 * Backs a pinned-header list of withdrawal records grouped into titled sections, using flat rows,
 * a title-to-rows map, titles in display order and each title's start row. Rows are drawn straight
 * from the flat list by position. Sections decide only where a title appears and what the pinned
 * header reads, while getItem goes through the map. setNewData replaces all state and setLastData
 * appends a page. onScroll passes the first visible row to PinnedHeaderListView, which calls
 * getPinnedHeaderState and configurePinnedHeader.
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
import cn.talrator.merchant.model.WithdrawListModel;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.view.PinnedHeaderListView;

import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyWithdrawListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Flat rows in display order; getView reads them directly by position, so they must line up
     * with the section starts in mPositions.
     */
    private List<WithdrawListModel> mMoney = new ArrayList<>();
    private Map<String, List<WithdrawListModel>> mMap = new HashMap<>();
    private List<String> mSections = new ArrayList<>();
    /**
     * Start row of each section, parallel to mSections and ascending, e.g. [0, 4, 9].
     */
    private List<Integer> mPositions = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;

    public MoneyWithdrawListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public List<WithdrawListModel> getList() {
        return mMoney;
    }

    /**
     * Replaces all four collections; any null argument leaves the current data and display
     * untouched.
     */
    public void setNewData(List<WithdrawListModel> items, Map<String, List<WithdrawListModel>> map, List<String> sections, List<Integer> positions) {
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
     * Appends a page as given: titles and start rows are added to the end, and a map entry whose
     * title already exists replaces the earlier list. Positions must count from the start of the
     * whole list, because getView matches them against global row indexes.
     */
    public void setLastData(List<WithdrawListModel> items, Map<String, List<WithdrawListModel>> map, List<String> sections, List<Integer> positions) {
        if (items == null || map == null || sections == null || positions == null) {
            return;
        }
        mMoney.addAll(items);
        mMap.putAll(map);
        mSections.addAll(sections);
        mPositions.addAll(positions);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mMoney.size();
    }

    @Override
    public WithdrawListModel getItem(int position) {
        int pos = position;
        // A position equal to the count falls back to the last row, e.g. position 8 of 8 rows
        // reads row 7.
        if (pos >= getCount()) pos--;
        int section = getSectionForPosition(pos);
        int secPosition = getPositionForSection(section);
        // Reads through the map by offset from the section start, while getView reads mMoney
        // directly.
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
            view = inflater.inflate(R.layout.item_withdraw_list, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int section = getSectionForPosition(i);
        // The title shows only on a section's first row; setting GONE elsewhere clears it on
        // recycled views.
        if (getPositionForSection(section) == i) {
            viewHolder.group_title.setVisibility(View.VISIBLE);
            viewHolder.group_title.setText(mSections.get(section));
        } else {
            viewHolder.group_title.setVisibility(View.GONE);
        }

        WithdrawListModel item = mMoney.get(i);
        viewHolder.bingData(item);
        return view;
    }

    private class ViewHolder {
        TextView group_title;
        TextView item_name;
        TextView item_price;
        TextView item_time;
        TextView item_step;

        public ViewHolder(View view) {
            group_title = (TextView) view.findViewById(R.id.group_title);
            item_name = (TextView) view.findViewById(R.id.item_name);
            item_price = (TextView) view.findViewById(R.id.item_price);
            item_time = (TextView) view.findViewById(R.id.item_time);
            item_step = (TextView) view.findViewById(R.id.item_step);
            view.setTag(this);
        }

        void bingData(WithdrawListModel withdrawListModel) {
            String name = "";
            // Account types 0, 1 and 2 each build a label; any other id leaves the name as an
            // empty string.
            switch (withdrawListModel.acc_type.id) {
                case 0://bank
                    String account = withdrawListModel.acc;
                    // Keeps only the last four characters of the account, shown after params and
                    // the holder name.
                    String endNum = account.substring(account.length() - 4, account.length());
                    name = withdrawListModel.params + "(" + withdrawListModel.name + ",尾号:" + endNum + ")";
                    break;
                case 1://wechat
                    name = context.getResources().getString(R.string.wechat_name, withdrawListModel.name);
                    break;
                case 2://ali
                    name = context.getResources().getString(R.string.ali_name, withdrawListModel.name);
                    break;
            }
            int stepColor;
            // Step 0 uses the main color, step 1 green, and every other step dark grey; the step's
            // own name becomes the text.
            switch (withdrawListModel.step.id) {
                case 0:
                    stepColor = context.getResources().getColor(R.color.main_color);
                    break;
                case 1:
                    stepColor = context.getResources().getColor(R.color.green);
                    break;
                default:
                    stepColor = context.getResources().getColor(R.color.grey_dark);
                    break;
            }
            item_name.setText(name);
            item_price.setText("-" + withdrawListModel.price);
            // Seconds are turned into milliseconds by appending three zeros before parsing.
            item_time.setText(TimeUtil.getDateTimeForLong(StringUtils.toLong(withdrawListModel.add_time + "000")));
            item_step.setText(withdrawListModel.step.name);
            item_step.setTextColor(stepColor);
        }
    }


    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return (i < 0 || i >= mPositions.size()) ? -1 : mPositions.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        L.i("getSectionForPosition position:" + i + ",count:" + getCount() + ",mPositions:" + mPositions);
        // Accepts 0 through getCount() inclusive; other values yield -1.
        if (i < 0 || i > getCount()) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions.toArray(), i);
        L.i("getSectionForPosition index:" + index);
        // On a miss binarySearch returns -(insertionPoint) - 1, so -index - 2 is the section
        // starting before i: with starts [0, 4, 9], i = 6 gives -3, then 1.
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only a PinnedHeaderListView is told the first visible row, so it can redraw its floating
        // header.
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
        // Returns 2 on the row just before the next section's start, so that section's title can
        // push the header up: with starts [0, 4, 9], rows 3 and 8 give 2, and rows from 9 on give
        // 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int pos, int alpha) {
        // Looks up the section of pos and writes its title into the header's group_title view.
        int section = getSectionForPosition(pos);
        String title = (String) getSections()[section];
        ((TextView) v.findViewById(R.id.group_title)).setText(title);
    }
}
