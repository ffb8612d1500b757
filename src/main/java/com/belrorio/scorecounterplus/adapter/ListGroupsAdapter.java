/*
 * Binds a list of groups to reusable list rows, and for each row asks the template DAO for the
 * value returned by getMaxTemplateValue and then for the group's templates matching that value,
 * joining their names into the winner text. The group DAO supplies a template count that picks the
 * row's indicator icon and is stored back on the group, along with the row position. The edit
 * button reads and writes the static sorting state in ListGroupsActivity. In sorting mode the
 * first tap picks the group to move and a later tap on a different group picks the target, each
 * announced by a broadcast. Outside sorting mode the tap opens the group editor. Colors and
 * drawables are resolved by building resource names from the group's color string.
 */
package com.belrorio.scorecounterplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.scorecounterplus.AddGroupActivity;
import com.belrorio.scorecounterplus.ListGroupsActivity;
import com.belrorio.scorecounterplus.R;
import com.belrorio.scorecounterplus.dao.GroupDAO;
import com.belrorio.scorecounterplus.dao.TemplateDAO;
import com.belrorio.scorecounterplus.model.Group;
import com.belrorio.scorecounterplus.model.Template;
import com.belrorio.scorecounterplus.util.Globals;

import java.util.List;

public class ListGroupsAdapter extends BaseAdapter {
	public static final String TAG = "ListGroupsAdapter";
	
	/**
	 * May be null; every accessor below treats a null or empty list as zero rows.
	 */
	private List<Group> mItems;
	
	private Resources res;
	private Context mContext;
	private LayoutInflater mInflater;

	private GroupDAO mGroupDao;
    private TemplateDAO mTemplateDao;
	
	public ListGroupsAdapter(Context context, List<Group> items,
            GroupDAO groupDao, TemplateDAO templateDao) {
		setItems(items);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		res = context.getResources();
		mGroupDao = groupDao;
		mTemplateDao = templateDao;
	}
	
	/**
	 * Caches the child views of an inflated row in its tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView tName;
		TextView tWinner;
		TextView tDescription;
		TextView tTemplates;
		ImageButton bEdit;
		ImageView iIndicator;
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
	public Group getItem(int position) {
		if (getItems() != null && !getItems().isEmpty()) {
			// The position is not range-checked; the result is null only when the list is null or
			// empty.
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
			// Only reached when there are no items, in which case getCount reports zero rows.
			return position;
		}
	}

	public List<Group> getItems() {
		return mItems;
	}
	
	public void setItems(List<Group> items) {
		this.mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row arrives with its holder already in its tag; only a new row is inflated
		// and wired up.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_group, parent, false);
			holder = new ViewHolder();
			holder.tName = convertView.findViewById(R.id.tName);
			holder.tWinner = convertView.findViewById(R.id.tWinner);
			holder.tDescription = convertView.findViewById(R.id.tDescription);
			holder.tTemplates = convertView.findViewById(R.id.tTemplates);
			holder.bEdit = convertView.findViewById(R.id.bEdit);
			holder.iIndicator = convertView.findViewById(R.id.iIndicator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Group group = getItem(position);
		if (group != null) {
			// Records the row index on the group object itself, so the group carries where it
			// currently appears.
			group.setPosition(position);
			
			holder.tName.setText(group.getName());
			holder.tName.setVisibility(Globals.isValidValue(group.getName()) ? View.VISIBLE : View.GONE);			
			
			String winner = "";
        	// Two DAO queries run on every bind, including each time a recycled row is rebound
        	// while scrolling.
        	final int winnerValue = mTemplateDao.getMaxTemplateValue(group.getId());
        	final List<Template> templates = mTemplateDao.getTemplatesOfGroup(group.getId(), winnerValue);
        	if (templates != null && !templates.isEmpty()) {
        		// Joins names with newlines, so templates named "A" and "B" give the text "A\nB".
        		for (int i = 0; i < templates.size(); i++) {
        			if (i == 0) {
        				winner = templates.get(i).getName();
        			} else {
	        			winner += "\n" + templates.get(i).getName();
        			}
        		}
        	}
			holder.tWinner.setText(winner);
			holder.tWinner.setTextColor(getTextColor(group.getColor(), mContext));
			holder.tWinner.setVisibility(Globals.isValidValue(winner) ? View.VISIBLE : View.GONE);
			
			holder.tDescription.setText(group.getDescription());
			holder.tDescription.setVisibility(Globals.isValidValue(group.getDescription()) ? View.VISIBLE : View.GONE);
			
			// The count is shown only when positive, is stored on the group, and also decides the
			// indicator icon below.
			final int noTemplates = mGroupDao.getTemplatesCount(group);
			holder.tTemplates.setText(noTemplates > 0 ? String.valueOf(noTemplates) : "");
			group.setNoTemplates(noTemplates);
			
			// A new listener is attached on each bind so a recycled row's button acts on the group
			// now shown, not the earlier one.
			holder.bEdit.setOnClickListener(new EditListener(group));
			
	        // In sorting mode the edit button highlights the group selected for moving
	        if (ListGroupsActivity.sortingContext) {
	            // Groups are matched by id, so a different object for the same stored group still
	            // counts as the one being moved.
	            if (ListGroupsActivity.groupToMove != null && ListGroupsActivity.groupToMove.getId() == group.getId() ) {
    				holder.bEdit.setBackgroundResource(res.getIdentifier("amber_700_square_drawable", "drawable", mContext.getPackageName()));  
				} else {
					holder.bEdit.setBackgroundResource(res.getIdentifier("blue_grey_700_square_drawable", "drawable", mContext.getPackageName())); 
				}
	        	// Clears the pencil icon in sorting mode; the other branch sets it again because
	        	// rows are recycled across modes.
	        	holder.bEdit.setImageResource(android.R.color.transparent);
		    } else {
	        	holder.bEdit.setBackgroundResource(getIndicatorBackgroundResource(true, group.getColor(), mContext)); 
	        	holder.bEdit.setImageResource(res.getIdentifier("ic_edit_white_18dp", "mipmap", mContext.getPackageName()));
		    }
            // Keeps the button from taking focus, so a tap elsewhere on the row can still reach
            // the list's item click.
            holder.bEdit.setFocusable(false);
        	
			holder.iIndicator.setImageResource(getIndicatorImageResource(noTemplates, mContext));
		}

		return convertView;
	}

    /**
     * Builds a drawable name from the color: "red" gives "red_700_square_drawable" when solid and
     * "red_700_square_stroke_drawable" otherwise. getIdentifier returns 0 for an unknown name, and
     * any exception is printed and also yields 0.
     */
    public int getIndicatorBackgroundResource(boolean isSolid, String color, Context context) {
    	int resId = 0;
    	
		try {
			String drawableName = color + "_700_square_stroke_drawable";
			if (isSolid) {
				drawableName = color + "_700_square_drawable";
			}
			resId = res.getIdentifier(drawableName, "drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resId;
    }

    /**
     * A count of zero or less selects the add icon; any positive count selects the right arrow.
     */
    public int getIndicatorImageResource(int noTemplates, Context context) {
    	int resId = 0;
    	
		try {
			String drawableName = "ic_keyboard_arrow_right_white_18dp";
			if (noTemplates <= 0) {
				drawableName = "ic_add_white_18dp";
			}
			resId = res.getIdentifier(drawableName, "mipmap", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resId;
    }
    
    /**
     * Static, so it reads resources from the given context. "red" maps to the color resource
     * "red_500". An unknown name gives id 0, and getColor then throws NotFoundException. That
     * exception is caught, so the method returns 0, a fully transparent color.
     */
    public static int getTextColor(String color, Context context) {
    	int resId = 0;
    	
		try {
			String resName = color + "_500";
			resId = context.getResources().getColor(context.getResources().getIdentifier(resName, "color", context.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resId;
	}

	/**
	 * Returns the default typeface when normal is true and the bold default when it is false.
	 */
	public Typeface getNameTypeFace(boolean normal) {
    	Typeface typeFace = Typeface.DEFAULT;
		if (!normal) {
			typeFace = Typeface.DEFAULT_BOLD;
		}
		
		return typeFace;
	}
	
	/**
	 * Holds the group bound to the row at the time the listener was created.
	 */
	private final class EditListener implements View.OnClickListener {
        private final Group parent;

        private EditListener(Group parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bEdit) {
            	if (ListGroupsActivity.sortingContext) {
            		// Only the first tap with no selected group sets groupToMove. Once both
            		// groupToMove and groupToReorder are set, further taps do nothing here.
            		if (ListGroupsActivity.groupToMove == null) {
            			ListGroupsActivity.groupToMove = this.parent;
                		
        				Intent intent = new Intent();
        				intent.setAction("com.belrorio.scorecounterplus.GROUP_TO_MOVE_SELECTED");
        				mContext.sendBroadcast(intent);
            		} else if (ListGroupsActivity.groupToReorder == null) {
            			// Tapping the group already chosen to move does not set a target; a toast
            			// asks for a different position instead.
            			if (parent.getId() != ListGroupsActivity.groupToMove.getId()) {
            				ListGroupsActivity.groupToReorder = this.parent;
            			
	        				Intent intent = new Intent();
	        				intent.setAction("com.belrorio.scorecounterplus.GROUPS_SORTING_CHANGED");
	        				mContext.sendBroadcast(intent);
            			} else {
            				Globals.showToastMessage(Globals.getStringFromResources(R.string.select_different_position, mContext), mContext);
            			}
            		}
            	} else {
	            	// Passes the group, the current row count and the index from
	            	// ListGroupsActivity.getNextListIndex to the editor.
	            	Bundle args = new Bundle();
	            	args.putSerializable("group", this.parent);
	            	args.putInt("extra_list_size", getCount());
	            	args.putLong("extra_list_index", ListGroupsActivity.getNextListIndex(getItems()));
		    		// The new-task flag lets the start succeed when mContext is not an activity.
		    		Globals.startGenericActivity(mContext, args, Intent.FLAG_ACTIVITY_NEW_TASK, AddGroupActivity.class);
            	}
            }
        }
	}
}
