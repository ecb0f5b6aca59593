/*
 * Shows a dialog for choosing a data file to save to or read from, starting in one archive folder
 * whose place and file format come from shared preferences. The constructor picks that folder and
 * lists it with listDirectory into parallel lists (names, paths, details, kinds). It then builds
 * the dialog around a name field and a list driven by DirListAdapter. The adapter holds the same
 * list objects, so listDirectory clears and refills them in place and notifyDataSetChanged
 * redraws; row clicks call listDirectory again to move between folders. The positive button builds
 * the full path and passes it, with saveMode and mode, to PointListManager.
 */
package app.torviNix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileDialog extends Activity {

	Context context;
	int screenWidth, screenHeight;
	ListView listView;
	EditText fileNameInput;
	LinearLayout parent;

	/**
	 * Directory of the last successful listing; the OK handler joins the typed name onto it.
	 */
	String currentDir;
	/**
	 * Target of the ".." row: the folder given by the caller, or the on-disk parent of the listed
	 * folder when the caller passes an empty string.
	 */
	String parentDir;
	String root = "/storage";
	String slash = "/";
	/**
	 * True when the DataFormat preference is not "0"; listDirectory then shows only .xml files,
	 * and otherwise only files not ending in .xml.
	 */
	boolean xmlFormat;
	int mode;
	/**
	 * When true, listDirectory adds no ".." row; the constructor sets it to true before the first
	 * listing.
	 */
	boolean hideParent;
	DirListAdapter adapter = null;
	String selectedPath;
	ArrayList<String> names = null;
	ArrayList<String> paths = null;
	ArrayList<String> details = null;
	/**
	 * Holds, for each row, the value of listDirectory's entry counter n at the time the row was
	 * added.
	 */
	ArrayList<Integer> types = null;
	/**
	 * Row kind: 1 is the ".." row, 2 a folder, 3 a file; it picks both the icon in getView and the
	 * action in onClick.
	 */
	ArrayList<Integer> kinds = null;
	boolean saveMode;

	/**
	 * Builds and shows the dialog at once; if the root folder cannot be listed, it returns before
	 * any dialog is made.
	 */
	public FileDialog(Context context, boolean saveMode, int mode) {
		this.mode = mode;
		this.context = context;
		this.saveMode = saveMode;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		selectedPath = "";
		initLists();
		hideParent = true;
		xmlFormat = !PreferenceManager.getDefaultSharedPreferences(context)
				.getString("DataFormat", "0").equals("0");
		if (PreferenceManager.getDefaultSharedPreferences(context)
				.getString("DataPlace", "0").equals("0")) {
			// DataPlace "0" keeps the archive in app-private storage; any other value uses a
			// folder named after the app string on external storage.
			root = context.getFilesDir() + File.separator + "my_archiv";
		} else {
			root = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ context.getResources().getString(R.string.my_app_name);
		}
		File f = new File(root);
		// The folder is created when missing, so the first listing below does not fail on a fresh
		// install.
		if (!f.exists()) {
			f.mkdirs();
		}
		if (listDirectory(root, root) < 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (saveMode)
			builder.setTitle(context.getResources().getString(R.string.SaveData));
		else
			builder.setTitle(context.getResources().getString(R.string.ReadData));

		parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.VERTICAL);
		builder.setView(parent);
		AbsListView.LayoutParams lp;
		fileNameInput = new EditText(context);
		fileNameInput.setBackgroundColor(Color.rgb(245, 255, 255));
		// The name field is editable only when saving; when reading, it is filled by tapping a
		// file row.
		fileNameInput.setEnabled(saveMode);
		fileNameInput.setPadding(0, 2, 0, 2);
		fileNameInput.setGravity(Gravity.CENTER);
		parent.addView(fileNameInput);

		listView = new ListView(context);
		// List and window both take 90% of the screen width in each direction, e.g. a
		// 1080-pixel-wide screen gives 972 by 972.
		lp = new AbsListView.LayoutParams((int) (screenWidth * 0.9),
				(int) (screenWidth * 0.9));
		listView.setLayoutParams(lp);
		adapter = new DirListAdapter(FileDialog.this.context, names, paths, details);
		listView.setAdapter(adapter);
		parent.addView(listView);

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// Only a placeholder so the button exists; its real handler is attached after show().
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		final AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setLayout((int) (screenWidth * 0.9), (int) (screenWidth * 0.9));
		dialog.show();
		// getButton is called after show(), when the dialog's buttons exist; the listener set on
		// it runs instead of the builder's, so the dialog closes through the dismiss call at the
		// end.
		final Button bt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name skips the transfer and only closes the dialog.
				if (fileNameInput.getText().toString().trim().length() > 0) {
					selectedPath = currentDir + "/"
							+ fileNameInput.getText().toString();
					// The format is read again from the preference here rather than from
					// xmlFormat. The extension is appended unless the name already ends with it in
					// any letter case, e.g. "points" becomes currentDir + "/points.txt", while
					// "Points.TXT" is kept as typed.
					if (PreferenceManager.getDefaultSharedPreferences(context)
							.getString("DataFormat", "0").equals("0")) {
						if (!selectedPath.toUpperCase().endsWith(".TXT") || !selectedPath.toLowerCase().endsWith(".txt")) {
							selectedPath += ".txt";
						}
					} else {
						if (!selectedPath.toUpperCase().endsWith(".XML") || !selectedPath.toLowerCase().endsWith(".xml")) {
							selectedPath += ".xml";
						}
					}
					new PointListManager(context, saveMode, mode, selectedPath).transferPoints();
				}
				dialog.dismiss();
			}
		});
	}

	private void initLists() {
		names = new ArrayList<String>();
		paths = new ArrayList<String>();
		details = new ArrayList<String>();
		types = new ArrayList<Integer>();
		kinds = new ArrayList<Integer>();
	}

	// Fills the lists with the readable entries of the given directory; returns -1 if it cannot be listed.
	private int listDirectory(String path, String parent) {
		int n;
		// The lists are cleared before any check, so a failed call leaves the shown list empty
		// while currentDir keeps its previous value.
		names.clear();
		paths.clear();
		details.clear();
		types.clear();
		kinds.clear();
		if (path.equals(""))
			return -1;

		File f = new File(path);
		if (!f.exists())
			return -1;
		// listFiles gives null when the path is not a directory or cannot be read.
		File[] files = f.listFiles();
		if (files == null)
			return -1;
		// currentDir changes only once the folder has been read.
		currentDir = path;

		if (parent.equals(""))
			parentDir = f.getParent();
		else
			parentDir = parent;
		// An empty folder gets just the ".." row, and only when hideParent is false.
		if (files.length == 0 && !hideParent) {
			n = 0;
			kinds.add(1);
			names.add("..");
			paths.add(parentDir);
			details.add("");
			types.add(n);
			return 0;
		}
		n = 0;

		// Unreadable and hidden entries are skipped and do not advance n. The ".." row is inserted
		// just before the first kept entry, and never in the root folder.
		for (File file : files) {
			if (!file.canRead() || file.isHidden())
				continue;
			if (n == 0 && !path.equals(root) && !hideParent) {
				kinds.add(1);
				names.add("..");
				paths.add(parentDir);
				details.add("");
				types.add(n);
			}
			if (file.isDirectory()) {
				kinds.add(2);
				names.add(file.getName());
				paths.add(file.getPath());
				details.add("");
				types.add(n);
			}
			// Files are filtered by extension to the chosen format, but a filtered-out file still
			// advances n below.
			if (file.isFile()) {
				if (xmlFormat) {
					if (file.getName().toLowerCase().endsWith(".xml")) {
						kinds.add(3);
						names.add(file.getName());
						paths.add(file.getPath());
						details.add("");
						types.add(n);
					}
				} else {
					if (!file.getName().toLowerCase().endsWith(".xml")) {
						kinds.add(3);
						names.add(file.getName());
						paths.add(file.getPath());
						details.add("");
						types.add(n);
					}
				}
			}
			n++;
		}
		return 0;
	}

	/**
	 * Per-row views kept in the row's tag so recycled rows skip findViewById; kind copies kinds at
	 * the row's position.
	 */
	static class DirViewHolder {
		LinearLayout row;
		int kind;
		TextView nameView;
		TextView pathView;
		TextView detailView;
		ImageView iconView;
		int position;
	}

	/**
	 * Inner class so it can read the dialog's kinds, saveMode, fileNameInput, currentDir and
	 * listDirectory; its names, subtitles and extras are the dialog's names, paths and details
	 * lists.
	 */
	class DirListAdapter extends BaseAdapter implements View.OnClickListener {

		Context context;
		LayoutInflater inflater;
		ArrayList<String> names;
		ArrayList<String> subtitles;
		ArrayList<String> extras;
		DirViewHolder holder = null;

		public DirListAdapter(Context context, ArrayList<String> names,
				ArrayList<String> subtitles, ArrayList<String> extras) {
			this.context = context;
			this.names = names;
			this.subtitles = subtitles;
			this.extras = extras;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A row is inflated only when no view is recycled; otherwise the holder from its tag
			// is reused and every field rewritten. The second line shows the entry's full path,
			// which the click handler reads back to navigate.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (view == null) {
				holder = new DirViewHolder();
				view = inflater.inflate(R.layout.dir_list_item, viewGroup,
						false);
				holder.nameView = view.findViewById(R.id.Dir_Name);
				holder.pathView = view.findViewById(R.id.Dir_TxtAdd);
				holder.detailView = view
						.findViewById(R.id.Dir_TxtAdd2);
				holder.iconView = view.findViewById(R.id.Dir_img);
				holder.position = position;
				holder.row = view.findViewById(R.id.Dir_main_Layout);
				holder.row.setTag(position);
				view.setTag(holder);
			} else {
				holder = (DirViewHolder) view.getTag();
				holder.iconView.setTag(position);
			}
			holder.row.setOnClickListener(this);
			holder.nameView.setText(names.get(position));
			holder.pathView.setText(subtitles.get(position));
			holder.detailView.setText(extras.get(position));
			holder.position = position;
			holder.kind = kinds.get(position);
			// The icon follows the row kind: up arrow, folder or file.
			if (kinds.get(position) == 1)
				holder.iconView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.img_up));
			if (kinds.get(position) == 2)
				holder.iconView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.img_folder));
			if (kinds.get(position) == 3)
				holder.iconView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.img_file));
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.Dir_main_Layout) {
				try {
					DirViewHolder holder = (DirViewHolder) v.getTag();
					String path;
					if(holder.kind==3 && !saveMode){
						fileNameInput.setText(holder.nameView.getText().toString());
					}
					if (holder.kind == 2) {
						fileNameInput.setText("");
						path = holder.pathView.getText().toString();
						listDirectory(path, currentDir);
						adapter.notifyDataSetChanged();
					}
					if (holder.kind == 1) {
						fileNameInput.setText("");
						path = holder.pathView.getText().toString();
						listDirectory(path, "");
						adapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					Toast.makeText(context.getApplicationContext(),
							e.toString() + "!!!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
