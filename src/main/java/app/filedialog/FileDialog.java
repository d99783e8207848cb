/*
 * A full-screen file-picker dialog that lists the non-hidden entries of one directory, sorted
 * case-insensitively and with a ".." row, and reports the chosen path to a Listener. The
 * constructor picks the icons and init() sets the theme colour and the starting directory, and the
 * setters can then be chained before the dialog is shown. onCreate builds the whole view tree in
 * code and creates the FileAdapter, which reads currentPath and selectedFile straight from the
 * dialog. Row clicks either move into a directory and rebuild the adapter's items, or toggle the
 * selected file and the OK button. OK hands getSelectedPath() to the listener, and Cancel clears
 * the selection and calls onCancel.
 */
package app.filedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldania.www.readdocument.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue", "FieldCanBeLocal"})
public class FileDialog extends Dialog {
    public interface Listener {
        void onSelect(String path);
        void onCancel();
    }

    // Label used for the parent row built by setCurrentPath; the adapter writes the same ".."
    // literal itself, and navigateTo and bind test row names against it.
    protected final String parentName = "..";
    private TextView titleView = null;
    private TextView pathView = null;
    private RecyclerView recyclerView = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private FileAdapter adapter = null;

    // Shared by the dialog and the adapter; each listing and each ".." step is worked out from
    // this absolute path, with a bare separator meaning the root.
    private String currentPath;

    //tree node
    private class FileEntry {
        String path;
        boolean isDirectory;
        String name;
        //constructor
        FileEntry(String path, boolean isDirectory) {
            this.path = path;
            this.isDirectory = isDirectory;
            // Keeps only the text after the last separator, so "/sdcard/a.pdf" gives "a.pdf",
            // while ".." has no separator (index -1) and stays "..".
            this.name = path.substring(path.lastIndexOf(File.separator) + 1);
        }
        //构建当前目录下的树
        List<FileEntry> listChildren() {
            List<FileEntry> children = new ArrayList<>();
            File dir = new File(path);
            //get the children under the path
            File[] fileList;
            // listFiles returns null when the path is not a readable directory, and the list then
            // comes back empty; the listing is read a second time below.
            if (dir.listFiles() == null) {
                return children;
            } else {
                fileList = dir.listFiles();
            }
            // sort by name
            Arrays.sort(fileList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return ((File) lhs).getName().toLowerCase()
                            .compareTo(((File) rhs).getName().toLowerCase());
                }
            });
            //build the directory
            for (File file : fileList) {
                // Names starting with a dot are treated as hidden and never shown.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                FileEntry entry = new FileEntry(file.getAbsolutePath(), file.isDirectory());
                children.add(entry);
            }
            return children;
        }
    }

    private class FileAdapter extends RecyclerView.Adapter {
        private List<FileEntry> items = new ArrayList<>();

        public FileAdapter() {
            // A null path leaves the list empty; the root gets no ".." row because it has no
            // parent.
            if(currentPath!=null) {
                if(!currentPath.equals(File.separator)) {
                    items.add(new FileEntry("..", true));
                }
                items.addAll(new FileEntry(currentPath, true).listChildren());
            }
        }

        private void navigateTo(String name) {
            if(name.equals("..")) {
                // A separator at index 0 means the parent is the root, so "/storage" becomes "/",
                // while "/storage/emulated/0" cuts at index 8 to "/storage/emulated".
                currentPath = (currentPath.lastIndexOf(File.separator) == 0 ?
                        File.separator :
                        currentPath.substring(0, currentPath.lastIndexOf(File.separator)));
            } else {
                // Other names are single child names of the current directory, so they are
                // appended to it.
                currentPath = currentPath + File.separator + name;
            }
            // The list is rebuilt in the same order as the constructor and setCurrentPath use:
            // ".." first unless at the root, then the sorted children.
            items.clear();
            pathView.setText(currentPath);
            if(!currentPath.equals(File.separator)) {
                items.add(new FileEntry("..", true));
            }
            items.addAll(new FileEntry(currentPath, true).listChildren());
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return FileAdapter.this.inflateViewHolder(parent, viewType);
        }

        /**
         * Caches the row's icon and name views and the name's original colours, so a highlighted
         * row can be put back to normal when it is reused.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public FileEntry item;
            public final View itemView;
            public final ImageView iconView;
            public final TextView nameView;
            public final ColorStateList defaultTextColors;
            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.iconView = itemView.findViewById(R.id.open_file_dialog_item_image_view);
                this.nameView = itemView.findViewById(R.id.open_file_dialog_item_text_view);
                this.defaultTextColors = nameView.getTextColors();
            }
        }

        /**
         * Sets the icon, name and highlight for one row and attaches a click handler that captures
         * this holder, so a click acts on whatever entry the holder shows at that moment.
         */
        public void bind(final FileAdapter.ViewHolder holder, int position) {
            holder.item = items.get(position);
            //find the type of file
            int icon = backIcon;
            // The ".." test comes before the directory test because the parent row is also flagged
            // as a directory; the ".pdf" test ignores letter case.
            if(holder.item.name.equals("..")) {
                icon = backIcon;
            } else if(holder.item.isDirectory) {
                icon = folderIcon;
            } else if(holder.item.name.toLowerCase().endsWith(".pdf")) {
                icon = pdfIcon;
            } else {
                icon = fileIcon;
            }
            //set icon for file
            holder.iconView.setImageResource(icon);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                // An alpha of 138 out of 255 draws the icon at about 54% opacity; setImageAlpha
                // only exists from Jelly Bean on.
                holder.iconView.setImageAlpha(138);
            }
            //set the file name
            holder.nameView.setText(holder.item.name);

            // A recycled or rebound row starts unhighlighted.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.nameView.setTextColor(holder.defaultTextColors);
            if (selectedFile != null) {
                // This reference comparison matches because selectedFile is assigned the very
                // FileEntry object from items, so its path is the same string object; in folder
                // mode no row is highlighted.
                if(selectedFile.path == holder.item.path && !selectFolderMode) {
                    holder.itemView.setBackgroundColor(primaryColor);
                    holder.nameView.setTextColor(selectedTextColor);
                }
            }
            //setup click listener for file
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering a directory drops the file selection, so OK stays enabled only in
                    // folder mode, where the current directory itself is the answer.
                    if(holder.item.isDirectory) {
                        selectedFile = null;
                        navigateTo(holder.item.name);
                        okButton.setEnabled(selectFolderMode);
                    } else {
                        // Clicking the already selected file deselects it and turns OK off;
                        // clicking any other file moves the selection there.
                        if(selectedFile!=null && holder.item.path == selectedFile.path) {
                            selectedFile = null;
                            okButton.setEnabled(false);
                        } else {
                            selectedFile = holder.item;
                            okButton.setEnabled(true);
                        }
                        //update the display to have color change on the selected file
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((ViewHolder)holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.open_file_dialog_item_layout, parent, false);
            return new ViewHolder(view);
        }
    }

    // Uses the system display metrics rather than the dialog's context, so at density 2.0, 16dp
    // gives 32px.
    private static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()
        ));
    }

    private Listener listener;
    private String title;
    private String positiveText;
    private String negativeText;
    private int fileIcon;
    private int folderIcon;
    private int backIcon;
    private int pdfIcon;
    //main theme color
    private int primaryColor;
    //text color
    private int selectedTextColor;
    //the selected file
    private FileEntry selectedFile;
    //the mode to be activated with
    private boolean selectFolderMode;

    //init
    public FileDialog(Context context) {
        super(context);
        fileIcon = R.drawable.ic_insert_drive_file_black_48dp;
        folderIcon = R.drawable.ic_folder_black_48dp;
        backIcon = R.drawable.ic_keyboard_backspace_black_48dp;
        pdfIcon = R.drawable.ic_insert_drive_file_pdf_48dp;
        selectFolderMode = false;
        // Must run after the icon fields are set; at this point the adapter does not exist yet, so
        // setCurrentPath only stores the path.
        init();
    }

    private void init() {
        //set colors and themes
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // With resolveRefs set to true, data holds the resolved colour value of the attribute.
        primaryColor = typedValue.data;
        selectedTextColor = Color.WHITE;

        //default directory is the main storage area
        setCurrentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    // Builds title, path line, list and button row top to bottom in one vertical layout, and
    // creates the adapter, which lists currentPath at that moment.
    private View createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //add title
        titleView = new TextView(getContext());
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleLayoutParams);
        //different versions require different title style
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            titleView.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_DialogWindowTitle);
        } else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_DialogWindowTitle);
        } else {
            titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
            titleView.setTypeface(null, Typeface.BOLD);
        }
        int defaultPadding = dpToPx(16);
        titleView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        titleView.setText(title);
        layout.addView(titleView);
        // This runs while onCreate is still evaluating setContentView's argument, so requesting
        // the window feature still happens before content is set, as Android requires.
        if(title==null){
            titleView.setVisibility(View.GONE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        //add the location
        pathView = new TextView(getContext());
        LinearLayout.LayoutParams pathViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            pathView.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            pathView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        }
        pathView.setLayoutParams(pathViewLayoutParams);
        int smallPadding = dpToPx(4);
        pathView.setPadding(smallPadding, smallPadding, 0, 0);
        pathView.setText(currentPath);
        layout.addView(pathView);

        //add the view of the file tree
        recyclerView = new RecyclerView(getContext());
        // Weight 1 lets the list take all height left between the path line and the buttons.
        LinearLayout.LayoutParams recyclerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        recyclerView.setLayoutParams(recyclerLayoutParams);
        layout.addView(recyclerView);
        //set default layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new FileAdapter();
        recyclerView.setAdapter(adapter);

        //add the buttons to pick or deny file
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        layout.addView(buttonLayout);

        //ok button
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            okButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        } else {
            okButton = new Button(getContext());
        }
        // OK and Cancel both have weight 1, so they split the row width equally.
        LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        okButton.setLayoutParams(okButtonLayoutParams);
        if(positiveText==null) {
            okButton.setText(android.R.string.ok);
        } else {
            okButton.setText(positiveText);
        }
        okButton.setEnabled(selectFolderMode);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener gets the path after
                // the window is dismissed.
                dismiss();
                if (listener!=null) {
                    listener.onSelect(getSelectedPath());
                }
            }
        });
        buttonLayout.addView(okButton);

        //cancel button
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cancelButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        } else {
            cancelButton = new Button(getContext());
        }
        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        if(negativeText==null) {
            cancelButton.setText(android.R.string.cancel);
        } else {
            cancelButton.setText(negativeText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the selection first means a later showing starts with no highlighted
                // row.
                selectedFile = null;
                cancel();
                if(FileDialog.this.listener!=null) {
                    FileDialog.this.listener.onCancel();
                }
            }
        });
        buttonLayout.addView(cancelButton);
        return layout;
    }

    public FileDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * sets the current path with the defined string
     * @param path the directory to show
     * @return this object
     */
    public FileDialog setCurrentPath(String path) {
        this.currentPath = path;
        // Before onCreate only the field changes and the adapter picks it up when it is built;
        // afterwards the path label and rows are rebuilt at once, in the same order as navigateTo.
        if (adapter!=null) {
            pathView.setText(path);
            //drop the entries of the previous directory
            adapter.items.clear();
            //add the parent name '..'
            if(!currentPath.equals(File.separator)) {
                adapter.items.add(new FileEntry(parentName, true));
            }
            //add the children names
            adapter.items.addAll(new FileEntry(currentPath, true).listChildren());
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * @return the full path of the selected file
     */
    public String getSelectedPath() {
        // In folder mode with nothing selected the current directory is returned; otherwise the
        // selected file's absolute path is returned.
        if (!selectFolderMode || selectedFile != null)
            return selectedFile.path;
        return currentPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(createContentView());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings while width and height
        // are widened to fill the screen.
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // Written into the live attributes object after setAttributes, so it sets the enter and
        // exit animation style.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void setTitle(int descriptionResId) {
        setTitle(getContext().getString(descriptionResId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored; before onCreate titleView is null, so the text is only stored
        // and the system title bar is turned off because the dialog draws its own title row.
        if(title!= null) {
            this.title = title.toString();
            if(titleView!= null) {
                titleView.setText(this.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        }
    }

}
