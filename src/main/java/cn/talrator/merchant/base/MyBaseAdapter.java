/*
 * Base list adapter that keeps its rows in a public list; setNewData replaces the contents and
 * asks attached views to redraw.
 */
package cn.talrator.merchant.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
    public List list = new ArrayList();

    /**
     * A null argument leaves the current rows and the view untouched; passing the adapter's own
     * list would clear it before copying, leaving it empty.
     */
    public void setNewData(List list){
        if(list != null){
            this.list.clear();
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }
}
