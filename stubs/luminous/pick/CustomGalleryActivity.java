// Stand-in for the multi-picture picker (luminous.pick): lists the device's pictures and returns the chosen paths as "all_path".
package luminous.pick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of the device's picture folder, newest list on each resume; a tap ticks one, up to the "max" extra,
 * and Done (button1) returns the ticked pictures' paths as the String[] "all_path".
 */
public class CustomGalleryActivity extends Activity {

	private final List<File> pictures = new ArrayList<File>();
	private ArrayAdapter<String> names;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int max = getIntent().getIntExtra("max", Integer.MAX_VALUE);
		list = new ListView(this);
		list.setId(android.R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		list.setAdapter(names);
		list.setOnItemClickListener((parent, view, position, id) -> {
			if (list.getCheckedItemCount() > max) {
				list.setItemChecked(position, false);
				Toast.makeText(this, "Up to " + max + " pictures", Toast.LENGTH_SHORT).show();
			}
		});
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText("Done");
		done.setOnClickListener(this::done);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(done);
		screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(screen);
		setTitle("Pictures");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This stub lists only the image files lying directly in the public Pictures folder,
		// sorted by name, whereas the library's gallery queries the MediaStore for the images
		// across the device.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(
				file -> file.isFile() && file.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|bmp|webp)"));
		pictures.clear();
		pictures.addAll(Arrays.asList(files == null ? new File[0] : files));
		pictures.sort((a, b) -> a.getName().compareTo(b.getName()));
		list.clearChoices();
		names.clear();
		for (File picture : pictures) {
			names.add(picture.getName());
		}
	}

	private void done(View button) {
		SparseBooleanArray checked = list.getCheckedItemPositions();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < pictures.size(); i++) {
			if (checked.get(i)) {
				paths.add(pictures.get(i).getAbsolutePath());
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[0])));
		finish();
	}
}
