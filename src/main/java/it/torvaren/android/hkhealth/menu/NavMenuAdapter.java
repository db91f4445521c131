/*
 * Adapter that fills the navigation drawer's list from MenuActionItem objects, one row per item,
 * each inflated from the layout passed to the constructor or reused when the list recycles a row.
 */
package it.torvaren.android.hkhealth.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.torvaren.android.hkhealth.MenuActionItem;
import it.torvaren.android.hkhealth.R;

import java.util.List;

/**
 * The drawer's rows: each page's icon (hidden when 0) and menu text, in the menu's order.
 */
public class NavMenuAdapter extends ArrayAdapter<MenuActionItem> {

	private final int layout;

	public NavMenuAdapter(Context context, int layout, List<MenuActionItem> items) {
		super(context, layout, items);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		MenuActionItem item = getItem(position);
		ImageView icon = (ImageView) v.findViewById(R.id.IV_menu_icon);
		if (item.getMenuIcon() != 0) {
			icon.setImageResource(item.getMenuIcon());
			icon.setVisibility(View.VISIBLE);
		} else {
			// Visibility is set in both branches because a recycled row may still carry another
			// item's state; INVISIBLE, unlike GONE, keeps the icon's space so the texts stay
			// aligned.
			icon.setVisibility(View.INVISIBLE);
		}
		((TextView) v.findViewById(R.id.TV_menu_text)).setText(item.getMenuText());
		return v;
	}
}
