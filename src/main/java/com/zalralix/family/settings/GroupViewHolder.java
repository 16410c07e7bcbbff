/*
 * Holds the four views of one member row, so FamilyMemberAdapter can refill a recycled row without
 * repeated lookups.
 */
package com.zalralix.family.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder
{
  ImageView avatarView;
  TextView confirmView;
  TextView nameView;
  TextView numberView;

        
  GroupViewHolder(FamilyMemberManageActivity activity)
  {
    this.activity = activity;
  }

        
  final FamilyMemberManageActivity activity; 
}
