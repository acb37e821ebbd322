/*
 * Checks how pictures from the test server reach image views. A SmartImageView shows its fallback
 * resource at once and the downloaded bitmap later. An ImageManager request shows its placeholder,
 * then either the error picture or a bitmap decoded to suit the view's size and scale type. The
 * two helpers read the view's current drawable through Robolectric shadows, telling a drawable
 * built from a resource apart from one decoded from downloaded bytes.
 */
package app.image.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.PortalHarness;
import com.telvivan.wizlearnapp.ThirdParty.SmartImageView;
import com.telvivan.wizlearnapp.util.UrlBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageManagerTest extends PortalHarness {

	/** A teacher's photo of 800 x 600 that the server serves. */
	private static final String PHOTO = "/CLIP/photos/P2001.png";

	private static int shownResource(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static Bitmap loadedBitmap(ImageView view) {
		waitFor(() -> {
			Drawable shown = view.getDrawable();
			// A placeholder can itself be a BitmapDrawable, so the resource id check, 0 or less,
			// is what tells the downloaded picture apart.
			return shown instanceof BitmapDrawable && shadowOf(shown).getCreatedFromResId() <= 0;
		});
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void aSmartImageViewShowsTheFallbackUntilThePictureOfTheServerIsLoaded() {
		SmartImageView view = new SmartImageView(RuntimeEnvironment.getApplication(), null);

		view.setImageUrl(UrlBuilder.getBaseUrl() + PHOTO, R.drawable.portrait);

		// Asserted before any waiting, so the fallback must be in place as soon as setImageUrl
		// returns.
		assertEquals(R.drawable.portrait, shownResource(view));
		Bitmap photo = loadedBitmap(view);
		// No fit is asked for here, so the picture keeps its full 800 x 600.
		assertEquals(800, photo.getWidth());
		assertEquals(600, photo.getHeight());
	}

	@Test
	public void aMissingPictureShowsTheErrorPicture() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageRequest request = ImageManager.with(RuntimeEnvironment.getApplication()).load(UrlBuilder.getBaseUrl() + "/CLIP/photos/P9999.png");
		request.placeholder(R.drawable.portrait);
		request.error(R.drawable.menu_econsent);
		request.into(view, null);

		assertEquals(R.drawable.portrait, shownResource(view));
		waitFor(() -> shownResource(view) == R.drawable.menu_econsent);
	}

	@Test
	public void aLargePictureFittedToItsViewIsDecodedWithASampleSize() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Gives the view the 300 x 100 size that fit() decodes toward.
		view.layout(0, 0, 300, 100);
		// as a course row asks: fit, center crop, then the placeholder and error pictures
		ImageRequest request = ImageManager.with(RuntimeEnvironment.getApplication()).load(UrlBuilder.getBaseUrl() + PHOTO);
		request.fit();
		request.centerCrop();
		request.placeholder(R.drawable.portrait);
		request.error(R.drawable.portrait);
		request.into(view, null);

		// 800 x 600 for 300 x 100: the smaller whole ratio, 2, keeps the picture at least as large as the view
		Bitmap photo = loadedBitmap(view);
		// 800 / 2 = 400 and 600 / 2 = 300; a sample size of 4 would give 200 x 150, narrower than
		// the view.
		assertEquals(400, photo.getWidth());
		assertEquals(300, photo.getHeight());
		assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
	}
}
