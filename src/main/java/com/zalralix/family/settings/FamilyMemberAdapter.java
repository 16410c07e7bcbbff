/*
 * Drives an expandable list of family members in which each Buddy in buddyNodes is one group row
 * showing avatar, name, number and a pending-confirmation label. Each group has exactly one child
 * row holding edit, delete and resubscribe buttons, and all of their clicks go to the owning
 * activity. Group rows are recycled through a GroupViewHolder kept as the view tag, while child
 * rows are inflated fresh on every call. Expanding a group stores its position in the activity's
 * selectedPosition and collapses every other expanded group.
 */
package com.zalralix.family.settings;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.xmpp.Buddy;

import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

final class FamilyMemberAdapter extends BaseExpandableListAdapter
{
	  private Context context;
	  /**
	   * Raw list indexed by group position; every element is cast to Buddy when read.
	   */
	  public List buddyNodes;
    
    public FamilyMemberAdapter(FamilyMemberManageActivity activity, Context context, List<Buddy> buddyNodes) {
        this.activity = activity;
        this.buddyNodes = buddyNodes;
        this.context = context;
    }

    /**
     * No child object is exposed, because getChildView reads the Buddy through the group position
     * instead.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, childPosition is always 0 here.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
         // The single action row belongs to the group's member, so it is looked up by
         // groupPosition.
         Buddy buddyNode = (Buddy) buddyNodes.get(groupPosition);    
         View view;
         View deleteBtn;
         ImageView editBtn;
         ImageView resubscribeBtn;
      
         // convertView is ignored and a new row is inflated each time, so a button disabled for
         // one member never carries over to another member's row.
         view =this.activity.inflater.inflate(R.layout.family_member_manage_child, null);
             
         editBtn = (ImageView) view.findViewById(R.id.contact_manage_list_child_edit);
         deleteBtn = view.findViewById(R.id.contact_manage_list_child_delete);
         resubscribeBtn = (ImageView) view.findViewById(R.id.contact_manage_list_child_resubscribe);
         
            // members without a confirmed subscription can only be re-invited, not edited
            if(buddyNode.rosterType == RosterPacket.ItemType.none){         
                 editBtn.setEnabled(false);
                 resubscribeBtn.setOnClickListener(activity);
             }else{
                 editBtn.setOnClickListener(activity);
                 resubscribeBtn.setEnabled(false);
             }
            
         // Delete is wired for every member whatever the roster type; all three buttons share the
         // activity as listener, so it receives the clicked view to tell them apart.
         deleteBtn.setOnClickListener(activity);        
        
        return view;
    }

    public int getChildrenCount(int groupPosition) {
        // Every member has exactly one action row.
        return 1;
    }

    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null instead of throwing; getGroupView and getChildView
        // index the list directly.
        if(groupPosition < 0 || groupPosition >= buddyNodes.size()){
            return null;
        }else{
            return buddyNodes.get(groupPosition);
        }
    }

    public int getGroupCount() {
    	return this.buddyNodes.size();
    }

    public long getGroupId(int groupPosition) {
        // The group id is just the position.
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = null;
        GroupViewHolder holder = null;
        if (convertView == null) {
        	// Both brand layouts must provide the four ids looked up below, or the holder gets
        	// null views.
        	if(!FamilyApplication.isZalralixBrand){
              view = this.activity.inflater.inflate(
                     R.layout.family_member_manage_item, null);
        	}else{
              view = this.activity.inflater.inflate(
                    R.layout.s_family_member_manage_item, null);
        	}
              // The holder is stored as the view tag so that a recycled row skips the findViewById
              // lookups.
              holder = new GroupViewHolder(activity);
              holder.avatarView = (ImageView) view.findViewById(R.id.emc_avatar);
              holder.nameView = (TextView) view.findViewById(R.id.emc_name_number);
              holder.numberView = (TextView) view.findViewById(R.id.tv_number);
              holder.confirmView = (TextView) view.findViewById(R.id.confirm);
              view.setTag(holder); 
        } else {
               view = convertView;
               holder = (GroupViewHolder) view.getTag(); 
        }        
       
        Buddy buddyNode = (Buddy) buddyNodes.get(groupPosition);
        // Four cases: the member's own avatar or the default one, grayscaled when offline; the
        // offline default is decoded into a Bitmap because toGrayscale works on bitmaps, while the
        // online default is set straight from the resource.
        if (buddyNode.getSmallAvatar() != null) {
        	  if(!buddyNode.online){
                  holder.avatarView.setImageBitmap(ImageUtil.toGrayscale(buddyNode.getSmallAvatar()));
            }else{
            	holder.avatarView.setImageBitmap(buddyNode.getSmallAvatar());
            }
        }else {
            if(!buddyNode.online){              
                holder.avatarView.setImageBitmap(
                    ImageUtil.toGrayscale(
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.small_default_avatar)));               
            }else{
                holder.avatarView.setImageResource(
                        R.drawable.small_default_avatar);                          
            }
        }
        
        // Both branches set both colors, so a recycled row never keeps the previous member's
        // colors.
        if(buddyNode.online){
        	  holder.nameView.setTextColor(context.getResources().getColor(R.color.s_setting_item_text_color));
              holder.numberView.setTextColor(context.getResources().getColor(R.color.black_disable));
        }else{
              holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_4));
              holder.numberView.setTextColor(context.getResources().getColor(R.color.gray_4));
        }
        
	    holder.nameView.setText(buddyNode.getDisplayName());        
	      
	    // The number is hidden when it would repeat the name; the VISIBLE branch is needed because
	    // a recycled row may have been hidden before; getDisplayName must not return null.
	    if(buddyNode.getDisplayName().equals(buddyNode.getUserName())){
	        holder.numberView.setVisibility(View.GONE);
	    }else{
	        holder.numberView.setText(buddyNode.getUserName());
	        holder.numberView.setVisibility(View.VISIBLE);
	    }

	     // The label shows for the same roster type that limits the child row to re-inviting.
	     if(buddyNode.rosterType == RosterPacket.ItemType.none){     
	          holder.confirmView.setVisibility(View.VISIBLE);	         
	      }else{
	          holder.confirmView.setVisibility(View.GONE);
	      }
	     
		   FamilyMemberManageActivity.logDebug("buddyNode.rosterType ="+buddyNode.rosterType);
		   
		   FamilyMemberManageActivity.logDebug("buddyNode.number ="+buddyNode.getUserName());
		       
		   return view;
    }
    
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; only its buttons react.
        return false;
    }
    
    // keep only one group expanded at a time
    @Override
    public void onGroupExpanded(int groupPosition) {
        // The expanded position is stored on the activity before the others are collapsed.
        activity.selectedPosition = groupPosition;
        // Example: group 2 is open and the user expands group 5, so selectedPosition becomes 5 and
        // group 2 collapses.
        for (int i = 0; i < getGroupCount(); i++) {
            if(activity.memberList.isGroupExpanded(i) && i!= groupPosition){
                activity.memberList.collapseGroup(i);
            }
        }
    }

	/**
	 * Owning activity, which supplies inflater, memberList, selectedPosition and the click
	 * listener.
	 */
	final FamilyMemberManageActivity activity; 
}
