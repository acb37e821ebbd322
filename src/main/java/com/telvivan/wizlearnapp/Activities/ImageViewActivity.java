/*
 * Shows one local image file from the intent at a size that fits the device's full display, or
 * shows a drawable resource id instead when one is passed. onCreate reads the intent extras and
 * measures the real display size into widthLimit and heightLimit. It then calls loadBitmap, which
 * decodes the file into the shared bitmap field and sizes and fills the image view. If decoding
 * runs out of memory, it is retried once at half resolution. onDestroy recycles the bitmap that
 * loadBitmap stored.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivan.clip.R;

import java.io.File;

public class ImageViewActivity extends Activity implements View.OnClickListener{

	private ImageView imageView = null;	// parent of the doodle
	private ImageView unsupportedImageView = null;	// this is view for unsupported format file

	private Bitmap bitmap = null;

	private Button textButton;

	private Button penButton;
	private Button backButton;
	private Button saveButton;
	private Button redoButton;
	private Button undoButton;
	private Button colorButton;

	private Animation animation;

	/**
	 * Full display size in pixels, filled in onCreate; both stay 0 when getRealSize is not
	 * available on the platform.
	 */
	private int widthLimit = 0;
	private int heightLimit = 0;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.img_view_layout);

		imageView = (ImageView) findViewById(R.id.mp_imageview);
		unsupportedImageView = (ImageView) findViewById(R.id.unsupport_image);
		TextViewWindow textViewWindow = (TextViewWindow) findViewById(R.id.ann_text_container);

		textButton = (Button) findViewById(R.id.ann_text_btn);
		textButton.setOnClickListener(this);
		penButton = (Button) findViewById(R.id.ann_pen_btn);
		penButton.setOnClickListener(this);
		colorButton = (Button) findViewById(R.id.ann_color_btn);
		colorButton.setOnClickListener(this);

		redoButton = (Button) findViewById(R.id.ann_redo_btn);
		redoButton.setOnClickListener(this);
		undoButton = (Button) findViewById(R.id.ann_undo_btn);
		undoButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.draw_back_btn);
		backButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.draw_save_btn);
		saveButton.setOnClickListener(this);

		int position = getIntent().getIntExtra("position", 1000);
		int res_id = getIntent().getIntExtra("res_id", 0);

		// A nonzero res_id shows that drawable in the unsupported-format view and ends here, so
		// the image path extra is never read.
		if (res_id!=0) {
			unsupportedImageView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);

			unsupportedImageView.setBackground(getResources().getDrawable(res_id));
			return;
		}
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		Point point = new Point();
		try {
			// getRealSize reports the whole display, including areas used by system bars; a
			// platform without the method throws NoSuchMethodError, which is caught so loading
			// still goes on.
			getWindowManager().getDefaultDisplay().getRealSize(point);
			widthLimit = point.x;
			heightLimit = point.y;
		} catch (NoSuchMethodError e) {
			Log.i("error", "it can't work");
		}

		String path = getIntent().getStringExtra("image_uri");
		File file = new File(path);
		// A missing file ends onCreate before decoding, leaving the image view with no background.
		if (file.exists()) {
			path = file.getAbsolutePath();
		}
		else{
			return;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888 takes 4 bytes per pixel, so a 2000x1500 image needs 12,000,000 bytes; that is
		// why the out-of-memory retry below exists.
		opt.inPreferredConfig=Bitmap.Config.ARGB_8888;
		opt.inPurgeable=true;
		opt.inInputShareable=true;

		try{
			loadBitmap(path, opt);
		}catch (OutOfMemoryError e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			// A sample size of 2 keeps every second pixel in each dimension, so a 4000x3000 file
			// decodes as 2000x1500 at a quarter of the memory; a second OutOfMemoryError is not
			// caught here.
			opt.inSampleSize=2;
			loadBitmap(path, opt);
		}
	}

	private void loadBitmap(String path, BitmapFactory.Options opt){
		// The cast requires the image view's parent to be a RelativeLayout; the same params object
		// is edited and set back below.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		bitmap = BitmapFactory.decodeFile(path, opt);
		// a file the decoder cannot read gives no bitmap, and the viewer stays empty
		if (bitmap == null) {
			return;
		}

		// Only a bitmap strictly smaller than the display in both dimensions keeps its natural
		// size.
		if (bitmap.getHeight()<heightLimit&&bitmap.getWidth()<widthLimit) {
			params.width = bitmap.getWidth();
			params.height = bitmap.getHeight();
		}
		else {
			float ratio = 0;
			// Example on a 1080x1920 display: a 2160x1440 bitmap is at least as wide as tall, so
			// ratio = 1080/2160 = 0.5, giving 1080x720; a 1000x3000 bitmap uses (1920-164)/3000 ≈
			// 0.585, giving 585x1756.
			if ( bitmap.getWidth() >= bitmap.getHeight() )
				ratio = (float)widthLimit / (float)bitmap.getWidth();
			else
				ratio = (float)(heightLimit - 164) / (float)bitmap.getHeight();

			params.width = (int)(bitmap.getWidth()*ratio);
			params.height = (int)(bitmap.getHeight() * ratio);
		}
		imageView.setLayoutParams(params);
		BitmapDrawable temp = new BitmapDrawable(this.getResources(), bitmap);

		// setBackground exists only from API 16; on older platforms the NoSuchMethodError falls
		// back to setBackgroundDrawable.
		try {
			imageView.setBackground(temp);
		}
		catch (NoSuchMethodError e) {
			imageView.setBackgroundDrawable(temp);
		}
	}

	@Override
	public void onClick(View v) {
	}

	public Animation getAnimation(){
		return animation;
	}

	public void resetView(){
	}

	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory at once, and nulling the field makes a repeated call
		// skip the recycle.
		if ( bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}
    }
}
