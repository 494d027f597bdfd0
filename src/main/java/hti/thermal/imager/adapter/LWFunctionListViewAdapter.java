/*
 * Feeds a list of 14 fixed function icons, one ImageView per row, with each icon chosen purely by
 * position. setSelNumber records the selected position and calls notifyDataSetChanged, so the list
 * redraws and a selected row that has a highlighted variant shows it. Rows are recycled through a
 * holder stored in each view's tag. Positions 7, 10, 11, 12 and 13 are inflated but hidden with
 * GONE.
 */
package hti.thermal.imager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hti.thermal.imager.R;

public class LWFunctionListViewAdapter extends BaseAdapter {
	private final Context context;
	private final int screenWidth;

	public LWFunctionListViewAdapter(Context context, int widthPixels) {
		this.context = context;
		this.screenWidth = widthPixels;
	}

	/**
	 * -1 selects nothing, since positions run from 0 to 13; any value outside that range likewise
	 * highlights no row.
	 */
	private int selNumber = -1;

	/**
	 * Only positions 2, 5, 6, 7, 8, 9, 10, 11 and 12 swap to a _sel image when selected, and 7,
	 * 10, 11 and 12 of those are hidden anyway.
	 */
	public void setSelNumber(int num) {
		selNumber = num;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A fixed count that must match cases 0–13 in getView; a position without a case would
		// keep a recycled row's image and visibility.
		return 14;
	}

	@Override
	public Object getItem(int position) {
		// The position doubles as item and id, because no data set backs the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent; the holder is cached in the tag so that reused rows skip
			// findViewById.
			convertView = View.inflate(context,
					R.layout.lw_main_adapter_function_listview, null);

			holder = new FunctionViewHolder();

			holder.img = convertView
					.findViewById(R.id.lw_main_adapter_function_listview_img);

			convertView.setTag(holder);

		} else {

			holder = (FunctionViewHolder) convertView.getTag();

		}
		// Every case sets visibility as well as the image because a recycled view may come from a
		// hidden row. For example, row 7's GONE view reused for row 8 must be made VISIBLE again.
		switch (position) {
			case 0:
				holder.img.setImageResource(R.mipmap.lw_main_function_listview_pic);
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.img.setImageResource(R.mipmap.lw_main_function_listview_take_photo);
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 2:
				// 当前是否选中录像
				if (selNumber == 2) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_rec_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_rec);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 3:

				holder.img.setImageResource(R.mipmap.lw_main_function_listview_color);
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 当前是否选中发射率
				if (selNumber == 4) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_emissivity);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_emissivity);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 5:
				// 当前是否选中十字光标
				if (selNumber == 5) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_cursor_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_cursor);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 6:
				// 当前是否选中最大值
				if (selNumber == 6) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_max_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_max);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 7:
				// 当前是否选中框
				if (selNumber == 7) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_area_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_area);
				}
				holder.img.setVisibility(View.GONE);
				break;
			case 8:
				// 当前是否选中框
				if (selNumber == 8) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_frame_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_frame);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 9:
				// 当前是否选中温度调节
				if (selNumber == 9) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_ir_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_ir);
				}
				holder.img.setVisibility(View.VISIBLE);
				break;
			case 10:
				// 当前是否选中温度调节
				if (selNumber == 10) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_less_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_less);
				}
				holder.img.setVisibility(View.GONE);
				break;
			case 11:
				// 当前是否选中温度调节
				if (selNumber == 11) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_equal_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_equal);
				}
				holder.img.setVisibility(View.GONE);
				break;
			case 12:
				// 当前是否选中温度调节
				if (selNumber == 12) {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_greater_sel);
				} else {
					holder.img.setImageResource(R.mipmap.lw_main_function_listview_greater);
				}
				holder.img.setVisibility(View.GONE);
				break;
			case 13:
				holder.img.setVisibility(View.GONE);
				holder.img.setImageResource(R.mipmap.lw_main_function_listview_setting);
				break;
		}

		return convertView;
	}

	/**
	 * A shared field reassigned on every getView call; it only holds the row currently being
	 * bound.
	 */
	FunctionViewHolder holder;

	/**
	 * Inner class holding the row's single ImageView, looked up once per inflated view.
	 */
	class FunctionViewHolder {
		ImageView img;
	}

}
