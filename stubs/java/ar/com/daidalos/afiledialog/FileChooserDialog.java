/*
 * Stand-in for the aFileDialog library's FileChooserDialog, which no registry serves here:
 * written for this app from its caller (ChatAdapter.chooseSaveLocation). A Dialog listing the
 * folders (and files, unless in folder mode) of a current folder, starting at external storage:
 * tapping a folder enters it, ".." goes up, tapping a file reports it, and in folder mode the
 * "Select" button reports the current folder. It does not close itself: listeners do.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog extends Dialog {

    public interface OnFileSelectedListener {
        void onFileSelected(Dialog source, File file);
    }

    private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
    /** What each row stands for; null is the ".." row. */
    private final List<File> entries = new ArrayList<File>();
    private final ArrayAdapter<String> adapter;
    private final TextView pathView;
    private final Button selectButton;
    private boolean folderMode;
    private File current;

    public FileChooserDialog(Context context) {
        super(context);
        setTitle("Choose a location");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        layout.addView(pathView);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(entries.get(position));
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        selectButton = new Button(context);
        selectButton.setText("Select");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners)) {
                    listener.onFileSelected(FileChooserDialog.this, current);
                }
            }
        });
        layout.addView(selectButton);
        setContentView(layout);

        File start = Environment.getExternalStorageDirectory();
        if (start == null || !start.isDirectory()) {
            start = context.getFilesDir();
        }
        current = start;
        refresh();
    }

    /** In folder mode only folders are listed, and "Select" reports the current one. */
    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        refresh();
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    private void onEntryClicked(File entry) {
        if (entry == null) {
            current = current.getParentFile();
            refresh();
        } else if (entry.isDirectory()) {
            current = entry;
            refresh();
        } else {
            for (OnFileSelectedListener listener : new ArrayList<OnFileSelectedListener>(listeners)) {
                listener.onFileSelected(this, entry);
            }
        }
    }

    private void refresh() {
        entries.clear();
        adapter.clear();
        if (current.getParentFile() != null) {
            entries.add(null);
            adapter.add("..");
        }
        File[] children = current.listFiles();
        List<File> sorted = children == null ? new ArrayList<File>() : Arrays.asList(children);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File child : sorted) {
            if (child.isDirectory() || !folderMode) {
                entries.add(child);
                adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
        pathView.setText(current.getAbsolutePath());
        selectButton.setVisibility(folderMode ? View.VISIBLE : View.GONE);
    }
}
