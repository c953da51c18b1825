package cn.talrator.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Single choice from a list of strings. A tap on an entry hands it to the listener and closes the
 * dialog.
 */
public class DialogStringChoose extends Dialog {
    private ListView listView;
    private List<String> data;
    private OnDataChooseListener listener;

    public DialogStringChoose(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.OnDataChoose(data.get(position));
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setInitData(List<String> data) {
        this.data = data;
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, data));
    }

    /**
     * Marks the entry equal to the current text; the first entry when the text is not in the list.
     */
    public void setItemData(String item) {
        listView.setItemChecked(Math.max(0, data.indexOf(item)), true);
    }

    public void setOnDataChooseListener(OnDataChooseListener listener) {
        this.listener = listener;
    }

    public interface OnDataChooseListener {
        void OnDataChoose(String data);
    }
}
