package cn.talrator.merchant.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {

    /**
     * Returns the view with the specified ID.
     *
     * @param id the ID to search for
     * @return a view with given ID if found, or null otherwise
     * @see View#findViewById(int)
     */
    public <T extends View> T get(int id){
        return (T) getView().findViewById(id);
    }
}
