package neves.project.taiwanmahjongdemo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes the frames of the components and stores each bitmap by its resource id, so a frame
 * used by several components is decoded once.
 */
public class ComponentRes {
	private Resources m_res;
	private HashMap<Integer, Bitmap> m_bitmaps = new HashMap<Integer, Bitmap>();

	public void init(Resources res) {
		m_res = res;
		m_bitmaps.clear();
	}

	/**
	 * Decodes frame index of the typed array at the given density, which is also the target
	 * density, so the bitmap keeps the pixel size of its image.
	 */
	public Bitmap loadRes(TypedArray ani, int index, int density) {
		int id = ani.getResourceId(index, 0);
		Bitmap bitmap = m_bitmaps.get(id);
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDensity = density;
			opts.inTargetDensity = density;
			bitmap = BitmapFactory.decodeResource(m_res, id, opts);
			m_bitmaps.put(id, bitmap);
		}
		return bitmap;
	}

	/**
	 * Forgets the stored bitmaps; those still drawn elsewhere stay valid.
	 */
	public void free() {
		m_bitmaps.clear();
	}
}
