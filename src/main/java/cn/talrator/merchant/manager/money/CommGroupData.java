/*
 * Groups money in/out records into date sections for a sectioned list. Each record's add_time, a
 * timestamp in seconds, is formatted with a day or month pattern to form a section label. Records
 * sharing a label are collected in mMap, and each section's starting position is recorded in
 * mPositions and mIndexer. Sections keep the order in which their first record appears, so
 * positions match indexes in mInfoList only when each section's records are adjacent in the input.
 */
package cn.talrator.merchant.manager.money;

import cn.talrator.merchant.model.MoneyInOutModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommGroupData {

    /**
     * 展示信息List
     */
    private List<MoneyInOutModel> mInfoList;


    /**
     * 分段
     */
    private List<String> mSections;


    /**
     * 分段位置
     */
    private List<Integer> mPositions;


    /**
     * 分段名对应的起始位置
     */
    private Map<String, Integer> mIndexer;


    /**
     * key = 按日期格式得到的分段名
     * value = 对应的底下的所有对象
     */
    private Map<String, List<MoneyInOutModel>> mMap;

    public List<MoneyInOutModel> getmInfoList() {
        return mInfoList;
    }

    public List<String> getmSections() {
        return mSections;
    }

    public List<Integer> getmPositions() {
        return mPositions;
    }

    public Map<String, Integer> getmIndexer() {
        return mIndexer;
    }

    public Map<String, List<MoneyInOutModel>> getmMap() {
        return mMap;
    }

    /**
     * With this pattern, records from the same calendar month share one section.
     */
    public final static String DATA_MONTH = "yyyy年MM月";

    public final static String DATA_DAY = "yyyy年MM月dd日";


    /**
     * Defaults to the day pattern. Each prepareSections call replaces it with the pattern passed
     * in.
     */
    private String DATAMODEL = DATA_DAY;

    /**
     * 构造函数
     */
    public CommGroupData() {
        initList();
    }


    /**
     * 初始化数据
     */
    private void initList() {
        mInfoList = new ArrayList<>();
        mSections = new ArrayList<>();
        mPositions = new ArrayList<>();
        mIndexer = new HashMap<>();
        mMap = new HashMap<>();
    }


    /**
     * 转换时间（秒级时间戳）
     */
    private String getSectionName(String time) {
        // Appending "000" turns seconds into milliseconds, for example "1500000000" into
        // 1500000000000. A null or non-numeric time makes parseLong throw NumberFormatException.
        // Formatting uses the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATAMODEL);
        return simpleDateFormat.format(new Date(Long.parseLong(time + "000")));
    }

    /**
     * 按日期分段整理列表
     */
    public boolean prepareSections(List<MoneyInOutModel> list, String dataModel) {
        // The collections are not cleared here, so a second call on the same instance adds to the
        // sections of the first.
        DATAMODEL = dataModel;
        // Stores the caller's list reference itself.
        mInfoList = list;
        // 根据列表数据，得到sections的数据，及按日期分段的列表
        for (MoneyInOutModel item : mInfoList) {
            // 按日期格式得到的分段名
            String section = getSectionName(item.add_time);
            // contains is a linear scan over labels; mMap already holds a list for every label in
            // mSections.
            if (mSections.contains(section)) {  // 已有该分段就存入到map里面
                mMap.get(section).add(item);
            } else {
                mSections.add(section);  // 不存在，就新建以分段名为键的列表。存到map中
                List<MoneyInOutModel> sectionItems = new ArrayList<>();
                sectionItems.add(item);
                mMap.put(section, sectionItems);
            }
        }
        // 计算每个分段第一个条目的位置
        int position = 0;
        // Positions are running totals of section sizes. For example, sections with 3, 2 and 4
        // records start at 0, 3 and 5.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);
            mPositions.add(position);
            position += mMap.get(mSections.get(i)).size();
        }
        // Every call that does not throw returns true.
        return true;
    }

}
