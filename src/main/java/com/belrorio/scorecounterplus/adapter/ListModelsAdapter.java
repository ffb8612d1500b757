/*
 * Binds a list of models to reusable rows showing each model's name and an edit button. The
 * button's circle background is green when the model's isAdded is true and amber otherwise.
 * Tapping the button opens the model editor with that model passed in a bundle under "model".
 */
package com.belrorio.scorecounterplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorio.scorecounterplus.AddModelActivity;
import com.belrorio.scorecounterplus.R;
import com.belrorio.scorecounterplus.model.Model;
import com.belrorio.scorecounterplus.util.Globals;

import java.util.List;

public class ListModelsAdapter extends BaseAdapter {
	public static final String TAG = "ListModelsAdapter";

	/**
	 * May be null; every accessor below treats a null or empty list as zero rows.
	 */
	private List<Model> mItems;
	
	private Resources res;
	private Context mContext;
	private LayoutInflater mInflater;
	
    public ListModelsAdapter(Context context, List<Model> items) {
		setItems(items);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		res = context.getResources();
    }
    
    static class ViewHolder {
    	TextView tName;
    	TextView tDescription;
    	ImageButton bEdit;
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
	public Model getItem(int position) {
		if (getItems() != null && !getItems().isEmpty()) {
			// The position is not range-checked; null comes back only for a null or empty list.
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

	public List<Model> getItems() {
		return mItems;
	}

	public void setItems(List<Model> items) {
		this.mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated; a recycled row brings its holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_model, parent, false);
			holder = new ViewHolder();
			holder.tName = convertView.findViewById(R.id.tName);
			holder.tDescription = convertView.findViewById(R.id.tDescription);
			holder.bEdit = convertView.findViewById(R.id.bEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Model model = getItem(position);
		if (model != null) {
			holder.tName.setText(model.getName());
			holder.tName.setVisibility(Globals.isValidValue(model.getName()) ? View.VISIBLE : View.GONE);
			// Replaced on every bind so a recycled row's button edits the model now shown.
			holder.bEdit.setOnClickListener(new EditListener(model));
			holder.bEdit.setBackgroundResource(getIndicatorBackgroundResource(model.isAdded(), mContext)); 
			holder.bEdit.setImageResource(res.getIdentifier("ic_edit_white_18dp", "mipmap", mContext.getPackageName()));
            // A non-focusable button leaves the row able to receive the list's item clicks.
            holder.bEdit.setFocusable(false);
		}

		return convertView;
	}

    /**
     * Returns the drawable id for the green circle when isAdded is true and the amber circle
     * otherwise, or 0 if the lookup throws.
     */
    public int getIndicatorBackgroundResource(boolean isAdded, Context context) {
    	int resId = 0;
    	
		try {
			String drawableName = "green_500_circle_drawable";
			if (!isAdded) {
				drawableName = "amber_500_circle_drawable";
			}
			resId = res.getIdentifier(drawableName, "drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resId;
    }
    
	private final class EditListener implements View.OnClickListener {
        private final Model parent;

        private EditListener(Model parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bEdit) {
            	Bundle args = new Bundle();
            	args.putSerializable("model", this.parent);
	    		// The new-task flag lets the start succeed from a context that is not an activity.
	    		Globals.startGenericActivity(mContext, args, Intent.FLAG_ACTIVITY_NEW_TASK, AddModelActivity.class);
            }
        }
	}
}
