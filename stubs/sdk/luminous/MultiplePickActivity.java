// Stand-in for the multiple-photo picker that answers the action "luminous.ACTION_MULTIPLE_PICK"
// (an outside gallery library, not served), written from the app's calls: it lists the device's
// images (the media index, else the camera and pictures folders), lets the user tick several and
// hands them on. Started for a result it returns them as the String[] "all_path"; started plainly
// it opens the app's CollectionPreViewActivity with them as the ArrayList "all_path".
package luminous;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiplePickActivity extends Activity {

	private final ArrayList<String> images = new ArrayList<String>();
	private ListView listView;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findImages();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		List<String> names = new ArrayList<String>();
		for (String path : images) names.add(new File(path).getName());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener((parent, view, position, id) -> okButton.setText("确定(" + picked().size() + ")"));
		okButton = new Button(this);
		okButton.setText(images.isEmpty() ? "没有图片" : "确定(0)");
		okButton.setOnClickListener(v -> done());
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(okButton);
		setContentView(layout);
	}

	/** Newest first: the media index when the device has one, else the files of DCIM and Pictures. */
	private void findImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (Exception ignored) {
		}
		if (cursor != null) {
			while (cursor.moveToNext()) images.add(cursor.getString(0));
			cursor.close();
		}
		if (images.isEmpty()) {
			List<File> files = new ArrayList<File>();
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File f : files) images.add(f.getAbsolutePath());
		}
	}

	private static void collect(File dir, List<File> out) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) collect(f, out);
			else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) out.add(f);
		}
	}

	private ArrayList<String> picked() {
		ArrayList<String> paths = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < images.size(); i++) if (checked.get(i)) paths.add(images.get(i));
		return paths;
	}

	private void done() {
		ArrayList<String> paths = picked();
		if (paths.isEmpty()) return;
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[0])));
		} else {
			Intent intent = new Intent().setClassName(this, getPackageName() + ".collection.activity.CollectionPreViewActivity");
			intent.putStringArrayListExtra("all_path", paths);
			startActivity(intent);
		}
		finish();
	}
}
