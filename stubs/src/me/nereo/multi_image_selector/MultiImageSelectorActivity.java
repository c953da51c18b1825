// Stand-in for the multi-image-selector library's MultiImageSelectorActivity: a small working
// picker that lists the .jpg/.jpeg/.png files under the device's Pictures and DCIM folders, newest
// first, by name. "select_count_mode" 0 returns the tapped file at once; 1 lets up to
// "max_select_count" files be checked ("default_list" checked first) and returns them on "确定".
// "show_camera" is ignored: there is no camera tile. The result is the absolute paths under
// "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the files as rows of plain names, whereas the library shows a grid of thumbnails with a
 * menu for choosing a folder.
 */
public class MultiImageSelectorActivity extends Activity {

    private final List<File> images = new ArrayList<File>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("max_select_count", 9);
        boolean multi = getIntent().getIntExtra("select_count_mode", 1) == 1;

        // The files are walked on disk, on the main thread, and only under these two folders,
        // whereas the library reads the images from the media store in a background loader, so
        // images kept elsewhere do not appear here.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File image : images) {
            names.add(image.getName());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            List<String> selected = getIntent().getStringArrayListExtra("default_list");
            for (int i = 0; selected != null && i < images.size(); i++) {
                listView.setItemChecked(i, selected.contains(images.get(i).getAbsolutePath()));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listView.isItemChecked(position) && listView.getCheckedItemCount() > max) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<String>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < images.size(); i++) {
                        if (checked.get(i)) {
                            result.add(images.get(i).getAbsolutePath());
                        }
                    }
                    finishWith(result);
                }
            });
            layout.addView(ok);
        } else {
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(images.get(position).getAbsolutePath());
                    finishWith(result);
                }
            });
        }
        setContentView(layout);
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }

    /** Walks the folder and its subfolders; a folder that is missing or unreadable lists nothing. */
    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }
}
