/*
 * Binds one group's templates to reusable rows showing rank, value, name, description and
 * formatted timestamp. Each row and its buttons are tinted with a color name that ThemeHelper
 * derives from the template's value within its group. No row action is handled here. A tap or
 * long-press on the row, minus button or plus button is sent as a broadcast, with the row position
 * under "POSITION", for whatever receiver registers those actions. Each bind also runs two
 * DAO-backed lookups, for the color and for the rank.
 */
package com.belrorio.scorecounterplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorio.scorecounterplus.R;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.DateHelper;
import com.belrorio.scorecounterplus.util.Globals;
import com.belrorio.scorecounterplus.util.ThemeHelper;

import java.util.List;

public class ListTemplatesAdapter extends BaseAdapter {
	public static final String TAG = "ListTemplatesAdapter";
	
	/**
	 * May be null; every accessor below treats a null or empty list as zero rows.
	 */
	private List<Template> mItems;
	
	private Resources res;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private TemplateDAO mTemplateDao;
	
	public ListTemplatesAdapter(Context context, List<Template> items, TemplateDAO templateDao) {
		setItems(items);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		res = context.getResources();
		mTemplateDao = templateDao;
	}

	/**
	 * Caches the row's child views, including the clickable body and both value buttons, in the
	 * row's tag.
	 */
	static class ViewHolder {
		TextView tPosition;
		View vItem;
		TextView tValue;
		TextView tName;
		TextView tDescription;
		TextView tDate;
		ImageButton bMinus;
		ImageButton bPlus;
	}

    @Override
	public int getCount() {
		if (getItems() != null && !getItems().isEmpty()) {
			return getItems().size();
		} else {
			return 0;
		}
	}

    @Override
	public Template getItem(int position) {
		// The position is not range-checked; null is returned only for a null or empty list.
		if (getItems() != null && !getItems().isEmpty()) {
			return getItems().get(position);
		} else {
			return null;
		}
	}

    @Override
    public long getItemId(int position) {
    	if (getItems() != null && !getItems().isEmpty()) {
    		return getItems().get(position).getId();
    	} else {
    		return position;
    	}
    }

	public List<Template> getItems() {
		return mItems;
	}

	public void setItems(List<Template> items) {
		this.mItems = items;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_template, parent, false);
            holder = new ViewHolder();
            holder.vItem = convertView.findViewById(R.id.vItem);
            holder.tPosition = convertView.findViewById(R.id.tPosition);
            holder.tValue = convertView.findViewById(R.id.tValue);
            holder.tName = convertView.findViewById(R.id.tName);
            holder.tDescription = convertView.findViewById(R.id.tDescription);
            holder.tDate = convertView.findViewById(R.id.tDate);
            holder.bMinus = convertView.findViewById(R.id.bMinus);
            holder.bPlus = convertView.findViewById(R.id.bPlus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Template template = getItem(position);
        if (template != null) {
        	// Stores the current row index on the template, matching the position the broadcasts
        	// will carry.
        	template.setPosition(position);
        	
        	// Computes one color name from the template's value, group id and group color, and
        	// uses it for the row body and both buttons.
        	final String color = ThemeHelper.getColorResourceIdentifier(template.getValue(), 
        			mTemplateDao, template.getGroup().getId(), template.getGroup().getColor());
        	
        	// The DAO's position is zero-based, so a result of 0 is shown as rank "1".
        	final int templatePosition = mTemplateDao.getTemplatePosition(template.getValue(), template.getGroup().getId());
       		holder.tPosition.setText(String.valueOf(templatePosition + 1));
       		holder.tValue.setText(String.valueOf(template.getValue()));            
            holder.tName.setText(template.getName());
            holder.tName.setVisibility(Globals.isValidValue(template.getName()) ? View.VISIBLE : View.GONE);
            holder.tDescription.setText(template.getDescription());
            holder.tDescription.setVisibility(Globals.isValidValue(template.getDescription()) ? View.VISIBLE : View.GONE);
            final String dateTime = DateHelper.getDateTime(template.getTimestamp());
            holder.tDate.setText(dateTime);
            
            // Listeners are rebuilt on every bind so a recycled row broadcasts its current
            // position, not the one it had before.
            holder.vItem.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.TEMPLATE_PREVIEW", position);
    			}
    		});
    		holder.vItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.TEMPLATE_EXTRA_OPTIONS", position);
					// Returning true consumes the long-press, so a normal click does not also
					// fire.
					return true;
				}
			});
    		holder.vItem.setBackgroundResource(ThemeHelper.getControlBackgroundResource(color, "500_square_drawable", mContext));

            holder.bMinus.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.MINUS", position);
    			}
    		});
    		holder.bMinus.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.TEMPLATE_SUB_VALUE", position);
					return true;
				}
			});
    		// The minus button shares the same tinted background as the row body.
    		holder.bMinus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(color, "500_square_drawable", mContext));

    		holder.bPlus.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.PLUS", position);
    			}
    		});
    		holder.bPlus.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
    				sendActionBroadcast("com.belrorio.scorecounterplus.TEMPLATE_ADD_VALUE", position);
					return true;
				}
			});
    		holder.bPlus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(color, "500_square_drawable", mContext));
        }

        return convertView;
    }

	/**
	 * Sends an implicit broadcast carrying only the action and the row position, so receivers must
	 * look the template up by that position.
	 */
	private void sendActionBroadcast(String action, int position) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("POSITION", position);
		mContext.sendBroadcast(intent);
	}
}
