/*
 * Binds catalogs to list rows, showing the name, the lesson count and either the row's thumbnail
 * blob or a lock icon. Rows are inflated once and then recycled, with a ViewHolder kept in the
 * view tag to cache the child lookups.
 */
package net.zensavan.htd.lib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.zensavan.htd.R;
import net.zensavan.htd.lib.db.Catalog;

public class CatalogAdapter extends ArrayAdapter<Catalog> {

	LayoutInflater inflater;

	public CatalogAdapter(final Activity context) {
		super(context, R.layout.htd_lv_item);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// convertView is null only for a row not yet inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.htd_lv_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_qos = (TextView) view.findViewById(R.id.tv_qos);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Catalog cat = getItem(position);

		if (cat != null) {
			holder.tv_name.setText(cat.name);
			holder.tv_qos.setText(Integer.toString(cat.size));

			// Locked catalogs hide their thumbnail behind the lock icon; the others decode img on
			// every bind.
			if (cat.lock) {
				holder.imageView.setImageResource(R.drawable.ic_file_lock);
			} else {

				holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(
						cat.img, 0, cat.img.length));
			}
		}

		return view;
	}

	static class ViewHolder {
		public TextView tv_name, tv_qos;
		public ImageView imageView;
	}

}
